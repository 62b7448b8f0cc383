/*
 * Builds one PersonalInformationDetails per stored user that has an id, keyed by that id and the
 * IVIEW source with the email, carrying six attributes. It saves all of them in a single batch
 * call marked NOT_DELETED. It extends AbstractAudit, not the singleton audit, so it runs on each
 * node that schedules it. The history datastore can be looked up on the first run instead of at
 * construction.
 */
package com.jaltatia.acs.gdpr.audit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.ivew.service.sync.IViewHistoryDatastore;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.PersonalInformationStore;
import com.jaltatia.cas.phonenumber.dao.common.PersonalInformationDetails;
import com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.radvision.icm.xmlapi.sd.bindings.UserType;

/**
 * GDPR: records the personal information of the iView users ACS keeps (names, login, email and
 * phone numbers of every user of the iView history store, under the iView user id and the IVIEW
 * source) in the personal information store, so that it is masked in the logs like that of the
 * directory users. Runs two minutes after start (users stored before the store existed), then
 * daily.
 */
public class IViewPersonalInformationMapperAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(IViewPersonalInformationMapperAudit.class.getName());
	/**
	 * Keyspace of the common data store that the default constructor opens its session factory on.
	 */
	private static final String COMMON_DATA_KEYSPACE = "cas_common_data";
	private static final long INITIAL_DELAY_SECS = 120L;
	/**
	 * Fixed at 86400 seconds; no property changes it.
	 */
	private static final long INTERVAL_SECS = 24 * 3600L;
	/** Entries of live users have no deletion time. */
	private static final long NOT_DELETED = -1L;

	private final PersonalInformationStore store;
	/**
	 * Not final: runAudit fills it once when the constructor got null, then reuses it.
	 */
	private IViewHistoryDatastore historyDatastore;

	public IViewPersonalInformationMapperAudit(String name, AuditManager auditManager) {
		// Passes null so the history datastore bean is fetched by runAudit; each instance made
		// this way gets its own SessionFactory.
		this(name, auditManager, null, new PersonalInformationStoreImpl(new SessionFactory(COMMON_DATA_KEYSPACE)));
	}

	public IViewPersonalInformationMapperAudit(String name, AuditManager auditManager,
			IViewHistoryDatastore historyDatastore, PersonalInformationStore store) {
		super(name, auditManager);
		this.historyDatastore = historyDatastore;
		this.store = store;
	}

	@Override
	protected long getInitialDelay(Date date) {
		return INITIAL_DELAY_SECS;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runAudit() {
		if (historyDatastore == null) {
			// The bean name must match the application context; a bean of another type fails this
			// cast with ClassCastException.
			historyDatastore = (IViewHistoryDatastore) AcsContext.getBean("iViewHistoryDatastore");
		}
		try {
			List<PersonalInformationDetails> details = new ArrayList<PersonalInformationDetails>();
			for (UserType user : historyDatastore.getAllUsers()) {
				// The user id is the record key, so null users and users without one are left out.
				if (user == null || user.getUserId() == null) {
					continue;
				}
				PersonalInformationDetails detail = new PersonalInformationDetails(user.getUserId(),
						ContactSource.IVIEW.name(), user.getEMailAddress());
				detail.addPersonalAttribute(user.getFirstName());
				detail.addPersonalAttribute(user.getLastName());
				detail.addPersonalAttribute(user.getLoginID());
				detail.addPersonalAttribute(user.getEMailAddress());
				detail.addPersonalAttribute(user.getTelephoneOffice());
				detail.addPersonalAttribute(user.getTelephoneMobile());
				details.add(detail);
			}
			// One call for the whole list, even when it is empty. A store failure loses this run's
			// batch until the next daily run.
			store.savePersonalInformationAttributes(details, NOT_DELETED);
			// Counts the users sent to the store, not the rows it changed.
			LOGGER.logBuilderInfo("Recorded the personal information of ", details.size(), " iView users");
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Could not record the personal information of the iView users: ", e.getMessage());
		}
	}
}
