/*
 * Turns PPM contact-list traffic into domain objects. buildPPMContactListReq fills a request
 * template with the caller's SIP handle, and getPPMContacts turns each //ContactInfo/item element
 * of the response into a Person. For each item, getPPMContacts reads text fields through
 * DomParserUtils, then calls the list helpers with a relative XPath and an element name, and that
 * name picks the branch the helper runs. Phone items yield both ContactPhoneData and phone NetIDs,
 * endpoint items yield both EndPointData and endpoint NetIDs, and HandleList items yield only
 * NetIDs. The helpers log XPath errors and return what they collected, while getPPMContacts
 * rethrows such errors as CEException.
 */
package com.jaltatia.acs.ppm.utils;

import com.jaltatia.acs.domain.ContactPhoneData;
import com.jaltatia.acs.domain.EndPointData;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.ppm.constants.PPMConstants;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PPMUtils {
	
	/**
	 * This logger is shared by all the static methods.
	 */
	private static final Logger LOGGER = LoggerManager.getLogger(PPMUtils.class.getName()); 
	
	/**
	 * The private constructor allows static use only.
	 */
	private PPMUtils(){}
	
	
	/**
	 * Builds the PPM contact list request by substituting the SIP handle into the request template.
	 * @param req request template
	 * @param reqParmMap request parameters
	 * @return the request entity, or null if the input or the SIP handle is missing
	 * @throws UnsupportedEncodingException
	 */
	public static RequestEntity buildPPMContactListReq(String req, Map<String, String> reqParmMap) throws UnsupportedEncodingException{
		
		// A blank or whitespace-only template, or a null or empty map, returns null, the same
		// result as a missing handle.
		if (req == null || req.trim().length() == 0 || reqParmMap == null || reqParmMap.isEmpty()) {
			return null;
		}
		RequestEntity reqEntity = null;
						
		// A non-empty map without a sip-username-address value is only logged at fine level, and
		// null is returned, so callers must check for null before sending.
		if (reqParmMap.get(PPMConstants.SIP_HANDLE) == null) {
			LOGGER.fine("missing request parm sip-username-address") ;
		} else {
			// The handle is trimmed before substitution, so a template "<h>@SIP_HANDLE@</h>" with
			// the handle " 1234 " becomes "<h>1234</h>". The entity is sent as text/xml in UTF-8.
			reqEntity = new StringRequestEntity(req.replaceAll(PPMConstants.REQ_SIP_HANDLE, reqParmMap.get(PPMConstants.SIP_HANDLE).trim()), PPMConstants.CONTENT_TYPE, PPMConstants.CHAR_SET);
		}
		return reqEntity;
	}
	
	
	/**
	 * Builds the list of contacts from a PPM response document.
	 * @param ppmResponse PPM response document
	 * @param userId owner user id
	 * @return list of persons, or null if the document is null
	 * @throws CEException if the document cannot be parsed
	 */
	public static List<Person> getPPMContacts(final Document ppmResponse,final  long userId) throws CEException{
		
		// A null document returns null, while a document with no items returns an empty list.
		if (null == ppmResponse) {
			return null;
		}
		
		List<Person> personList = new ArrayList<Person>();
		String contactId = null;
		try {
			// The absolute path "//ContactInfo/item" matches items under any ContactInfo element
			// at any depth.
			Object nodeSet = DomParserUtils.getNode(PPMConstants.PPM_CONTACTINFO_PATH + PPMConstants.PPM_ITEM_PATH, ppmResponse, XPathConstants.NODESET);
			NodeList itemNodes = (NodeList) nodeSet;
			for (int i = 0; i < itemNodes.getLength(); i++) {
				LOGGER.fine("Item: " + i);
				// Items with no child nodes are skipped and produce no Person.
				if (itemNodes.item(i).hasChildNodes()) {
					Person person = new Person();
					person.setContactSrc(ContactSource.AURA.name());
					List<NetID> personNetIds = new ArrayList<NetID>();
                    person.setPpmAlias(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_ALIAS));
                    person.setPpmNotes(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_NOTES));
                    person.setNotes(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_NOTES));
                    // The Address text is copied into three fields: the contact identifier, dn and
                    // ppmAddress.
                    person.setContactIdentifier(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_ADDRESS));
                    person.setDn(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_ADDRESS));
                    person.setPpmAddress(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_ADDRESS));
                    person.setFirstName(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_FIRST_NAME));
                    person.setLastName(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_LAST_NAME));
                    person.setImHandle(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_IM_HANDLE));
                    person.setPreferredLanguage(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_PREF_LANG));
                    contactId = DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_CONTACT_ID);
					// A missing or empty ContactId is stored as "", so csContactId is never null
					// here.
					if(null!=contactId && !contactId.isEmpty()){
						person.setCsContactId(contactId);
						LOGGER.fine("CsContactId : "+contactId);
					}else{
						LOGGER.fine("Setting CsContactId null setting to empty String");
						person.setCsContactId("");
					}
					String contactEndDisName = DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_END_DIS_NAME);
					// This runs after FirstName and LastName are set, so the display name fills
					// them only where those setters left null. Moving it earlier would let
					// "Last,First" values be overwritten.
					populatePersonName(contactEndDisName, person);
					person.setPpmGroup(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_GROUP));
					person.setPpmParentGroup(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_PARENT_GROUP));
					// Boolean.valueOf gives true only for "true", ignoring case. Any other text,
					// such as "1" or "yes", gives false, and a null value leaves the field unset.
					if(null!= DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_VIDEO_CAPABLE))
						person.setPpmVideoCapable(Boolean.valueOf(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_VIDEO_CAPABLE)));
					if(null!= DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_ISBUDDY))
					person.setIsBuddy(Boolean.valueOf(DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_ISBUDDY)));
					//Setting Email NetID
					if(null!=DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_EMAIL)){
						// The email value is lower-cased with the default locale before it becomes
						// a NetID. It is the first entry in personNetIds, ahead of the phone,
						// endpoint and handle NetIDs added below.
						NetID emailNetId = new NetID(DirectoryConstants.NETID_CAT_EMAILADDRESS, "", DirectoryConstants.NETID_WORKEMAIL, DomParserUtils.getNodeTextValue((Element) itemNodes.item(i), PPMConstants.PPM_EMAIL).toLowerCase(Locale.getDefault()), ContactSource.AURA, null);
						personNetIds.add(emailNetId);
						
					}
					person.setOwnerUserID(userId);
					// The relative path "ContactPhones/item" is evaluated from this item node, so
					// only this contact's phones are read.
					person.setContactPhoneData(getContactPhoneDataListFromElement(itemNodes.item(i), PPMConstants.PPM_CONTACTPHONE + PPMConstants.PPM_ITEM_PATH, PPMConstants.PPM_CONTACTPHONE));
					
					person.setEndPointDataList(getEndPointDataListFromElement(itemNodes.item(i), PPMConstants.PPM_ENDPOINTDATALIST + PPMConstants.PPM_ITEM_PATH, PPMConstants.PPM_ENDPOINTDATALIST));
					
					//Setting NetID of Person
					personNetIds.addAll(getNetIdListFromElement(itemNodes.item(i), PPMConstants.PPM_CONTACTPHONE + PPMConstants.PPM_ITEM_PATH, PPMConstants.PPM_CONTACTPHONE));
					// Node and element name are both non-null here, so the helper returns a list
					// and never null, which addAll needs.
					personNetIds.addAll(getNetIdListFromElement(itemNodes.item(i), PPMConstants.PPM_ENDPOINTDATALIST + PPMConstants.PPM_ITEM_PATH, PPMConstants.PPM_ENDPOINTDATALIST));
					// The element name HandleList selects the handle branch, which reads items at
					// "Handles/HandleList/item".
					personNetIds.addAll(getNetIdListFromElement(itemNodes.item(i), PPMConstants.PPM_HANDLES_PATH + PPMConstants.PPM_ITEM_PATH, PPMConstants.PPM_HANDLELIST));
					LOGGER.fine("Adding PPM contacts..."+personNetIds.size());
					if (!personNetIds.isEmpty()) {
							for(NetID netId : personNetIds)
								person.addNetID(netId, false);
					}
					personList.add(person);
				}
			}
			return personList;
		} catch (XPathExpressionException e) {
			LOGGER.error(e);
			// Any Persons already built are discarded, and the caller gets ERROR_CE_3000009 with
			// the cause attached.
			throw new CEException(Error_CE.ERROR_CE_3000009, "Error parsing Document", e);
		}
	}
	
	
	
	/**
	 * Method to populate various values of EndPointDataList Element.
	 * @param node, xPath, elementName.
	 * @return endPointDataList, or null if node or elementName is null.
	 */
	public static List<EndPointData> getEndPointDataListFromElement(final Node node,final String xPath,final String elementName){
		LOGGER.logBuilderFiner(new Object[]{"Entering getEndPointDataListFromElement"});
		// The list is created before the null check, but null node or elementName still returns
		// null, not an empty list.
		List<EndPointData> endPointDataList = new ArrayList<EndPointData>();
		if(null == node || null == elementName){
			return null;
		}
		NodeList contactItems = null;
		try {
			contactItems = (NodeList) DomParserUtils.getNode(xPath, node, XPathConstants.NODESET);
			LOGGER.info(elementName + " Items: " + contactItems.getLength());
			for (int j = 0; j < contactItems.getLength(); j++) {
				// The path ends in an element step, so each match is an Element.
				Element item = (Element) contactItems.item(j);
				
				EndPointData endPointData = new EndPointData();
				
				// getElementsByTagName searches all descendants, not only direct children, so the
				// first Name found at any depth is used.
				if(item.getElementsByTagName(PPMConstants.PPM_NAME).getLength()>0){
					endPointData.setName(item.getElementsByTagName(PPMConstants.PPM_NAME).item(0).getTextContent());
				}
				if(item.getElementsByTagName("Value").getLength()>0){
					endPointData.setValue(item.getElementsByTagName("Value").item(0).getTextContent());
				}
				// An item with neither Name nor Value is still added, with both fields unset.
				endPointDataList.add(endPointData);
			}
		} catch (XPathExpressionException e) {
			// Only the query before the loop throws this, so on error the method returns an empty
			// list, not null.
			LOGGER.error(e);
		}
		LOGGER.logBuilderFiner(new Object[]{"Exiting  getEndPointDataListFromElement ", endPointDataList});
		return endPointDataList;
	}
	
	
	

	/**
	 * Method to populate various values of ContactPhones Element.
	 * @param node, xPath, elementName.
	 * @return phoneList, or null if node or elementName is null.
	 */
	public static List<ContactPhoneData> getContactPhoneDataListFromElement(final Node node,final String xPath,final String elementName){
		LOGGER.info("Entering getContactPhoneDataListFromElement");
		List<ContactPhoneData> phoneList = new ArrayList<ContactPhoneData>();
		if(null == node || null == elementName){
			return null;
		}
		NodeList contactItems = null;
		try {
			contactItems = (NodeList) DomParserUtils.getNode(xPath, node, XPathConstants.NODESET);
			LOGGER.info(elementName + " Items: " + contactItems.getLength());
			for (int j = 0; j < contactItems.getLength(); j++) {
				Element item = (Element) contactItems.item(j);
				// Only the name ContactPhones builds data, so any other element name gives an
				// empty list even when items matched.
				if(elementName.equals(PPMConstants.PPM_CONTACTPHONE)){
					ContactPhoneData cData = getContactPhoneData(item);
					phoneList.add(cData);
				}
			}
		} catch (XPathExpressionException e) {
			LOGGER.error(e);
		}
		LOGGER.logBuilderFiner(new Object[]{"Exiting getContactPhoneDataListFromElement ", phoneList});
		return phoneList;
	}
	
	
	/**
	 * Method to build ContactPhoneData from a ContactPhones item.
	 * @param item,
	 * @return ContactPhoneData cData.
	 */
	public static ContactPhoneData getContactPhoneData(Element item){
		// Requires a non-null item. Each field takes the text of the first descendant with that
		// exact, case-sensitive tag, and fields with no matching tag stay unset.
		ContactPhoneData cData = new ContactPhoneData();
		if(item.getElementsByTagName("Label_1").getLength()>0){
			cData.setLabel1(item.getElementsByTagName("Label_1").item(0).getTextContent());
		}
		if(item.getElementsByTagName("Label_2").getLength()>0){
			cData.setLabel2(item.getElementsByTagName("Label_2").item(0).getTextContent());
		}
		if(item.getElementsByTagName("catg").getLength()>0){
			cData.setCategory(item.getElementsByTagName("catg").item(0).getTextContent());
		}
		if(item.getElementsByTagName("SpeedDialEnable").getLength()>0){
			cData.setSpeedDialEnable(item.getElementsByTagName("SpeedDialEnable").item(0).getTextContent());
		}
		if(item.getElementsByTagName("Type").getLength()>0){
			cData.setType(item.getElementsByTagName("Type").item(0).getTextContent());
		}
		if(item.getElementsByTagName("PhoneNumber").getLength()>0){
			cData.setPhoneNumber(item.getElementsByTagName("PhoneNumber").item(0).getTextContent());
		}
		return cData;
	}
	
	
	
	/**
	 * Method to populate various values of NetID.
	 * @param node, xPath, elementName.
	 * @return List<NetID> netIdList, or null if node or elementName is null.
	 */
	public static List<NetID> getNetIdListFromElement(final Node node,final String xPath,final String elementName){
		NetID netId;
		NodeList contactItems;
		List<NetID> netIdList = new ArrayList<NetID>();
		if(null == node || null == elementName){
			return null;
		}
		try {
			contactItems = (NodeList) DomParserUtils.getNode(xPath, node, XPathConstants.NODESET);
			LOGGER.info(elementName + " Items: " + contactItems.getLength());
			for (int j = 0; j < contactItems.getLength(); j++) {
				Element item = (Element) contactItems.item(j);
				// The element name picks one of three branches. Any other name adds nothing, so
				// the list comes back empty.
				if(elementName.equals(PPMConstants.PPM_CONTACTPHONE)){
					netId = new NetID();
					netId.setCategory(DirectoryConstants.NETID_CAT_PHONENUMBER);
					// Phone NetIDs get type 1 and the phone-number category. setContactPhonesNetId
					// then fills the value, sub-category and properties.
					netId.setType(1);
					netId.addSource(ContactSource.AURA);
					setContactPhonesNetId(item, netId);
					netIdList.add(netId);
				}
				else if(elementName.equals(PPMConstants.PPM_ENDPOINTDATALIST)){
					netId = new NetID();
					// Endpoint NetIDs take their sub-category from Name and their value from
					// Value, and get no type.
					netId.setCategory(DirectoryConstants.NETID_CAT_PPM_ENDPOINT);
					netId.addSource(ContactSource.AURA);
					if(item.getElementsByTagName(PPMConstants.PPM_NAME).getLength()>0){
						netId.setSubCatergory(item.getElementsByTagName(PPMConstants.PPM_NAME).item(0).getTextContent());
					}
					if(item.getElementsByTagName("Value").getLength()>0){
						netId.setValue(item.getElementsByTagName("Value").item(0).getTextContent());
					}
					netIdList.add(netId);
				}else if(elementName.equals(PPMConstants.PPM_HANDLELIST)){
					netId = new NetID();
					netId.addSource(ContactSource.AURA);
					// Handle NetIDs take their category from HandleType through setCategory, so an
					// unrecognised type leaves the category unset.
					netId.setType(DirectoryConstants.NETID_HANDLE);//Type for Ppm.
					setHandleListNetId(item,netId);
					netIdList.add(netId);
					}
			}
		} catch (XPathExpressionException e) {
			// The error comes only from the query before the loop, so an empty list is returned.
			LOGGER.error(e);
		}
		return netIdList;
	}
	
	/**
	 * Method to populate the display name and, from a "last,first" value, missing first and last names of the Person.
	 * @param names, person.
	 */
	public static void populatePersonName(final String names,final Person person){
		if(names!=null && person!=null){
			// The display name is stored whenever both arguments are non-null, even without a
			// comma.
			person.setEndpointDisplayName(names);
		if(names.trim().contains(",")){
			// The comma test uses the trimmed text, but the split uses the raw text and the parts
			// aren't trimmed. "Smith, John" gives last "Smith" and first " John" with a leading
			// space. "Smith," gives a single part because trailing empty strings are dropped, so
			// only the last name is set. ",John" gives last "" and first "John".
			String name[] = names.split(",");
			// Names already set from the item's own FirstName or LastName elements are never
			// replaced.
			if(person.getFirstName()==null && name.length > 1){
				person.setFirstName(name[1]);
			}
			if(person.getLastName()==null && name.length > 0){
				person.setLastName(name[0]);
			}
			}
		}else{
			return;
		}
	}
	
	
	/**
	 * Method to set the NetID category from a handle type.
	 * @param netId, category.
	 */
	public static void setCategory(NetID netId,String category){
		// A null category leaves netId untouched. Matching ignores case across sip, smtp, xmpp and
		// ibm, so "SIP" maps to NETID_CAT_SIP, and any other value leaves the category as it was.
		if(null != category){
		if(category.equalsIgnoreCase(PPMConstants.SIP)){
		netId.setCategory(DirectoryConstants.NETID_CAT_SIP);
		}else if(category.equalsIgnoreCase("smtp")){
		netId.setCategory(DirectoryConstants.NETID_CAT_SMTP);
		}else if(category.equalsIgnoreCase("xmpp")){
		netId.setCategory(DirectoryConstants.NETID_CAT_XMPP);
		}else if(category.equalsIgnoreCase("ibm")){
		netId.setCategory(DirectoryConstants.NETID_CAT_IBM);	
		}
		}
	}
	
	/**
	 * Method to populate NetID for Node ContactPhones.
	 * @param item, netId.
	 */
	public static void setContactPhonesNetId(Element item,NetID netId){
		// If either argument is null, nothing happens.
		if(item!=null && netId!=null){
			// Label_1, Label_2, catg and SpeedDialEnable go into this map only when present. Type
			// becomes the sub-category and PhoneNumber becomes the value.
			Map<String,String> propMap = new HashMap<String,String>();
			if(item.getElementsByTagName("Label_1").getLength()>0){
				propMap.put("Label_1",item.getElementsByTagName("Label_1").item(0).getTextContent());
			}
			if(item.getElementsByTagName("Label_2").getLength()>0){
				propMap.put("Label_2",item.getElementsByTagName("Label_2").item(0).getTextContent());
			}
			if(item.getElementsByTagName("catg").getLength()>0){
				propMap.put("catg",item.getElementsByTagName("catg").item(0).getTextContent());
			}
			if(item.getElementsByTagName("SpeedDialEnable").getLength()>0){
				propMap.put("SpeedDialEnable",item.getElementsByTagName("SpeedDialEnable").item(0).getTextContent());
			}
			if(item.getElementsByTagName("Type").getLength()>0){
				netId.setSubCatergory(item.getElementsByTagName("Type").item(0).getTextContent());
			}
			if(item.getElementsByTagName("PhoneNumber").getLength()>0){
				netId.setValue(item.getElementsByTagName("PhoneNumber").item(0).getTextContent());
			}
			// A newly built map is passed on each call, and it is empty when none of the four tags
			// exist.
			netId.setPropertiesMap(propMap);
		}
		return;
	}
	
	/**
	 * Method to populate NetID for Node HandleList.
	 * @param item, netId.
	 */
	public static void setHandleListNetId(Element item,NetID netId){
		// Requires non-null item and netId. Each value comes from the first descendant with the
		// given tag.
		if(item.getElementsByTagName(PPMConstants.HANDLE_SUB_TYPE).getLength()>0){
			netId.setSubCatergory(item.getElementsByTagName(PPMConstants.HANDLE_SUB_TYPE).item(0).getTextContent());
		}
		if(item.getElementsByTagName(PPMConstants.HANDLE).getLength()>0){
			netId.setValue(item.getElementsByTagName(PPMConstants.HANDLE).item(0).getTextContent());
		}
		if(item.getElementsByTagName(PPMConstants.HANDLE_TYPE).getLength()>0){
			// The HandleType text chooses the category through setCategory, for example "xmpp"
			// gives NETID_CAT_XMPP.
			String category = item.getElementsByTagName(PPMConstants.HANDLE_TYPE).item(0).getTextContent();
			setCategory(netId,category);
			}
	}
}
