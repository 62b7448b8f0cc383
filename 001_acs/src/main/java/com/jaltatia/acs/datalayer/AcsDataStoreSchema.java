/*
 * Names the tables of the contact-data keyspace and builds the upgrade steps that create them.
 * Each create method returns the steps for one group of tables, all tagged with the starting and
 * resulting versions the caller passes. Only createInitialUpgradeSteps adds the keyspace itself,
 * so the tables from the other methods depend on its steps having run first. Every table step goes
 * through the table helper, which fixes the keyspace and passes the key column names on as a list,
 * while cols turns alternating name and type arguments into column definitions.
 */
package com.jaltatia.acs.datalayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.datastax.driver.core.DataType;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * Tables of the ACS contact data in the "acs" keyspace: users, persons (one row per person id
 * and source), the per-user person indexes, merged contacts, searches and program status.
 */
public final class AcsDataStoreSchema {

	/**
	 * Passed to every table step by the table helper, so all tables here live in this one
	 * keyspace.
	 */
	public static final String KEYSPACE = "acs";
	public static final String USERS = "users";
	public static final String PERSONS = "persons";
	public static final String PERSONS_BY_OWNER = "persons_by_owner";
	public static final String PERSONS_BY_EMAIL = "persons_by_email";
	public static final String PERSON_ATTRIBUTE_INDEX = "person_attribute_index";
	public static final String CONTACTS = "contacts";
	public static final String ASYNC_SEARCH = "async_search";
	public static final String PROGRAM_STATUS = "program_status";
	public static final String ZANG_CONFIGURATION = "zang_configuration";
	public static final String PERSON_PHOTO = "person_photo";
	public static final String SYNC_TIME = "sync_time";
	public static final String AUDIT_CONFIGURATION = "audit_configuration";
	public static final String AUDIT_PREEMPTION = "audit_preemption";
	/** Last run state of an audit: audit_name, status, updated_time. */
	public static final String AUDIT_STATUS = "audit_status";
	/** Contact add/update status of a user (e.g. IN_PROGRESS, COMPLETE), by user and by status. */
	public static final String USER_CONTACT_STATUS = "user_contact_status";
	public static final String USERS_BY_CONTACT_STATUS = "users_by_contact_status";
	/** User id by email (written with every user). */
	public static final String USERS_BY_EMAIL = "users_by_email";
	/** Users submitted for a manual contact integrity check. */
	public static final String MANUAL_INTEGRITY_CHECK_USERS = "manual_integrity_check_users";
	/** Users queued for a forced data integrity check: user_id, email. */
	public static final String FORCED_INTEGRITY_CHECK_USERS = "forced_integrity_check_users";
	/** Users locked by an audit: user_id, audit_name. */
	public static final String USER_LOCK = "user_lock";
	/** Data integrity check state of a user: user_id, status, message, updated_time. */
	public static final String USER_DATA_INTEGRITY_STATUS = "user_data_integrity_status";
	/** Data integrity rules a user violates: (user_id, rule), email, message. */
	public static final String FAULTY_USER_STATUS = "faulty_user_status";
	/** Session Manager and Communication Manager addresses of AADS contacts, by login name. */
	public static final String CONTACT_COMM_ADDRESS = "contact_comm_address";
	/** The System Manager (CS) user id of each ACS user. */
	public static final String USER_MAPPING = "user_mapping";
	/** User community change records, by the server that handles them. */
	public static final String USER_COMMUNITY_DATA = "user_community_data";
	/** Version (time of the last change, ms as text) of each user's contact list, by user email. */
	public static final String CONTACT_VERSION = "contact_version";

	private AcsDataStoreSchema() {
	}

