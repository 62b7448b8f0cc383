/*
 * Parses an inline WebDAV multistatus reply with a namespace-aware SAX reader that feeds
 * GetContactSAXHandler, then takes the first contact from its list. The check is that the cn is
 * split into first and last name and the telephone number is reduced to digits.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.parsing.saxhandler;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.jaltatia.dawn.mailcalendar.common.Contact;

/**
 * A contact of a WebDAV SEARCH reply, read the way WebDavContactIntegrationImpl reads it.
 */
public class GetContactSAXHandlerTest {

    @Test
    public void contactNamedFirstThenLastIsReadWithItsNamesAndNormalizedPhone() throws Exception {
        String reply = "<a:multistatus xmlns:a='DAV:' xmlns:c='urn:schemas:contacts:'><a:response><a:propstat>"
                + "<a:status>HTTP/1.1 200 OK</a:status><a:prop><c:cn>Ann Lee</c:cn>"
                + "<c:telephoneNumber>(555) 123-4567</c:telephoneNumber></a:prop></a:propstat></a:response></a:multistatus>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The reply binds a: to DAV: and c: to urn:schemas:contacts:, and only a namespace-aware
        // reader reports those URIs on each element.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        GetContactSAXHandler handler = new GetContactSAXHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(reply)));

        Contact contact = (Contact) handler.getContactlist().get(0);
        assertEquals("Ann", contact.getFirstName());
        assertEquals("Lee", contact.getLastName());
        // The telephoneNumber "(555) 123-4567" comes back as the business phone, with the
        // brackets, space and dash removed.
        assertEquals("5551234567", contact.getBizPhone());
    }
}
