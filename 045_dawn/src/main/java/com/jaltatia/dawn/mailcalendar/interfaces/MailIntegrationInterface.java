package com.jaltatia.dawn.mailcalendar.interfaces;

import com.jaltatia.dawn.mailcalendar.common.AttachmentFile;
import com.jaltatia.dawn.mailcalendar.common.EmailRaw;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;
import com.jaltatia.dawn.mailcalendar.exception.InvalidCredentialException;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** MailIntegrationInterface provides API for accessing Mails
 *
 */
public interface MailIntegrationInterface extends MailCalendarSettingInterface{
	
	/** Send an email to client using SMTP
	 * @param toAddress
	 * @param fromAddress
	 * @param subject of email
	 * @param body of email 
	 * @return true if email as accepted/delivered
	 * @throws Exception
	 */
	boolean sendEmail(String[] toAddress, String fromAddress, String subject, String body) throws Exception;

	/** Send an email to client using SMTP
	 * @param toAddress
	 * @param fromAddress
	 * @param subject of email 
	 * @param body of email 
	 * @param an audio file as a byte array
	 * @return true if email as accepted/delivered
	 * @throws Exception
	 */
	boolean sendEmailWithAudioFileAsAttachment(String toAddress[], String fromAddress, String subject, String body, byte[] voicemailbytes) throws Exception;
	
	/**
	 * Overload without a time window; the Calendar variant below limits the result by start and
	 * end.
	 */
	String[] getAllUnreadMailID(String user)	throws Exception;
	
	/** get all unread emails between start timePoint and end timePoint
	 * @param user
	 * @param startTime
	 * @param endTime
	 * @return string array of mail ID's
	 * @throws Exception
	 */
	String[] getAllUnreadMailID(String user, Calendar startTime, Calendar endTime)	throws Exception;

	/**
	 * @param user
	 * @param exchangeID
	 * @return
	 * @throws Exception
	 */
	EmailRaw getEmailByDavID(String user, String exchangeID)	throws Exception;

	/**
	 * The boolean decides whether attachments are fetched along with the mail; the two-argument
	 * overload leaves that choice to the implementation.
	 */
	EmailRaw getEmailByDavID(String user, String exchangeID, boolean getAttachments)	throws Exception;
			
	/**
	 * @param user
	 * @param timePoint
	 * @return
	 * @throws Exception
	 */
	EmailRaw[] getInboxEmailByCreationTime(String user, Calendar timePoint) throws Exception;
	
	/**
	 * @param user
	 * @param timePoint
	 * @return
	 * @throws Exception
	 */
	EmailRaw[] getInboxEmailByLastModifyTime(String user, Calendar timePoint) throws Exception;
	
	/** getInboxEmailByLastModifyTime between start time and end time.
	 * @param user
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	EmailRaw[] getInboxEmailByLastModifyTime(String user, Calendar startTime, Calendar endTime) throws Exception;

	/**
	 * @param user
	 * @param timeLine
	 * @return
	 * @throws Exception
	 */
	String subscribeInboxEmailUpdate(String user, String timeLine) throws Exception;

	/**
	 * Mirrors the inbox subscription. Sent-mail and inbox subscriptions are renewed and polled
	 * through separate methods and must not be mixed.
	 */
	String subscribeSentEmailUpdate(String user, String timeLine) throws Exception;
	
	boolean renewInboxEmailSubscription(String user,String subscriptionID) throws Exception;
	
	boolean renewSentEmailSubscription(String user,String subscriptionID) throws Exception;

	/**
	 * Pairs with subscribeInboxEmailUpdate and renewInboxEmailSubscription; pass the ID those
	 * return.
	 */
	UpdateInfo pollMailUpdates(String user, String subscriptionID)throws Exception ; 

	/**
	 * Pairs with subscribeSentEmailUpdate and renewSentEmailSubscription.
	 */
	UpdateInfo pollSentMailUpdates(String user, String subscriptionID)throws Exception ; 

	/**
	 * get inbox emails matching the given criteria
	 * @param user
	 * @param subject
	 * @param Sender
	 * @param timePoint
	 * @param rangeTill
	 * @param isUnread
	 * @param hasAttachments
	 * @return
	 * @throws Exception
	 */
	EmailRaw[] getInboxEmailByCriteria(String user, String subject,String Sender,Calendar timePoint, Calendar rangeTill, boolean isUnread, boolean hasAttachments)
		throws Exception;

	EmailRaw[] getSentEmailByLastModifyTime(String user,Calendar time) throws Exception;

	EmailRaw[] getSentEmailByLastModifyTime(String user,Calendar startTime, Calendar endTime) throws Exception;
	
	/**
	 * Takes no user argument, unlike most mail lookups here.
	 */
	List<AttachmentFile> getAttachmentInfo (String emailID, String attachmentID) throws Exception;

	/** Mark the mail as read or unread 
	 * @param user : User for which we need to mark as read
	 * @param mailsToMark
	 * @param makeRead:boolean true if make read false if mark unread
	 * @throws Exception 
	 */
	void markEmailRead(String user, EmailRaw[] mailsToMark, boolean makeRead) throws Exception;
	
	/**
	 * The mail being answered is passed whole, not by ID.
	 */
	boolean replyEmail(String[] to,	String subject, String note, String sender, EmailRaw emailReplyingTo) throws Exception;
	
	/**
	 * getServerTime in Date format and TimeZone of server
	 * @return
	 * @throws InvalidCredentialException 
	 */
	Date getServerTime(String sessionUser) throws InvalidCredentialException;
	
	/**
	 * Takes no user and throws nothing, unlike the other methods here.
	 */
	String getDelegateAccount();		// returns delegate given during configuration
}
