/*
 * Parses a hand-written WebDAV multistatus reply into a DOM and hands it to GetMailHandler, then
 * checks that the resulting mail's To list holds only the To value and nothing from ReplyTo.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.domhandler;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import com.jaltatia.dawn.mailcalendar.common.EmailRaw;

/**
 * A mail of a WebDAV SEARCH reply, read the way WebDavMailIntegrationImpl reads it.
 */
public class GetMailHandlerTest {

    @Test
    public void mailWithReplyToKeepsItsToRecipients() throws Exception {
        // One response with a single 200 OK propstat; the angle brackets are escaped as &lt; and
        // &gt; so the XML parser turns them back into brackets inside the text.
        String reply = "<a:multistatus xmlns:a='DAV:'><a:response><a:href>http://127.0.0.1/Exchange/bob/Inbox/1.eml</a:href>"
                + "<a:propstat><a:status>HTTP/1.1 200 OK</a:status><a:prop><To>\"Bob\" &lt;bob@dawn.test&gt;</To>"
                + "<ReplyTo>\"Help Desk\" &lt;desk@dawn.test&gt;</ReplyTo></a:prop></a:propstat></a:response></a:multistatus>";
        GetMailHandler handler = new GetMailHandler();
        handler.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(reply))));

        // getResult is cast to an EmailRaw array, and the reply holds one mail.
        EmailRaw mail = ((EmailRaw[]) handler.getResult())[0];
        assertEquals(Arrays.asList("\"Bob\" <bob@dawn.test>"), Arrays.asList(mail.getTo()));
    }
}
