/*
 * Gathers, as public static final strings, the names of the data-store tables used for iView sync
 * and the field names stored in those records, plus the value that marks a user resync as
 * required. Nothing here has behaviour: other code reads these names to address tables and
 * columns, and the private constructor keeps the class from being instantiated.
 */
package com.jaltatia.acs.ivew.service.sync;

/**
 * Every value is matched by exact text against stored table and column names, so renaming or
 * re-casing one strands any data written under the old string.
 */
public class IViewUserSyncDataStoreConstants {

	// Column family (aka. table) names
    public final static String IVIEW_USER_SYNC = "iview_user_sync";
    public final static String IVIEW_VIRTUAL_ROOM_SYNC = "iview_virtual_room_sync";
    
    public final static String IVIEW_SYNC_CONFIG = "iview_sync_config";
    /**
     * There is one index table per searchable field. Email, first name, last name, office
     * telephone and login ID each pair with a column below and an _LC companion column. The
     * first-and-last-name table covers two fields together and has no single companion column.
     */
    public final static String EMAIL_SEARCH_TABLE = "iview_sync_email_idx";
	public final static String FIRST_NAME_SEARCH_TABLE = "iview_sync_first_name_idx";
	public final static String LAST_NAME_SEARCH_TABLE = "iview_sync_last_name_idx";
	public final static String TELEPHONE_OFFICE_SEARCH_TABLE = "iview_sync_telephone_office_idx";
	public final static String LOGIN_ID_SEARCH_TABLE = "iview_sync_login_idx";
	public final static String FIRST_AND_LAST_NAMES_SEARCH_TABLE = "iview_sync_first_name_last_name_idx";
    /**
     * Most of these keys start with a capital letter. The exceptions are
     * isAllowUseOthersVirtualRoom, isAllowViewAllMeetingsInUserPortal, recordingProfileId,
     * proposition, localUser and vr_ids, whose exact spelling must be kept.
     */
    public final static String MEMBER_ID = "MemberId";
    public final static String USER_ID = "UserId";
    public final static String ALLOW_STREAMING = "AllowStreaming";
    public final static String ALLOW_RECORDING = "AllowRecording";
    public final static String MAX_BANDWIDTH = "MaxBandwidth";
    public final static String LOGIN_ID = "LoginID";
    public final static String LOGIN_ID_LC = "LoginID_LC";
    public final static String FIRST_NAME = "FirstName";
    public final static String FIRST_NAME_LC = "FirstName_LC";
    public final static String LAST_NAME = "LastName";
    public final static String LAST_NAME_LC = "LastName_LC";
    public final static String EMAIL = "Email";
    public final static String EMAIL_LC = "Email_LC";
    public final static String TELEPHONE_OFFICE = "TelephoneOffice";
    public final static String TELEPHONE_OFFICE_LC = "TelephoneOffice_LC";
    public final static String TELEPHONE_MOBILE = "TelephoneMobile";
    public final static String TIME_ZONE_ID = "TimeZoneId";
    public final static String DEFAULT_TERMINAL_ID = "DefaultTerminalId";
    public final static String DEFAULT_VIRTUALROOM_ID = "DefaultVirtualRoomId";
    public final static String DEFAULT_MEETING_TYPE_ID = "DefaultMeetingTypeId";
    public final static String USER_GROUP = "UserGroup";
    public final static String LOCATION_ID = "LocationId";
    public final static String SCHEDULABLE = "Schedulable";
    public final static String RESERVABLE = "Reservable";
    public final static String IS_ALLOW_USE_OTHERS_VIRTUAL_ROOM = "isAllowUseOthersVirtualRoom";
    public final static String IS_ALLOW_VIEW_ALL_MEETINGS_IN_USER_PORTAL = "isAllowViewAllMeetingsInUserPortal";
    public final static String RECORDING_PROFILE_ID = "recordingProfileId";
    public final static String MEETING_SERVICES = "MeetingServices";
    public final static String PROPOSITION = "proposition";
    public final static String LOCAL_USER = "localUser";
    public final static String VR_IDS = "vr_ids";
    
    

