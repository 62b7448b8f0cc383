/*
 * Walks every public field of EventCodes by reflection and resolves each code's message. It fails
 * with the field name when the text is null, empty, or still contains the raw code. It then checks
 * one message with both of its arguments filled in.
 */
package com.jaltatia.acs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

import com.jaltatia.cas.logger.helper.EventCode;
import com.jaltatia.cas.logger.helper.EventMsg;

/** Every ACS event code is logged and raised with its text from com/jaltatia/acs/EventCodes.properties. */
public class EventCodesTest {

    @Test
    public void everyCodeHasItsText() throws Exception {
        for (Field field : EventCodes.class.getFields()) {
            // get(null) works only on static fields, and any public field that is not an EventCode
            // would throw ClassCastException here.
            EventCode code = (EventCode) field.get(null);
            String text = new EventMsg(code).getDecodedMsg();
            assertFalse(field.getName(), text == null || text.isEmpty() || text.contains(code.getCode()));
        }
        assertEquals("Disk space above the critical threshold: /opt/Jaltatia is 95% full",
                new EventMsg(EventCodes.AADS_SERVER_DISK_SPACE_CRITICAL_THRESHOLD, "/opt/Jaltatia", 95).getDecodedMsg());
    }
}