	/**
	 * Returns a mutable list whose first step adds the keyspace and whose remaining steps add the
	 * core tables; if the steps run in list order, the keyspace exists before any of its tables is
	 * created.
	 */
	public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> steps = new ArrayList<UpgradeStep>();
		steps.add(new AddKeyspaceUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEYSPACE));
		steps.add(table(sessionFactory, startingVersion, resultingVersion, USERS,
				cols("user_id", DataType.bigint(), "email", DataType.text(), "created_time", DataType.timestamp(),
						"last_drs_sync_time", DataType.bigint(), "last_updated_time_on_sm", DataType.bigint(),
						"sm_profile", DataType.cboolean()),
				"user_id"));
		// Keyed by person_id and contact_src, so one person can have one row per source.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, PERSONS,
				cols("person_id", DataType.bigint(), "contact_src", DataType.text(), "owner_user_id", DataType.bigint(),
						"ppm_data", DataType.text(), "data", DataType.text()),
				"person_id", "contact_src"));
		// A per-owner index: owner, person and source together form the key, so each source row of
		// a person appears once per owner, with its ready_to_merge flag.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, PERSONS_BY_OWNER,
				cols("owner_user_id", DataType.bigint(), "person_id", DataType.bigint(), "contact_src", DataType.text(),
						"ready_to_merge", DataType.cboolean()),
				"owner_user_id", "person_id", "contact_src"));
		// Owner and email lead the key, so one email of an owner can point to several person and
		// source pairs.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, PERSONS_BY_EMAIL,
				cols("owner_user_id", DataType.bigint(), "email", DataType.text(), "person_id", DataType.bigint(),
						"contact_src", DataType.text()),
				"owner_user_id", "email", "person_id", "contact_src"));
		// The first key entry is one string holding two names in parentheses, passed on unchanged
		// as a single list element; the key list is therefore three entries long, not four.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, PERSON_ATTRIBUTE_INDEX,
				cols("owner_user_id", DataType.bigint(), "attr_type", DataType.text(), "attr_value", DataType.text(),
						"person_id", DataType.bigint(), "contact_src", DataType.text()),
				"(owner_user_id, attr_type)", "attr_value", "person_id"));
		// Stores one contact_json per user_id and contact_id, the same three values a
		// ContactDetails carries.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, CONTACTS,
				cols("user_id", DataType.bigint(), "contact_id", DataType.bigint(), "contact_json", DataType.text()),
				"user_id", "contact_id"));
		// Keyed by user_email and search_id, so each user can hold many searches, each with one
		// state text.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, ASYNC_SEARCH,
				cols("user_email", DataType.text(), "search_id", DataType.text(), "state", DataType.text()),
				"user_email", "search_id"));
		// Holds one row per program name, so writing a new status for a program replaces the old
		// one.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, PROGRAM_STATUS,
				cols("program", DataType.text(), "status", DataType.text(), "updated", DataType.timestamp()),
				"program"));
		steps.add(table(sessionFactory, startingVersion, resultingVersion, ZANG_CONFIGURATION,
				cols("company_id", DataType.text(), "company_name", DataType.text(), "data", DataType.text()),
				"company_id"));
		// Holds one photo blob per person_id, with an updated timestamp.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, PERSON_PHOTO,
				cols("person_id", DataType.bigint(), "photo", DataType.blob(), "updated", DataType.timestamp()),
				"person_id"));
		// Holds one row per sync_type with the time, count and status of its last sync.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, SYNC_TIME,
				cols("sync_type", DataType.text(), "last_sync_time", DataType.bigint(), "last_sync_count", DataType.bigint(),
						"last_sync_status", DataType.text()),
				"sync_type"));
		// Holds one row per audit name with its enable flags, running limit, batch size and
		// last_token_id.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, AUDIT_CONFIGURATION,
				cols("audit_name", DataType.text(), "enabled", DataType.cboolean(), "manual_run_enabled", DataType.cboolean(),
						"max_running_hours", DataType.cint(), "batch_size", DataType.cint(), "last_token_id", DataType.bigint()),
				"audit_name"));
		// The columns match the fields of AuditPreemptionWindow; start_time in the key lets one
		// audit keep several windows.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, AUDIT_PREEMPTION,
				cols("audit_id", DataType.text(), "start_time", DataType.bigint(), "stop_time", DataType.bigint(),
						"preemption_count", DataType.cint()),
				"audit_id", "start_time"));
		return steps;
	}

	/**
	 * Adds two tables with the same columns keyed in opposite ways: one gives the status of a
	 * user, the other lists the users in a status. Nothing here ties them together, so a status
	 * change needs a write to both tables and a delete of the old (status, user_id) row.
	 */
	public static Collection<UpgradeStep> createContactStatusTables(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> steps = new ArrayList<UpgradeStep>();
		steps.add(table(sessionFactory, startingVersion, resultingVersion, USER_CONTACT_STATUS,
				cols("user_id", DataType.bigint(), "status", DataType.text()), "user_id"));
		steps.add(table(sessionFactory, startingVersion, resultingVersion, USERS_BY_CONTACT_STATUS,
				cols("status", DataType.text(), "user_id", DataType.bigint()), "status", "user_id"));
		return steps;
	}

	/**
	 * users_by_email is keyed by email alone, so an email maps to exactly one user id, and a later
	 * write for the same email replaces it.
	 */
	public static Collection<UpgradeStep> createUserEmailAndIntegrityTables(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> steps = new ArrayList<UpgradeStep>();
		steps.add(table(sessionFactory, startingVersion, resultingVersion, USERS_BY_EMAIL,
				cols("email", DataType.text(), "user_id", DataType.bigint()), "email"));
		// Keyed by user_id, so submitting one user twice leaves a single row.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, MANUAL_INTEGRITY_CHECK_USERS,
				cols("user_id", DataType.bigint(), "email", DataType.text()), "user_id"));
		return steps;
	}

	/**
	 * Returns an immutable one-step list; adding to it throws UnsupportedOperationException.
	 */
	public static Collection<UpgradeStep> createForcedIntegrityCheckUsersTable(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		return Collections.singletonList(table(sessionFactory, startingVersion, resultingVersion,
				FORCED_INTEGRITY_CHECK_USERS, cols("user_id", DataType.bigint(), "email", DataType.text()), "user_id"));
	}

	/**
	 * Adds the lock, integrity-status and faulty-rule tables, all led by user_id.
	 */
	public static Collection<UpgradeStep> createUserIntegrityStateTables(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> steps = new ArrayList<UpgradeStep>();
		// Keyed by user_id alone, so each user row holds one audit_name at a time.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, USER_LOCK,
				cols("user_id", DataType.bigint(), "audit_name", DataType.text()), "user_id"));
		steps.add(table(sessionFactory, startingVersion, resultingVersion, USER_DATA_INTEGRITY_STATUS,
				cols("user_id", DataType.bigint(), "status", DataType.text(), "message", DataType.text(),
						"updated_time", DataType.bigint()), "user_id"));
		// The key (user_id, rule) keeps one row per violated rule, each with its own email and
		// message.
		steps.add(table(sessionFactory, startingVersion, resultingVersion, FAULTY_USER_STATUS,
				cols("user_id", DataType.bigint(), "rule", DataType.text(), "email", DataType.text(),
						"message", DataType.text()), "user_id", "rule"));
		return steps;
	}

	public static Collection<UpgradeStep> createAuditStatusTable(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// Holds one row per audit_name, so each audit keeps only its latest status.
		return Collections.singletonList(table(sessionFactory, startingVersion, resultingVersion, AUDIT_STATUS,
				cols("audit_name", DataType.text(), "status", DataType.text(), "updated_time", DataType.bigint()),
				"audit_name"));
	}

	public static Collection<UpgradeStep> createContactCommAddressTable(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// Keyed by login_name, so each login holds one pair of sm_address and cm_address.
		return Collections.singletonList(table(sessionFactory, startingVersion, resultingVersion, CONTACT_COMM_ADDRESS,
				cols("login_name", DataType.text(), "sm_address", DataType.text(), "cm_address", DataType.text()),
				"login_name"));
	}

	public static Collection<UpgradeStep> createUserMappingTable(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// Keyed by cs_user_id, so it maps a CS id to a user id; finding a CS id from a user id is
		// not served by this key.
		return Collections.singletonList(table(sessionFactory, startingVersion, resultingVersion, USER_MAPPING,
				cols("cs_user_id", DataType.bigint(), "user_id", DataType.bigint()), "cs_user_id"));
	}

	public static Collection<UpgradeStep> createUserCommunityDataTable(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// Rows group under server_id, one per cs_user_id, each with a row_count, status and
		// event_time.
		return Collections.singletonList(table(sessionFactory, startingVersion, resultingVersion, USER_COMMUNITY_DATA,
				cols("server_id", DataType.text(), "cs_user_id", DataType.bigint(), "row_count", DataType.bigint(),
						"status", DataType.text(), "event_time", DataType.bigint()),
				"server_id", "cs_user_id"));
	}

	public static Collection<UpgradeStep> createContactVersionTable(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// The version is stored as text, one value per user_email.
		return Collections.singletonList(table(sessionFactory, startingVersion, resultingVersion, CONTACT_VERSION,
				cols("user_email", DataType.text(), "version", DataType.text()), "user_email"));
	}

	/**
	 * Fixes the keyspace and passes the key names on in the order given, first name first; with no
	 * names, the key list is empty.
	 */
	private static UpgradeStep table(SessionFactory sf, String from, String to, String name,
			List<ColumnDefinition> columns, String... primaryKey) {
		return new AddTableUpgradeStep(sf, from, to, KEYSPACE, name, columns, Arrays.asList(primaryKey));
	}

	/**
	 * Reads the arguments in pairs, name then DataType: cols("a", DataType.text(), "b",
	 * DataType.bigint()) gives definitions a:text and b:bigint. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last name, and a wrong type in either slot throws
	 * ClassCastException. The list returned is unmodifiable.
	 */
	private static List<ColumnDefinition> cols(Object... nameTypePairs) {
		List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
		for (int i = 0; i < nameTypePairs.length; i += 2) {
			columns.add(new ColumnDefinition((String) nameTypePairs[i], (DataType) nameTypePairs[i + 1]));
		}
		return Collections.unmodifiableList(columns);
	}
}
