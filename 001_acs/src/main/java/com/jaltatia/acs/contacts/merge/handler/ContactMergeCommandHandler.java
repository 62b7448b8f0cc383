/*
 * Merges one Person record, taken from a single contact source, into an accumulating Contact by
 * running one command per field. When the handler is built, a static case-insensitive map from
 * field name to an anonymous ContactMergeCommand is filled. executeCommand then walks the
 * field-name lists in ContactConstants, looks up each name and runs its command with the person,
 * the merged contact, the source precedence order, server config params computed once per call,
 * and the caller's field filter. Most commands build an attribute from the person's value and the
 * contact's current value through ContactMergeUtils, set its editability from the resulting
 * provenance and write it back, so calls over several persons fold their values into one contact.
 * After the field passes, it runs either the agent fields or the contact URL step, then sets the
 * contact type.
 */
package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.constants.ContactConstants;
import com.jaltatia.acs.contacts.merge.utils.ContactMergeUtils;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.ContactTypes;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.messages.ContactAttribute;
import com.jaltatia.acs.messages.ContactPhoneData;
import com.jaltatia.acs.messages.ContactPrimaryHandle;
import com.jaltatia.acs.messages.EndPointData;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * This is the Contact Merge Command Handler Class This class, having a map
 * of all field name and their corresponding command, routes the contact
 * information to the corresponding instance of each command class to be
 * executed for merging the field.
 * The execute method is called for each command to present the person and contact object and data required for merge.
 * 
 */
public final class ContactMergeCommandHandler {
	private static final Logger LOGGER = LoggerManager
			.getLogger(ContactMergeCommandHandler.class.getName());
	
	/**
	 * Prefix shared by every fine-level log call the commands make; the field name and the merged
	 * attribute follow it.
	 */
	private static final String MERGE_COMMAND_LOG_MESSAGE = "Merge command for Contact - ";
	
	/**
	 * Keys are compared ignoring case, as commons-collections CaseInsensitiveMap does, so
	 * "displayname" here and "displayName" in a constants list reach the same command. It is a raw
	 * type, so the generic parameters are not checked when entries are added. After init() fills
	 * it, executeCommand only reads it.
	 */
	private static final Map<String, ContactMergeCommand> CONTACT_MERGE_COMMAND_MAP = new CaseInsensitiveMap();
	
	/**
	 * Must stay below CONTACT_MERGE_COMMAND_MAP. Static fields initialise in textual order, and
	 * this constructor's init() writes into that map, which would still be null if this line came
	 * first.
	 */
	private static final ContactMergeCommandHandler INSTANCE = new ContactMergeCommandHandler();
	
	/**
	 * Used only by createAndSetContactUrl, which reads the REST front-end scheme, host and port
	 * from it on each call.
	 */
	private final ConfigurationCache configCache;
	
	/**
	 * Package-private entry point that takes a given store. Because init() writes to the static
	 * map, building a handler this way puts new command objects under every key that
	 * getInstance()'s handler also uses. The replacements read no instance state, so they behave
	 * the same.
	 */
	ContactMergeCommandHandler(ConfigurationStore configStore) {
		configCache = new ConfigurationCache(configStore);
		init();
	}

	/**
	 * The Default Constructor.
	 */
	private ContactMergeCommandHandler() {
		// The store comes from StoresHolder when the class initialises, because INSTANCE is
		// created in a static initialiser. That store must already be available by then.
		configCache = new ConfigurationCache(StoresHolder.getConfigurationStore());
		init();
	}
	
