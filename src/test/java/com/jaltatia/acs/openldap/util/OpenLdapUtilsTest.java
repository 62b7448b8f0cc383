/*
 * Feeds CSV text through OpenLdapUtils.convertCSVToLDIF. A good two-row CSV must produce an LDIF
 * file with one entry per row and a map from DN to attribute list; each DN is cn set to the
 * lower-cased given name under OU. A row whose address has no @ must be refused with a
 * FileUploadException that names the address. value returns the first value of the attribute with
 * a given id, or null if there is none.
 */
package com.jaltatia.acs.openldap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.directory.Attribute;

import org.apache.commons.fileupload.FileUploadException;
import org.junit.Test;

import au.com.bytecode.opencsv.CSVReader;

public class OpenLdapUtilsTest {

    /**
     * The base DN that every generated entry is placed under.
     */
    private static final String OU = "ou=people,dc=acs,dc=test";

    @Test
    public void convertsGoodCsvToLdifAndAttributes() throws Exception {
        // The test expects the header names to map to LDAP attributes: Email Address to mail,
        // Phone Number to telephoneNumber, and Department to departmentNumber.
        String csv = "Given Name,Last Name,Email Address,Phone Number,Department\n"
                + "Frank,Ford,frank@acs.test,+1 (555) 0601,Support\n"
                + "Gina,Gray,gina@acs.test,5550602,Sales\n";
        File ldif = File.createTempFile("users", ".ldif");
        ldif.deleteOnExit();
        Map<String, List<Attribute>> attributes = new HashMap<>();

        // The method returns the file it wrote, and it fills the attribute map with one entry per
        // DN.
        File written = OpenLdapUtils.convertCSVToLDIF(new CSVReader(new StringReader(csv)), OU, ldif.getPath(), true,
                attributes, new HashMap<String, byte[]>());

        String text = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("dn:cn=frank," + OU));
        assertTrue(text, text.contains("mail:gina@acs.test"));
        // The phone number is expected unchanged, with its spaces and brackets.
        assertTrue(text, text.contains("telephoneNumber:+1 (555) 0601"));
        assertEquals(2, attributes.size());
        List<Attribute> frank = attributes.get("cn=frank," + OU);
        assertEquals("Support", value(frank, "departmentNumber"));
        // displayName is expected as the last name, a comma, then the given name.
        assertEquals("Ford,Frank", value(frank, "displayName"));
    }

    @Test
    public void rejectsBadEmailAddress() throws Exception {
        // The address has no @, and the conversion must refuse it with a message naming it.
        String csv = "Given Name,Last Name,Email Address,Phone Number\nHal,Hill,hal.at.acs.test,5550701\n";
        try {
            // Only the exception matters here, so no output path and no byte map are given.
            OpenLdapUtils.convertCSVToLDIF(new CSVReader(new StringReader(csv)), OU, null, false,
                    new HashMap<String, List<Attribute>>(), null);
            fail("a bad e-mail address must be refused");
        } catch (FileUploadException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("hal.at.acs.test"));
        }
    }

    private static Object value(List<Attribute> attributes, String id) throws Exception {
        for (Attribute attribute : attributes) {
            if (attribute.getID().equals(id)) {
                // Attribute.get returns the first value and may throw NamingException, which is
                // why the helper declares throws Exception.
                return attribute.get();
            }
        }
        return null;
    }
}
