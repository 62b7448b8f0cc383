/*
 * Sends mail through an SMTP relay whose host name is read from the Assistant resource bundle on
 * every send. sendEmail passes a null audio array to sendEmailWithAudioFileAsAttachment, which
 * builds a multipart message with a text/plain part and, when audio bytes are given, a WAV
 * attachment. sendEmailWithAudioFileAsBody builds the same shape, but it puts the body string in
 * an audio part and tags the message with a voice-message header. Both send methods open a new
 * Session with no authenticator, address only the first recipient and report failure by returning
 * false rather than throwing. The send path never reads the inherited MailCalendarProperties and
 * keeps no state between calls.
 */
package com.jaltatia.dawn.smtpmailintegration;

import com.jaltatia.dawn.mailcalendar.common.AttachmentFile;
import com.jaltatia.dawn.mailcalendar.common.EmailRaw;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;
import com.jaltatia.dawn.mailcalendar.interfaces.MailCalendarBase;
import com.jaltatia.dawn.mailcalendar.interfaces.MailIntegrationInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class SMTPMailSender extends MailCalendarBase implements MailIntegrationInterface {
	
	/**
	 * Content type of the plain-text body part built in sendEmailWithAudioFileAsAttachment.
	 */
	public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
	/**
	 * Content type of the WAV attachment in both send methods, and of the whole body part in
	 * sendEmailWithAudioFileAsBody.
	 */
	public static final String MIME_TYPE_AUDIO_WAV = "audio/x-wav";
	/**
	 * Base name of the resource bundle that getProperty loads from the classpath, for example an
	 * Assistant.properties file holding the SmtpServer key.
	 */
	public static final String PROP_FILE = "Assistant";
	
    public EmailRaw[] getInboxEmail(String user, Calendar timePoint)
	    throws Exception {
	throw new Exception();
    }

    @Override
    public boolean sendEmail(String[] toAddress, String fromAddress,
	    String subject, String body) throws Exception {
	// This sendEmail method is called to send a normal email 
	//with no audio files attached or embedded
	boolean result = sendEmailWithAudioFileAsAttachment(toAddress, fromAddress, subject, body, null);
	// Follows the same rules as the attachment variant: it returns false on a missing host, empty
	// recipients or any send failure.
	return result;
    }

    @Override
    // written in a way that only the first TO address will be considered
    public boolean sendEmailWithAudioFileAsAttachment(String toAddress[],
	    String fromAddress, String subject, String body, byte[] wavFile)
	    throws Exception {

	// Starts as false and becomes true only after Transport.send returns, so any early exit or
	// caught exception reports failure; no Exception escapes this method despite its throws
	// clause.
	boolean result = false;
	try {
	    // smtp server's IP from property file

		String hostField = "";
		
		// The host is read again from the bundle on every send. getProperty returns null for a
		// missing key, which the check below turns into a false result. A bundle that cannot be
		// loaded at all is caught by the outer catch.
		hostField = getProperty("SmtpServer");
		LOG.info("Smtp Server IP : " + hostField);

	    // All four guards must hold, or nothing is sent and false is returned; for example, a
	    // toAddress of length 0 or a fromAddress of "" skips the send.
	    if (hostField != null && toAddress != null && toAddress.length > 0 && fromAddress != null
		    && fromAddress.length() > 0) {
		try {
		    Properties props = new Properties();
		    props.put("mail.host", hostField);
		    props.put("mail.smtp.host", hostField);
		    props.put("mail.transport.protocol", "smtp");

		    // Each call creates a new Session with no authenticator, so the relay has to accept
		    // mail without an SMTP login; mail.host and mail.smtp.host both name the same server.
		    Session mailConnection = Session.getInstance(props, null);

		    // Use SMTP protocol to send message
		    Message msg = null;
		    msg = new MimeMessage(mailConnection);

		    Address to = new InternetAddress(toAddress[0]);
		    Address from = new InternetAddress(fromAddress);
		    msg.setFrom(from);
		    // Our messages can have only one recipient
		    msg.setRecipient(Message.RecipientType.TO, to);
		    msg.setSubject(subject);

		    Date date = new Date();
		    // The sent date comes from the local JVM clock when the message is built, not from the
		    // server.
		    msg.setSentDate(date);
		    
		    LOG.info("Sending VM msg TO :" + to + " FROM :"
			    + from+ "sent date : "+date);
		    // A MimeMultipart built with no arguments has the subtype mixed, so the text part and
		    // the optional WAV part travel as separate parts.
		    MimeMultipart multiPartContent = new MimeMultipart();

		    // email body as plain text
		    MimeBodyPart bodyPart =  new MimeBodyPart();
		    bodyPart.setContent(body, MIME_TYPE_TEXT_PLAIN);
		    multiPartContent.addBodyPart(bodyPart);


		    // send one wave file at a time only
		    if (wavFile != null && wavFile.length > 0) {
			// This part is added only for a non-empty array, so sendEmail's null and an empty
			// array both give a text-only message; every attachment is named vmmsg.wav.
			MimeBodyPart wavPart = new MimeBodyPart();
			DataSource src;
			    src = new ByteArrayDataSource(wavFile,
				    MIME_TYPE_AUDIO_WAV);
			DataHandler dataHandler = new DataHandler(src);
			wavPart.setDataHandler(dataHandler);
			wavPart.setFileName("vmmsg.wav");
			multiPartContent.addBodyPart(wavPart);

		    }

		    msg.setContent(multiPartContent);

		    // creates a connection to send the message.
		    Transport.send(msg);
		    // This line is reached only when Transport.send returns normally, meaning the relay
		    // accepted the message; it says nothing about final delivery.
		    result = true;
		} catch (Exception ex) {
		    // Build and send failures are printed to stderr, not logged through LOG, and then
		    // swallowed.
		    ex.printStackTrace();
		}
	    }
	} catch (Exception e) {
	    LOG.error("SMTPMailSender.sendEmail exception");
	    e.printStackTrace();
	}
	return result;

    }

    @Override
    public EmailRaw[] getInboxEmailByCreationTime(String user,
	    Calendar timePoint) throws Exception {
	return null;
    }

    @Override
    public EmailRaw[] getInboxEmailByLastModifyTime(String user,
	    Calendar timePoint) throws Exception {
	return null;
    }

    public boolean pollUpdates(String user, String subscriptionID, String propFile)
	    throws Exception {
	return false;
    }


    @Override
    public boolean renewInboxEmailSubscription(String user,
	    String subscriptionID) throws Exception {
	return false;
    }

    @Override
    public String subscribeInboxEmailUpdate(String user, String timeLine)
	    throws Exception {
	return null;
    }

    @Override
    public UpdateInfo pollMailUpdates(String user, String subcriptionID)
	    throws Exception {
	return null;
    }

    @Override
    public String[] getAllUnreadMailID(String user) throws Exception {
	return null;
    }

    @Override
    public EmailRaw getEmailByDavID(String user, String dawnEMailEntryID)
	    throws Exception {
	return null;
    }


    @Override
    public EmailRaw[] getInboxEmailByCriteria(String user, String subject,
	    String Sender, Calendar timePoint, Calendar rangeTill,
	    boolean unreadEmail, boolean attachedEmails) throws Exception {
	return null;
    }

    @Override
    public EmailRaw[] getSentEmailByLastModifyTime(String user, Calendar time)
	    throws Exception {
	return null;
    }

    @Override
    public UpdateInfo pollSentMailUpdates(String user, String subcriptionID)
	    throws Exception {
	return null;
    }

    @Override
    public String subscribeSentEmailUpdate(String user, String timeLine)
	    throws Exception {
	return null;
    }

    @Override
    public boolean renewSentEmailSubscription(String user, String subcriptionID)
	    throws Exception {
	return false;
    }

    @Override
    public EmailRaw[] getInboxEmailByLastModifyTime(String user,
	    Calendar startTime, Calendar endTime) throws Exception {
	return null;
    }

    @Override
    public EmailRaw[] getSentEmailByLastModifyTime(String user,
	    Calendar startTime, Calendar endTime) throws Exception {
	return null;
    }

    @Override
    public List<AttachmentFile> getAttachmentInfo(String mailId, String username) throws Exception {
	return null;
    }

    @Override
    public void markEmailRead(String user, EmailRaw[] mailsToMark, boolean makeRead) throws Exception {
	
    }

    @Override
    public boolean replyEmail(String[] to, String subject, String note, String sender, EmailRaw originalEmail) throws Exception {
	
	return false;
    }

	@Override
	public Date getServerTime(String sessionUser) throws InvalidCredentialException {
		return null;
	}
	
	@Override
	public String[] getAllUnreadMailID(String user, Calendar startTime,
			Calendar endTime) throws Exception {
	    return null;
	}

    @Override
    public EmailRaw getEmailByDavID(String user, String dawnEMailEntryID,
	    boolean getAttachments) throws Exception {
	return null;
    }
    
    @Override
	public String getDelegateAccount() {
	return null;
    }

    
    
    /**
     * Loads the bundle named by PROP_FILE and returns the value for propName. If getBundle cannot
     * find the bundle, it throws before the try block, so that exception reaches the caller.
     */
    public String getProperty(String propName) {

		ResourceBundle bundle = ResourceBundle.getBundle(PROP_FILE);
		if (bundle == null) {
			String errMsg = "Property file not found in classpath - " + PROP_FILE;
			LOG.warn(errMsg);
			return null;
		}
		String property = null;
		try {
			// getString throws MissingResourceException for an absent key and NullPointerException
			// for a null propName; both are printed below, and the caller gets null.
			property = ResourceBundle.getBundle(PROP_FILE).getString(propName);
			return property;
		} catch (MissingResourceException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This method is not part of MailIntegrationInterface. It uses the same guards, the same
	 * single-recipient rule and the same false-on-failure result as
	 * sendEmailWithAudioFileAsAttachment, but it carries the body as audio.
	 */
	public boolean sendEmailWithAudioFileAsBody(String[] toAddress, String fromAddress, String subject, String body,
			byte[] wavFile) throws Exception {

		boolean result = false;
		try {
		    // smtp server's IP from property file
		    String hostField = "";

			hostField = getProperty("SmtpServer");
			LOG.info("SMTP server :" + hostField);

		    if (hostField != null && toAddress != null && toAddress.length > 0 && fromAddress != null
			    && fromAddress.length() > 0) {
			try {
			    Properties props = new Properties();
			    props.put("mail.host", hostField);
			    props.put("mail.smtp.host", hostField);
			    props.put("mail.transport.protocol", "smtp");

			    Session mailConnection = Session.getInstance(props, null);

			    // Use SMTP protocol to send message
			    Message msg = null;
			    msg = new MimeMessage(mailConnection);

			    // Adds a Message-Context header with the value voice-message; the attachment
			    // variant does not set this header.
			    msg.addHeader("Message-Context", "voice-message");
			    Address to = new InternetAddress(toAddress[0]);
			    Address from = new InternetAddress(fromAddress);
			    LOG.debug("Sending VM msg TO :" + to + " FROM :" + from);

			    msg.setFrom(from);
			    // Our messages can have only one recipient
			    msg.setRecipient(Message.RecipientType.TO, to);
			    msg.setSubject(subject);

			    Date date = new Date();
			    msg.setSentDate(date);
			    LOG.debug("Setting the sent date as : " + date);

			    MimeMultipart multiPartContent = new MimeMultipart();

			    // email body as audio
			    MimeBodyPart bodyPart = new MimeBodyPart();
			    // The body string, not text, becomes the first part, typed audio/x-wav;
			    // ByteArrayDataSource converts the string to bytes, so whatever characters body
			    // holds are sent as the audio payload.
			    bodyPart.setDataHandler(new DataHandler(new ByteArrayDataSource(body, MIME_TYPE_AUDIO_WAV)));
			    multiPartContent.addBodyPart(bodyPart);

			    LOG.info("set body as audio");

			    // send one wave file at a time only
			    if (wavFile != null && wavFile.length > 0) {
				// A WAV attachment named vmmsg.wav is added only when wavFile is non-empty, so one
				// call can carry two audio parts.
				MimeBodyPart wavPart = new MimeBodyPart();
				DataSource src = new ByteArrayDataSource(wavFile, MIME_TYPE_AUDIO_WAV);
				DataHandler dataHandler = new DataHandler(src);
				wavPart.setDataHandler(dataHandler);
				wavPart.setFileName("vmmsg.wav");
				multiPartContent.addBodyPart(wavPart);

			    }

			    msg.setContent(multiPartContent);

			    LOG.trace("Printing headers......");
			    LOG.trace("********************************************");

			    // Logs each header set so far at TRACE level only; the loop reads the message and
			    // does not change it.
			    Enumeration e = msg.getAllHeaders();
			    while (e.hasMoreElements()) {
				Header h = (Header) e.nextElement();
				LOG.trace("Header Name: " + h.getName() + "Header Value: " + h.getValue());
			    }
			    LOG.trace("********************************************");

			    // creates a connection to send the message.
			    Transport.send(msg);
			    // As in the attachment variant, true means only that the relay accepted the
			    // message.
			    result = true;
			} catch (Exception ex) {
			    ex.printStackTrace();
			}
		    }
		} catch (Exception e) {
		    // Catches failures that happen before the guarded block, such as the bundle failing to
		    // load in getProperty; result stays false.
		    LOG.error("SMTPMailSender.sendEmail exception");
		    e.printStackTrace();
		}
		return result;

	    }
}
