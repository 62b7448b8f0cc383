package com.jaltatia.cas.directory.utils;

import java.nio.ByteBuffer;

/**
 * Provides directory constants
 */
public final class DirectoryConstants {

    /**
     * Network ID Category for Phone Numbers
     */
    public static final byte NETID_CAT_PHONENUMBER = 1;

    /**
     * Network ID Category for Email Address
     */
    public static final byte NETID_CAT_EMAILADDRESS = 2;

    /**
     * Network ID Category for IM Address
     */
    public static final byte NETID_CAT_IMADDRESS = 3;

    /**
     * These categories continue the byte sequence 1 to 8. They are a separate numbering from the
     * int NETID_ values below, and the same number appears in both groups, for example 4 for
     * NETID_CAT_SIP and NETID_OFFICEPHONE.
     */
    public static final byte NETID_CAT_SIP = 4;

    public static final byte NETID_CAT_XMPP = 5;

    public static final byte NETID_CAT_SMTP = 6;

    public static final byte NETID_CAT_IBM = 7;

    public static final byte NETID_CAT_PPM_ENDPOINT = 8;

    /**
     * Network ID for Assistant Extension
     */
    public static final int NETID_ASSISTANTEXTENSION = 1;

    /**
     * Network ID for Work Email
     */
    public static final int NETID_WORKEMAIL = 2;

    /**
     * Network ID for Personal Email
     */
    public static final int NETID_PERSONALEMAIL = 3;

    /**
     * Network ID for Office Phone
     */
    public static final int NETID_OFFICEPHONE = 4;

    /**
     * Network ID for Cell Phone
     */
    public static final int NETID_CELLPHONE = 5;

    /**
     * Network ID for Home Phone
     */
    public static final int NETID_HOMEPHONE = 6;

    /**
     * Network ID for SMS Email
     */
    public static final int NETID_SMSEMAIL = 7;

    /**
     * Network ID for Full Number
     */
    public static final int NETID_FULLNUMBER = 8;

    /**
     * Network ID for Google Mail
     */
    public static final int NETID_GOOGLEMAIL = 9;

    /**
     * Network ID for Trusted Number
     */
    public static final int NETID_TRUSTEDNUMBER = 10;

    /**
     * Network ID for Voice Mail Address
     */
    public static final int NETID_VOICEMAILADDRESS = 11;

    /**
     * Network ID for SIP AOR
     */
    public static final int NETID_SIPAOR = 12;

    /**
     * Network ID for Personal Extension
     */
    public static final int NETID_PERSONALEXTENSION = 13;

    /**
     * Network ID for Instant Messaging Handle
     */
    public static final int NETID_HANDLE = 14;

    /**
     * Provider Id for Exchange Connector
     */
    public static final int PROVIDER_ID_EXCHANGE = 1;

    /**
     * Sync State for normal (indicates that there is last unprocessed update)
     */
    public static final byte PERSON_ST_NORMAL = 1;

    /**
     * Sync State for changed (indicates that there have been changes since
     * last processed update)
     */
    public static final byte PERSON_ST_CHANGED = 2;

    /**
     * Communication type for E-Mail
     */
    public static final byte COMMTYPE_EMAIL = 1;

    /**
     * Communication type for Call
     */
    public static final byte COMMTYPE_CALL = 2;

    /**
     * Communication type for Event
     */
    public static final byte COMMTYPE_EVENT = 3;

    /**
     * Key part used in places requiring only a dummy key
     */
    public static final Long DUMMY_KEY_PART = 0L;

    /**
     * Event constants
     */

    public static final String EVENT_STATUS_ACTIVE = "Active";

    /**
     * The mixed casing "InActive" is part of the value, so any exact string comparison must use it
     * as written.
     */
    public static final String EVENT_STATUS_INACTIVE = "InActive";

    public static final String ACTIVITY_EWSPERMISSIONGRANTED = "EWSPermissionGranted";

    public static final String SENDER = "SENDER";

    public static final String RECIP = "Recipient";

    public static final String EMPTY_STR = "";

    public static final String SPACE_STR = " ";

    public static final String CATEGORY = "catg";

    public static final String USER_ACTIVITY_LOGS = "User_Activity_Logs";

    public static final String ACTIVITY_NAME = "activityName";

    public static final String UAL_TIME = "logTime";

    public static final String UAL_PARAMS = "params";

    public static final String USER_ACTIVITY_LOGS_INDEX_CF = "User_Activity_Logs_Index";

    /**
     * Each of these filter enums pairs two concrete values with ANY.
     */
    public enum RemotePartyType {
        SENDER,
        RECIPIENT,
        ANY
    }

    public enum AttachmentStatus {
        WITH,
        WITHOUT,
        ANY
    }

    public enum ReadStatus {
        READ,
        UNREAD,
        ANY
    }

    public enum Direction {
        INCOMING,
        OUTGOING,
        ANY
    }

    /**
     * Shared zero-capacity buffer. No bytes can be written to it, and its position and limit are
     * always zero.
     */
    public static final ByteBuffer EMPTY_BYTE_BUFFER = ByteBuffer.wrap(new byte[0]);

    // Name ColumnFamily
    public static final String GREETING_INDEX_CF = "Greeting_Index";

    public static final String VOICE_MSG_INDEX_CF = "VoiceMessage_Index";

    // User Picture ColumnFamily
    public static final String USER_PICTURE_CF = "User_Picture";

    public static final String USER_EMAIL_COL = "userEmail";

