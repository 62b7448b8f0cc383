-- The System Manager user data replicated for this server, in its plainest form: the tables the
-- contact search (DrsDAOImpl) and the user sync (SMGRDataAccesser, DeletedUserSMGRProcessor) read.

-- One row per user.
CREATE TABLE aads_user (
    loginname          varchar(255) PRIMARY KEY,
    csuserid           bigint,
    givenname          varchar(255),
    surname            varchar(255),
    givennameascii     varchar(255),
    surnameascii       varchar(255),
    displayname        varchar(255),
    department         varchar(255),
    preferredlanguage  varchar(32),
    imgateway          varchar(255),
    localityname       varchar(255),
    businessphone      varchar(64),
    homephone          varchar(64),
    mobilephone        varchar(64),
    fax                varchar(64),
    pager              varchar(64),
    otherbusinessphone varchar(64),
    otherhomephone     varchar(64),
    othermobilephone   varchar(64),
    otherpager         varchar(64),
    cmextension        varchar(64),
    agentname          varchar(255),
    agentextension     varchar(64),
    lastupdatedtime    timestamp NOT NULL DEFAULT now()
);

-- The communication handles of a user (smtp e-mail, sip, xmpp ...).
CREATE TABLE aads_user_handle (
    loginname            varchar(255) NOT NULL REFERENCES aads_user ON DELETE CASCADE,
    handle               varchar(255) NOT NULL,
    handletype           varchar(32)  NOT NULL,
    handlesubtype        varchar(32),
    isdefaultcommprofile boolean NOT NULL DEFAULT true
);

-- Every searchable attribute value of a user, lower case, one row each.
CREATE TABLE aads_all_attribute_values (
    loginname      varchar(255) NOT NULL REFERENCES aads_user ON DELETE CASCADE,
    attribute_name varchar(64)  NOT NULL,
    all_value      varchar(1024) NOT NULL
);

-- The change feed the user sync reads: one row per user and change, phones, handles and
-- locality as JSON arrays.
CREATE TABLE aads_staging_data (
    loginname          varchar(255) NOT NULL,
    givenname          varchar(255),
    surname            varchar(255),
    givennameascii     varchar(255),
    surnameascii       varchar(255),
    displayname        varchar(255),
    department         varchar(255),
    localityjson       text,
    phonejson          text,
    handlejson         text,
    cmextension        varchar(64),
    isdeleted          boolean NOT NULL DEFAULT false,
    userupdatedatetime timestamp NOT NULL DEFAULT now()
);
CREATE INDEX aads_staging_data_login ON aads_staging_data (loginname);

-- State of the replication into aads_staging_data; the latest row counts.
CREATE TABLE aads_drs_status (
    status     varchar(32) NOT NULL,
    statustime timestamp   NOT NULL DEFAULT now()
);

-- The Session Manager instances and the servers (by IP or host name) each one serves.
CREATE TABLE aads_asm_instance (
    asmid                   bigint PRIMARY KEY,
    assetip                 varchar(64),
    mgmtaccesspointhostname varchar(255)
);
CREATE TABLE aads_asm_association (
    asmid       bigint NOT NULL REFERENCES aads_asm_instance,
    aadsaddress varchar(255) NOT NULL
);

INSERT INTO aads_drs_status (status) VALUES ('COMPLETED');
INSERT INTO aads_asm_instance VALUES (1, '127.0.0.1', 'localhost');
INSERT INTO aads_asm_association VALUES (1, '127.0.0.1'), (1, 'localhost');

INSERT INTO aads_user (loginname, csuserid, givenname, surname, givennameascii, surnameascii, displayname, department,
    preferredlanguage, localityname, businessphone, mobilephone, cmextension, agentname, agentextension, lastupdatedtime) VALUES
('dave@sm.test', 101, 'Dave', 'Dunn', 'Dave', 'Dunn', 'Dave Dunn', 'Engineering', 'en_US', 'Boston', '+15550301', '+15550401', '3001', NULL, NULL, '2026-01-10 10:00:00'),
('erin@sm.test', 102, 'Erin', 'Ellis', 'Erin', 'Ellis', 'Erin Ellis', 'Sales', 'en_US', 'Denver', '+15550302', NULL, '3002', 'Erin Ellis', '4002', '2026-01-11 10:00:00'),
('alice@sm.test', 103, 'Alice', 'Archer', 'Alice', 'Archer', 'Alice Archer', 'Sales', 'en_US', 'Boston', '+15550101', NULL, '3003', NULL, NULL, '2026-01-12 10:00:00');

INSERT INTO aads_user_handle (loginname, handle, handletype, handlesubtype) VALUES
('dave@sm.test', 'dave@acs.test', 'smtp', NULL),
('dave@sm.test', '3001@sm.test', 'sip', 'username'),
('erin@sm.test', 'erin@acs.test', 'smtp', NULL),
('erin@sm.test', 'erin@im.test', 'xmpp', 'jabber'),
('alice@sm.test', 'alice@acs.test', 'smtp', NULL);

