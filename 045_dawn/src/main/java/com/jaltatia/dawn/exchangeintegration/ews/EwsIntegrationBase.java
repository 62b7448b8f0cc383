/*
 * Connects to an Exchange server through the EWS library, keeps one pull-notification subscription
 * per instance, and converts EmailMessage objects into EmailRaw records. getService picks the
 * endpoint. For a non-blank address it uses a URL and version held in two static maps shared by
 * all instances; when the address is missing it fills them by trying each ExchangeVersion from the
 * highest down. Otherwise it builds a service from the configured protocol, server name and
 * version. goSubscribe or goRenewSubscription stores a subscription in subscriptionInbox, and
 * goPoll then reads it. Every configuration value comes from casting getMailCalendarProperties()
 * to EwsProperties, and one user name, password and domain serve every mailbox.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.common.EmailRaw;
import com.jaltatia.dawn.mailcalendar.common.MailAppTaskItem;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.interfaces.MailCalendarBase;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.ParserConfigurationException;

import microsoft.exchange.webservices.data.EmailAddress;
import microsoft.exchange.webservices.data.EmailAddressCollection;
import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.EventType;
import microsoft.exchange.webservices.data.ExchangeCredentials;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.ExchangeVersion;
import microsoft.exchange.webservices.data.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.FolderId;
import microsoft.exchange.webservices.data.GetEventsResults;
import microsoft.exchange.webservices.data.Importance;
import microsoft.exchange.webservices.data.InternetMessageHeader;
import microsoft.exchange.webservices.data.InternetMessageHeaderCollection;
import microsoft.exchange.webservices.data.ItemId;
import microsoft.exchange.webservices.data.Mailbox;
import microsoft.exchange.webservices.data.MapiPropertyType;
import microsoft.exchange.webservices.data.MessageBody;
import microsoft.exchange.webservices.data.OutParam;
import microsoft.exchange.webservices.data.PullSubscription;
import microsoft.exchange.webservices.data.ResolveNameSearchLocation;
import microsoft.exchange.webservices.data.ServiceLocalException;
import microsoft.exchange.webservices.data.WebCredentials;
import microsoft.exchange.webservices.data.WellKnownFolderName;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Holds the last built ExchangeService in the service field. getService, connectToHost and
 * getDefaultService overwrite that field on every call, so isExchangeServerReachable reuses
 * whichever service was built most recently, per-user or default.
 */
public class EwsIntegrationBase extends MailCalendarBase {
    private static final Logger LOGGER = Logger.getLogger(EwsIntegrationBase.class);

    private ExchangeService service;
    /**
     * Replaced with new WebCredentials each time a service is built and each time discovery runs.
     * It always carries the configured user name, password and domain, whichever mailbox is
     * addressed. It is package-private, so other classes in this package can read it.
     */
    ExchangeCredentials credentials;
    /**
     * Set by goSubscribe and goRenewSubscription and read by goPoll. It starts as null, so a poll
     * before either subscribe call fails inside goPoll's try block and reaches the caller as an
     * IOException.
     */
    private PullSubscription subscriptionInbox=null;

    // These two static maps cache the discovered EWS url and Exchange version per user
    // the key is: emailAddress
    private static Map<String, URI> USER_EWS_URLS = new HashMap<String, URI>(100);
    /**
     * Entries are added to both maps together, and only after verifyService accepts a URL and
     * version, so an address is in both maps or in neither. No shown code removes entries, so they
     * persist across instances for as long as the class stays loaded.
     */
    private static Map<String, ExchangeVersion> USER_EXCHANGE_VERSIONS = new HashMap<String, ExchangeVersion>(100);

