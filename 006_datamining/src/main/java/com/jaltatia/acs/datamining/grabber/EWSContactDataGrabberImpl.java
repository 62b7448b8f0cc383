package com.jaltatia.acs.datamining.grabber;

import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datamining.DGResponse;
import com.jaltatia.acs.datamining.filter.FilterManagerImpl;
import com.jaltatia.acs.datamining.filter.FilterRequestImpl;
import com.jaltatia.acs.datamining.miner.DataMiningException;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.enums.AcsServices;
import com.jaltatia.acs.enums.SourcePrecedence;
import com.jaltatia.acs.utils.SecurityUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.dawn.exchangeintegration.ews.EwsContext;
import com.jaltatia.dawn.exchangeintegration.ews.FindExchangeItemsResults;
import com.jaltatia.dawn.mailcalendar.common.Contact;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class implements {@link EWSContactDataGrabber} for Grabbing all the contacts registered for
 * the user. These Data Grabbers are started periodically based on the time set in contacts
 * grabbing timer (if the Exchange Service is enabled)
 * 
 */

public class EWSContactDataGrabberImpl implements EWSContactDataGrabber {

	private UserDAO userDAO;

	// Default Number of days after which the PPM data will be synced
	private static final int DEFAULT_PPM_SYNC_INTERVAL_DAYS = 1;
	private static final int DEFAULT_PPM_SYNC_FREQ_HOURS = 23;
	// Initializing LOGGER with specific class name
	private static final Logger LOGGER = LoggerManager.getLogger(EWSContactDataGrabberImpl.class.getName());

	private static final String DM_PROP_FILE = "datamining";
	// String Builder initial max length
	private static final int STR_BULDER_INIT_LENGTH = 100;
	// Variable for holding Time stamp for PPM Data grabber
	private static Calendar ppmGrabberCal = null;
	// Flag for checking if PPM Data grabber is running for first time
	private static boolean ifFirstPPMRun = true;
	// Property key of the PPM sync interval in the property file
	private static final String PPM_SYNC_INTERVAL_DAYS_PROP = "ppmSyncIntervalInDays";
	private static final String PPM_SYNC_FREQ_PROP = "ppmFrequency";
	private static final String SOURCE_PRECEDENCE = "sourcePrecedence";

	// PPM data Sync Interval
	private static int ppmSyncIntervalInDays = DEFAULT_PPM_SYNC_INTERVAL_DAYS;
	private static int ppmSyncFreqInHours= DEFAULT_PPM_SYNC_FREQ_HOURS;
	// Day (local epoch day) of the last PPM sync
	private static long ppmGrabberRunDay = 0;
	private static final String TYPE_CONTACT = "Contact";

	private FilterManagerImpl contactsFM;
	private static String sourcePrecedence=null;

	static {
		try {
			
			// Properties are read only when Exchange or PPM is enabled. Otherwise the defaults
			// stay (1 day, 23 hours) and sourcePrecedence stays null. Any exception is logged, not
			// rethrown, so loading the class never fails here.
			if(SecurityUtils.checkIfServiceEnabled(AcsServices.EXCHANGE_SERVICE) || SecurityUtils.checkIfServiceEnabled(AcsServices.PPM_SERVICE)){
			
			// A missing or non-numeric value keeps the current default, because getIntProperty
			// returns the value passed in.
			ppmSyncIntervalInDays = getIntProperty(DM_PROP_FILE, PPM_SYNC_INTERVAL_DAYS_PROP, ppmSyncIntervalInDays);
			ppmSyncFreqInHours = getIntProperty(DM_PROP_FILE, PPM_SYNC_FREQ_PROP, ppmSyncFreqInHours);
				
			setSourcePrecedence(getProperty(DM_PROP_FILE, SOURCE_PRECEDENCE));
			
			// Tokenizing runs only when the property exists, since getProperty returns null for a
			// missing file or key.
			if(null != sourcePrecedence)
			tokenizeContactSourcePrecedence(sourcePrecedence);
		}
			
		} catch (Exception e) {
			LOGGER.error(e);
		}
	}