INSERT INTO aads_all_attribute_values (loginname, attribute_name, all_value)
          SELECT loginname, 'givenname', lower(givenname) FROM aads_user
UNION ALL SELECT loginname, 'surname', lower(surname) FROM aads_user
UNION ALL SELECT loginname, 'displayname', lower(displayname) FROM aads_user
UNION ALL SELECT loginname, 'department', lower(department) FROM aads_user
UNION ALL SELECT loginname, 'businessphone', businessphone FROM aads_user WHERE businessphone IS NOT NULL
UNION ALL SELECT loginname, 'handle', lower(handle) FROM aads_user_handle;

INSERT INTO aads_staging_data (loginname, givenname, surname, givennameascii, surnameascii, displayname, department,
    localityjson, phonejson, handlejson, cmextension, isdeleted, userupdatedatetime)
SELECT u.loginname, givenname, surname, givennameascii, surnameascii, displayname, department,
       '[{"localityName":"' || localityname || '"}]',
       '[{"workPhone":"' || businessphone || '","cmExtension":"' || cmextension || '"}]',
       (SELECT '[' || string_agg('{"handleType":"' || handletype || '","handleSubType":"' || coalesce(handlesubtype, '')
               || '","value":"' || handle || '","fromDefaultCommProfile":true}', ',') || ']'
          FROM aads_user_handle h WHERE h.loginname = u.loginname),
       cmextension, false, lastupdatedtime
FROM aads_user u;

-- a user removed from System Manager since the last sync
INSERT INTO aads_staging_data (loginname, isdeleted, userupdatedatetime) VALUES ('gone@sm.test', true, '2026-01-13 10:00:00');

-- The auto-configuration data (AutoConfigDAOImpl): home locations, the SIP listeners of each
-- Session Manager, and per user the Session Managers it registers with, its home location and
-- its presence and AMM servers.
CREATE TABLE aads_home_location (
    locationid bigint PRIMARY KEY,
    name       varchar(255) NOT NULL,
    ammserver  varchar(255)
);
CREATE TABLE aads_asm_sip_listener (
    asmid     bigint NOT NULL REFERENCES aads_asm_instance,
    transport varchar(8) NOT NULL,
    port      integer NOT NULL
);
CREATE TABLE aads_user_comm_profile (
    loginname      varchar(255) PRIMARY KEY REFERENCES aads_user ON DELETE CASCADE,
    primaryasmid   bigint REFERENCES aads_asm_instance,
    secondaryasmid bigint REFERENCES aads_asm_instance,
    homelocationid bigint REFERENCES aads_home_location,
    presencedomain varchar(255),
    presenceserver varchar(255),
    ammserver      varchar(255),
    commpassword   varchar(255)
);

INSERT INTO aads_asm_instance VALUES (2, '127.0.0.2', 'sm2.localhost');
INSERT INTO aads_asm_sip_listener VALUES (1, 'TLS', 5061), (1, 'TCP', 5060), (2, 'TLS', 5061);
INSERT INTO aads_home_location VALUES (1, 'Boston', 'amm-boston.localhost'), (2, 'Denver', NULL);
INSERT INTO aads_user_comm_profile VALUES
('dave@sm.test', 1, 2, 1, 'acs.test', 'localhost', NULL),
('erin@sm.test', 1, NULL, 2, 'im.test', 'localhost', 'amm-erin.localhost');

-- Users whose contact data failed an integrity check on the DRS side; the contact integrity
-- failed-users audit takes them in batches and deletes them once submitted.
CREATE TABLE aads_contact_integrity_failed_users (
    email      varchar(255) PRIMARY KEY,
    failedtime timestamp    NOT NULL DEFAULT now()
);

-- Changes of the Session Manager / Communication Manager addresses of AADS contacts, written by
-- the DRS eventing; read by time window by the AADS contact event audit.
CREATE TABLE aads_contact_event (
    loginname  varchar(255) NOT NULL,
    smaddress  varchar(255),
    cmaddress  varchar(255),
    updatetime timestamp    NOT NULL DEFAULT now()
);
CREATE INDEX aads_contact_event_time ON aads_contact_event (updatetime);

-- User community movement events of DRS (a user moved to another community, i.e. other Session
-- Manager instances, by id), one row per event; cleaned up by the user community movement audits.
CREATE TABLE aads_user_community_event (
    uniqueid        bigserial PRIMARY KEY,
    csuserid        bigint    NOT NULL,
    oldasminstances bigint[],
    newasminstances bigint[],
    eventtime       timestamp NOT NULL DEFAULT now()
);

-- The keyspace holding the user data of the community each Session Manager instance serves.
CREATE TABLE aads_user_community_keyspace (
    asmid        bigint PRIMARY KEY,
    keyspacename varchar(48) NOT NULL
);
INSERT INTO aads_user_community_keyspace VALUES (1, 'acs'), (2, 'acs');
