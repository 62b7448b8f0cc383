/*
 * Builds a NameID element through ObjectFactory, marshals it with the factory's own Marshaller,
 * and parses the XML back with DOM. The checks cover its namespace, local name, Format attribute
 * and text.
 */
package com.sun.identity.saml2.jaxb.assertion;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The SAML 2 assertion factory builds a NameID element that marshals to SAML XML. */
public class ObjectFactoryTest {

    @Test
    public void nameIdElementMarshalsToSamlXml() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        NameIDElement nameId = factory.createNameIDElement();
        nameId.setValue("alice@dawn.test");
        nameId.setFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress");

        Marshaller marshaller = factory.createMarshaller();
        StringWriter xml = new StringWriter();
        marshaller.marshal(nameId, xml);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, DOM gives null for getNamespaceURI and getLocalName, and
        // both checks below would fail.
        dbf.setNamespaceAware(true);
        Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml.toString()))).getDocumentElement();
        assertEquals("urn:oasis:names:tc:SAML:2.0:assertion", root.getNamespaceURI());
        assertEquals("NameID", root.getLocalName());
        assertEquals("urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress", root.getAttribute("Format"));
        assertEquals("alice@dawn.test", root.getTextContent());
    }
}