    public static final String PERSON_ID_COL = "personID";

    public static final String PICTURE_SRC_COL = "pictureSrcName";

    public static final String USER_PICTURE_DETAILS_COL = "userPictureDetails";

    public static final String PICTURE_SRC_RANK = "pictureSrcRank";

    /**
     * Holds the same string as PICTURE_SRC_COL, so both names refer to the one column
     * "pictureSrcName".
     */
    public static final String PICTURE_SRC_NAME = "pictureSrcName";

    // Picture CF
    public static final String PICTURE_STORE_CF = "picture_store";

    /**
     * Primary key column of picture_store, created as text by PictureStore's upgrade step.
     * Renaming it changes both the schema and every query PictureStore builds.
     */
    public static final String PICTURE_ID_COL = "pictureId";

    /**
     * Blob column holding the raw picture bytes written by PictureStore.save().
     */
    public static final String PICTURE_DATA_COL = "pictureData";

    public static final String USER_CONTACT_PICTURE_CF = "User_Contact_Picture";

    public static final String PICTURE_HIERARCHY = "Picture_hierarchy";
    // PPM user ColumnFamily names
    public static final String PPM_CONTACTPHONES = "ContactPhones";

    public static final String PPM_ENDPOINTS = "EndpointDataList";

    public static final String PPM_HANDLES = "HandleList";

    public static final String PPM_FAULT_CODE = "faultcode";

    public static final String PPM_FAULT_STRING = "faultstring";

    // HTTP Request Header and Body constants
    public static final String CONTENT_TYPE = "text/xml";

    public static final String CHAR_SET = "UTF-8";

    // PPM Contact Phone
    public static final String PPM_TYPE = "Type";

    public static final String PHONE_NM = "PhoneNumber";

    public static final String LBL_1 = "Label_1";

    public static final String LBL_2 = "Label_2";

    public static final String PPM_CATEGORY = "Category";

    public static final String SPD_DIAL_ENABLE = "SpeedDialEnable";

    // PPM handle list
    public static final String NAME = "Name";

    public static final String VAL = "Value";

    public static final String HANDLE_SUB_TYPE = "HandleSubtype";

    public static final String PPM_HANDLE = "Handle";

    public static final String PPM_HANDLE_TYPE = "HandleType";

    /**
     * Lowercase handle type names that sit beside the NETID_CAT_SIP, SMTP, XMPP and IBM
     * categories.
     */
    public static final String SIP = "sip";

    public static final String SMTP = "smtp";

    public static final String XMPP = "xmpp";

    public static final String IBM = "ibm";

    // Class used for comparing JSON
    public static final String UID = "user_id";

    public static final String NETID = "net_id";

    public static final String CTGRY = "category";

    public static final String CTGRY_TYPE = "type";

    public static final String CTGRY_VALUE = "value";

    public static final String USER_JSON = "user";

    public static final String CONTACT_GROUP_TABLE = "contact_groups";

    /**
     * Keyspace that PictureStore creates in its upgrade steps and queries for picture_store.
     */
    public static final String KEYSPACE = "cas_common_data";

    public static final String GROUP_OWNER_EMAIL_COLUMN = "group_owner_email";

    public static final String GROUP_NAME_COLUMN = "group_name";

    public static final String GROUP_MEMBER_EMAIL_COLUMN = "member_email";

    public static final String SIP_USERNAME = "sip-username-address";

    public static final String SIP_USER_PASS = "sip-username-password";

    public static final String SMGR_UID = "uid";

    public static final String GIVENNAME = "givenname";

    public static final String HTTPS = "https://";

    /**
     * Has no leading or trailing slash, so URL_SEPERATOR has to be placed around it when joining.
     */
    public static final String RESOURCE_URL = "acs/resources/pictures/users";

    public static final String URL_SEPERATOR = "/";

    // dynamic duplication tables

    public static final String USER_DYNAMIC_INFO = "User_Dynamic_Info";

    public static final String AUDIBLE_TONE = "audibleTone";

    public static final String TONE_TYPE = "toneType";

    public static final String SORTED_MISSED_COMMS = "sortedMissedComms";

    public static final String TREATMENT_NAME = "treatmentName";

    public static final String INDIVIDUAL_CALLER_SETTINGS = "individCallerSet";

    public static final String UDI_MODEL = "model";

    public static final String END_POINT = "End_Point";

    public static final String END_POINT_INDEX = "End_Point_Index";

    public static final String EP_NAME = "name";

    public static final String AOR = "aor";

    public static final String TELEPHONE_NUMBER = "telNo";

    public static final String EXTENSION = "ext";

    public static final String CONTACT = "contact";

    public static final String AUDIO_CAPABILITY = "audCap";

    public static final String IPTML_CAPABILITY = "iptmlCap";

    public static final String MODE = "mode";

    public static final String TYPE = "type";

    public static final String NUM_SESSIONS = "numSessions";

    public static final String USERS = "Users";

    public static final String SYNCSTATE_INDEX = "Sync_States_Index";

    public static final String DOCSHARING_INDEX = "Doc_Sharing_Index";

    public static final String USER_TO_EMAIL_INDEX = "User_To_Email_Index";

    public static final String USER_TO_PERSON_INDEX = "User_To_Person_Index";

    public static final String USER_TO_COMMTHREAD_INDEX = "User_To_CommThread_Index";

    /**
     * Private constructor, so this class holds only constants and cannot be instantiated.
     */
    private DirectoryConstants() {

    }
}