    /**
     * This group follows the same capitalised naming style; allowKnocking is the one key in it
     * that starts in lower case.
     */
    public final static String CAN_SCHEDULE_EVENT_CONFERENCE = "CanScheduleEventConference";
    public final static String VIRTUAL_ROOM_ID = "VirtualRoomId";
    public final static String NUMBER = "Number";
    public final static String ACCESS_PIN = "AccessPIN";
	public final static String MODERATOR_PIN = "ModeratorPIN";
    public final static String SERVICE_TEMPLATE_ID = "ServiceTemplateId";
    public final static String SERVICE_PREFIX = "ServicePrefix";
    public final static String PRIORITY = "Priority";
    public final static String STREAMING_STATUS = "StreamingStatus";
    public final static String BLOCK_DIAL_IN = "BlockDialIn";
    public final static String AUTO_EXTEND = "AutoExtend";
    public final static String WAITING_ROOM = "WaitingRoom";
    public final static String ONE_TIME_PINREQUIRED = "OneTimePINRequired";
    public final static String NAME = "Name";
    public final static String DESCRIPTION = "Description";
    public final static String PUBLIC = "Public";
    public final static String DEFAULT = "Default";
    public final static String MAX_PARTICIPANTS = "MaxParticipants";
    public final static String ALLOW_KNOCKING = "allowKnocking";
    
    public final static String ATTENDEES = "attendees";
    
    public final static String RESERVED_PORTS = "ReservedPorts";
    public final static String ADVANCED_PROPERTIES = "AdvancedProperties";
    public final static String ALLOW_INSTANT_MEETING = "AllowInstantMeeting";
    
    /**
     * These are field names for terminal entries, running from the identifier through dialling
     * numbers to mode flags such as ThreeG and VoiceOnly.
     */
    public final static String TERMINAL_ID = "TerminalId";
    
    public final static String PROTOCOL = "Protocol";
    public final static String TERMINAL_NAME = "TerminalName";
    public final static String TERMINAL_NUMBER = "TerminalNumber";
    public final static String MAX_ISDN_BANDWIDTH = "MaxISDNBandwidth";
    public final static String AREA_CODE = "AreaCode";
    public final static String COUNTRY_CODE = "CountryCode";
    public final static String TELEPHONE_NUMBER = "TelephoneNumber";
    public final static String RESTRICTED_MODE = "RestrictedMode";
    public final static String THREE_G = "ThreeG";
    public final static String VOICE_ONLY = "VoiceOnly";
    
    /**
     * These form two groups of four and three strings. Unlike its neighbours, fullHD starts in
     * lower case and must be spelled exactly so.
     */
    public final static String ORGANIZER = "Organizer";
    public final static String HOST = "Host";
    public final static String PANELIST = "Panelist";
    public final static String REGULAR = "Regular";
    
    public final static String SD = "SD";
    public final static String HD = "HD";
    public final static String FULL_HD = "fullHD";
    
    /**
     * DurationAfterLeft and TerminationCondition have the same spelling as the matching elements
     * of the advanced-properties XML type.
     */
    public final static String AUDIO_ONLY_WC = "AudioOnlyWC";
    public final static String DURATION_AFTER_LEFT = "DurationAfterLeft";
    public final static String TERMINATION_CONDITION = "TerminationCondition";

	/**
	 * Unlike most keys above, lastTimeStamp and usersResync start in lower case, and that spelling
	 * is part of the stored name.
	 */
	public final static String LAST_TIMESTAMP = "lastTimeStamp";
	public final static String USERS_RESYNC = "usersResync";
	/**
	 * This value is held as a boxed Long, so compare it with equals or unbox it; == between two
	 * Long objects tests identity, not value.
	 */
	public final static Long USERS_RESYNC_REQUIRED = 1L;
	
	//private constructor
	private IViewUserSyncDataStoreConstants() {}
}
