package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;

/**
 * All fields are public with no accessors, so nothing checks the values stored.
 */
public class Mail_WSI implements Serializable {
	/**
	 * Fixed so serialized mail items stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -6933579162101798794L;

    public String entryID = null;
                           
    //creationdate REQUIRED, Date set when the mail-item was put in the mailstore 
    public String creationdate = null;
                           
    //lastModifyTime, Required Date set when the mail item was last modified. 
    public String lastModifyTime = null;

    //isRead, OPTIONAL  true: read, false: unread 
    public boolean isRead = false;
                          
    /**
     * Defaults to -1; unlike action and flagStatus, no allowed values are listed for it.
     */
    public int importance = -1;

    //hasAttachment. OPTIONAL, set to true if the mail item has an attachment 
    public boolean hasAttachment = false;

    //actionDate OPTIONAL Date set when the item was stamped with the action property. This date SHOULD be set if the bind action property is set to value 3 or 4.
    public String actionDate = null;

    //action. OPTIONAL value: 
    //0: Sync protocol performed an add
    //1: Moved between server folders
    //2: Moved within a client
    //3: Sync protocol performed a Change operation on the item
    //4: Sync protocol performed a Flag operation to flag or unflag the item
    //5: Executed implicitly on receipt by a client
    //6: This value is reserved for future use 
    public int action = -1;
    
    /**
     * Null by default, not an empty array.
     */
    public String[] to = null;
                           
    //from. REQUIRED sender's email address 	
    public String from = null;

    public String subject = null;

    public String body = null;
	
    //flagStatus. OPTIONAL value 
    //1: no flag
    //2: the email-item has followUp flag
    //3: the email-item is marked as completed  
	public int flagStatus = -1;
}
