/*
 * Exercises the two Cassandra stores behind pictures directly, each built on a SessionFactory for
 * the CAS_Common_Data keyspace. PictureStore holds raw bytes keyed by a random picture ID: a save,
 * read and delete round trip must return identical bytes and then null. PictureMetaDataStore holds
 * PersonPhoto rows by person email and photo source. A lookup by a list of user IDs plus a source
 * returns UserPicture objects keyed by the lower-cased email.
 */
package com.jaltatia.cas.directory.picture.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import com.jaltatia.cas.directory.domain.PersonPhoto;
import com.jaltatia.cas.directory.domain.UserPicture;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/** Picture bytes and picture metadata in the real Cassandra (keyspace cas_common_data). */
public class PictureStoresTest
{
    @Test
    public void savesReadsAndDeletesPictureBytes() throws Exception
    {
        PictureStore store = new PictureStore(new SessionFactory("CAS_Common_Data"));
        String pictureId = UUID.randomUUID().toString();
        // 70,000 bytes is more than 65,536, so the round trip covers a picture above 64 KiB.
        byte[] image = new byte[70_000];
        for (int i = 0; i < image.length; i++)
        {
            // The cast keeps only the low eight bits, so i = 9 gives 279, stored as 23. The
            // pattern varies across the array instead of being all zeros.
            image[i] = (byte) (i * 31);
        }
        store.save(pictureId, new ByteArrayInputStream(image));
        assertArrayEquals(image, store.getUserPicture(pictureId));
        store.delete(Collections.singletonList(pictureId));
        assertNull(store.getUserPicture(pictureId));
    }

    @Test
    public void savesFindsAndDeletesPictureMetadataByUserAndSource() throws Exception
    {
        PictureMetaDataStore store = new PictureMetaDataStore(new SessionFactory("CAS_Common_Data"));
        // A random UUID keeps the row apart from earlier runs. The mixed-case address checks that
        // results come back keyed in lower case.
        String email = "Pic." + UUID.randomUUID() + "@Example.test";
        PersonPhoto photo = new PersonPhoto();
        photo.setPhotoId("photo-1");
        photo.setPersonEmail(email);
        photo.setPhotoSrc("Directory");
        photo.setEtag("etag-1");
        photo.setLastModfyTime(new Timestamp(1_700_000_000_000L));
        photo.setSymmKey(new byte[] { 1, 2, 3 });
        store.save(photo);

        Map<String, UserPicture> found = store.findUserPicturesByUserIdAndSource(Collections.singletonList(email), "Directory");
        UserPicture picture = found.get(email.toLowerCase());
        assertEquals("photo-1", picture.getPictureID());
        assertEquals("etag-1", picture.getEtag());
        assertEquals(1_700_000_000_000L, picture.getLastModifiedTime().getTime());
        assertArrayEquals(new byte[] { 1, 2, 3 }, picture.getSymmKey());
        // The same user under another source yields no match, so the source is part of the lookup.
        assertTrue(store.findUserPicturesByUserIdAndSource(Collections.singletonList(email), "Exchange").isEmpty());

        store.delete("Directory", email, null);
        // After the Directory row is deleted, a lookup with a null source finds nothing for the
        // user.
        assertTrue(store.findUserPicturesByUserIdAndSource(Collections.singletonList(email), null).isEmpty());
    }
}