    /**
     * Subscribes one well-known folder in userEmail's mailbox to pull notifications. It returns
     * the subscription id, or null on any failure, in which case subscriptionInbox is also
     * cleared. subscriptionLifeTime is parsed with Integer.valueOf, so a non-numeric value takes
     * the same null path. Two subscriptions are made in turn. The first covers NewMail and
     * Modified with no watermark; the second starts from the first one's watermark and adds Moved
     * and Deleted. Only the second is stored, and only its id is returned.
     */
    protected String goSubscribe(final String userEmail, final WellKnownFolderName folderName,
            final String subscriptionLifeTime) {
        Mailbox mailBox = new Mailbox(userEmail);
        // Each call to iterator() builds a fresh one-element list holding the folder in
        // userEmail's mailbox. The EWS call can therefore iterate the folders as often as it
        // needs. mailBox is captured by the anonymous class, so it has to stay effectively final.
        Iterable<FolderId> folderids = new Iterable<FolderId>() {
            public Iterator<FolderId> iterator() {
                List<FolderId> f = new ArrayList<FolderId>();
                f.add(new FolderId(folderName, mailBox));
                return f.iterator();
            }
        };

        try {
            // getService is called without refreshCache, so a cached URL and version for userEmail
            // are used without a verification round trip.
            subscriptionInbox =
                getService(userEmail).subscribeToPullNotifications(folderids,
                        Integer.valueOf(subscriptionLifeTime), null, EventType.NewMail,
                        EventType.Modified);
            // The id and watermark go to standard output, not to LOGGER.
            System.out.println(subscriptionInbox.getId());
            System.out.println(subscriptionInbox.getWaterMark());
            // The second call builds a new service through getService and passes the first
            // subscription's watermark as its starting point. The first subscription object is
            // then dropped from the field.
            subscriptionInbox =
                getService(userEmail).subscribeToPullNotifications(folderids,
                        Integer.valueOf(subscriptionLifeTime), subscriptionInbox.getWaterMark(),
                        EventType.NewMail, EventType.Modified, EventType.Moved, EventType.Deleted);
            System.out.println(subscriptionInbox.getId());
            System.out.println(subscriptionInbox.getWaterMark());

        } catch (Exception e) {
            e.printStackTrace();
            subscriptionInbox = null;
            return null;
        }
        return subscriptionInbox.getId();

    }

