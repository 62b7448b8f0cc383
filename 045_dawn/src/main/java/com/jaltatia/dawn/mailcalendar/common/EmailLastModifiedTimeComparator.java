/*
 * Orders emails newest first by last modify time.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.util.Comparator;

//reverse order of last modify time
public class EmailLastModifiedTimeComparator implements Comparator<EmailRaw> {
    
    @Override
    public int compare(EmailRaw first, EmailRaw second) {
        // Returning the sign of the long difference, rather than casting it to int, keeps large
        // gaps from overflowing. A null time throws NullPointerException.
        long diff = (first.getLastModifyTime().getTimeInMillis() - second.getLastModifyTime().getTimeInMillis());
        if(diff > 0)
            return -1;
        else if(diff < 0)
            return 1;
        else
            return 0;
    }
    
}
