/*
 * Carries one email's metadata as a mutable bean: sender, To and Cc arrays, a recipient
 * collection, several timestamps, read and attachment flags, a reply/forward action, a flag
 * status, threading headers and attachments. It extends MailAppTaskItem and fills and prints that
 * class's entryID, subject, body and importance fields. One constructor converts a Mail_WSI. It
 * copies the plain fields, maps numeric importance, action and flag codes onto enums, and parses
 * two date strings. toString and print give a CRLF-separated text dump, and the other members are
 * getters and setters that do no validation.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class EmailRaw extends MailAppTaskItem {

	private static final long serialVersionUID = 5301962538810021367L;

	/**
	 * Date fields stay null until they are set, except creationdate and lastModifyTime, which the
	 * Mail_WSI constructor always assigns.
	 */
	private Calendar creationdate = null;
	private Calendar  lastModifyTime = null;
	/**
	 * The setters store the array reference they are given; toString prints one line per element
	 * and skips a null array.
	 */
	private String[] to = null;
	private String[] cc = null;
	private String from = null;
	private boolean hasAttachment = false;
	private boolean isRead = false;
	private Calendar actionDate = null;
	
	private Action action = Action.noaction;  //no action, reply, forward.
	private FlagStatus flagStatus = FlagStatus.noFlag;  //no flag, complete, flagOn.
	
	private String uniqueMailID = null;
	private boolean outgoing = false;
	private boolean replied = false;
	private boolean deleted = false;	
	private boolean noUserEmailAddress = false;
	
	private String threadId = null;
	
	/**
	 * Stays 0 until setReplyEmailID is called; being a primitive, it can never be null.
	 */
	private long replyEmailID = 0;
	
	private Calendar sentTime = null;
	
	private Calendar readTime = null;
	
	private String keywords = null;
	
	/**
	 * Starts null, unlike recipients, which starts as an empty list.
	 */
	private List<AttachmentFile> attachments;

	private String inReplyTo = null;
	
	private String messageId = null;
	
	private String references = null;
	
	private String threadTopic = null;
	
	private String url = null;

	
	/**
	 * Each field ends with CRLF, null dates are left out, and uniqueMailID is printed under the
	 * label ExchangeID; to = {"a","b"} adds the lines "To: a" and "To: b".
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("EntryID : " + entryID + "\r\n");
		buf.append("ExchangeID : " + uniqueMailID + "\r\n");
		
		if (creationdate != null)
		buf.append("creationdate : " + creationdate.getTime() + "\r\n");
		if (lastModifyTime != null)
		buf.append("lastModifyTime : " + lastModifyTime.getTime() + "\r\n");
		
		buf.append("isRead : " + isRead + "\r\n");
		buf.append("importance : " + importance + "\r\n");
		buf.append("hasAttachment : " + hasAttachment + "\r\n");
		
		if (actionDate != null)
		buf.append("actionDate : " + actionDate.getTime() + "\r\n");
		
		buf.append("action : " + action + "\r\n");
		
		buf.append("from : " + from + "\r\n");
		buf.append("subject : " + subject + "\r\n");
		if (to != null) {
			for (int i = 0; i < to.length; i++)
				buf.append("To: " + to[i] + "\r\n");
		}
		
		if (cc != null) {
			for (int i = 0; i < cc.length; i++)
				buf.append("Cc: " + cc[i] + "\r\n");
		}
		
		return buf.toString();
	}
	
	/**
	 * Writes the toString dump to standard output.
	 */
	public void print() {
		System.out.println(toString());
	}
	
	public EmailRaw () {
		
	}
	
	/**
	 * body, entryID, from, the two flags and subject are copied directly, and the to array is
	 * shared with the source.
	 */
	public EmailRaw (Mail_WSI mailwsi) {
		body = mailwsi.body;
		entryID = mailwsi.entryID;
		from = mailwsi.from;
		hasAttachment = mailwsi.hasAttachment;
		isRead = mailwsi.isRead;
		subject = mailwsi.subject;
		
		to = mailwsi.to;			
		
		// Importance code 0 becomes low and 2 becomes high; any other code, such as 1, leaves
		// importance as it was.
		if (mailwsi.importance == 0) {
			setImportance(Importance.low);
		} else if (mailwsi.importance == 2) {
			setImportance(Importance.high);
		}
		
		// Action code 261 becomes reply and 262 becomes forward; any other code keeps the default
		// noaction.
		if (mailwsi.action == 261) {
			setAction(Action.reply);
		} else if (mailwsi.action == 262) {
			setAction(Action.forward);
		}
		
		// Flag code 1 becomes complete and 2 becomes flagOn; other codes keep noFlag.
		if (mailwsi.flagStatus == 1) {
			setFlagStatus(FlagStatus.complete);
		} else if (mailwsi.flagStatus == 2) {
			setFlagStatus(FlagStatus.flagOn);
		}
		
		// Month/day/year with a 12-hour hour and an AM/PM marker. The marker text is read in
		// US English, whatever the default locale.
		DateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		
		// On failure, any date that could not be parsed keeps the current time from
		// Calendar.getInstance(), and if creationdate fails lastModifyTime is not parsed.
		creationdate = Calendar.getInstance();
		lastModifyTime = Calendar.getInstance();
		try {
			// Because of the hh and a fields, "02:05:09 PM" gives 14:05:09 and "12:30:00 AM" gives
			// 00:30:00, and parse may stop before trailing text.
			creationdate.setTime(format.parse(mailwsi.creationdate));
			
			lastModifyTime.setTime(format.parse(mailwsi.lastModifyTime));
		} catch (ParseException e) {
			// A ParseException is only printed, so the constructor still completes and the caller
			// sees no exception.
			e.printStackTrace();
		}
	
	}
	
	
	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Calendar getActionDate() {
		return actionDate;
	}

	public void setActionDate(Calendar actionDate) {
		this.actionDate = actionDate;
	}

	public Calendar getCreationdate() {
		return creationdate;
	}

	public void setCreationdate(Calendar creationdate) {
		this.creationdate = creationdate;
	}

	public FlagStatus getFlagStatus() {
		return flagStatus;
	}

	public void setFlagStatus(FlagStatus flagStatus) {
		this.flagStatus = flagStatus;
	}

	public Calendar getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Calendar lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public boolean isHasAttachment() {
		return hasAttachment;
	}

	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getCc() {
		return cc;
	}

	public void setCc(String[] cc) {
		this.cc = cc;
	}

	/**
	 * The declared order fixes the ordinals at noaction 0, reply 1 and forward 2; the constructor
	 * maps codes 261 and 262 onto the last two.
	 */
	public enum Action {noaction, reply, forward};
	
	/**
	 * The ordinals are noFlag 0, complete 1 and flagOn 2, which equal the Mail_WSI flag codes that
	 * the constructor maps.
	 */
	public enum FlagStatus {noFlag, complete, flagOn};

	public String getUniqueMailID() {
		return uniqueMailID;
	}

	public void setUniqueMailID(String uniqueMailID) {
		this.uniqueMailID = uniqueMailID;
	}

	public boolean isOutgoing() {
		return outgoing;
	}

	public void setOutgoing(boolean outgoing) {
		this.outgoing = outgoing;
	}

	public boolean isReplied() {
		return replied;
	}

	public void setReplied(boolean replied) {
		this.replied = replied;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setNoUserEmailAddress(boolean noUserEmailAddress){
		this.noUserEmailAddress = noUserEmailAddress;
	}

	public boolean isNoUserEmailAddress() {
		return noUserEmailAddress;
	}

	public void setThreadId(String threadId){
		this.threadId = threadId;
	}
	
	public String getThreadId(){
		return threadId;
	}
	
	public void setReplyEmailID(long replyEmailID){
		this.replyEmailID = replyEmailID;
	}
	
	public long getReplyEmailID(){
		return replyEmailID;
	}
	
	public void setSentTime(Calendar sentTime){
		this.sentTime = sentTime;
	}
	
	public Calendar getSentTime(){
		return sentTime;
	}
	
	public void setReadTime(Calendar readTime){
		this.readTime = readTime;
	}
	
	public Calendar getReadTime(){
		return readTime;
	}	
	
	public void setKeywords(String keywords){
		this.keywords = keywords;
	}

	public String getKeywords(){
		return keywords;
	}

	public String getInReplyTo() {
		return inReplyTo;
	}

	public void setInReplyTo(String inReplyTo) {
		this.inReplyTo = inReplyTo;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getReferences() {
		return references;
	}

	public void setReferences(String references) {
		this.references = references;
	}

	public String getThreadTopic() {
		return threadTopic;
	}

	public void setThreadTopic(String threadTopic) {
		this.threadTopic = threadTopic;
	}

	/**
	 * Starts as an empty ArrayList, so getRecipients returns a usable collection until
	 * setRecipients replaces it with whatever it is given, null included.
	 */
	private Collection<EmailRecipient> recipients = new ArrayList<EmailRecipient>();
	
	public void setRecipients(Collection<EmailRecipient> recipients){
		this.recipients = recipients;
	}
	
	public Collection<EmailRecipient> getRecipients(){
		return recipients;
	}
	
	private long senderPersonID; 
	
	public void setSenderPersonID(long senderPersonID){
		this.senderPersonID = senderPersonID;
	}
	
	public long getSenderPersonID(){
		return senderPersonID;
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setUrl(String url){
		this.url = url;
	}


	/**
	 * Stores the given list reference; getAttachments returns null until this is called.
	 */
	public void setAttachments(List<AttachmentFile> attachments) {
		this.attachments = attachments;
	}

	public List<AttachmentFile> getAttachments() {
		return attachments;
	}

}
