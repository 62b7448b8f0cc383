package com.jaltatia.dawn.mailcalendar.interfaces;

/**
 * MailCalendarSettingInterface provides methods for getting and setting the mail/calendar properties.
 */
public interface MailCalendarSettingInterface {
    
    /**
     * MailCalendarBase has matching methods, so its subclasses satisfy this interface without
     * extra code.
     */
    void setMailCalendarProperties(MailCalendarProperties mailCalendarProperties);
    public MailCalendarProperties getMailCalendarProperties();
}
