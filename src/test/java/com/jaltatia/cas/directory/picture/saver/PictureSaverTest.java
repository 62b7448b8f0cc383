/*
 * Reads alice's entry with its mail and jpegPhoto attributes from the test directory, turns it
 * into user details and hands them to the picture saver as one bulk save under the DIRECTORY
 * source. The picture metadata store then gives the saved picture ID, looked up by the mail value.
 * The bytes read back by that ID must equal the bytes from the directory. Two deletes in a row
 * check that the first reports true and removes the metadata, and the second reports false.
 */
package com.jaltatia.cas.directory.picture.saver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.directory.domain.LDAPUserDetails;
import com.jaltatia.cas.directory.domain.UserPicture;
import com.jaltatia.cas.directory.util.PictureStoreUtil;

/** A directory photo read from the local slapd, saved, read back and deleted through the saver. */
public class PictureSaverTest {

    @Test
    public void savesReadsAndDeletesDirectoryPhoto() throws Exception {
        System.setProperty("application.name", "Test Application");
        // The directory configuration comes from LdapTestDirectory.configure(), so the service
        // talks to the same test directory as the other directory tests.
        DirectoryService ldap = new DirectoryService(LdapTestDirectory.configure().getDirectoryConfig());
        DirectoryResults results = ldap.search("(uid=alice)", null, new String[] { "mail", "jpegPhoto" }, 1L);
        List<LDAPUserDetails> users = LDAPUserDetails.buildLdapUserDetails(results, "jpegPhoto", "mail");
        byte[] photo = users.get(0).getPictureData();

        PictureSaver saver = PictureStoreUtil.getInstance().getPictureSaver();
        saver.savePictureInBulk(users, "DIRECTORY", true);

        UserPicture saved = StoresHolder.getPictureMetaDataStore()
                .findUserPicturesByUserIdAndSource(Collections.singletonList("alice@acs.test"), "DIRECTORY")
                .get("alice@acs.test");
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // The picture is written into an in-memory stream, so its bytes can be compared with the
        // directory's.
        saver.getPictureFromStore(saved.getPictureID(), read, null);
        assertArrayEquals(photo, read.toByteArray());
        // Masking with 0xFF turns the signed first byte into a value from 0 to 255, so a stored
        // byte of -1 compares as 255.
        assertEquals(0xFF, read.toByteArray()[0] & 0xFF); // a JPEG from the directory

        assertTrue(saver.deleteUserPicture("alice@acs.test", "DIRECTORY"));
        assertNull(StoresHolder.getPictureMetaDataStore()
                .findUserPicturesByUserIdAndSource(Collections.singletonList("alice@acs.test"), "DIRECTORY")
                .get("alice@acs.test"));
        assertFalse(saver.deleteUserPicture("alice@acs.test", "DIRECTORY"));
    }
}