    /**
     * Replaces the stored subscription with a new one that has no watermark, so events from before
     * the renewal are not replayed. The event set is NewMail, Modified and Moved, without Deleted.
     * The result is false when the subscribe call fails, and the previous subscription is kept.
     */
    protected boolean goRenewSubscription(final String userEmail, final WellKnownFolderName folderName,
            final String subscriptionLifeTime) {
        Mailbox mailBox = new Mailbox(userEmail);
        Iterable<FolderId> folderids = new Iterable<FolderId>() {
            public Iterator<FolderId> iterator() {
                List<FolderId> f = new ArrayList<FolderId>();
                f.add(new FolderId(folderName, mailBox));
                return (f.iterator());
            }
        };

        try {
            // Unlike goSubscribe, a failure here leaves subscriptionInbox untouched, because the
            // assignment never completes when the call throws.
            subscriptionInbox =
                getService(userEmail).subscribeToPullNotifications(folderids,
                        Integer.valueOf(subscriptionLifeTime), null, EventType.NewMail,
                        EventType.Modified, EventType.Moved);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // A call that returns without throwing but gives a null id also yields false. By then
        // subscriptionInbox already holds that new subscription.
        if (subscriptionInbox.getId() != null) {

            return true;
        }

        else

        return false;

    }

    /**
     * Reads from whichever subscription goSubscribe or goRenewSubscription last stored, so one of
     * them has to run first. Any failure is printed and rethrown as an IOException.
     */
    protected UpdateInfo goPoll(final String userEmail, final String path, final String subscriptionID)
            throws HttpException, InvalidCredentialException, IOException,
            ParserConfigurationException, SAXException {
        boolean val = false;
        GetEventsResults getEventResult;
        UpdateInfo info = new UpdateInfo();
        try {
            // Fetches the pending events of the stored subscription. Only whether any exist is
            // copied into info; the events themselves are not returned.
            getEventResult = subscriptionInbox.getEvents();
            System.out.println("IsEmpty :" + getEventResult.getAllEvents().isEmpty());
            System.out.println("MoreEvents available :" + subscriptionInbox.isMoreEventsAvailable());

            // hasUpdate is true when this batch held any events or the server has more pending.
            if (!getEventResult.getAllEvents().isEmpty() || subscriptionInbox.isMoreEventsAvailable()) {
                info.setHasUpdate(true);
            } else {
                info.setHasUpdate(false);
            }

            System.out.println("WaterMark :" + subscriptionInbox.getWaterMark());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }

        return info;
    }

    /*
     * Use the default connection service.
     */
    private ExchangeService getDefaultService() {
        // connectToHost builds a brand-new service on each call and stores it in the service
        // field, which is then returned. Nothing is reused between calls.
        connectToHost();

        return service;
    }

    /**
     * Builds a service from configuration alone. The version comes from getExchangeServerVersion,
     * the credentials from the configured user name, password and domain, and the URL from the
     * protocol, then ://, then the server name, then /EWS/Exchange.asmx.
     */
    private void connectToHost() {
        service = new ExchangeService(getExchangeServerVersion());
        credentials = new WebCredentials(getUserName(), getPassword(), getDomain()); // Authenticate
                                                                                     // with
                                                                                     // Domain
                                                                                     // &
                                                                                     // Account
                                                                                     // information
        service.setCredentials(credentials);
        try {
            // A URI syntax error is printed to standard output and not rethrown. The service then
            // has credentials but no URL set by this method.
            service.setUrl(new URI(getProtocol() + "://" + getServerName() + "/EWS/Exchange.asmx"));

        } catch (Exception e) {
            System.out.println("Exception :" + e);
        }
    }

    /**
     * Get ExchangeService for user using the user's email address, will auto discover URL for the
     * user (need discover initially)
     *
     * @param emailAddress
     *            email address of user
     */
    protected ExchangeService getService(String emailAddress) {
        // Passes refreshCache as false, so a cached entry is used without the subscribe probe that
        // verifyService makes.
        return getService(emailAddress, false);
    }

    /**
     * Get ExchangeService for user using the user's email address, will auto discover URL for the
     * user (need discover initially)
     *
     * @param emailAddress
     *            email address of user
     * @param refreshCache
     *            true to verify cached service, will re-discover if verification failed
     */
    protected ExchangeService getService(String emailAddress, boolean refreshCache) {
        if (emailAddress == null || emailAddress.trim().length() == 0) {
            // No email address given, use the default service
            service = getDefaultService();
        } else {
            // if NOT exists in cache, then discover for this user once, otherwise respond with
            // default exchange host
            if (USER_EWS_URLS.get(emailAddress) == null
                    || USER_EXCHANGE_VERSIONS.get(emailAddress) == null) {
                // Discovery runs when either map lacks the address. A failed discovery adds
                // nothing, so every later call for that address tries discovery again, with one
                // autodiscover attempt per ExchangeVersion.
                discoverHostAndVersion(emailAddress);
            }

            if (USER_EWS_URLS.get(emailAddress) != null
                    && USER_EXCHANGE_VERSIONS.get(emailAddress) != null) {
                // On a cache hit the service is still rebuilt on every call. Only its URL and
                // version come from the maps; the credentials come from configuration.
                service = new ExchangeService(USER_EXCHANGE_VERSIONS.get(emailAddress));
                credentials = new WebCredentials(getUserName(), getPassword(), getDomain());
                service.setCredentials(credentials);
                // use the url discovered for this user
                service.setUrl(USER_EWS_URLS.get(emailAddress));
                // Verify if service is valid, re-discover if error; this verification is good to
                // have for all the time, but it requires one EWS API call
                if (refreshCache
                        && !verifyService(service, emailAddress)) {
                    // Reached only when refreshCache is set and the probe on the cached URL fails.
                    // If this second discovery also fails, the maps keep their old entries, and
                    // the rebuilt service uses the same URL and version as before.
                    discoverHostAndVersion(emailAddress);
                    service = new ExchangeService(USER_EXCHANGE_VERSIONS.get(emailAddress));
                    credentials = new WebCredentials(getUserName(), getPassword(), getDomain());
                    service.setCredentials(credentials);
                    // use the url discovered for this user
                    service.setUrl(USER_EWS_URLS.get(emailAddress));
                }
            } else {
                service = getDefaultService();
            }

            // True only when discovery never produced a version for this address. A warning is
            // logged, and service again comes from getDefaultService.
            if (USER_EXCHANGE_VERSIONS.get(emailAddress) == null) {
                LOGGER.warn("EWS Autodiscover did not provide any url for " + emailAddress);
                // If no mapping is found for this user, then respond with default host
                service = getDefaultService();
            }
        }

        return service;
    }

    /**
     * Walks ExchangeVersion from the highest ordinal down. For each version it autodiscovers the
     * URL for the address and probes it with verifyService, then caches the first URL and version
     * that pass and stops. A version whose autodiscover throws, or whose probe fails, is skipped.
     * For example, with ordinals 0, 1 and 2, the version at ordinal 2 is tried first, and ordinal
     * 0 only if the other two fail. If none passes, the maps are left unchanged.
     */
    private void discoverHostAndVersion(String emailAddress) {
        StringBuilder sbLog = new StringBuilder(200);
        sbLog.append("discoverHostAndVersion for ").append(emailAddress);
        LOGGER.info("Start:" + sbLog.toString());
        // Also replaces the shared credentials field, so after discovery it holds the same
        // configured credentials as every temporary service below.
        credentials = new WebCredentials(getUserName(), getPassword(), getDomain());
        // Try to discover URL with latest version will response but using that URL may fail
        // can not use version to see if it is valid
        NavigableMap<Integer, ExchangeVersion> sortedVersions =
                new TreeMap<Integer, ExchangeVersion>();
        // Keyed by ordinal, so descendingMap yields the versions in reverse declaration order.
        // Ordinals are distinct, so no version is lost to a duplicate key.
        for (ExchangeVersion version : ExchangeVersion.values()) {
            sortedVersions.put(version.ordinal(), version);
        }
        // Start from highest version
        sortedVersions = sortedVersions.descendingMap();
        for (ExchangeVersion version : sortedVersions.values()) {
            ExchangeService tmpService = new ExchangeService(version);
            tmpService.setCredentials(credentials);
            try {
                // autodiscoverUrl sets tmpService's URL or throws. A throw lands in the catch,
                // which logs at debug level and moves on to the next lower version.
                tmpService.autodiscoverUrl(emailAddress);
                // If URL is discovered, need to verify the URL with version
                if (verifyService(tmpService, emailAddress)) {
                    USER_EWS_URLS.put(emailAddress, tmpService.getUrl());
                    USER_EXCHANGE_VERSIONS.put(emailAddress, version);
                    LOGGER.debug(version.toString() + " is a valid version for " + emailAddress);
                    // No need to try lower version once found a valid version for this user
                    break;
                }
            } catch (Exception e) {
                LOGGER
                        .debug(version.toString() + " is not a valid version for " + emailAddress);
            }
        }
        // When no version passed, the map lookups give null, so the end log shows url-null and
        // version-null.
        sbLog.append(",url-")
                .append(USER_EWS_URLS.get(emailAddress))
                .append(",version-")
                .append(USER_EXCHANGE_VERSIONS.get(emailAddress));
        LOGGER.info("End: " + sbLog.toString());
    }

    /**
     * Probes a service by subscribing the address's Inbox to pull notifications for Modified
     * events with a lifetime of 1, and returns whether that call completed. Any exception counts
     * as invalid. The subscription it creates is not kept or returned. The log line records the
     * URL, the requested version, the result and, on failure, the exception message.
     */
    private boolean verifyService(ExchangeService service, String emailAddress) {
        StringBuilder sb = new StringBuilder(200);
        sb.append("verifyService for ").append(emailAddress).append(", url-");
        if (service.getUrl() != null) {
            sb.append(service.getUrl().toString());
        }
        sb.append(", version-");
        if (service.getRequestedServerVersion() != null) {
            sb.append(service.getRequestedServerVersion());
        }
        sb.append(", result-");
        boolean serviceValidity = false;
        List<FolderId> folders = new ArrayList<FolderId>();
        folders.add(new FolderId(WellKnownFolderName.Inbox, new Mailbox(emailAddress)));
        int timeout = 1; // 1 minutes.
        try {
            // Succeeding here shows that the URL, version and credentials together can open a
            // subscription on this mailbox.
            service.subscribeToPullNotifications(folders, timeout, null, EventType.Modified);
            serviceValidity = true;
        } catch (Exception e) {
            serviceValidity = false;
            sb.append(serviceValidity); // to print the value after update
            sb.append(", Error-").append(e.getMessage());
            LOGGER.info(sb.toString());
            LOGGER.debug(sb.toString(), e);
        }
        sb.append(serviceValidity); // to print the value after update
        LOGGER.info(sb.toString());
        return serviceValidity;
    }

    /** Get Exchange server domain name **/
    private String getDomain() {
        // Every configuration getter in this class casts getMailCalendarProperties() to
        // EwsProperties. Those properties must be an EwsProperties instance, or a
        // ClassCastException is thrown.
        return ((EwsProperties) getMailCalendarProperties()).getDomain();
    }

    private String getProtocol() {
        return ((EwsProperties) getMailCalendarProperties()).getProtocol();
    }

    /** Get Exchange server machine name **/
    private String getServerName() {
        return ((EwsProperties) getMailCalendarProperties()).getExchangeServerName();
    }

    /** Get Exchange server user name **/
    protected String getUserName() {
        return ((EwsProperties) getMailCalendarProperties()).getUserName();
    }

    /** Get Exchange server password **/
    protected String getPassword() {
        return ((EwsProperties) getMailCalendarProperties()).getPassword();
    }

    // Supported by EwsProperties.
    protected ExchangeVersion getExchangeServerVersion() {
        // Maps the configured name through ExchangeVersion.valueOf. Exchange2007_SP1, Exchange2010
        // and Exchange2010_SP1 come back unchanged, and any other valid constant falls to
        // Exchange2007_SP1. A name that matches no constant makes valueOf throw
        // IllegalArgumentException, and a null name throws NullPointerException.
        ExchangeVersion exhangeVersion = null;
        String version = ((EwsProperties) getMailCalendarProperties()).getExchageServerVersion();
        switch (ExchangeVersion.valueOf(version)) {
        case Exchange2007_SP1:
            exhangeVersion = ExchangeVersion.Exchange2007_SP1;
            break;
        case Exchange2010_SP1:
            exhangeVersion = ExchangeVersion.Exchange2010_SP1;
            break;
        case Exchange2010:
            exhangeVersion = ExchangeVersion.Exchange2010;
            break;
        default:
            exhangeVersion = ExchangeVersion.Exchange2007_SP1;
            // Default to Exchange 2007 SP1
            break;
        }
        return exhangeVersion;

    }

    /** delegate of Exchange user_name **/
    public String getDelegateAccount() {
        return getUserName();
    }

    public String getEmailDomain() {
        return ((EwsProperties) getMailCalendarProperties()).getEmailDoamin();
    }

    /*
     * Extract the mail content and set it new MailRaw object
     */
    protected EmailRaw populateValueToMailObject(EmailMessage msg, EmailMessage emailExtendProper) {
        // Copies each field from msg into a new EmailRaw, with each field in its own try block. A
        // property that cannot be read, for example one not loaded on msg, is logged and skipped
        // while the rest are still filled, and unset fields keep EmailRaw's defaults. The three
        // MAPI extended properties (icon index, last verb execution time and flag status) are read
        // from emailExtendProper rather than msg, so that object must have been loaded with those
        // definitions.
        EmailRaw newmail = new EmailRaw();
        try {
            // Extract the lastModifyDate from EWS response
            Date lastModifiedTime = msg.getLastModifiedTime();
            if (lastModifiedTime != null) {
                // Each Date becomes a Calendar in the JVM's default time zone and locale. The same
                // conversion is used for creation, action and sent times.
                Calendar converToCal = Calendar.getInstance();
                converToCal.setTime(lastModifiedTime);
                newmail.setLastModifyTime(converToCal);
            }
        } catch (ServiceLocalException e) {
            String errMsg = "Could not retrieve lastModifyDate: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            // Extract the DateTimeCreated from EWS response
            Date dateTimeCreated = msg.getDateTimeCreated();
            if (dateTimeCreated != null) {
                Calendar converToCal = Calendar.getInstance();
                converToCal.setTime(dateTimeCreated);
                newmail.setCreationdate(converToCal);
            }
        } catch (ServiceLocalException e) {
            String errMsg = "Could not retrieve DateTimeCreated: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            //Extract the Id from EWS
            ItemId itemId = msg.getId();
            if (itemId != null) {
                String uniqueID = new String(itemId.toString());
                newmail.setEntryID(uniqueID);
            }
        } catch (ServiceLocalException e) {
            String errMsg = "Could not retrive a property : Id for email: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            //Extract the Id from EWS
            ItemId uniqueId = msg.getId();
            if (uniqueId != null) {
                String uniqueID = new String(uniqueId.toString());
                newmail.setUniqueMailID(uniqueID);
            }
        } catch (ServiceLocalException e) {
            String errMsg = "Could not retrive a property : Id for email: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            //Extract the IsRead information
            Boolean isRead = msg.getIsRead();
            // Only true is copied. Otherwise the read flag keeps EmailRaw's default.
            if (isRead) {
                newmail.setRead(true);
            }
        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property: EmailMessageSchema.IsRead for email: "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            //Extract the Importance
            Importance importance = msg.getImportance();
            // Only Low and High are mapped. Any other importance leaves the EmailRaw value unset.
            if (importance != null) {
                if (importance == Importance.Low) {
                    newmail.setImportance(MailAppTaskItem.Importance.low);
                } else if (importance == Importance.High) {
                    newmail.setImportance(MailAppTaskItem.Importance.high);
                }

            }
        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property : ItemSchema.Importance for email: "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }

        try {
            //Extract the attachment information
            Boolean isAttachment = msg.getHasAttachments();
            if (isAttachment) {
                newmail.setHasAttachment(true);
                // Attachments are converted by EWSUtils only when HasAttachments is true, so an
                // unloaded attachment list is not read for messages without attachments.
                newmail.setAttachments(EWSUtils.getAttachments(msg.getAttachments()));

            }
        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property:ItemSchema.HasAttachments or "
                        + "ItemSchema.Attachments  for email: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            //Extract the ICON Index MAPI extended property (reply / forward action)
            ExtendedPropertyDefinition PidTagIconIndex =
                new ExtendedPropertyDefinition(0x1080, MapiPropertyType.Integer);
            // tryGetProperty returns false when the message lacks the value, which leaves the
            // action unset. The code maps 261 to reply and 262 to forward, and any other number
            // sets nothing. The catch below is a broad Exception, so it also absorbs a failed cast
            // of the value to Integer.
            OutParam<Object> propertyValueOut = new OutParam<Object>();
            if (emailExtendProper.tryGetProperty(PidTagIconIndex, propertyValueOut)) {
                Integer actionStaus = (Integer) propertyValueOut.getParam();
                if (actionStaus == 261) {
                    newmail.setAction(EmailRaw.Action.reply);
                }

                else if (actionStaus == 262)
                    newmail.setAction(EmailRaw.Action.forward);
            }

        } catch (Exception e) {
            String errMsg =
                "Could not retrive a MAPI property : 0x1080  for email: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            //Extract the ToRecipients
            EmailAddressCollection toRecipients = msg.getToRecipients();
            if (toRecipients != null && toRecipients.getCount() > 0) {
                Iterator<EmailAddress> iterator = toRecipients.iterator();
                // The array is sized from getCount, and each entry is formatted as the quoted
                // name, a space, then the address in angle brackets. For example, name N and
                // address A give "N" <A>. A null name or address appears as the text null.
                String[] toReciArray = new String[toRecipients.getCount()];
                int index = 0;
                while (iterator.hasNext()) {
                    EmailAddress toValue = iterator.next();
                    String toAddress =
                        "\"" + toValue.getName() + "\"" + " " + "<" + toValue.getAddress() + ">";
                    toReciArray[index++] = toAddress;
                }
                newmail.setTo(toReciArray);
            }
        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property: EmailMessageSchema.ToRecipients for email: "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            //Extract the Cc Recipients
            EmailAddressCollection ccRecipients = msg.getCcRecipients();
            if (ccRecipients != null && ccRecipients.getCount() > 0) {
                Iterator<EmailAddress> iterator = ccRecipients.iterator();
                String[] ccReciArray = new String[ccRecipients.getCount()];
                int index = 0;
                while (iterator.hasNext()) {
                    EmailAddress ccValue = iterator.next();
                    String ccAddress =
                        "\"" + ccValue.getName() + "\"" + " " + "<" + ccValue.getAddress() + ">";
                    ccReciArray[index++] = ccAddress;
                }
                newmail.setCc(ccReciArray);
            }
        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property: EmailMessageSchema.CcRecipients for email: "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {

            //Extract the Subject
            String subject = msg.getSubject();
            if (subject != null) {
                newmail.setSubject(subject);
            }
        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property for: ItemSchema.Subject email: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {

            //Extract the From
            EmailAddress from = msg.getFrom();
            // Unlike To and Cc, From is set only when the address is non-null. A null display name
            // still becomes the text null inside the quotes.
            if (from != null && from.getAddress() != null) {
                String s = "\"" + from.getName() + "\"" + " " + "<" + from.getAddress() + ">";
                newmail.setFrom(s);
            }
        } catch (ServiceLocalException e) {

            String errMsg =
                "Could not retrive a property: EmailMessageSchema.From for email: "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            //Extract the last verb execution time MAPI extended property
            ExtendedPropertyDefinition PidTagLastVerbExecutionTime =
                new ExtendedPropertyDefinition(0x1082, MapiPropertyType.SystemTime);
            OutParam<Object> propertyValueOut = new OutParam<Object>();
            // The value is cast to Date and stored as the action date. A missing property leaves
            // it unset, and a failed cast is caught below and logged.
            if (emailExtendProper.tryGetProperty(PidTagLastVerbExecutionTime, propertyValueOut)) {
                Date actionDate = (Date) propertyValueOut.getParam();
                Calendar result = Calendar.getInstance();
                result.setTime(actionDate);
                newmail.setActionDate(result);
            }

        } catch (Exception e) {
            String errMsg =
                "Could not retrive a MAPI property: 0x1082 for email: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }

        try {
            //Extract the Body
            MessageBody body = msg.getBody();
            if (body != null) {
                newmail.setBody(body.toString());
            }
        } catch (ServiceLocalException e) {
            LOGGER.error("Could not retrive a  property: ItemSchema.Body for email: "
                + e.getMessage());
        }

        try {
            //Extract the flag status
            ExtendedPropertyDefinition PidTagFlagStatus =
                new ExtendedPropertyDefinition(0x1090, MapiPropertyType.Integer);
            OutParam<Object> propertyValueOut = new OutParam<Object>();
            if (emailExtendProper.tryGetProperty(PidTagFlagStatus, propertyValueOut)) {
                Integer flagStatus = (Integer) propertyValueOut.getParam();
                // The code maps 1 to complete and 2 to flagOn, and any other value leaves the flag
                // status unset.
                if (flagStatus == 1) {
                    newmail.setFlagStatus(EmailRaw.FlagStatus.complete);
                }

                else if (flagStatus == 2) {
                    newmail.setFlagStatus(EmailRaw.FlagStatus.flagOn);
                }
            }

        } catch (Exception e) {
            String errMsg =
                "Could not retrive a MAPI property :0x1090  for email: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            //Extract the Thread id
            String decodedThreadId = null;
            if ((msg.getConversationIndex() != null)
                    && (msg.getConversationIndex().length > 0)) {

                // The raw ConversationIndex bytes are Base64-encoded, not decoded, to form the
                // thread id. For example, the bytes 0x01 0x02 0x03 become AQID. An empty array is
                // skipped by the length check above.
                decodedThreadId = DatatypeConverter.printBase64Binary(msg.getConversationIndex());
                if (decodedThreadId != null) {
                    newmail.setThreadId(decodedThreadId);
                }
            }
        } catch (ServiceLocalException e) {

            String errMsg =
                "Could not retrive a property:"
                        + "EmailMessageSchema.ConversationIndex for email: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);

        } catch (NullPointerException e) {
            String errMsg =
                "Could not retrive a property for email: EmailMessageSchema.ConversationIndex "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);

        }

        try {
            //Extract the ReplyTo
            EmailAddressCollection replyto = msg.getReplyTo();
            if (replyto != null && replyto.getCount() > 0) {
                Iterator<EmailAddress> iterator = replyto.iterator();
                String[] replytoArray = new String[replyto.getCount()];
                int index = 0;
                while (iterator.hasNext()) {
                    EmailAddress replyToValue = iterator.next();
                        String replyToAddress =
                            "\"" + replyToValue.getName() + "\"" + " " + "<" + replyToValue.getAddress()
                                    + ">";
                        replytoArray[index++] = replyToAddress;
                }
                // EmailRaw has no Reply-To field; the To recipients are not replaced by this list.
            }
        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property:EmailMessageSchema.ReplyTo for email: "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);

        }

        // Extract SentTime
        try {
            Date dateTimeSent = msg.getDateTimeSent();
            if (dateTimeSent != null) {
                Calendar convertToCal = Calendar.getInstance();
                convertToCal.setTime(dateTimeSent);
                newmail.setSentTime(convertToCal);
            }
        } catch (ServiceLocalException e) {
            // Unlike the other fields, a failure here still sets sentTime, to the current time. A
            // null date, however, leaves sentTime unset.
            String errMsg = "Could not retrive a property: ItemSchema.DateTimeSent for email: " + e.getMessage();
            LOGGER.warn(errMsg+ " Hence Setting the  sentTime to currentTime");
            Calendar convertToCal = Calendar.getInstance();
            newmail.setSentTime(convertToCal);
        }

        try {

            InternetMessageHeaderCollection internetMessagHeader =
                msg.getInternetMessageHeaders();
            if (internetMessagHeader != null) {
                // Only the header found under the name keywords is used, and its value string is
                // stored unchanged. The three catches below differ only in their log text.
                InternetMessageHeader keyWords = internetMessagHeader.find("keywords"); //Extract the keywords From InternetMessageHeaders
                if (keyWords != null) {
                    newmail.setKeywords(keyWords.getValue());
                }
            }
        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property :"
                        + "\tItemSchema.InternetMessageHeaders for email keywords: "
                        + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        } catch (NullPointerException e) {
            String errMsg = "Could not retrive a property for email: " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        } catch (Exception e) {
            String errMsg =
                "Could not retrive a property :ItemSchema.InternetMessageHeaders for email keywords:  "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            String inReplyTo = msg.getInReplyTo();
            if (inReplyTo != null) {
                newmail.setInReplyTo(inReplyTo);
            }
        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property: ItemSchema.InReplyTo for email: "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            String messageId = msg.getInternetMessageId();
            if (messageId != null) {
                newmail.setMessageId(messageId);
            }

        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property :EmailMessageSchema.InternetMessageId for email: "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }
        try {
            // The conversation topic is stored as the thread topic, alongside the thread id taken
            // from ConversationIndex above.
            String conversationTopic = msg.getConversationTopic();
            if (conversationTopic != null) {
                newmail.setThreadTopic(conversationTopic);
            }

        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property:"
                        + "EmailMessageSchema.ConversationTopic  for email:  " + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }

        try {
            String references = msg.getReferences();
            if (references != null) {
                newmail.setReferences(references);
            }

        } catch (ServiceLocalException e) {
            String errMsg =
                "Could not retrive a property :EmailMessageSchema.References  for email: "
                    + e.getMessage();
            LOGGER.warn(errMsg);
            LOGGER.debug(errMsg, e);
        }

        return newmail;
    }

    /**
     * Returns true only when a resolveName call completes; a failure propagates to the caller as
     * an exception instead of false. An existing service is reused, and it may be a per-user
     * service left by getService; the configured default is built only when none exists yet. The
     * name searched for and any matches returned are ignored, so the call serves only as a round
     * trip with the current URL and credentials.
     */
    protected boolean isExchangeServerReachable() throws Exception {
        boolean result = false;
        if (service == null) {
            connectToHost();
        }
        LOGGER.info("Start to connect EWS for Resolve Name");
        service.resolveName("dummyContact", ResolveNameSearchLocation.ContactsOnly, false);
        result = true;
        LOGGER.info("Successfully connected to EWS for Resolve Name");
        return result;
    }

}
