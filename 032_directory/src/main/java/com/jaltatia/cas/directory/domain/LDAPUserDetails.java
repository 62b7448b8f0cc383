/*
 * Turns directory search results into a list of user objects. Each object holds a case-insensitive
 * map of attribute values, optional picture bytes and an optional mail value. buildLdapUserDetails
 * walks every entry and sends each attribute one of two ways. The picture attribute goes only into
 * pictureData. Every other attribute goes into the map, and the mail attribute also fills
 * userMailId. The picture setter and getter share one rule: an empty or null picture is stored as
 * null and read back as a zero-length array.
 */
package com.jaltatia.cas.directory.domain;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;

public class LDAPUserDetails {

	private static final Logger LOGGER = LoggerManager.getLogger(LDAPUserDetails.class.getName());

	/**
	 * The same zero-length instance is handed to every caller of getPictureData when no picture is
	 * stored; it has no elements, so there is nothing in it to change.
	 */
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	/**
	 * When built by buildLdapUserDetails this is a CaseInsensitiveMap of attribute name to all its
	 * values, and the picture attribute is never in it.
	 */
	private Map<String, List<String>> resultMap;
	/**
	 * Null whenever no non-empty picture has been set; setPictureData keeps this the single
	 * "absent" state that getPictureData and toString test.
	 */
	private byte[] pictureData;
	private String userMailId;

	/**
	 * @return the resultMap
	 */
	public Map<String, List<String>> getResultMap() {
		return resultMap;
	}

	/**
	 * @param resultMap the resultMap to set
	 */
	public void setResultMap(Map<String, List<String>> resultMap) {
		this.resultMap = resultMap;
	}

	/**
	 * @return the pictureData
	 * <em>NOTE:</em> this will never return null.  If picture data has not been 
	 * set, or has been set to null or <code>byte[]{}</code> this will 
	 * return <code>byte[]{}</code> (empty byte array)
	 */
	public byte[] getPictureData() {
		// Example: after setPictureData(new byte[0]) the field is null, so this returns
		// EMPTY_BYTE_ARRAY and callers can test length instead of null; a stored picture is
		// returned as the same array reference.
		return ((pictureData != null) && (pictureData.length > 0)) ? pictureData : EMPTY_BYTE_ARRAY;
	}

	/**
	 * @param pictureData the pictureData to set
	 */
	public void setPictureData(byte[] pictureData) {
		// Null and zero-length input both collapse to null, so the getter never has to tell the
		// two apart.
		this.pictureData = ((pictureData != null) && (pictureData.length > 0)) ? pictureData : null;
	}

	/**
	 * @return the userMailId
	 */
	public String getUserMailId() {
		return userMailId;
	}

	/**
	 * @param userMailId the userMailId to set
	 */
	public void setUserMailId(String userMailId) {
		this.userMailId = userMailId;
	}

	/**
	 * Returns one LDAPUserDetails per non-empty entry, in result order; the picture and mail
	 * attributes are matched by name ignoring case.
	 */
	public static List<LDAPUserDetails> buildLdapUserDetails(DirectoryResults results, String pictureAttr, String mailAttr) {
		if(results == null || results.isEmpty()) {
			LOGGER.fine("No search result found - returning an empty list");
			// Collections.emptyList is immutable, unlike the ArrayList returned for non-empty
			// results, so callers must not add to it.
			return Collections.emptyList();
		}

		LOGGER.logBuilderFinest(new Object[]{"Entering buildLdapUserDetails - size of attrs: ", results.size(), ", pictureAttr: ", pictureAttr,
				", mailAttr: ", mailAttr});

		// results.size() is only an upper bound, because empty entries add nothing.
		List<LDAPUserDetails> ldapUsers = new ArrayList<LDAPUserDetails>(results.size());
		LDAPUserDetails ldapUserDetails;
		CaseInsensitiveMap map;
		for(ResultObject attrs : results) {
			// Nothing is added for an empty entry, so an index into the returned list need not
			// match the index of the same entry in results.
			if(attrs.isEmpty()) {
				LOGGER.finest("No results found. Returning an empty LDAPUserDetails.");
			} else {
				ldapUserDetails = new LDAPUserDetails();
				// Case-insensitive keys let callers look up an attribute whatever case the
				// directory returned it in.
				map = new CaseInsensitiveMap(attrs.resultSize());
				for(String attrKey : attrs.getAttributeKeys()) {

					// If pictureAttr is null, equalsIgnoreCase is false for every key, so no
					// attribute is treated as the picture; when it matches, only the first value
					// is read, cast to byte[], and kept out of the map.
					if(attrKey.equalsIgnoreCase(pictureAttr)) {

						byte[] pictureData = (byte[]) attrs.getAttributeValueAtIndex(attrKey, 0);
						if(pictureData != null) {
							LOGGER.finest("Found picture attribute with data.");
							ldapUserDetails.setPictureData(pictureData);
						} else {
							LOGGER.finest("Found picture data attribute but no data to save");
						}
					} else {
						// The mail attribute is not exclusive: its first value becomes userMailId,
						// but the attribute still falls through and is stored in the map with all
						// its values.
						if(attrKey.equalsIgnoreCase(mailAttr)) {
							String email = (String) attrs.getAttributeValueAtIndex(attrKey, 0);

							// A null or empty first value leaves userMailId unset (null), while
							// the attribute still goes into the map.
							if(!CommonUtils.isStringNullOrEmpty(email)) {
								ldapUserDetails.setUserMailId(email);
								LOGGER.logBuilderFinest(new Object[]{"Found User Mail ID: ", ldapUserDetails.getUserMailId()});
							} else {
								LOGGER.finest("No value found to set the User Mail ID");
							}
						}

						LOGGER.logBuilderFinest(new Object[]{"Store attributes in result map for attribute key: ", attrKey});

						// Stores the full value list, so multi-valued attributes keep every value,
						// not just the first.
						map.put(attrKey, attrs.getAttributeValues(attrKey));
					}

				}

				// The guard avoids building the joined attribute string at all when finest logging
				// is off.
				if(LOGGER.isFinestEnabled()) {
					LOGGER.finest("Result: " + buildAttrsLogString(map));
				}

				ldapUserDetails.setResultMap(map);
				ldapUsers.add(ldapUserDetails);
			}
		}

		LOGGER.logBuilderFinest(new Object[]{"Exiting buildLdapUserDetails"});
		return ldapUsers;
	}

	/**
	 * Joins the entries as "[key=values]" separated by commas; for example {cn=[Ann], sn=[Lee]}
	 * gives "[cn=[Ann]],[sn=[Lee]]", and an empty map gives "".
	 */
	private static String buildAttrsLogString(Map<String, List<String>> resultMap) {
		StringBuilder logStringBuilder = new StringBuilder();
		boolean startOfString = true;
		for(Map.Entry<String, List<String>> entry : resultMap.entrySet()) {
			if(startOfString) {
				logStringBuilder.append("[");
				startOfString = false;
			} else {
				logStringBuilder.append(",[");
			}

			logStringBuilder.append(entry.getKey());
			logStringBuilder.append("=");
			logStringBuilder.append(entry.getValue());
			logStringBuilder.append("]");
		}

		return logStringBuilder.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Picture bytes are printed only as their length, e.g. "byte[512]", or as "null" when
		// absent, so image data never ends up in log text.
		return "LDAPUserDetails [resultMap=" + resultMap + ", userMailId=" + userMailId + ", pictureData="
				+ ((pictureData != null) ? ("byte[" + pictureData.length + "]") : pictureData) + "]";
	}

}
