/*
 * Implements the mail integration contract against Exchange Web Services, reaching each mailbox
 * through the per-user service returned by getService. The folder queries build a search filter
 * and item view with EWSRequestFactory and run findItems on the user's Inbox or Sent Items. They
 * then pass the hits to getEmailDataFromItems, which binds every message twice and converts it
 * with populateValueToMailObject. Subscription, renewal and polling methods make no server calls,
 * and the poll methods always report an update. The folder queries catch their own failures and
 * return null, while single-message lookup and read marking let exceptions reach the caller.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.common.AttachmentFile;
import com.jaltatia.dawn.mailcalendar.common.EmailRaw;
import com.jaltatia.dawn.mailcalendar.common.EwsClassProperties;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.interfaces.MailIntegrationInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import microsoft.exchange.webservices.data.BasePropertySet;
import microsoft.exchange.webservices.data.BodyType;
import microsoft.exchange.webservices.data.ConflictResolutionMode;
import microsoft.exchange.webservices.data.EmailMessage;
import microsoft.exchange.webservices.data.FindItemsResults;
import microsoft.exchange.webservices.data.FolderId;
import microsoft.exchange.webservices.data.Item;
import microsoft.exchange.webservices.data.ItemId;
import microsoft.exchange.webservices.data.Mailbox;
import microsoft.exchange.webservices.data.PropertySet;
import microsoft.exchange.webservices.data.ServiceLocalException;
import microsoft.exchange.webservices.data.ServiceResponseException;
import microsoft.exchange.webservices.data.WellKnownFolderName;

/**
 * Class is used to handle interface methods of MailIntegrationInterface and
 * their internal logic implementaion to fetch or update user's mails
 * 
 */
public class EwsMailIntegrationImpl extends EwsIntegrationBase implements MailIntegrationInterface {

    /**
     * No subscription is created on the server; both arguments are ignored and the caller gets a
     * fixed marker string in place of a subscription ID.
     */
    @Override
    public String subscribeInboxEmailUpdate(final String userEmail, final String subscriptionLifeTime) throws Exception {
        return "NOT REQUIRED FOR EWS";
    }

    @Override
    public String subscribeSentEmailUpdate(final String userEmail, final String subscriptionLifeTime) throws Exception {
        return "NOT REQUIRED FOR EWS";
    }

    /**
     * Only logs; the result is true whatever subscription ID is passed, since there is nothing on
     * the server to renew.
     */
    @Override
    public boolean renewInboxEmailSubscription(final String userEmail, final String subscriptionID) throws Exception {
        LOG.info("Exchange2007.renewInboxEmailSubscription for " + userEmail);
        return true;
    }

    @Override
    public boolean renewSentEmailSubscription(final String userEmail, final String subscriptionID) throws Exception {

        LOG.info("Exchange2007.renewSentEmailSubscription for " + userEmail);
        return true;

    }

    /**
     * Every poll reports hasUpdate true, stamped with the local JVM clock rather than a server
     * time, so a caller that checks the flag will always go on to re-query; the subscription ID is
     * not used.
     */
    @Override
    public UpdateInfo pollMailUpdates(final String userEmail, final String subscriptionID) throws Exception {

        LOG.debug("Exchange2007.pollMailUpdates for " + userEmail);
        UpdateInfo info = new UpdateInfo();
        info.setHasUpdate(true);
        info.setServerTime(new Date());
        return info;
    }

    /**
     * Same fixed answer as pollMailUpdates, for the Sent Items side.
     */
    @Override
    public UpdateInfo pollSentMailUpdates(final String userEmail, final String subscriptionID) throws Exception {

        LOG.debug("Exchange2007.pollSentMailUpdates for " + userEmail);
        UpdateInfo info = new UpdateInfo();
        info.setHasUpdate(true);
        info.setServerTime(new Date());

        return info;
    }