	/**
	 * @param userDao
	 * @param filterManager
	 */
	public EWSContactDataGrabberImpl(UserDAO userDao , FilterManagerImpl filterManager) {
		this.contactsFM = null;
		this.userDAO = userDao;
		this.contactsFM = filterManager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltatia.acs.datamining.grabber.EWSContactDataGrabber#onTimeOut()
	 */
	@Override
	public DGResponse onTimeOut() throws DataMiningException {
		// When the Exchange service is off, nothing is grabbed, but a success response is still
		// returned.
		if(SecurityUtils.checkIfServiceEnabled(AcsServices.EXCHANGE_SERVICE)){
			try {

				LOGGER.info("Timer triggered at time :- " + new Timestamp(System.currentTimeMillis()));
				List<Long> userIds = userDAO.getAllUserIds();

				Collection<User> users = userDAO.get(userIds);

				if (CommonUtils.isCollectionNotNullOrEmpty(users)) {
					for (User user : users) {
						String email = user.getEmail();
						LOGGER.info("Grabb the data for the User email : " + email);
						FindExchangeItemsResults results = null;
						try {
							// item type 4 selects the contacts folder
							results = EwsContext.ewsIface.findExchangeItems(user.getEmail(),
									4, null, null, 0, 0);
							// A null result skips this user without logging an error.
							if (results != null) {
								List<Contact> raws = results.getFolderItems();
								applyFilters(user.getUserID(), TYPE_CONTACT, raws);
							}

						} catch (DataMiningException dme) {
							LOGGER.error(dme);
							throw dme;

						} catch (Exception e) {
							StringBuilder sb = new StringBuilder(STR_BULDER_INIT_LENGTH);
							sb.append("Error during historic data grabbing for user-").append(user.getEmail());
							sb.append(",folder-Contact");
							sb.append(",maxResults-All");
							sb.append(",offset-0");
							LOGGER.error(sb.toString(), e);
						}

					}
				}
			} catch (DataMiningException dme) {
				throw dme;
			} catch (Exception e) {
				LOGGER.error("Could not grabb contact Data", e);
			}
		}
		// Always true unless a DataMiningException is thrown, whether the service was disabled or every user failed.
		return new DGResponse(true);
	}

	private void applyFilters(long userId, String filterElementType, List<Contact> filterElements)
			throws DataMiningException {
		// A null or empty contact list never reaches the filter manager.
		if (CommonUtils.isCollectionNotNullOrEmpty(filterElements)) {
			LOGGER.info("Start: Filtering Data for userId-" + userId + ",filterElementType-" + filterElementType
					+ ",No. of elemets - " + filterElements.size());
			FilterRequestImpl filterRequest = new FilterRequestImpl();
			filterRequest.setFilterElements(filterElements);
			filterRequest.setFilterElementType(filterElementType);
			filterRequest.setUserId(userId);
			// Only the Contact type is routed to contactsFM. Any other type is logged but not
			// filtered.
			if (TYPE_CONTACT.equals(filterElementType))
				contactsFM.manage(filterRequest);
			LOGGER.info("End: Filtering Data for userId-" + userId);
		} else {
			LOGGER.fine("No filterElements of type " + filterElementType + " for userId-" + userId);
		}
	}
	
	/**
	 * This method is used for getting Property values for integer
	 * 
	 * @param propertyFile
	 * @param propertyKey
	 * @param defaultValue
	 * @return
	 */
	public static int getIntProperty(String propertyFile, String propertyKey, int defaultValue) {
		int propValue = 0;
		String propValueStr = getProperty(propertyFile, propertyKey);
		
		try {
			// Integer.parseInt(null) throws NumberFormatException, so a missing property also
			// falls back to defaultValue.
			propValue = Integer.parseInt(propValueStr);
		} catch (NumberFormatException e) {
			StringBuilder sb = new StringBuilder(STR_BULDER_INIT_LENGTH);
			sb.append("Exception while reading property - ");
			sb.append(propertyKey);
			sb.append(" ....Using default value - ");
			sb.append(defaultValue);
			sb.append(" : ");
			sb.append(e.getMessage());
			LOGGER.warn(sb.toString());
			LOGGER.fine(sb.toString(), e);
			propValue = defaultValue;
		}
		
		return propValue;
	}

	/**
	 * This is method is used to retrieve property values
	 * 
	 * @param propertyFile
	 * @param propertyKey
	 * @return
	 */
	public static String getProperty(String propertyFile, String propertyKey) {
		// Never throws for a missing bundle or key. It logs a warning and returns null, and it
		// also returns null when either argument is null.
		String propValue = null;
		if (propertyFile != null && propertyKey != null) {
			ResourceBundle bundle = null;
			try {
				bundle = ResourceBundle.getBundle(propertyFile);
			} catch (MissingResourceException e) {
				String errMsg = "Property file not found in classpath - " + propertyFile + ".properties";
				LOGGER.warn(errMsg);
			}
			if (bundle != null) {
				try {
					propValue = bundle.getString(propertyKey);
				} catch (MissingResourceException e) {
					LOGGER.warn("No property found for given key - " + propertyKey);
				}
			}
		}
		return propValue;
	}

	
	/**
	 * Returns true once per class load. It records today as the last run day.
	 */
	public static synchronized boolean checkIfFirstTimePpmSync() {

		if (ppmGrabberCal == null && ifFirstPPMRun) {
			ppmGrabberCal = Calendar.getInstance();
			ppmGrabberRunDay = LocalDate.now().toEpochDay();
			ifFirstPPMRun = false;
			return true;
		}
		return false;

	}
	
	
	public static synchronized boolean checkIfPpmSyncTime() {

		if (checkIfFirstTimePpmSync()) {
			return true;
		}
		Calendar currentDate = Calendar.getInstance();
		long today = LocalDate.now().toEpochDay();

		// The gap is measured in days since the last run, across year ends too. With interval 1,
		// frequency 23 and last run on day 100, any call on day 101 passes; a later multiple of the
		// interval passes only during hours 0 and 23. A gap of zero (the day of the last run) never
		// passes. A zero interval or frequency can throw ArithmeticException.
		if (((today - ppmGrabberRunDay) == ppmSyncIntervalInDays)
				|| ((today - ppmGrabberRunDay) > 0 && ((today - ppmGrabberRunDay) % ppmSyncIntervalInDays == 0) && 
						((currentDate.get(Calendar.HOUR_OF_DAY)==ppmSyncFreqInHours)
																|| (currentDate.get(Calendar.HOUR_OF_DAY)%ppmSyncFreqInHours==0)))) {
			// Only the day is recorded, not the hour; later calls on the same day return false.
			ppmGrabberRunDay = today;
			return true;
		}

		return false;

	}

	public static String getSourcePrecedence() {
		return sourcePrecedence;
	}

	/**
	 * Shared by all instances. Setting it later does not re-run tokenizing.
	 */
	public static void setSourcePrecedence(String sourcePrecedence) {
		EWSContactDataGrabberImpl.sourcePrecedence = sourcePrecedence;
	}
	
	/**
	 * StringTokenizer skips empty tokens. For example, "A, ,B" passes "A", "" and "B" after
	 * trimming, in order.
	 */
	private static void tokenizeContactSourcePrecedence(String sourcePrecedence){
		StringTokenizer sourcePrecedenceTokens = new StringTokenizer(sourcePrecedence, ",");
		while(sourcePrecedenceTokens.hasMoreTokens()){
			SourcePrecedence.setSourcePrecedenceFromPropertyFile(sourcePrecedenceTokens.nextToken().trim());	
		}
		
	}
	
	

}