	/**
	 * Initializes the merge Command handler with different command for execution.
	 */
	private void init() {
		// Every put below registers one stateless command. A later put whose key matches an
		// existing one, ignoring case, would replace the earlier command, so new keys must stay
		// distinct from old ones.
		CONTACT_MERGE_COMMAND_MAP.put("csContactId", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				// Both guards must pass: the person needs a csContactId, and "csContactId" must
				// appear in fields. fields.contains is an exact, case-sensitive List lookup,
				// unlike the map key.
				if(null != person.getCsContactId()) {
					if(fields.contains("csContactId")){
						// The person's value, the contact's current value, provenance built from
						// the source name, the private flag and the server config params, and the
						// precedence order all go into one attribute. That attribute becomes the
						// contact's new value for the field.
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getCsContactId(),
										mergedContact.getCsContactId(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),
												person.isPrivate(),
												serverConfigParams),
												precedenceOrder);
						// Provenance is cleared after the merge, so the stored id carries no
						// source details. Editability and the privacy step are not run for this
						// field.
						attribute.setProvenance(null);
						mergedContact.setCsContactId(attribute);
						LOGGER.logBuilderFine(MERGE_COMMAND_LOG_MESSAGE,
								"csContactId", ": ", attribute);
					}
				}
			}
		});
		// Has no null check and no fields check, so whenever "contactId" is walked the person's id
		// is merged into the contact's id, even if the caller's filter leaves it out.
		CONTACT_MERGE_COMMAND_MAP.put("contactId", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				final ContactAttribute attribute = ContactMergeUtils
						.generateSingleValueContactAttribute(
								person.getPersonID(),
								mergedContact.getId(),
								ContactMergeUtils.generateProvenanceInformation(
										person.getContactSrc(),
										person.isPrivate(),
										serverConfigParams),
								precedenceOrder);
				// The cleared provenance matches csContactId. Note that terminalId below also
				// writes into this same id attribute and merges against whatever value is already
				// there.
				attribute.setProvenance(null);
				mergedContact.setId(attribute);
				LOGGER.logBuilderFine(MERGE_COMMAND_LOG_MESSAGE,
						"contactId", ": ", attribute);
			}
		});
		// Unlike most commands, this one ignores the fields filter and is gated only by the
		// contact source.
		CONTACT_MERGE_COMMAND_MAP.put("contactIdentifier",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						// Runs only for a non-null identifier from a source named "User" or
						// "iview", ignoring case. For example, source "USER" passes while "aura"
						// is skipped. A null source simply fails both equalsIgnoreCase calls,
						// because the literal is the receiver.
						if ((null != person.getContactIdentifier())
								&& (("User".equalsIgnoreCase(person
												.getContactSrc())) || ("iview".equalsIgnoreCase(person
														.getContactSrc())))) {
							final ContactAttribute attribute = ContactMergeUtils
									.generateSingleValueContactAttribute(
											person.getContactIdentifier(),
											mergedContact.getContactIdentifier(),
											ContactMergeUtils.generateProvenanceInformation(
													person.getContactSrc(),
													person.isPrivate(),
													serverConfigParams),
													precedenceOrder);
							// Provenance is kept and no editability is set, so this attribute
							// keeps whatever defaults the merge utility gave it.
							mergedContact.setContactIdentifier(attribute);
							LOGGER.logBuilderFine(
									MERGE_COMMAND_LOG_MESSAGE, "contactIdentifier",
									": ", attribute);
						}
					}
				});
		// Merges the person's last name into surName.
		CONTACT_MERGE_COMMAND_MAP.put("surName", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				// There is no fields check here. With fields = ["givenName"] and lastName "Lee",
				// surName is still merged while displayname is skipped, so surName is always
				// refreshed whenever the person has a last name.
				if (null != person.getLastName()) {
					final ContactAttribute attribute = ContactMergeUtils
							.generateSingleValueContactAttribute(
									person.getLastName(),
									mergedContact.getSurName(),
									ContactMergeUtils.generateProvenanceInformation(
											person.getContactSrc(),
											person.isPrivate(),
											serverConfigParams),
											precedenceOrder);
					// Editability is derived from the provenance the merge produced. It therefore
					// follows whichever source's value the attribute now carries, not necessarily
					// the current person's source.
					attribute.setEditable(ContactMergeUtils
							.determineFieldEditable(attribute
									.getProvenance()));
					// Stored before the privacy step, which then receives the same provenance that
					// decided editability.
					mergedContact.setSurName(attribute);
					// Each single-valued command ends with this call, so a contact's privacy is
					// fed the provenance of every field it merges, one after another.
					ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
					LOGGER.logBuilderFine(
							MERGE_COMMAND_LOG_MESSAGE, "surName", ": ",
							attribute);
				}
			}
		});
		// Merges the person's first name into givenName, gated by the exact string "givenName" in
		// fields.
		CONTACT_MERGE_COMMAND_MAP.put("givenName", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				if (null != person.getFirstName()) {
					// The null check runs first, so a missing first name skips the command even
					// when givenName is requested.
					if(fields.contains("givenName")){
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getFirstName(),
										mergedContact.getGivenName(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),
												person.isPrivate(),
												serverConfigParams),
												precedenceOrder);
						attribute.setEditable(ContactMergeUtils
								.determineFieldEditable(attribute
										.getProvenance()));
						mergedContact.setGivenName(attribute);
						ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
						LOGGER.logBuilderFine(
								MERGE_COMMAND_LOG_MESSAGE, "givenName",
								": ", attribute);
					}
				}
			}
		});
		// The key is all lower case. The map lookup finds it for "displayName", but the
		// fields.contains check below needs the filter to hold exactly "displayname".
		CONTACT_MERGE_COMMAND_MAP.put("displayname",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getDisplayName()) {
							// A filter entry spelled "displayName" does not match here, so that
							// request would leave the display name unmerged.
							if(fields.contains("displayname")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getDisplayName(),
												mergedContact.getDisplayName(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								// endPointDisplayName writes this same displayName slot, so
								// whichever of the two runs later merges against the value the
								// other left.
								mergedContact
								.setDisplayName(attribute);
								ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE, "displayname",
										": ", attribute);
							}
						}
					}
				});
		// Merges the person's alias given name, null-guarded and gated by "aliasGivenName".
		CONTACT_MERGE_COMMAND_MAP.put("aliasGivenName",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getAliasGivenName()) {
							if(fields.contains("aliasGivenName")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getAliasGivenName(),
												mergedContact.getAliasGivenName(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setAliasGivenName(attribute);
								ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE, "aliasGivenName",
										": ", attribute);
							}
						}
					}
				});
		// Merges the person's alias surname, null-guarded and gated by "aliasSurName".
		CONTACT_MERGE_COMMAND_MAP.put("aliasSurName", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				if (null != person.getAliasSurName()) {
					if(fields.contains("aliasSurName")){
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getAliasSurName(),
										mergedContact.getAliasSurName(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),
												person.isPrivate(),
												serverConfigParams),
												precedenceOrder);
						attribute.setEditable(ContactMergeUtils
								.determineFieldEditable(attribute
										.getProvenance()));
						mergedContact.setAliasSurName(attribute);
						ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
						LOGGER.logBuilderFine(
								MERGE_COMMAND_LOG_MESSAGE, "aliasSurName",
								": ", attribute);
					}
				}
			}
		});
		// The source value is the person's company name, while the target is the contact's company
		// attribute.
		CONTACT_MERGE_COMMAND_MAP.put("company", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				// Only null is rejected here, so an empty company name is still merged and can
				// become the contact's value. This differs from manager, pictureUrl and notes,
				// which also skip empty strings.
				if (null != person.getCompanyName()) {
					if(fields.contains("company")){
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getCompanyName(),
										mergedContact.getCompany(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),
												person.isPrivate(),
												serverConfigParams),
												precedenceOrder);
						attribute.setEditable(ContactMergeUtils
								.determineFieldEditable(attribute
										.getProvenance()));
						mergedContact.setCompany(attribute);
						ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
						LOGGER.logBuilderFine(
								MERGE_COMMAND_LOG_MESSAGE, "company", ": ",
								attribute);
					}
				}
			}
		});
		// Merges the street address, null-guarded and gated by "streetAddress".
		CONTACT_MERGE_COMMAND_MAP.put("streetAddress",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getStreetAddress()) {
							if(fields.contains("streetAddress")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getStreetAddress(),
												mergedContact
												.getStreetAddress(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact.setStreetAddress(attribute);
								ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE, "streetAddress",
										": ", attribute);
							}
						}
					}
				});
		// Merges the person's location, null-guarded and gated by "location".
		CONTACT_MERGE_COMMAND_MAP.put("location", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				if (null != person.getLocation()) {
					if(fields.contains("location")){
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getLocation(),
										mergedContact.getLocation(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),
												person.isPrivate(),
												serverConfigParams),
												precedenceOrder);
						attribute.setEditable(ContactMergeUtils
								.determineFieldEditable(attribute
										.getProvenance()));
						mergedContact.setLocation(attribute);
						ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
						LOGGER.logBuilderFine(
								MERGE_COMMAND_LOG_MESSAGE, "location",
								": ", attribute);
					}
				}
			}
		});
		// Merges the city, null-guarded and gated by "city".
		CONTACT_MERGE_COMMAND_MAP.put("city", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				if (null != person.getCity()) {
					if(fields.contains("city")){
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getCity(),
										mergedContact.getCity(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),
												person.isPrivate(),
												serverConfigParams),
												precedenceOrder);
						attribute.setEditable(ContactMergeUtils
								.determineFieldEditable(attribute
										.getProvenance()));
						mergedContact.setCity(attribute);
						ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
						LOGGER.logBuilderFine(
								MERGE_COMMAND_LOG_MESSAGE, "city", ": ",
								attribute);
					}
				}
			}
		});
		// Merges the state, null-guarded and gated by "state".
		CONTACT_MERGE_COMMAND_MAP.put("state", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				if (null != person.getState()) {
					if(fields.contains("state")){
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getState(),
										mergedContact.getState(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),
												person.isPrivate(),
												serverConfigParams),
												precedenceOrder);
						attribute.setEditable(ContactMergeUtils
								.determineFieldEditable(attribute
										.getProvenance()));
						mergedContact.setState(attribute);
						ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
						LOGGER.logBuilderFine(
								MERGE_COMMAND_LOG_MESSAGE, "state", ": ",
								attribute);
					}
				}
			}
		});
		// Merges the country, null-guarded and gated by "country".
		CONTACT_MERGE_COMMAND_MAP.put("country", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				if (null != person.getCountry()) {
					if(fields.contains("country")){
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getCountry(),
										mergedContact.getCountry(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),
												person.isPrivate(),
												serverConfigParams),
												precedenceOrder);
						attribute.setEditable(ContactMergeUtils
								.determineFieldEditable(attribute
										.getProvenance()));
						mergedContact.setCountry(attribute);
						ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
						LOGGER.logBuilderFine(
								MERGE_COMMAND_LOG_MESSAGE, "country", ": ",
								attribute);
					}
				}
			}
		});
		// Merges the postal code, null-guarded and gated by "postalCode".
		CONTACT_MERGE_COMMAND_MAP.put("postalCode",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getPostalCode()) {
							if(fields.contains("postalCode")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getPostalCode(),
												mergedContact.getPostalCode(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setPostalCode(attribute);
								ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE, "postalCode",
										": ", attribute);
							}
						}
					}
				});
		// The source is the person's manager name, stored as the contact's manager.
		CONTACT_MERGE_COMMAND_MAP.put("manager", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields)
							throws ParseException,
							CommonDataStoreException {
				// Uses isStringNullOrEmpty rather than a null test. A manager name of "" is
				// skipped here, while a department of "" would still be merged by the next
				// command.
				if (!CommonUtils.isStringNullOrEmpty(person.getManagerName())) {
					if(fields.contains("manager")){
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getManagerName(),
										mergedContact.getManager(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),
												person.isPrivate(),
												serverConfigParams),
												precedenceOrder);
						attribute.setEditable(ContactMergeUtils
								.determineFieldEditable(attribute
										.getProvenance()));
						mergedContact.setManager(attribute);
						ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
						LOGGER.logBuilderFine(
								MERGE_COMMAND_LOG_MESSAGE, "manager", ": ",
								attribute);
					}
				}
			}
		});
		// Merges the department, null-guarded only, so an empty string passes.
		CONTACT_MERGE_COMMAND_MAP.put("department",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getDepartment()) {
							if(fields.contains("department")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getDepartment(),
												mergedContact.getDepartment(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setDepartment(attribute);
								ContactMergeUtils.determinePrivateContact(mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE, "department",
										": ", attribute);
							}
						}
					}
				});
		// The ASCII name variants are merged independently of the native-script names above. Each
		// has its own null guard and its own filter entry.
		CONTACT_MERGE_COMMAND_MAP.put("asciiSurName",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getAsciiSurName()) {
							if(fields.contains("asciiSurName")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getAsciiSurName(),
												mergedContact.getAsciiSurName(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setAsciiSurName(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"asciiSurName", ": ", attribute);
							}
						}
					}
				});
		// Merges the ASCII given name, gated by "asciiGivenName".
		CONTACT_MERGE_COMMAND_MAP.put("asciiGivenName",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getAsciiGivenName()) {
							if(fields.contains("asciiGivenName")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getAsciiGivenName(),
												mergedContact
												.getAsciiGivenName(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setAsciiGivenName(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"asciiGivenName", ": ", attribute);
							}
						}
					}
				});
		// Merges the ASCII display name, gated by "asciiDisplayName".
		CONTACT_MERGE_COMMAND_MAP.put("asciiDisplayName",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getAsciiDisplayName()) {
							if(fields.contains("asciiDisplayName")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getAsciiDisplayName(),
												mergedContact
												.getAsciiDisplayName(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setAsciiDisplayName(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"asciiDisplayName", ": ", attribute);
							}
						}
					}
				});

		// The source is the person's photo URL, stored as pictureUrl. Empty strings are skipped as
		// well as null.
		CONTACT_MERGE_COMMAND_MAP.put("pictureUrl",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (!CommonUtils.isStringNullOrEmpty(person.getPhotoURL())) {
							if(fields.contains("pictureUrl")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getPhotoURL(),
												mergedContact
												.getPictureUrl(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								// Not editable in all cases
								attribute.setEditable(false);
								// Because editable was forced to false just above, the
								// provenance-based editability rule is not used for pictures.
								mergedContact
								.setPictureUrl(attribute);
								// Privacy still receives the provenance, even though editability
								// ignored it.
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"pictureUrl", ": ", attribute);
							}
						}
					}
				});
		// Merges the buddy flag only for AURA or USER sources, compared ignoring case.
		CONTACT_MERGE_COMMAND_MAP.put("isBuddy", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				// fields.contains is tested first. If the field is not requested, the source is
				// never read. Once it is requested, getContactSrc() must be non-null, because
				// equalsIgnoreCase is called on it.
				if(fields.contains("isBuddy") && (person.getContactSrc().equalsIgnoreCase(ContactSource.AURA.name())
						|| person.getContactSrc().equalsIgnoreCase(ContactSource.USER.name()))){
					// There is no null check on getIsBuddy(), so whatever the person holds,
					// including a default, takes part in the merge.
					final ContactAttribute attribute = ContactMergeUtils
							.generateSingleValueContactAttribute(
									person.getIsBuddy(),
									mergedContact.getIsBuddy(),
									ContactMergeUtils.generateProvenanceInformation(
											person.getContactSrc(),person.isPrivate(),
											serverConfigParams), precedenceOrder);
					attribute.setEditable(ContactMergeUtils
							.determineFieldEditable(attribute
									.getProvenance()));
					mergedContact
					.setIsBuddy(attribute);
					ContactMergeUtils.determinePrivateContact(
							mergedContact, attribute.getProvenance());
					LOGGER.logBuilderFine(
							MERGE_COMMAND_LOG_MESSAGE, "isBuddy",
							": ", attribute);
				}
			}
		});
		// Merges the favourite flag for USER or AURA sources. The source order in the test differs
		// from isBuddy, but the outcome is the same.
		CONTACT_MERGE_COMMAND_MAP.put("favourite", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				if(fields.contains("favourite") && (person.getContactSrc().equalsIgnoreCase(ContactSource.USER.name()) 
						|| person.getContactSrc().equalsIgnoreCase(ContactSource.AURA.name()))){
					final ContactAttribute attribute = ContactMergeUtils
							.generateSingleValueContactAttribute(
									person.isFavourite(),
									mergedContact.getFavourite(),
									ContactMergeUtils.generateProvenanceInformation(
											person.getContactSrc(),person.isPrivate(),
											serverConfigParams), precedenceOrder);
					// Provenance is cleared before editability and privacy are computed, so both
					// of those steps receive null instead of the source's provenance.
					attribute.setProvenance(null);
					attribute.setEditable(ContactMergeUtils
							.determineFieldEditable(attribute
									.getProvenance()));
					mergedContact
					.setFavourite(attribute);
					ContactMergeUtils.determinePrivateContact(
							mergedContact, attribute.getProvenance());
					LOGGER.logBuilderFine(
							MERGE_COMMAND_LOG_MESSAGE, "favourite",
							": ", attribute);
				}
			}
		});
		// Merges instantConnection only when the source is USER, ignoring case. Other sources
		// leave the contact's value as it was.
		CONTACT_MERGE_COMMAND_MAP.put("instantConnection",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if(fields.contains("instantConnection") && person.getContactSrc().equalsIgnoreCase(ContactSource.USER.name())) {
							final ContactAttribute attribute = ContactMergeUtils
									.generateSingleValueContactAttribute(
											person.isInstantConnection(),
											mergedContact.getInstantConnection(),
											ContactMergeUtils.generateProvenanceInformation(
													person.getContactSrc(),person.isPrivate(),
													serverConfigParams), precedenceOrder);
							// As with favourite, the cleared provenance is what
							// determineFieldEditable and determinePrivateContact see.
							attribute.setProvenance(null);
							attribute.setEditable(ContactMergeUtils
									.determineFieldEditable(attribute
											.getProvenance()));
							mergedContact
							.setInstantConnection(attribute);
							ContactMergeUtils.determinePrivateContact(
									mergedContact, attribute.getProvenance());
							LOGGER.logBuilderFine(
									MERGE_COMMAND_LOG_MESSAGE, "instantConnection",
									": ", attribute);
						}
					}
				});
		// Notes must be non-empty and requested. Provenance is cleared before editability is set,
		// like favourite.
		CONTACT_MERGE_COMMAND_MAP.put("notes", new ContactMergeCommand() {
			@Override
			public void execute(final Person person,
					final Contact mergedContact,
					final List<String> precedenceOrder,
					final List<ServerConfigParams> serverConfigParams,
					List<String> fields) throws ParseException,
					CommonDataStoreException {
				if (!CommonUtils.isStringNullOrEmpty(person.getNotes())) {
					if(fields.contains("notes")){
						final ContactAttribute attribute = ContactMergeUtils
								.generateSingleValueContactAttribute(
										person.getNotes(),
										mergedContact.getNotes(),
										ContactMergeUtils.generateProvenanceInformation(
												person.getContactSrc(),person.isPrivate(),
												serverConfigParams), precedenceOrder);
						attribute.setProvenance(null);
						attribute.setEditable(ContactMergeUtils
								.determineFieldEditable(attribute
										.getProvenance()));
						mergedContact
						.setNotes(attribute);
						ContactMergeUtils.determinePrivateContact(
								mergedContact, attribute.getProvenance());
						LOGGER.logBuilderFine(
								MERGE_COMMAND_LOG_MESSAGE, "notes",
								": ", attribute);
					}
				}
			}
		});
		// Merges the person's video-capable flag only for the AURA source.
		CONTACT_MERGE_COMMAND_MAP.put("videoCapable",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if(fields.contains("videoCapable") && person.getContactSrc().equalsIgnoreCase(ContactSource.AURA.name())){
							final ContactAttribute attribute = ContactMergeUtils
									.generateSingleValueContactAttribute(
											person.isPpmVideoCapable(),
											mergedContact
											.getVideoCapable(),
											ContactMergeUtils.generateProvenanceInformation(
													person.getContactSrc(),person.isPrivate(),
													serverConfigParams),
													precedenceOrder);
							// Provenance is cleared and editability is fixed at false, so the
							// value is read-only whatever source supplied it.
							attribute.setProvenance(null);
							attribute.setEditable(false);
							mergedContact
							.setVideoCapable(attribute);
							ContactMergeUtils.determinePrivateContact(
									mergedContact, attribute.getProvenance());
							LOGGER.logBuilderFine(
									MERGE_COMMAND_LOG_MESSAGE, "videoCapable",
									": ", attribute);
						}
					}
				});
		// Merges the work room number, null-guarded and gated by "workRoomNo".
		CONTACT_MERGE_COMMAND_MAP.put("workRoomNo",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getWorkRoomNo()) {
							if(fields.contains("workRoomNo")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getWorkRoomNo(),
												mergedContact.getWorkRoomNo(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								// The attribute is stored before its editability is set, which is
								// the reverse of the other commands. The flag only shows on the
								// contact if the setter keeps this same object.
								mergedContact
								.setWorkRoomNo(attribute);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE, "workRoomNo",
										": ", attribute);
							}

						}
					}
				});
		// Merges the preferred language, null-guarded and gated by "preferredLanguage".
		CONTACT_MERGE_COMMAND_MAP.put("preferredLanguage",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getPreferredLanguage()) {
							if(fields.contains("preferredLanguage")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getPreferredLanguage(),
												mergedContact
												.getPreferredLanguage(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setPreferredLanguage(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"preferredLanguage", ": ", attribute);
							}
						}
					}
				});

		// Runs from the agent pass in executeCommand, which happens only when fields contains
		// "agentName". It also runs from the main passes if the constant lists hold this key.
		CONTACT_MERGE_COMMAND_MAP.put("agentName",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						// Logs the raw agent name before any guard, so a null value is visible in
						// fine logs even though nothing is merged.
						LOGGER.logBuilderFine(MERGE_COMMAND_LOG_MESSAGE, "agentName", " :inside agentName ", person.getAgentName());

						if (null != person.getAgentName()) {
							if(fields.contains("agentName")){
								// The second log shows the person's value next to the contact's
								// current value, just before the merge combines them.
								LOGGER.logBuilderFine(MERGE_COMMAND_LOG_MESSAGE, "agentName", " :inside if agentName ", person.getAgentName(), ":", 
										mergedContact.getAgentName());
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getAgentName(),
												mergedContact
												.getAgentName(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setAgentName(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"agentName", ": ", attribute);
							}
						}
					}
				});

		// Merges the agent extension. Reaching the agent pass needs "agentName" in fields, and
		// this command then also needs "agentExtension".
		CONTACT_MERGE_COMMAND_MAP.put("agentExtension",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						// Logs the incoming extension before the null check, as agentName does.
						LOGGER.logBuilderFine(MERGE_COMMAND_LOG_MESSAGE, "agentExtension", " :inside agentExtension ", person.getAgentExtension());
						if (null != person.getAgentExtension()) {
							if(fields.contains("agentExtension")){
								LOGGER.logBuilderFine(MERGE_COMMAND_LOG_MESSAGE, "agentExtension", " :inside if agentExtension ", person.getAgentExtension(), ":", 
										mergedContact.getAgentExtension());
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getAgentExtension(),
												mergedContact
												.getAgentExtension(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setAgentExtension(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"agentExtension", ": ", attribute);
							}
						}
					}
				});

		// Merges the person's ppm address, null-guarded and gated by "ppmAddress".
		CONTACT_MERGE_COMMAND_MAP.put("ppmAddress",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getPpmAddress()) {
							if(fields.contains("ppmAddress")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getPpmAddress(),
												mergedContact
												.getPpmAddress(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setPpmAddress(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"ppmAddress", ": ", attribute);
							}
						}
					}
				});

		// The three custom fields map one-to-one from the person's custom1 to custom3. Each has
		// its own null guard and its own filter entry.
		CONTACT_MERGE_COMMAND_MAP.put("custom1",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getCustom1()) {
							if(fields.contains("custom1")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getCustom1(),
												mergedContact
												.getCustom1(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setCustom1(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"custom1", ": ", attribute);
							}
						}
					}
				});

		// Merges custom2, gated by "custom2".
		CONTACT_MERGE_COMMAND_MAP.put("custom2",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getCustom2()) {
							if(fields.contains("custom2")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getCustom2(),
												mergedContact
												.getCustom2(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setCustom2(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"custom2", ": ", attribute);
							}
						}
					}
				});

		// Merges custom3, gated by "custom3".
		CONTACT_MERGE_COMMAND_MAP.put("custom3",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getCustom3()) {
							if(fields.contains("custom3")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getCustom3(),
												mergedContact
												.getCustom3(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setCustom3(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"custom3", ": ", attribute);
							}
						}
					}
				});

		// The value comes from the person's ppm alias and is stored as the contact's alias.
		CONTACT_MERGE_COMMAND_MAP.put("alias",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getPpmAlias()) {
							if(fields.contains("alias")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getPpmAlias(),
												mergedContact
												.getAlias(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setAlias(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"alias", ": ", attribute);
							}
						}
					}
				});

		// Writes into displayName, not a separate field. The person's endpoint display name is
		// merged against the contact's current display name, so it competes with the displayname
		// command under the same precedence order.
		CONTACT_MERGE_COMMAND_MAP.put("endPointDisplayName",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getEndpointDisplayName()) {
							if(fields.contains("endPointDisplayName")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getEndpointDisplayName(),
												mergedContact.getDisplayName(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);
								attribute.setEditable(ContactMergeUtils
										.determineFieldEditable(attribute
												.getProvenance()));
								mergedContact
								.setDisplayName(attribute);
								ContactMergeUtils.determinePrivateContact(
										mergedContact, attribute.getProvenance());
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE,
										"endPointDisplayName", ": ", attribute);
							}
						}
					}
				});

		// Multi-valued: the whole endpoint list is rebuilt from the person and the contact by
		// generateMergedEndPointDataList and then replaces the contact's list.
		CONTACT_MERGE_COMMAND_MAP.put("endPointDataList",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						// An empty or null endpoint list on the person leaves the contact's
						// existing list in place.
						if (!CommonUtils.isCollectionNullOrEmpty(person.getEndPointDataList())) {
							if(fields.contains("endPointDataList")){
								final List<EndPointData> endPointDataList = ContactMergeUtils
										.generateMergedEndPointDataList(person,
												mergedContact, precedenceOrder,
												serverConfigParams);
								mergedContact.setEndPointDataList(endPointDataList);
								// Each entry's timestamp is combined with the contact's current
								// updated timestamp, and the result is written back before the
								// next entry. After the loop, the contact's timestamp reflects
								// every entry in the merged list.
								for (final EndPointData data : endPointDataList) {
									mergedContact
									.setUpdatedTimestamp(ContactMergeUtils.setContactUpdateTime(
											data.getTimestamp(), mergedContact.getUpdatedTimestamp()));
									// Endpoint entries are always made editable, whatever their
									// provenance. Phone, email and IM entries instead use
									// determineFieldEditable.
									data.setEditable(true);
									ContactMergeUtils.determinePrivateContact(
											mergedContact, data.getProvenance());
								}
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE, "endPointDataList");
							}
						}
					}
				});

		// Rebuilds the phone list when the person has phone data or net IDs, so net IDs alone are
		// enough to trigger a rebuild.
		CONTACT_MERGE_COMMAND_MAP.put("phoneNumberList",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						// There is no fields check, so the phone list is merged even when the
						// filter leaves "phoneNumberList" out.
						if (!CommonUtils.isCollectionNullOrEmpty(person.getContactPhoneData())
								|| !CommonUtils.isCollectionNullOrEmpty(person.getNetIDs())) {
							final List<ContactPhoneData> phoneNumberList = ContactMergeUtils
									.generateMergedPhoneNumberList(person,
											mergedContact, precedenceOrder,
											serverConfigParams);
							// The merged list replaces the contact's list, and the loop then folds
							// timestamps, editability and privacy from each entry.
							mergedContact.setPhoneNumberList(phoneNumberList);
							for (final ContactPhoneData phoneData : phoneNumberList) {
								mergedContact
								.setUpdatedTimestamp(ContactMergeUtils.setContactUpdateTime(
										phoneData.getTimestamp(), mergedContact.getUpdatedTimestamp()));
								phoneData.setEditable(ContactMergeUtils
										.determineFieldEditable(phoneData
												.getProvenance()));
								ContactMergeUtils.determinePrivateContact(mergedContact,
										phoneData.getProvenance());
							}
							LOGGER.logBuilderFine(
									MERGE_COMMAND_LOG_MESSAGE, "phoneNumberList");
						}
					}
				});

		// Like phoneNumberList, this ignores fields. It runs when the person has a non-empty email
		// or any net IDs.
		CONTACT_MERGE_COMMAND_MAP.put("emailAddress",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (!CommonUtils.isStringNullOrEmpty(person.getEmail()) || !CommonUtils.isCollectionNullOrEmpty(person.getNetIDs())) {
							final List<ContactPrimaryHandle> emailAddresses = ContactMergeUtils
									.generateMergedContactPrimaryHandleEmail(
											person, mergedContact,
											precedenceOrder,
											serverConfigParams);
							// The merged email handles replace the contact's list. Their
							// timestamps then feed the contact's updated time in list order.
							mergedContact.setEmailAddresses(emailAddresses);
							for (final ContactPrimaryHandle emailAddress : emailAddresses) {
								mergedContact
								.setUpdatedTimestamp(ContactMergeUtils.setContactUpdateTime(
										emailAddress.getTimestamp(), mergedContact.getUpdatedTimestamp()));
								emailAddress.setEditable(ContactMergeUtils
										.determineFieldEditable(emailAddress
												.getProvenance()));
								ContactMergeUtils.determinePrivateContact(mergedContact,
										emailAddress.getProvenance());
							}
							LOGGER.logBuilderFine(
									MERGE_COMMAND_LOG_MESSAGE, "emailAddress");
						}
					}
				});

		// Same shape as emailAddress, but it also needs "IMAddress" in fields, with that exact
		// case.
		CONTACT_MERGE_COMMAND_MAP.put("IMAddress",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (!CommonUtils.isStringNullOrEmpty(person.getImHandle()) || !CommonUtils.isCollectionNullOrEmpty(person.getNetIDs())) {
							if(fields.contains("IMAddress")){
								final List<ContactPrimaryHandle> IMAddresses = ContactMergeUtils
										.generateMergedContactPrimaryIMHandle(person,
												mergedContact, precedenceOrder,
												serverConfigParams);
								// Each IM handle then adds its timestamp, editability and
								// provenance as in the other list commands.
								mergedContact.setIMAddresses(IMAddresses);
								for (final ContactPrimaryHandle imAddress : IMAddresses) {
									mergedContact
									.setUpdatedTimestamp(ContactMergeUtils.setContactUpdateTime(
											imAddress.getTimestamp(), mergedContact.getUpdatedTimestamp()));
									imAddress.setEditable(ContactMergeUtils
											.determineFieldEditable(imAddress
													.getProvenance()));
									ContactMergeUtils.determinePrivateContact(
											mergedContact, imAddress.getProvenance());
								}
								LOGGER.logBuilderFine(
										MERGE_COMMAND_LOG_MESSAGE, "IMAddress");
							}
						}
					}
				});

		// Merges rank only from the USER source and only for a non-negative value.
		CONTACT_MERGE_COMMAND_MAP.put("rank",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields) throws ParseException,
							CommonDataStoreException {
						// 0.0 <= rank rejects negatives and NaN, since any comparison with NaN is
						// false. A rank of -1 leaves the contact's rank untouched, while 0.0
						// passes. fields is tested before the source is read.
						if ((0.0 <= person.getRank()) && fields.contains("rank") && person.getContactSrc().equalsIgnoreCase(ContactSource.USER.name())) {
							final ContactAttribute attribute = ContactMergeUtils
									.generateSingleValueContactAttribute(
											person.getRank(),
											mergedContact.getRank(),
											ContactMergeUtils.generateProvenanceInformation(
													person.getContactSrc(),person.isPrivate(),
													serverConfigParams),
													precedenceOrder);
							// Called while the attribute still carries provenance, before the
							// clearing below, with the person's own rank and source name.
							ContactMergeUtils.setUserValueIfPresent(person.getRank(), person.getContactSrc(), attribute);
							// Cleared afterwards, so determineFieldEditable receives null, and
							// unlike the other scalar commands no privacy step follows.
							attribute.setProvenance(null);
							attribute.setEditable(ContactMergeUtils
									.determineFieldEditable(attribute
											.getProvenance()));
							mergedContact.setRank(attribute);
							LOGGER.logBuilderFine(MERGE_COMMAND_LOG_MESSAGE, "rank");
						}
					}
				});

		// This command and the terminal and scopia-login commands that follow only merge and
		// store. They set no editability, run no privacy step and write no log line.
		CONTACT_MERGE_COMMAND_MAP.put("scopiaUserId",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getScopiaUserId()) {
							if(fields.contains("scopiaUserId")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getScopiaUserId(),
												mergedContact
												.getScopiaUserId(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);

								mergedContact.setScopiaUserId(attribute);
							}
						}
					}
				});
		// Merges the person's terminal id into the contact's id slot, the same target as
		// contactId. The later command merges against the earlier one's result, and
		// createAndSetContactUrl later builds the URL from that id.
		CONTACT_MERGE_COMMAND_MAP.put("terminalId",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getTerminalId()) {
							if(fields.contains("terminalId")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getTerminalId(),
												mergedContact
												.getId(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);

								mergedContact.setId(attribute);
							}
						}
					}
				});
		// Merges the terminal name, null-guarded and gated by "terminalName".
		CONTACT_MERGE_COMMAND_MAP.put("terminalName",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getTerminalName()) {
							if(fields.contains("terminalName")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getTerminalName(),
												mergedContact
												.getTerminalName(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);

								mergedContact.setTerminalName(attribute);
							}
						}
					}
				});
		// Merges the terminal number, null-guarded and gated by "terminalNumber".
		CONTACT_MERGE_COMMAND_MAP.put("terminalNumber",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getTerminalNumber()) {
							if(fields.contains("terminalNumber")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getTerminalNumber(),
												mergedContact
												.getTerminalNumber(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);

								mergedContact.setTerminalNumber(attribute);
							}
						}
					}
				});
		// The source is the person's employee id, stored as the scopia login id under the filter
		// key "scopiaLoginId".
		CONTACT_MERGE_COMMAND_MAP.put("scopiaLoginId",
				new ContactMergeCommand() {
					@Override
					public void execute(final Person person,
							final Contact mergedContact,
							final List<String> precedenceOrder,
							final List<ServerConfigParams> serverConfigParams,
							List<String> fields)
									throws ParseException,
									CommonDataStoreException {
						if (null != person.getEmployeeId()) {
							if(fields.contains("scopiaLoginId")){
								final ContactAttribute attribute = ContactMergeUtils
										.generateSingleValueContactAttribute(
												person.getEmployeeId(),
												mergedContact
												.getScopiaLoginId(),
												ContactMergeUtils.generateProvenanceInformation(
														person.getContactSrc(),
														person.isPrivate(),
														serverConfigParams),
														precedenceOrder);

								mergedContact.setScopiaLoginId(attribute);
							}
						}
					}
				});

	}

	/**
	 * Gets the unique instance of the Contact Merge Command Handler.
	 * @return Unique Instance of the Contact Merge Command Handler
	 */
	public static ContactMergeCommandHandler getInstance() {
		// Returns the handler built in the static initialiser. Every caller shares it and the
		// static command map.
		return INSTANCE;
	}

	/**
	 * Merges the fields of a contact: iterates over the list of field names
	 * that need filtering and executes each merge command listed in CONTACT_MERGE_COMMAND_MAP
	 * @param person The Person which has information about the contact
	 * @param precedenceOrder The Precedence Order of the Directory Source
	 * @param mergedContact The Contact for results
	 * @throws ParseException Exception
	 * @throws CommonDataStoreException Exception
	 * @param fields List of fields to be considered for merging
	 */
	public void executeCommand(final Person person,
			final List<String> precedenceOrder,
			final Contact mergedContact,
			List<String> fields)
			throws ParseException,
			CommonDataStoreException {

		// Get Server Config Params
		final List<ServerConfigParams> serverConfigParams = ContactMergeUtils.
				determineServerConfigParams(person.getContactSrc());
		
		// A null or empty filter becomes every name in the single-valued list followed by the
		// multi-valued list. Reassigning the parameter leaves the caller's list untouched; a
		// non-empty filter is used as given and never modified.
		if(CommonUtils.isCollectionNullOrEmpty(fields)){
			// default definition of fields required to be filtered
			fields = new ArrayList<>();
			for(String field : ContactConstants.SINGLE_VALUED_FIELDS_TO_POPULATE) {
				fields.add(field);
			}
			for(String field : ContactConstants.MULTI_VALUED_FIELDS_TO_POPULATE) {
				fields.add(field);
			}
		}
		// Logs the effective filter, after any default has been filled in.
		LOGGER.logBuilderFinest("Fields to be filltered are ", fields);

		// Iterate through the list of single and multivalued fields.
		// Get the additional agent fields if agentName is present in the list
		for (String field : ContactConstants.SINGLE_VALUED_FIELDS_TO_POPULATE) {
			// The walk runs over the constant list, not over fields. fields only gates inside each
			// command, so commands that ignore it, such as contactId, surName and the phone and
			// email lists, run whenever their name is listed. A name with no registered command is
			// logged and skipped.
			if (CONTACT_MERGE_COMMAND_MAP.containsKey(field)) {
				CONTACT_MERGE_COMMAND_MAP.get(field).execute(person,
						mergedContact, precedenceOrder, serverConfigParams, fields);
			} else {
				LOGGER.logBuilderFinest("Single valued field ", field, " not merged.");
			}
		}

		// Multi-valued commands run after every single-valued one, so their timestamp and privacy
		// updates land on a contact whose scalar fields are already merged.
		for (String field : ContactConstants.MULTI_VALUED_FIELDS_TO_POPULATE) {
			if (CONTACT_MERGE_COMMAND_MAP.containsKey(field)) {
				CONTACT_MERGE_COMMAND_MAP.get(field).execute(person,
						mergedContact, precedenceOrder, serverConfigParams, fields);
			} else {
				LOGGER.logBuilderFinest("Multi valued field ", field, " not merged.");
			}
		}
		
		// The check is exact and case-sensitive. When "agentName" is requested, the agent fields
		// are merged and no contact URL is built; otherwise the URL step runs and the agent list
		// is never walked.
		if(fields.contains("agentName")){
			for (String field : ContactConstants.AGENT_FIELDS_TO_POPULATE) {
				if (CONTACT_MERGE_COMMAND_MAP.containsKey(field)) {
					CONTACT_MERGE_COMMAND_MAP.get(field).execute(person,
							mergedContact, precedenceOrder, serverConfigParams, fields);
				} else {
					LOGGER.logBuilderFinest("Single valued field ", field, " not merged.");
				}
			}
		} else {
			// Only reached when agentName is absent. For example, fields = null gives the default
			// list, and unless that list contains "agentName" exactly, a URL is attached.
			createAndSetContactUrl(mergedContact);
		}

		// Set last, so it overrides any type already on the contact. iView terminals get TERMINAL
		// and everything else gets CONTACT.
		if(person.isIViewTerminal()) {
			mergedContact.setType(ContactTypes.TERMINAL);
		} else {
			mergedContact.setType(ContactTypes.CONTACT);
		}
	}

	/**
	 * This method built contact url to be set in the Contact Object.
	 * This happens when agent name is not requested.
	 * @param mergedContact The Contact Object to use to build contact url
	 * @throws CommonDataStoreException CommonDataStoreException
	 */
	private void createAndSetContactUrl(final Contact mergedContact) throws CommonDataStoreException {
		// An existing URL is kept as it is, so merging further persons into the same contact never
		// rebuilds or replaces it.
		if(null != mergedContact.getContactUrl()) {
			return;
		}
		// Scheme, host and port are read from the configuration cache on each build instead of
		// being held by the handler.
		final String restFrontEndScheme = configCache.getRestFrontendScheme();
		final String restFrontEndHost = configCache.getRestFrontendHost();
		final int restFrontEndPort = configCache.getRestFrontendPort();
		
		// Needs the contact's id attribute to be set, for example by the contactId or terminalId
		// commands. A null id attribute here would throw NullPointerException.
		final String contactUrl = ContactMergeUtils.buildContactUrl(mergedContact.
				getId().getValue(),
				restFrontEndScheme,
				restFrontEndHost,
				restFrontEndPort);
		// Only the value is set, so the URL attribute has no provenance and none of the
		// editability or privacy handling the merged fields get.
		final ContactAttribute contactUrlAttr = new ContactAttribute();
		contactUrlAttr.setValue(contactUrl);
		
		mergedContact.setContactUrl(contactUrlAttr);
	}
}
