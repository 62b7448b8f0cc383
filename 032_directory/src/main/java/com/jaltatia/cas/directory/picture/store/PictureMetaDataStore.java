/*
 * Stores picture metadata in the Cassandra table User_Picture in keyspace cas_common_data, one row
 * per lowercased user email and picture source name, with a UserPicture as JSON text in
 * userPictureDetails. save turns a PersonPhoto into a UserPicture through populateUserPicture,
 * serializes it and inserts the row. findUserPicturesByUserIdAndSource queries each user
 * separately and deserializes the first matching row. delete and deleteAllPicturesBySource remove
 * rows by the same key columns. All statements run through executeBase from the base class. Emails
 * are lowercased with the default locale both when written and when looked up, so the keys match.
 * createInitialUpgradeSteps creates the tables in two steps that are chained by version.
 */
package com.jaltatia.cas.directory.picture.store;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.domain.PersonPhoto;
import com.jaltatia.cas.directory.domain.UserPicture;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.JsonObjectConverter;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class PictureMetaDataStore extends AbstractCassandraDataStoreBase {

	private static final Logger LOGGER = LoggerManager.getLogger(PictureMetaDataStore.class.getName());


	/**
	 * @param sessionFactory
	 */
	public PictureMetaDataStore(SessionFactory sessionFactory) {
		super(sessionFactory);

	}

	/**
	 * Function to return back user pictures
	 * @param userIdList
	 * @param pictureSource
	 * @return
	 * @throws CommonDataStoreException
	 */
	public Map<String, UserPicture> findUserPicturesByUserIdAndSource(List<String> userIdList, String pictureSource) throws CommonDataStoreException {
		LOGGER.logBuilderFinest(new Object[]{"In findUserPicturesByUserIdAndSource: ", userIdList, " - ", pictureSource});
		Map<String,UserPicture> resultMap = new HashMap<String,UserPicture>();
		// Lowercasing with the default locale mirrors save, so a mixed-case id still finds its
		// row; a duplicate id is queried twice and simply overwrites the same map key.
		userIdList = userIdList.stream().map(x->x.toLowerCase(Locale.getDefault())).collect(Collectors.toList());
		ResultSet resultSet = null;
		for(String userid: userIdList){
			Select select = QueryBuilder.select("userEmail", "userPictureDetails").from("cas_common_data",
					"User_Picture");
			// With a source both key columns are fixed; without one only userEmail is matched, so
			// the row used is whichever the query returns first for that email.
			if(!CommonUtils.isStringNullOrEmpty(pictureSource)){
				select.where(QueryBuilder.eq("userEmail", userid)).and(QueryBuilder.eq("pictureSrcName", pictureSource));
			} else {
				select.where(QueryBuilder.eq("userEmail", userid));
			} 
			LOGGER.logBuilderFinest(new Object[]{"In findUserPicturesByUserIdAndSource Statement ", select.getQueryString()});
			// Reset per user so a failed query cannot reuse the previous user's result set.
			resultSet = null;
			try {
				resultSet = executeBase(select);
			} catch (Exception e) {
				LOGGER.logException(e, new Object[]{e.getMessage(),e});
			}
			if ((resultSet != null) && (!resultSet.isExhausted())) {
				// Only the first row is used even if several sources exist for the user.
				Row row= resultSet.one();
				try {
					// The map key is the lowercased email from the row; a JSON parse failure ends
					// the whole call with CommonDataStoreException, and pictures already collected
					// are not returned.
					resultMap.put(row.getString("userEmail").toLowerCase(Locale.getDefault()), JsonObjectConverter.fromJson(row.getString("userPictureDetails"), UserPicture.class));
				} catch (IOException e) {
					LOGGER.error(e.getMessage(),e);
					throw new CommonDataStoreException("Exception while selecting data from User_Picture", e);
				}

			}
		}
		return resultMap;

	}



	/**
	 * @param pictureSrc
	 * @param userId
	 * @param contactId
	 * @throws CommonDataStoreException
	 */
	public void delete(final String pictureSrc,
			final String userId,
			final String contactId) throws CommonDataStoreException {
		LOGGER.finest("Entering: delete() in PictureMetaDataStore");
		// Only pictureSrc and userId select the row to remove, and any exception from
		// deleteUserPicture is wrapped in CommonDataStoreException.
		try{
			deleteUserPicture(pictureSrc,  userId);
		} catch(Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new CommonDataStoreException("Exception while deleting picture", ex);
		}
		LOGGER.finest("Exiting: delete() in PictureMetaDataStore");
	}

	private void deleteUserPicture(final String pictureSrc,
			final String userId) throws CommonDataStoreException{
		LOGGER.logBuilderFinest(new Object[]{"Entering: delete() in PictureMetaDataStore"});
		// Both key parts are required; if either is null nothing is deleted and no error is
		// raised, only a log line.
		if(pictureSrc != null && userId != null){
			final Map<String,Object> keyColValueMap = new HashMap<>();
			// Lowercased the same way as in save so the delete hits the stored key.
			keyColValueMap.put("userEmail", userId.toLowerCase(Locale.getDefault()));
			keyColValueMap.put("pictureSrcName", pictureSrc);
			delete("User_Picture", keyColValueMap);
		}
		else{
			LOGGER.logBuilderFinest(new Object[]{"User Picture could  not be deleted as pictureSrc and userId are NULL"});
		}
		LOGGER.logBuilderFinest(new Object[]{"Exiting: delete() in PictureMetaDataStore"});
	}

	/**
	 * @param table
	 * @param keyColValueMap
	 * @throws CommonDataStoreException
	 */
	private void delete(final String table, final Map<String, Object> keyColValueMap) throws CommonDataStoreException {
		LOGGER.finest("Entering: delete() in PictureMetaDataStore");
		// Each map entry becomes one equality condition, all joined with AND, against the named
		// table in cas_common_data.
		Delete.Where whereStatement = QueryBuilder.delete().from("cas_common_data", table).where();

		if((keyColValueMap != null) && (!keyColValueMap.isEmpty())) {
			for (final Map.Entry<String, Object> clause : keyColValueMap.entrySet()) {
				whereStatement.and(QueryBuilder.eq(clause.getKey(), clause.getValue()));
			}
		}

		try {
			super.executeBase(whereStatement);
		} catch (final CommonDataStoreException e) {
			LOGGER.logException(e, new Object[]{e.getMessage(),e});
			// Rethrown unchanged after logging so the caller sees the original exception.
			throw e;
		}
		LOGGER.finest("Exiting: delete() in PictureMetaDataStore");
	}

	/**
	 * @param personPhoto
	 * @throws CommonDataStoreException
	 */
	public void save(final PersonPhoto personPhoto) throws CommonDataStoreException {

		LOGGER.finest("Entering: save() in PictureMetaDataStore : ");

		// A null photo makes save a no-op apart from logging.
		if(personPhoto != null){

			LOGGER.logBuilderFinest(new Object[] {"PersonPhoto: ", personPhoto});

			UserPicture userPicture = populateUserPicture(personPhoto);
			LOGGER.finest("UserPicture:: "+userPicture.toString());
			LOGGER.finest("In save before updating indec CF "+personPhoto.getUploadPersonId()+"personPhoto.getPerPhotoId()  "+userPicture.getPictureID());
			List<String> colNameList = new ArrayList<>();
			colNameList.add("userEmail");
			colNameList.add("pictureSrcName");
			colNameList.add("userPictureDetails");
			List<Object> colValueList = new ArrayList<>();
			// The column values line up by position with colNameList: lowercased email, source
			// name (which defaults to "Directory"), then the JSON details.
			colValueList.add(personPhoto.getPersonEmail().toLowerCase(Locale.getDefault()));
			colValueList.add(personPhoto.getPhotoSrc());
			try {
				// If serialization fails, CommonDataStoreException is thrown and no row is
				// written.
				colValueList.add(JsonObjectConverter.toJson(userPicture, false));
			} catch (IOException e) {
				LOGGER.error(e.getMessage(), e);
				throw new CommonDataStoreException("Exception While saving picture", e);
			}
			// A Cassandra INSERT with an existing primary key overwrites that row, so saving again
			// for the same email and source replaces the earlier details.
			insert("User_Picture", colNameList, colValueList);

		}

		LOGGER.finest("Exiting: save() in PictureMetaDataStore");
	}

	/**
	 * @param columnFamily
	 * @param columnNameList
	 * @param columnValueList
	 * @return
	 */
	private boolean insert(final String columnFamily, final List<String> columnNameList, final List<Object> columnValueList) throws CommonDataStoreException{

		String[] colNames = null;

		try{
			// Returns false without querying when either list is null or empty; otherwise names
			// and values are paired by position, so both lists must have the same length and
			// order.
			if(columnNameList == null || columnNameList.isEmpty() || columnValueList == null || columnValueList.isEmpty()){
				return false;
			}
			else{
				// Sized to the list so toArray fills this array rather than allocating a new one.
				colNames = new String[columnNameList.size()];

				super.executeBase(QueryBuilder.insertInto("cas_common_data", columnFamily).
						values(columnNameList.toArray(colNames), columnValueList.toArray()));
			}

			return true;

		} catch (final CommonDataStoreException e){
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Copies the photo fields into a new UserPicture; the uploader ID is taken from the person's
	 * email, not from uploadPersonId.
	 */
	public UserPicture populateUserPicture(PersonPhoto personPhoto){

		UserPicture userPicture = new UserPicture();
		userPicture.setPictureID(personPhoto.getPhotoId());
		byte[] symmKey = personPhoto.getSymmKey();
		LOGGER.logBuilderFinest(new Object[]{"symmKey length: ", symmKey != null ? symmKey.length : 0});
		// A missing or empty key is replaced by a one-element zero array, so the UserPicture
		// always holds a non-null key and setSymmKey never receives null.
		if(symmKey != null && symmKey.length > 0){
			userPicture.setSymmKey(symmKey);	
		}
		else{
			symmKey = new byte[1];
			userPicture.setSymmKey(symmKey);
		}
		// getLastModfyTime must return a value here; only its milliseconds are carried over.
		userPicture.setLastModifiedTime(new Timestamp(personPhoto.getLastModfyTime().getTime()));
		userPicture.setEtag(personPhoto.getEtag());
		userPicture.setPersonUploaderID(personPhoto.getPersonEmail());
		userPicture.setPhotoSrc(personPhoto.getPhotoSrc());
		return userPicture;
	}

	/**
	 * Works in two passes: a filtered select finds every email stored under the source, then each
	 * row is deleted by its full key. ALLOW FILTERING is needed because pictureSrcName alone is
	 * not the first key column. A failure is logged, not thrown, so rows deleted before the
	 * failure stay deleted.
	 */
	public void deleteAllPicturesBySource(final String source) {
		Select select = QueryBuilder.select("userEmail")
                .from("cas_common_data", "User_Picture")
                .where(QueryBuilder.eq("pictureSrcName", source))
                .allowFiltering();
		
		try {
			ResultSet rs = this.executeBase(select);
			for(Row r : rs) {
				Delete.Where delete = QueryBuilder.delete()
						.from("cas_common_data", "User_Picture")
						.where(QueryBuilder.eq("userEmail", r.get("userEmail", String.class)))
						.and(QueryBuilder.eq("pictureSrcName", source));
				this.executeBase(delete);
			}
		} catch (CommonDataStoreException e) {
			LOGGER.error("Unable to delete pictures by source", e);
		}
	}
	
	
	public static Collection<UpgradeStep> createInitialUpgradeSteps(final SessionFactory sessionFactory, final String startingVersion, final String resultingVersion) {
		// Step order matters: the first step runs from startingVersion to resultingVersion + "_a"
		// and the second from that to resultingVersion. For example, a target "R" gives start →
		// "R_a" → "R", so User_Contact_Picture is created before User_Picture.
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		
    	// add user_contact picture table
    	upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion+"_a",
    			"cas_common_data", "User_Contact_Picture",
    			Arrays.asList(new ColumnDefinition("userEmail", DataType.text()),
    						  new ColumnDefinition(PersonPhoto.PERSONID, DataType.text()),
    						  new ColumnDefinition("pictureSrcName", DataType.text()),
    						  new ColumnDefinition(PersonPhoto.CONTACT_PICTURE_DETAILS, DataType.text())),
    			Arrays.asList("userEmail", PersonPhoto.PERSONID, "pictureSrcName")));

    	// add user_picture table
    	upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion+"_a", resultingVersion,
    			"cas_common_data", "User_Picture",
    			Arrays.asList(new ColumnDefinition("userEmail", DataType.text()),
    						  new ColumnDefinition("pictureSrcName", DataType.text()),
    						  new ColumnDefinition("userPictureDetails", DataType.text())),
    			Arrays.asList("userEmail", "pictureSrcName")));
    	
    	// A LinkedList keeps the steps in insertion order for whatever runs them.
    	return upgradeSteps;
    	
	}
	
}