    /**
     * Turns a page of find results into EmailRaw objects, stamping each with direction as its
     * outgoing flag (true for Sent Items, false for Inbox). An item whose bind fails is printed
     * and skipped, so the list can be shorter than the page or empty, but it is never null.
     */
    private ArrayList<EmailRaw> getEmailDataFromItems(final FindItemsResults<Item> findResults,
            final EwsClassProperties ewsClassProperties, final boolean direction, final String userEmailAddress) {
        ArrayList<EmailRaw> allEmailObj = new ArrayList<EmailRaw>();
        EmailMessage emailMsg = null;
        EmailMessage emailExtendProper = null;
        EmailRaw mailResponseObj;
        for (final Item item : findResults.getItems()) {
            try {
                // Meeting requests are skipped
                if (item.getClass().getName().contains("MeetingRequest")) {
                    continue;
                }
                // The first bind asks for first-class properties with the body as plain text, so
                // the EmailRaw body carries text rather than HTML.
                PropertySet myPropertySet = new PropertySet(BasePropertySet.FirstClassProperties);
                myPropertySet.setRequestedBodyType(BodyType.Text);
                emailMsg = EmailMessage.bind(this.getService(userEmailAddress), item.getId(), myPropertySet);

                // A second round trip loads the factory's property set for the same item; both
                // bound messages are needed by populateValueToMailObject.
                emailExtendProper = EmailMessage.bind(this.getService(userEmailAddress), item.getId(),
                        EWSRequestFactory.getPropertySet());

            } catch (ServiceLocalException e) {
                // Any failure, local or from the service, drops only this item and the loop moves
                // on to the next one.
                e.printStackTrace();
                continue;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // This line is reached only when both binds succeeded in this iteration, because a
            // failed bind jumps to continue, so values left over from an earlier item are never
            // converted.
            mailResponseObj = this.populateValueToMailObject(emailMsg, emailExtendProper);
            mailResponseObj.setOutgoing(direction);
            allEmailObj.add(mailResponseObj);
        }

        return allEmailObj;

    }

    /**
     * Copies a list into an EmailRaw array: a null list gives null, an empty list a zero-length
     * array, and a list of 3 an array of length 3. Callers cast the Object result back to
     * EmailRaw[].
     */
    public Object getResult(final ArrayList mail) {

        if (mail != null) {
            EmailRaw[] mailarr = new EmailRaw[mail.size()];
            return mail.toArray(mailarr);
        }
        return null;

    }

    @Override
    public EmailRaw[] getInboxEmailByLastModifyTime(final String userEmailAddress, final Calendar startTime)
            throws Exception {
        // Passes null as the end time to the three-argument form.
        return this.getInboxEmailByLastModifyTime(userEmailAddress, startTime, null);
    }

    @Override
    public EmailRaw[] getInboxEmailByLastModifyTime(final String userEmailAddress, final Calendar startTime,
            final Calendar endTime) throws Exception {

        if (startTime == null) {
            // A null start time returns null before any logging or server call.
            return null;
        }

        StringBuffer msg = new StringBuffer("Exchange2007.getInboxEmailByLastModifyTime ").append(userEmailAddress)
                .append(" startTime=").append(startTime.getTime());
        if (endTime != null) {
            // The end time is appended as the Calendar object itself, so the log shows its
            // toString rather than the Date printed for the start time.
            msg = msg.append(" endTime=").append(endTime);
        }
        LOG.info(msg.toString());

        EmailRaw result[] = null;
        try {
            EwsClassProperties ewsClassProperties = EWSRequestFactory.getAllEmailRequestByModificationTime(startTime,
                    endTime);
            Mailbox mailBox = new Mailbox(userEmailAddress);
            // The search runs on the Inbox of the named mailbox, using the service bound to that
            // same user.
            FindItemsResults<Item> findResults = this.getService(userEmailAddress)
                    .findItems(new FolderId(WellKnownFolderName.Inbox, mailBox),
                            ewsClassProperties.getSearchFilter(), ewsClassProperties.getItemView());
            // With zero hits the result stays null rather than an empty array. Only the items in
            // the page returned for the item view are converted, even when the total count is
            // larger.
            if (findResults.getTotalCount() > 0) {
                ArrayList<EmailRaw> allEmailObj = this.getEmailDataFromItems(findResults, ewsClassProperties, false,
                        userEmailAddress);
                // The cast holds because allEmailObj is never null here, so getResult returns an
                // EmailRaw array.
                result = (EmailRaw[]) this.getResult(allEmailObj);
            }
        } catch (Exception e) {
            // Every exception, including connection or credential failures, is printed and
            // swallowed, so the caller gets null just as it would for no matches.
            e.printStackTrace();
        }
        if (result != null) {
            LOG.info("getInboxEmailByLastModifyTime: Retrieved " + result.length + " emails for " + userEmailAddress);
        } else {
            LOG.info("getInboxEmailByLastModifyTime: Retrieved 0 emails for " + userEmailAddress);
        }
        return result;

    }

    @Override
    public EmailRaw[] getSentEmailByLastModifyTime(final String userEmailAddress, final Calendar startTime)
            throws Exception {
        return this.getSentEmailByLastModifyTime(userEmailAddress, startTime, null);
    }

    @Override
    public EmailRaw[] getSentEmailByLastModifyTime(final String userEmailAddress, final Calendar startTime,
            final Calendar endTime) throws Exception {

        // Mirrors the Inbox query but searches Sent Items and flags each result as outgoing.
        if (startTime == null) {
            return null;
        }

        StringBuffer msg = new StringBuffer("Exchange2007.getSentEmailByLastModifyTime ").append(userEmailAddress)
                .append(" startTime=").append(startTime.getTime());
        if (endTime != null) {
            msg = msg.append(" endTime=").append(endTime);
        }
        LOG.info(msg.toString());

        EmailRaw result[] = null;
        try {
            EwsClassProperties ewsClassProperties = EWSRequestFactory.getAllEmailRequestByModificationTime(startTime,
                    endTime);
            Mailbox mailBox = new Mailbox(userEmailAddress);
            FindItemsResults<Item> findResults = this.getService(userEmailAddress).findItems(
                    new FolderId(WellKnownFolderName.SentItems, mailBox), ewsClassProperties.getSearchFilter(),
                    ewsClassProperties.getItemView());
            if (findResults.getTotalCount() > 0) {
                // Passing true marks every returned EmailRaw as outgoing.
                ArrayList<EmailRaw> allEmailObj = this.getEmailDataFromItems(findResults, ewsClassProperties, true,
                        userEmailAddress);
                result = (EmailRaw[]) this.getResult(allEmailObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            LOG.info("getSentEmailByLastModifyTime: Retrieved " + result.length + " emails for " + userEmailAddress);
        } else {
            LOG.info("getSentEmailByLastModifyTime: Retrieved 0 emails for " + userEmailAddress);
        }
        return result;

    }

    @Override
    public String[] getAllUnreadMailID(final String userEmail) throws Exception {
        // Both times null are handed to the factory, which decides how an open range is filtered.
        return this.getAllUnreadMailID(userEmail, null, null);
    }

    @Override
    public String[] getAllUnreadMailID(final String userEmailAddress, final Calendar startTime, final Calendar endTime)
            throws Exception {

        StringBuffer msg = new StringBuffer("Exchange2007.getAllUnreadMailID for " + userEmailAddress);
        if (startTime != null) {
            msg.append(userEmailAddress).append(" between startTime-").append(startTime.getTime());
        }
        if (endTime != null) {
            msg.append(userEmailAddress).append(" and endTime-").append(endTime.getTime());
        }
        LOG.info(msg);

        String[] result = null;

        try {
            // Searches the Inbox with the factory's unread filter, fully binds each hit, and keeps
            // only the entry IDs.
            EwsClassProperties ewsClassProperties = EWSRequestFactory.getAllUnreadMailId(startTime, endTime);
            Mailbox mailBox = new Mailbox(userEmailAddress);
            FindItemsResults<Item> findResults = this.getService(userEmailAddress)
                    .findItems(new FolderId(WellKnownFolderName.Inbox, mailBox),
                            ewsClassProperties.getSearchFilter(), ewsClassProperties.getItemView());

            if (findResults.getTotalCount() > 0) {
                ArrayList<EmailRaw> allEmailObj = this.getEmailDataFromItems(findResults, ewsClassProperties, false,
                        userEmailAddress);
                EmailRaw temp[] = (EmailRaw[]) this.getResult(allEmailObj);
                // IDs keep the order of the converted messages. For example, 5 hits that include 1
                // meeting request give 4 IDs. If every item fails to bind, temp is empty and the
                // result stays null.
                if (temp != null && temp.length > 0) {
                    result = new String[temp.length];
                    for (int i = 0; i < temp.length; i++) {
                        result[i] = temp[i].getEntryID();
                    }

                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        if (result != null) {
            LOG.info("getAllUnreadMailID: Retrieved " + result.length + " emails for " + userEmailAddress);
        } else {
            LOG.info("getAllUnreadMailID: Retrieved 0 emails for " + userEmailAddress);
        }
        return result;
    }

    @Override
    public List<AttachmentFile> getAttachmentInfo(final String url, final String username) throws Exception {
        // Returns null whatever URL and user name are passed.
        return null;
    }

    @Override
    public EmailRaw getEmailByDavID(final String userEmail, final String exchangeID) throws Exception {
        LOG.info("Exchange2007.getEmailByMessageID " + userEmail + " messageID=" + exchangeID);
        EmailRaw result = null;

        try {
            // The Sent Items call runs only when the Inbox call returns null; a bind failure
            // throws out of the first call and the fallback is skipped. The three-argument form
            // binds by item ID alone, so both calls look up the same ID.
            result = this.getEmailByDavID(userEmail, exchangeID, "Inbox");

            if (result == null) {
                result = this.getEmailByDavID(userEmail, exchangeID, "SentItems");
            }

        }

        catch (final ServiceResponseException e) {
            // Service errors are reported as item not found
            throw new Exception("The specified object was not found in the store");
        } catch (final Exception e) {
            // Exceptions other than ServiceResponseException reach the caller unchanged.
            throw e;
        }

        return result;
    }

    @Override
    public EmailRaw getEmailByDavID(final String userEmail, final String exchangeID, final boolean emailDirection)
            throws Exception {

        LOG.info("Exchange2007.getEmailByMessageID " + userEmail + " messageID=" + exchangeID + " emailDirection="
                + emailDirection);
        EmailRaw result = null;

        try {
            // true selects Sent Items and false selects Inbox, matching the outgoing flag that the
            // folder queries set.
            if (emailDirection) {
                result = this.getEmailByDavID(userEmail, exchangeID, "SentItems");
            } else {
                result = this.getEmailByDavID(userEmail, exchangeID, "Inbox");
            }

        }

        catch (final ServiceResponseException e) {
            // Service errors are reported as item not found
            throw new Exception("The specified object was not found in the store");
        } catch (final Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Binds the item by ID twice, once with default properties and once with the factory's
     * property set, then converts it. The folder argument appears only in the log. Exceptions
     * propagate, and null comes back only when populateValueToMailObject yields null.
     */
    public EmailRaw getEmailByDavID(final String userEmailAddress, final String exchangeID, final String folder)
            throws Exception {

        LOG.info("Exchange2007.getEmailByDavID " + userEmailAddress + " messageID=" + exchangeID + "Folder " + folder);

        EmailMessage emailMsg;
        EmailMessage emailExtendProper;
        EmailRaw result = null;

        try {
            // Unlike getEmailDataFromItems, this bind does not request a plain-text body, so the
            // body arrives in the server's default type.
            emailMsg = EmailMessage.bind(this.getService(userEmailAddress), new ItemId(exchangeID));
            emailExtendProper = EmailMessage.bind(this.getService(userEmailAddress), new ItemId(exchangeID),
                    EWSRequestFactory.getPropertySet());
            result = this.populateValueToMailObject(emailMsg, emailExtendProper);
        } catch (final Exception se) {
            throw se;
        }

        if (result != null) {
            LOG.info("Exchange2007.getEmailByItemID: Found message in Inbox " + userEmailAddress);
            return result;
        }

        return null;
    }

    /**
     * The start time is not checked for null. A null start goes straight to the factory, and the
     * log then omits the user address.
     */
    @Override
    public EmailRaw[] getInboxEmailByCreationTime(final String userEmailAddress, final Calendar startTime)
            throws Exception {

        StringBuffer msg = new StringBuffer("Exchange2007.getInboxEmailByCreationTime ");
        if (startTime != null) {
            msg.append(userEmailAddress).append(" startTime=").append(startTime.getTime());
        }
        LOG.info(msg);
        EmailRaw result[] = null;
        try {
            EwsClassProperties ewsClassProperties = EWSRequestFactory.getAllEmailRequestByCreationTime(startTime);
            Mailbox mailBox = new Mailbox(userEmailAddress);
            FindItemsResults<Item> findResults = this.getService(userEmailAddress)
                    .findItems(new FolderId(WellKnownFolderName.Inbox, mailBox),
                            ewsClassProperties.getSearchFilter(), ewsClassProperties.getItemView());

            // Unlike the modification-time queries, this also guards against a null result from
            // findItems.
            if (findResults != null && findResults.getTotalCount() > 0) {
                ArrayList<EmailRaw> allEmailObj = this.getEmailDataFromItems(findResults, ewsClassProperties, false,
                        userEmailAddress);
                result = (EmailRaw[]) this.getResult(allEmailObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            LOG.info("getInboxEmailByCreationTime: Retrieved " + result.length + " emails for " + userEmailAddress);
        } else {
            LOG.info("getInboxEmailByCreationTime: Retrieved 0 emails for " + userEmailAddress);
        }
        return result;
    }

    /**
     * Only the sender decides the folder: non-null searches the Inbox, null searches Sent Items.
     * Receiver, dates and both flags only shape the factory's filter. Any failure is printed and
     * returns null, and the result count is not logged.
     */
    @Override
    public EmailRaw[] getInboxEmailByCriteria(final String user, final String sender, final String receiver,
            final Calendar from, final Calendar till, final boolean useImportance, final boolean senderInTo)
            throws Exception {
        LOG.info("Exchange2007.getInboxEmailByCriteria USER:" + user);
        EmailRaw[] result = null;
        try {
            EwsClassProperties ewsClassProperties = EWSRequestFactory.getMailsByCriteria(sender, receiver, from, till,
                    useImportance, senderInTo);
            FindItemsResults<Item> findResults = null;
            Mailbox mailBox = new Mailbox(user);

            if (sender != null) {
                findResults = this.getService(user).findItems(new FolderId(WellKnownFolderName.Inbox, mailBox),
                        ewsClassProperties.getSearchFilter(), ewsClassProperties.getItemView());
            } else {
                findResults = this.getService(user).findItems(new FolderId(WellKnownFolderName.SentItems, mailBox),
                        ewsClassProperties.getSearchFilter(), ewsClassProperties.getItemView());
            }
            if (findResults != null && findResults.getTotalCount() > 0) {
                ArrayList<EmailRaw> allEmailObj = this.getEmailDataFromItems(findResults, ewsClassProperties, false,
                        user);
                result = (EmailRaw[]) this.getResult(allEmailObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public Date getServerTime(final String userEmail) throws InvalidCredentialException {
        Date serverTime = null;
        UpdateInfo info;
        try {
            // Goes through goPoll with a fixed subscription argument and takes the server time
            // from the returned UpdateInfo.
            info = this.goPoll(userEmail, "Inbox", "12345");
            serverTime = info.getServerTime();
        } catch (Exception e) {
        }
        return serverTime;
    }

    /**
     * A null array throws NullPointerException. Only messages whose read state differs are changed.
     * If binding fails partway, the exception stops the loop and earlier messages keep the new state.
     */
    @Override
    public void markEmailRead(final String userEmail, final EmailRaw[] emails, final boolean read) throws Exception {
        LOG.info("Exchange2007.markEmailRead " + userEmail);

        boolean val = false;
        for (EmailRaw email : emails) {
            ItemId itemId = new ItemId(email.getEntryID());
            EmailMessage msg = EmailMessage.bind(this.getService(userEmail), itemId);
            if (msg.getIsRead() != read) {
                msg.setIsRead(read);
                // AlwaysOverwrite writes the read flag even if the server copy changed after the
                // bind, and the following load re-reads the item.
                msg.update(ConflictResolutionMode.AlwaysOverwrite);
                msg.load();
                val = true;
            }
        }
        // val is true when at least one message had its read state changed.
        if (val) {
            LOG.info("Mark Email as Read: Success " + userEmail);
        } else {
            LOG.info("No Mail is set it as read " + userEmail);
        }
    }

    @Override
    public boolean replyEmail(final String[] to, final String from, final String subject, final String body,
            final EmailRaw email) throws Exception {

        try {
            ItemId itemId = new ItemId(email.getEntryID());
            // The original message is bound through the sender's service, so the item ID must be
            // visible to that mailbox.
            EmailMessage msg = EmailMessage.bind(this.getService(from), itemId);
            msg = EWSRequestFactory.createReplyEmailRequest(msg, to, from, subject, body);

            // The second argument makes this a reply-all that reuses the body the factory placed
            // on the message. Any failure, including a null email, is printed and returns false.
            msg.reply(msg.getBody(), true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean sendEmail(final String[] to, final String from, final String subject, final String body) {

        try {
            // The message is created on the sender's service and filled in by the factory before
            // sending.
            EmailMessage msg = new EmailMessage(this.getService(from));
            msg = EWSRequestFactory.createSendEmailRequest(msg, to, from, subject, body);
            Mailbox mailbox = new Mailbox(from);
            FolderId sentItemFolder = new FolderId(WellKnownFolderName.SentItems, mailbox);

            // Sends the message and saves a copy in the sender's own Sent Items. Any failure is
            // printed and returns false, so the method never throws.
            msg.sendAndSaveCopy(sentItemFolder);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean sendEmailWithAudioFileAsAttachment(final String[] to, final String from, final String subject,
            final String body, final byte[] wavFile) throws Exception {
        // Always throws, whatever arguments are passed.
        throw new UnsupportedOperationException();
    }

}
