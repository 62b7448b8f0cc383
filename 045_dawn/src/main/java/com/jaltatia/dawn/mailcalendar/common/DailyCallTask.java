/*
 * Extends Task for call tasks whose subject encodes a caller's display name and calling number.
 * The constructor copies a source task and parses its subject at once. parseSubject fills
 * displayName and callingNumber. setSubject clears parsed when the subject changes, so callers can
 * tell when to parse again. Two tasks are equal when their entry ids match.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.util.Calendar;

/**
 * Task whose subject carries a caller's display name and calling number.
 */
public class DailyCallTask extends Task {
    private static final long serialVersionUID = -6093146002101031760L;

    protected boolean parsed = false;
    private String displayName = null;
    private String callingNumber = null;

    public DailyCallTask(Task source) {
        if (source != null) {
            // The super setters are called so that this class's setCompleted override does not
            // stamp the current time; the source's completion state and modify time are kept.
            super.setCompleted(source.completed);
            super.setModifyTime(source.modifyTime);
            super.setEntryID(source.entryID);
            super.setSubject(source.subject);
            super.setEmailAddress(source.emailAddress);

            parseSubject();
        }
    }

    public boolean isParsed() {
        return parsed;
    }

    public String getCallingNumber() {
        return callingNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void syncTaskExceptCompletionStatus(DailyCallTask task) {
        this.setExchangeDisplayName(task.getExchangeDisplayName());
        this.setModifyTime(task.getModifyTime());
    }

    /**
     * setCompleted stamps the current time, so setModifyTime has to come after it for the other
     * task's time to win.
     */
    public void syncTask(DailyCallTask task) {
        this.setCompleted(task.completed);
        this.setExchangeDisplayName(task.getExchangeDisplayName());
        this.setModifyTime(task.getModifyTime());
    }

    @Override
    public void setCompleted(boolean completed) {
        super.setCompleted(completed);
        super.setModifyTime(Calendar.getInstance());
    }

    @Override
    public void setSubject(String subject) {
        // Only a changed subject resets parsed; setting the same text again keeps the parsed
        // values. Nothing is reparsed here.
        if (this.subject != subject && (this.subject == null || !this.subject.equals(subject)))
            this.parsed = false;
        super.setSubject(subject);
    }

    // Subject format: 5-character prefix, display name, " at ", calling number
    public void parseSubject() {
        // Example: "Call Jane Roe at 5550100" gives "Jane Roe" and "5550100". The first " at " is
        // used. If it is missing or sits at index 5 or lower, the two fields keep their previous
        // values, yet parsed still becomes true.
        this.parsed = true;
        if (this.subject != null) {
            int pos = this.subject.indexOf(" at ");
            if (pos > 5) {
                this.displayName = this.subject.substring(5, pos);
                this.callingNumber = this.subject.substring(pos + 4);
            }
        }
    }

    @Override
    public boolean equals(Object task) {
        if (task instanceof DailyCallTask) {
            // Only entry ids are compared, and a null id on this task throws NullPointerException.
            return this.getEntryID().equals(((DailyCallTask) task).getEntryID());
        } else {
            return false;
        }
    }
}
