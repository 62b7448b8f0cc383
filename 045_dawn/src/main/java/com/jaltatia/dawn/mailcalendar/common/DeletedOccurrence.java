/*
 * Serializable holder pairing a start time with a recurring master id, with plain getters and
 * setters.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;
import java.util.Date;

public class DeletedOccurrence implements Serializable {

    private static final long serialVersionUID = 436909724652847531L;
    private Date startTime;
    private String recurringMasterId;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        // Keeps the given Date reference rather than a copy.
        this.startTime = startTime;
    }

    public String getRecurringMasterId() {
        return recurringMasterId;
    }

    public void setRecurringMasterId(String recurringMasterId) {
        this.recurringMasterId = recurringMasterId;
    }

}
