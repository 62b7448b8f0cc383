/*
 * Reads, sends and tracks a user's mail on a WebDAV mail server. Most calls build a request body
 * with HTTPRequestFactory and wrap it in a SEARCH, PUT, MOVE, GET or XmsEnumAttsMethod request
 * aimed at a user folder URI from getRequestURI. Each request is sent with doRequest, and on
 * success a GetMailHandler or GetMailAttachmentUrlHandler parses the XML reply into EmailRaw
 * objects or attachment lists. The search-based readers then make one getAttachmentInfo request
 * per message flagged with attachments. Sending and replying PUT an .eml draft and then MOVE it to
 * the submission URI. Subscribe, renew and poll calls pass the inbox or sent-items path to helpers
 * in WebDavIntegrationBase.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.GetMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.MoveMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.SearchMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.httpmethod.XmsEnumAttsMethod;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.Handler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.XMLParser;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.XMLParserFactory;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler.GetMailAttachmentUrlHandler;
import com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler.GetMailHandler;
import com.jaltatia.dawn.mailcalendar.common.AttachmentFile;
import com.jaltatia.dawn.mailcalendar.common.EmailRaw;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.exception.ExchangeServerErrorException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.exception.InvalidRequestException;
import com.jaltatia.dawn.mailcalendar.interfaces.MailIntegrationInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.xml.sax.SAXException;

public class WebDavMailIntegrationImpl extends WebDavIntegrationBase implements MailIntegrationInterface
{

    /**
     * Delegates with both bounds null; the nulls go unchanged to
     * HTTPRequestFactory.getAllUnreadMailId, and the log line prints null for each.
     */
    @Override
    public String[] getAllUnreadMailID(String userEmail) throws Exception
    {

        return getAllUnreadMailID(userEmail, null, null);
    }

    /**
     * Searches the inbox for unread mail and reduces each parsed EmailRaw to its message ID,
     * keeping the parser's order. Returns null, not an empty array, when doRequest reports failure
     * or the parse yields nothing, so callers must null-check; the log then reports 0.
     */
    @Override
    public String[] getAllUnreadMailID(String userEmail, Calendar startTime, Calendar endTime) throws Exception
    {
        LOG.info("Exchange2003.getAllUnreadMailID for " + userEmail + " between startTime-" + (startTime != null ? startTime.getTime() : null) + " and endTime-" + (endTime != null ? endTime.getTime() : null));

        String[] result = null;
        boolean val = false;
        // The caller's address is replaced by getEmailUser's result, and that mapped value is used
        // both in the request URI and in the closing log lines.
        userEmail = this.getEmailUser(userEmail);
        //prepare request string
        String searchRequest = HTTPRequestFactory.getAllUnreadMailId(startTime, endTime);
        // The target is '/' + inbox path + '/', so the SEARCH is addressed to the folder itself
        // rather than to an item in it.
        SearchMethod searchMethod = new SearchMethod(getRequestURI(userEmail, "/" + getInboxPath() + "/"));
        try
        {
            // Null content type and charset are passed to StringRequestEntity, so the entity sets
            // no content type and encodes the body with the library's default charset.
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            //send request to server
            val = doRequest(searchMethod);
            // The reply is parsed only when doRequest reports success; otherwise result stays null
            // and the connection is still released below.
            if (val)
            {
                //parsing response
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetMailHandler();
                parser.setContentHandler(handler);
                // The body is parsed inside the try so it is read before the finally block calls
                // releaseConnection on this method.
                parser.parse(searchMethod.getResponseBodyAsStream());
                // The handler result is cast to EmailRaw[]; a null or zero-length array leaves
                // result null rather than creating an empty String array.
                EmailRaw[] temp = (EmailRaw[])handler.getResult();
                if (temp != null && temp.length > 0)
                {
                    result = new String[temp.length];
                    for (int i = 0; i < temp.length; i++)
                    {
                        result[i] = temp[i].getMessageId();
                    }
                }
            }
        } finally
        {
            //always make sure that the network resources are released
            releaseConnection(searchMethod);
        }
        if (result != null)
        {
            LOG.info("getAllUnreadMailID: Retrieved " + result.length + " emails for " + userEmail);
        } else
        {
            LOG.info("getAllUnreadMailID: Retrieved 0 emails for " + userEmail);
        }
        return result;
    }

    /**
     * Searches the inbox for mail by creation time from startTime on, then adds attachment lists.
     * startTime must not be null, because the first log line calls getTime on it. Returns null
     * when the request fails or nothing is parsed.
     */
    @Override
    public EmailRaw[] getInboxEmailByCreationTime(String userEmailAddress, Calendar startTime) throws Exception
    {

        LOG.info("Exchange2003.getInboxEmail " + userEmailAddress + " starttime=" + startTime.getTime());
        EmailRaw[] result = null;
        boolean val = false;
        // The mapped user is used for the folder URI and is also passed to each getAttachmentInfo
        // call below.
        userEmailAddress = this.getEmailUser(userEmailAddress);
        String searchRequest = HTTPRequestFactory.getAllEmailRequestByCreationTime(startTime);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(userEmailAddress, "/" + getInboxPath() + "/"));
        try
        {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            val = doRequest(searchMethod);
            if (val)
            {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetMailHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                result = (EmailRaw[])handler.getResult();
            }
        } finally
        {
            releaseConnection(searchMethod);
        }
        // Attachment lookup runs after the search connection is released, one request per message
        // flagged with attachments. getAttachmentInfo already catches request and parse errors and
        // returns null, so this catch mostly sees errors thrown before its try, such as a null
        // message URL; the stack trace is printed and the loop goes on to the next message.
        if (result != null)
        {
            for (EmailRaw raw:result)
            {
                if (raw.isHasAttachment())
                {
                    try
                    {
                        raw.setHasAttachment(true);
                        String url = raw.getUrl();
                        List<AttachmentFile> files = getAttachmentInfo(url, userEmailAddress);
                        raw.setAttachments(files);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (result != null)
        {
            LOG.info("getInboxEmailByCreationTime: Retrieved " + result.length + " emails for " + userEmailAddress);
        } else
        {
            LOG.info("getInboxEmailByCreationTime: Retrieved 0 emails for " + userEmailAddress);
        }

        return result;
    }

    /**
     * Open-ended variant: passes a null endTime, which the three-argument method leaves out of its
     * log and hands to HTTPRequestFactory.
     */
    @Override
    public EmailRaw[] getInboxEmailByLastModifyTime(String userEmailAddress, Calendar startTime) throws Exception
    {

        return getInboxEmailByLastModifyTime(userEmailAddress, startTime, null);
    }

    /**
     * Same flow as the creation-time search, but filtered on modification time from startTime up
     * to an optional endTime. A null startTime returns null at once without sending any request.
     */
    @Override
    public EmailRaw[] getInboxEmailByLastModifyTime(String userEmailAddress, Calendar startTime, Calendar endTime)
                                                                                                                  throws Exception
    {
        if (startTime == null)
        {
            return null;
        }
        // The log message grows in a StringBuffer; endTime is appended as the Calendar object
        // itself, not its getTime() value as startTime is.
        StringBuffer msg = new StringBuffer("Exchange2003.getInboxEmail ").append(userEmailAddress).append(" startTime=").append(startTime.getTime());
        if (endTime != null)
            msg = msg.append(" endTime=").append(endTime);
        LOG.info(msg.toString());
        EmailRaw[] result = null;
        boolean val = false;
        // Here the parameter is kept, and the mapped user goes into a new local that is used for
        // the URI, the attachment lookups and the logs.
        String userEmail = this.getEmailUser(userEmailAddress);
        String searchRequest = HTTPRequestFactory.getAllEmailRequestByModificationTime(startTime, endTime);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(userEmail, "/" + getInboxPath() + "/"));
        try
        {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            val = doRequest(searchMethod);
            if (val)
            {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetMailHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                result = (EmailRaw[])handler.getResult();
            }
        } finally
        {
            releaseConnection(searchMethod);
        }
        if (result != null)
        {
            for (EmailRaw raw:result)
            {
                if (raw.isHasAttachment())
                {
                    try
                    {
                        raw.setHasAttachment(true);
                        String url = raw.getUrl();
                        List<AttachmentFile> files = getAttachmentInfo(url, userEmail);
                        raw.setAttachments(files);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (result != null)
        {
            LOG.info("getInboxEmailByLastModifyTime: Retrieved " + result.length + " emails for " + userEmail);
        } else
        {
            LOG.info("getInboxEmailByLastModifyTime: Retrieved 0 emails for " + userEmail);
        }
        return result;
    }

    /**
     * Lists a message's attachments by sending an XmsEnumAttsMethod request to the message URL and
     * parsing the reply with GetMailAttachmentUrlHandler. Any exception from building, sending or
     * parsing is logged with the URL and swallowed, and null is returned; null is also returned
     * when doRequest reports failure. Only the URL rewriting before the try can throw to the
     * caller, for example on a null url.
     */
    @Override
    public List<AttachmentFile> getAttachmentInfo(String url, String username) throws Exception
    {

        List<AttachmentFile> result = null;
        boolean val = false;

        //need to correct the URL
        url = url.replaceAll("\\|", "%7C");
        url = url.replaceAll("\\]", "%5D");
        url = url.replaceAll("\\[", "%5B");
        url = url.replaceAll("\\{", "%7B");
        url = url.replaceAll("\\}", "%7D");
        // The Java literal "\\\\" is the regex \\, which matches one backslash; the replacement
        // "%5C" has no backslash or '$', so replaceAll inserts it literally.
        url = url.replaceAll("\\\\", "%5C");
        url = url.replaceAll("~", "%7E");
        url = url.replaceAll("`", "%60");
        url = url.replaceAll(";", "%3B");
        url = url.replaceAll(",", "%2C");

        XmsEnumAttsMethod xmsenumattsMethod = null;
        try
        {
            xmsenumattsMethod = new XmsEnumAttsMethod(url);
            val = doRequest(xmsenumattsMethod);
            if (val)
            {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetMailAttachmentUrlHandler();
                parser.setContentHandler(handler);
                parser.parse(xmsenumattsMethod.getResponseBodyAsStream());
                // Raw cast of the handler result to List; its elements are used as AttachmentFile
                // by the callers.
                result = (List)handler.getResult();
            }
        } catch (Exception e)
        {
            LOG.error("error in getting the attachment list for " + url);
            e.printStackTrace();
        } finally
        {
            releaseConnection(xmsenumattsMethod);
        }
        return result;
    }

    /**
     * downloadAttachment: download the attachment file and save into given filename
     * 
     * @param url
     * @param filename
     * @param user
     * @throws Exception
     */
    public void downloadAttachment(String url, String filename, String user) throws Exception
    {
        boolean val = false;
        // Streams the GET reply body to filename in 1 KB chunks; FileOutputStream creates the file
        // or truncates an existing one. The file is written only when doRequest reports success.
        // Errors are logged with the URL and not rethrown, so the caller gets no signal whether
        // the file was written.
        GetMethod getMethod = new GetMethod(url);
        try
        {
            val = doRequest(getMethod);
            if (val)
            {
                InputStream is = getMethod.getResponseBodyAsStream();

                File f = new File(filename);
                OutputStream out = new FileOutputStream(f);

                byte buf[] = new byte[1024];
                int len;
                // InputStream.read returns -1 at end of stream, which ends the loop; each positive
                // count is written out in full before the next read.
                while ((len = is.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
                out.close();
                is.close();
            }
        } catch (Exception e)
        {
            LOG.error("error in downloading an attachment file " + url);
            e.printStackTrace();
        } finally
        {
            releaseConnection(getMethod);
        }

    }

    /**
     * Subscribes to inbox changes through goSubscribe with the mapped user and inbox path. The
     * returned id is what renewInboxEmailSubscription and pollMailUpdates take as subscriptionID
     * for the same folder.
     */
    @Override
    public String subscribeInboxEmailUpdate(String userEmail, String subscriptionLifeTime) throws Exception
    {
        LOG.info("Exchange2003.subscribeInboxEmailUpdate for " + userEmail);
        userEmail = this.getEmailUser(userEmail);
        String result = goSubscribe(userEmail, getInboxPath(), subscriptionLifeTime);
        LOG.info("Exchange2003.subscribeInboxEmailUpdate: subscription id is  " + result);
        return result;
    }

    /**
     * Sent-items counterpart of the inbox subscription: same goSubscribe call with the sent-items
     * path.
     */
    @Override
    public String subscribeSentEmailUpdate(String userEmail, String subscriptionLifeTime) throws Exception
    {
        LOG.info("Exchange2003.subscribeSentEmailUpdate for " + userEmail);
        userEmail = this.getEmailUser(userEmail);
        String result = goSubscribe(userEmail, getSentItemsPath(), subscriptionLifeTime);
        LOG.info("Exchange2003.subscribeSentEmailUpdate: subscription id is  " + result);
        return result;
    }

    /**
     * Renews an inbox subscription by id; the boolean comes straight from goRenewSubscription.
     */
    @Override
    public boolean renewInboxEmailSubscription(String userEmail, String subscriptionID) throws Exception
    {
        LOG.info("Exchange2003.renewInboxEmailSubscription for " + userEmail);
        userEmail = this.getEmailUser(userEmail);
        return goRenewSubscription(userEmail, getInboxPath(), subscriptionID);
    }

    /**
     * Renews a sent-items subscription; the id must come from subscribeSentEmailUpdate, since the
     * folder path here is sent items.
     */
    @Override
    public boolean renewSentEmailSubscription(String userEmail, String subscriptionID) throws Exception
    {
        LOG.info("Exchange2003.renewSentEmailSubscription for " + userEmail);
        userEmail = this.getEmailUser(userEmail);
        return goRenewSubscription(userEmail, getSentItemsPath(), subscriptionID);
    }

    /**
     * Polls the inbox subscription for changes; logged at debug level, unlike the subscribe and
     * renew calls.
     */
    @Override
    public UpdateInfo pollMailUpdates(String userEmail, String subscriptionID) throws Exception
    {
        LOG.debug("Exchange2003.pollMailUpdates for " + userEmail);
        userEmail = this.getEmailUser(userEmail);
        return goPoll(userEmail, getInboxPath(), subscriptionID);
    }

    /**
     * Polls the sent-items subscription; pairs with subscribeSentEmailUpdate and
     * renewSentEmailSubscription.
     */
    @Override
    public UpdateInfo pollSentMailUpdates(String userEmail, String subscriptionID) throws Exception
    {
        LOG.debug("Exchange2003.pollSentMailUpdates for " + userEmail);
        userEmail = this.getEmailUser(userEmail);
        return goPoll(userEmail, getSentItemsPath(), subscriptionID);
    }

    /**
     * Sends in two steps: PUT the message built by HTTPRequestFactory as an .eml item in the
     * drafts folder, then MOVE that item to the submission URI given in the Destination header.
     * The MOVE runs only if the PUT succeeded, and the returned boolean is the result of the last
     * request sent.
     */
    @Override
    public boolean sendEmail(String[] to, String from, String subject, String body) throws InvalidCredentialException, HttpException, ExchangeServerErrorException, InvalidRequestException,
                                                                                   IOException
    {
        LOG.info("Exchange2003.sendEmail");
        boolean val = false;
        // The millisecond timestamp is appended to the draft name, so repeated sends to the same
        // recipients land on different draft URLs unless they fall in the same millisecond.
        long number = System.currentTimeMillis();
        String name = "";
        // Each recipient is followed by ';', e.g. {"a@x", "b@y"} gives "a@x;b@y;". This string is
        // both the recipient list for the request and the stem of the draft name, giving
        // "a@x;b@y;" + number + ".eml". An empty array gives a draft named just number + ".eml".
        for (int i = 0; i < to.length; i++)
        {
            name = name + to[i];
            name = name + ";";
        }
        String user = this.getEmailUser(from);
        String mtgRequest = HTTPRequestFactory.createSendEmailRequest(name, from, subject, body);
        // The MOVE below rebuilds this exact draft URI from the same name and number, so both must
        // stay in step or the move would target a different item.
        PutMethod put = new PutMethod(getRequestURI(user, "/" + getDraftsPath() + "/" + name + number + ".eml"));
        put.setRequestEntity(new StringRequestEntity(mtgRequest, null, null));
        val = doRequest(put);
        if (val)
        {
            String submissionuri = getRequestURI(user, "/" + getSubMissionURI() + "/");
            MoveMethod move = new MoveMethod(getRequestURI(user, "/" + getDraftsPath() + "/" + name + number + ".eml"));
            move.addRequestHeader("Destination", submissionuri);
            val = doRequest(move);
        }
        return val;
    }

    /**
     * Not supported here; every call throws UnsupportedOperationException before any request is
     * made.
     */
    @Override
    public boolean sendEmailWithAudioFileAsAttachment(String[] to, String from, String subject, String body, byte[] wavFile)
                                                                                                                            throws Exception
    {

        throw new UnsupportedOperationException();
    }

    /*
     * Returns the message with the corresponding message ID
     */
    @Override
    public EmailRaw getEmailByDavID(String userEmail, String exchangeID) throws Exception
    {

        // The catch rethrows unchanged, so an error from the inbox search propagates at once and
        // the sent-items search is not tried.
        LOG.info("Exchange2003.getEmailByMessageID " + userEmail + " messageID=" + exchangeID);
        EmailRaw result = null;
        try
        {
            result = getEmailByDavID(userEmail, exchangeID, "/" + getInboxPath() + "/");

            //If we did not find the email in the Inbox, look in the SentItems
            if (result == null)
                result = this.getEmailByDavID(userEmail, exchangeID, "/" + getSentItemsPath() + "/");

            return result;
        } catch (Exception e)
        {
            throw e;
        }

    }

    /**
     * emailDirection true searches sent items and false searches the inbox, matching
     * setEmailDirection, where true marks a message as outgoing.
     */
    @Override
    public EmailRaw getEmailByDavID(String userEmail, String exchangeID, boolean emailDirection) throws Exception
    {
        LOG.info("Exchange2003.getEmailByMessageID " + userEmail + " messageID=" + exchangeID);
        EmailRaw result = null;
        try
        {
            if (emailDirection)
                result = this.getEmailByDavID(userEmail, exchangeID, "/" + getSentItemsPath() + "/");
            else
                result = getEmailByDavID(userEmail, exchangeID, "/" + getInboxPath() + "/");
            return result;
        } catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Runs the search built by HTTPRequestFactory.getEmailByDavID in the given folder; callers
     * pass folder paths of the form '/' + path + '/'. getEmailUser maps the address before the URI
     * is built.
     */
    public EmailRaw getEmailByDavID(String userEmail, String exchangeID, String folder) throws Exception
    {

        LOG.info("Exchange2003.getEmailByMessageID " + userEmail + " messageID=" + exchangeID + "from " + folder);
        EmailRaw[] result = null;
        boolean val = false;
        userEmail = this.getEmailUser(userEmail);
        //prepare request string
        String searchRequest = HTTPRequestFactory.getEmailByDavID(exchangeID);

        SearchMethod searchMethod = new SearchMethod(getRequestURI(userEmail, folder));
        try
        {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            val = doRequest(searchMethod);
            if (val)
            {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetMailHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                result = (EmailRaw[])handler.getResult();
            }
        } finally
        {
            //always make sure that the network resources are released
            releaseConnection(searchMethod);
        }

        // Only exactly one match counts: no match, a failed request or several parsed results all
        // return null.
        if (result != null && result.length == 1)
        {
            LOG.info("Exchange2003.getEmailByMessageID: Found message in Inbox");
            return result[0];
        } else
        {
            return null;
        }
    }

    /*
     * Allows the search to be performed based on a number of criterias involving the 
     * email headers.
     */
    @Override
    public EmailRaw[] getInboxEmailByCriteria(String user, String sender, String receiver, Calendar from, Calendar till, boolean useImportance, boolean senderInTo) throws Exception
    {
        // The folder is chosen by sender: a non-null sender searches the inbox, a null sender
        // searches sent items. user goes into getRequestURI as given, without getEmailUser. The
        // criteria body is built before the folder is chosen and does not depend on it.
        LOG.info("Exchange2003.getInboxEmail USER:" + user);
        EmailRaw[] result = null;
        boolean val = false;
        SearchMethod searchMethod = new SearchMethod(null);
        //prepare request string
        String searchRequest = HTTPRequestFactory.getMailsByCriteria(sender, receiver, from, till, useImportance, senderInTo);

        if (sender != null)
        {
            searchMethod = new SearchMethod(getRequestURI(user, "/" + getInboxPath() + "/"));
            System.out.println(getRequestURI(user, "/" + getInboxPath() + "/"));
        } else
        {
            searchMethod = new SearchMethod(getRequestURI(user, "/" + getSentItemsPath() + "/"));
            System.out.println(getRequestURI(user, "/" + getSentItemsPath() + "/"));
        }

        try
        {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            //send request to server
            val = doRequest(searchMethod);
            if (val)
            {
                //parsing response
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetMailHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                result = (EmailRaw[])handler.getResult();
            }
        } finally
        {
            //always make sure that the network resources are released
            releaseConnection(searchMethod);
        }
        if (result != null)
        {
            for (EmailRaw raw:result)
            {
                if (raw.isHasAttachment())
                {
                    try
                    {
                        raw.setHasAttachment(true);
                        // Unlike the other readers, the message URL is rewritten before
                        // getAttachmentInfo. That method then applies its own encoding, which
                        // leaves the %7C produced here unchanged, and '/' is not among the
                        // characters it encodes.
                        String url = raw.getUrl();
                        url = url.replaceAll("\\|", "%7C"); //return U+007C, which is the vertical line in the outlook folder
                        url = url.replaceAll("_xF8FF_", "/"); //encoded value of the / symbol in the mail subject
                        List<AttachmentFile> files = getAttachmentInfo(url, user);
                        raw.setAttachments(files);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Open-ended variant: passes a null endTime to the three-argument sent-items search.
     */
    @Override
    public EmailRaw[] getSentEmailByLastModifyTime(String userEmailAddress, Calendar startTime) throws Exception
    {
        return getSentEmailByLastModifyTime(userEmailAddress, startTime, null);
    }

    /**
     * Same modification-time search as for the inbox, but against sent items, and each result is
     * marked outgoing before attachments are fetched. startTime is not null-checked here; a null
     * fails in the first log line.
     */
    @Override
    public EmailRaw[] getSentEmailByLastModifyTime(String userEmail, Calendar startTime, Calendar endTime) throws Exception
    {
        LOG.info("Exchange2003.getSentEmail " + userEmail + " starttime=" + startTime.getTime());
        EmailRaw[] result = null;
        boolean val = false;
        userEmail = this.getEmailUser(userEmail);
        String searchRequest = HTTPRequestFactory.getAllEmailRequestByModificationTime(startTime, endTime);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(userEmail, "/" + getSentItemsPath() + "/"));
        try
        {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            val = doRequest(searchMethod);
            if (val)
            {
                XMLParser parser = XMLParserFactory.getDefaultXMLParser();
                Handler handler = new GetMailHandler();
                parser.setContentHandler(handler);
                parser.parse(searchMethod.getResponseBodyAsStream());
                //set the email direction
                result = setEmailDirection((EmailRaw[])handler.getResult(), true);
            }
        } finally
        {
            releaseConnection(searchMethod);
        }
        if (result != null)
        {
            for (EmailRaw raw:result)
            {
                if (raw.isHasAttachment())
                {
                    try
                    {
                        raw.setHasAttachment(true);
                        String url = raw.getUrl();
                        List<AttachmentFile> files = getAttachmentInfo(url, userEmail);
                        raw.setAttachments(files);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (result != null)
        {
            LOG.info("getSentEmailByLastModifyTime: Retrieved " + result.length + " sent mails for " + userEmail);
        } else
        {
            LOG.info("getSentEmailByLastModifyTime: Retrieved 0 emails for " + userEmail);
        }

        return result;
    }

    /**
     * setEmailDirection is used to set the EmailRaw objects outgoing flag, which tells
     * the components below how the email should be handled.
     * 
     * @param emailRawArray
     * @param outgoing
     * @return the given array
     */
    private EmailRaw[] setEmailDirection(EmailRaw[] emailRawArray, boolean outgoing)
    {
        //check nullability
        if (emailRawArray == null || emailRawArray.length == 0)
            return emailRawArray;

        //go through the array setting the out going flag
        for (int i = 0; i < emailRawArray.length; i++)
            emailRawArray[i].setOutgoing(outgoing);

        // The array is changed in place and the same reference returned, so null or empty input
        // comes back unchanged.
        return emailRawArray;
    }

    /**
     * Same PUT-then-MOVE flow and draft naming as sendEmail, but createReplyEmailRequest also
     * receives the original's message ID and a references string built below.
     */
    @Override
    public boolean replyEmail(String[] to, String from, String subject, String body, EmailRaw email) throws InvalidCredentialException, HttpException, ExchangeServerErrorException, InvalidRequestException,
                                                                                                   IOException
    {
        LOG.info("Exchange2003.sendEmail");
        boolean val = false;
        long number = System.currentTimeMillis();
        String name = "";
        for (int i = 0; i < to.length; i++)
        {
            name = name + to[i];
            name = name + ";";
        }
        String user = this.getEmailUser(from);

        // references starts as the original message ID; when the original has references and its
        // ID is non-blank, the old references are appended after a space, e.g. ID <m2> with
        // references <m1> gives "<m2> <m1>".
        String references = email.getMessageId();
        if (email.getReferences() != null && email.getMessageId().trim().length() > 0)
        {
            references = new StringBuffer(references).append(" ").append(email.getReferences()).toString();
        }

        String mtgRequest = HTTPRequestFactory.createReplyEmailRequest(name, from, subject, body, email.getMessageId(), references);
        PutMethod put = new PutMethod(getRequestURI(user, "/" + getDraftsPath() + "/" + name + number + ".eml"));
        put.setRequestEntity(new StringRequestEntity(mtgRequest, null, null));
        val = doRequest(put);
        if (val)
        {
            String submissionuri = getRequestURI(user, "/" + getSubMissionURI() + "/");
            MoveMethod move = new MoveMethod(getRequestURI(user, "/" + getDraftsPath() + "/" + name + number + ".eml"));
            move.addRequestHeader("Destination", submissionuri);
            val = doRequest(move);
        }
        return val;

    }

    /*
     * Sets the email identified by the urls to be marked read or unread
     */
    @Override
    public void markEmailRead(String userEmail, EmailRaw[] emails, boolean read) throws Exception
    {
        // Collects each message URL in array order and sends one request built by markMessagesRead
        // to the inbox URI. The reply body is not parsed; only doRequest's boolean decides which
        // log line is written, and nothing is returned. emails must not be null, while an empty
        // array still sends a request with no URLs.
        LOG.info("Exchange2003.markEmailRead " + userEmail);
        EmailRaw[] result = null;
        boolean val = false;
        String[] urls = new String[emails.length];
        int i = 0;
        for (EmailRaw email:emails)
        {
            urls[i++] = email.getUrl();
        }
        userEmail = this.getEmailUser(userEmail);
        String searchRequest = HTTPRequestFactory.markMessagesRead(urls, read);
        SearchMethod searchMethod = new SearchMethod(getRequestURI(userEmail, "/" + getInboxPath() + "/"));
        try
        {
            searchMethod.setRequestEntity(new StringRequestEntity(searchRequest, null, null));
            //send request to server
            val = doRequest(searchMethod);
        } finally
        {
            //always make sure that the network resources are released
            releaseConnection(searchMethod);
        }
        if (val)
        {
            LOG.info("markEmailRead: Successfully marked " + emails.length + " emails as read=" + read + " for " + userEmail);
        } else
        {
            LOG.info("markEmailRead: Failed for " + userEmail);
        }

    }

    /**
     * Gets the server clock by polling the inbox with a fixed subscription id string and reading
     * getServerTime from the returned UpdateInfo. Server, request, I/O and parser errors from the
     * poll are logged as warnings and leave the result null; InvalidCredentialException is not
     * caught and reaches the caller.
     */
    @Override
    public Date getServerTime(String userEmail) throws InvalidCredentialException
    {
        Date serverTime = null;
        userEmail = this.getEmailUser(userEmail);
        try
        {
            UpdateInfo info = goPoll(userEmail, getInboxPath(), "12345");
            serverTime = info.getServerTime();
        } catch (ExchangeServerErrorException e)
        {
            LOG.warn("Error in getServerTime(): " + e.getMessage());
        } catch (InvalidRequestException e)
        {
            LOG.warn("Error in getServerTime(): " + e.getMessage());
        } catch (IOException e)
        {
            LOG.warn("Error in getServerTime(): " + e.getMessage());
        } catch (ParserConfigurationException e)
        {
            LOG.warn("Error in getServerTime(): " + e.getMessage());
        } catch (SAXException e)
        {
            LOG.warn("Error in getServerTime(): " + e.getMessage());
        }

        return serverTime;
    }

}
