/*
 * Keeps user picture bytes in a Cassandra-backed PictureStore and their metadata in a
 * PictureMetaDataStore. Every save path funnels into the stream form of savePictureData: the bytes
 * are stored under a fresh id, then savePictureAppData reads the old etag, removes the old picture
 * through the inherited deleteUserPicture, and writes a new PersonPhoto row pointing at the new
 * id. Deletion removes metadata, then bytes, in processUserPicDelete.
 */
package com.jaltatia.cas.directory.picture.saver;

import com.jaltatia.cas.common.DateTimeUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.domain.LDAPUserDetails;
import com.jaltatia.cas.directory.domain.PersonPhoto;
import com.jaltatia.cas.directory.domain.UserPicture;
import com.jaltatia.cas.directory.picture.store.PictureMetaDataStore;
import com.jaltatia.cas.directory.picture.store.PictureStore;
import com.jaltatia.cas.directory.utils.DirectoryUtil;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PictureSaverCassandra extends AbstractPictureSaver 
{
    private static final Logger LOGGER = LoggerManager.getLogger(PictureSaverCassandra.class.getName());
    private final PictureStore pictureStore;
    
    /**
     * The no-argument form builds its own PictureStore on a new SessionFactory and takes the
     * shared metadata store from StoresHolder; the two-argument form lets callers inject both.
     */
    public PictureSaverCassandra()
    {
        this(new PictureStore(new SessionFactory("CAS_Common_Data")), 
                StoresHolder.getPictureMetaDataStore());
    }
    
    public PictureSaverCassandra(PictureStore pictureStore, PictureMetaDataStore pictureMetaDataStore)
    {
        super(pictureMetaDataStore);
        this.pictureStore = pictureStore;
    }
    
    @Override
    public void savePictureInBulk(List<LDAPUserDetails> ldapUserDetailsList,String source, boolean deleteEnabled) throws CommonDataStoreException {
        // Saves each user in order; the first failure propagates and stops the loop, leaving
        // earlier users' pictures already saved.
        for (LDAPUserDetails ldapUserDetails : ldapUserDetailsList) {
            savePictureData(ldapUserDetails,source,deleteEnabled);
        }
    }
    
    @Override
    public void savePictureData(LDAPUserDetails ldapUserDetails, String source, boolean deleteEnabled) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("ldapUserDetails:: ", ldapUserDetails);
        // The picture bytes are wrapped in a ByteArrayInputStream so LDAP-sourced and uploaded
        // pictures take the same path.
        savePictureData(ldapUserDetails.getUserMailId(), new ByteArrayInputStream(ldapUserDetails.getPictureData()), source);
    }

    @Override
    public void savePictureData(String userEmailId, InputStream uploadedInputStream, String source) throws CommonDataStoreException {
        LOGGER.finest("Entering savePictureData of PictureSaver");
        LOGGER.logBuilderFinest("userEmailId:: ", userEmailId);
        // The id joins the current UTC date-time string with a random UUID, so two saves for the
        // same user get different ids.
        String pictureId = DateTimeUtils.getUtcDateTimeAsString() + UUID.randomUUID().toString();
        try
        {
            LOGGER.logBuilderFine("Storing picture for user ", userEmailId, " in cassandra...");
            // Bytes go in before any metadata changes; if this fails, the user's existing picture
            // and metadata are left as they were.
            pictureStore.save(pictureId, uploadedInputStream);
        }
        catch(CommonDataStoreException e)
        {
            LOGGER.logException(e, "Failed to save user picture for user ", userEmailId, ": ", e);
            throw new CommonDataStoreException("Saving picture to Cassandra failed", e);
        }
        // The image name is the email id with "_directory_picture" appended, and contactId is null
        // on this path.
        savePictureAppData(userEmailId, userEmailId + "_directory_picture", null, source, pictureId);
        LOGGER.finest("Exiting savePictureData of PictureSaver");
    }
    
    private PersonPhoto savePictureAppData(String uploadUserId, String imageName, String contactId, String type, String pictureId) throws CommonDataStoreException
    {
        LOGGER.logBuilderFiner("savePictureAppData(): uploadUserId ", uploadUserId, " contactId ", contactId);
        // Get the etag from person photo table before the existing picture is deleted
        String existingPictureEtag = getPictureEtag(uploadUserId, type);
        // The etag read just above must come first, since this call removes the metadata row that
        // holds it; getPictureEtag returns null when there is no row or the row lacks a picture id
        // or source. The false returned when nothing is deleted is not checked, so a first save
        // proceeds the same way.
        deleteUserPicture(uploadUserId, type);
        LOGGER.logBuilderFiner("Saving the person photo into Cassandra");
        // DirectoryUtil.createEtag receives the user id, a null contact id and the previous etag,
        // which is null when no usable earlier picture existed.
        PersonPhoto photo   =   savePersonPhoto(uploadUserId, imageName, contactId, type, pictureId, existingPictureEtag);
        LOGGER.logBuilderFiner("Exiting  photo.getPhotoId() ", photo);
        return photo;
    }
    
    /**
     * For Internal user photos or custom attachments extract the meta-data from the uploaded image and store it in the PersonPhoto
     * table of DB.
     * 
     * @param uploadUserId
     *            User Id
     * @param imageName
     *            upload image name
     * @param pictureId
     *            Id of the photo in Cassandra
     * @param type
     *            Source of picture
     * @param existingEtag
     *            previous Etag
     * @throws CommonDataStoreException
     */
    private PersonPhoto savePersonPhoto(String uploadUserId, String imageName, String contactId, String type, String pictureId, String existingEtag) throws CommonDataStoreException
    {
        LOGGER.logBuilderFinest("Entering savePersonPhoto() userId: ", uploadUserId, ", Type: ", type);
        PersonPhoto photo   =   new PersonPhoto();
        photo.setPhotoName(imageName);
        photo.setPersonEmail(uploadUserId);
        photo.setPermission("FULL");
        photo.setValidateStatus("false");
        photo.setCreateTime(new Timestamp(Calendar.getInstance().getTimeInMillis()));
        photo.setLastModfyTime(new Timestamp(Calendar.getInstance().getTimeInMillis()));    
        photo.setEtag(DirectoryUtil.createEtag(uploadUserId, contactId, existingEtag));
        photo.setPhotoId(pictureId);
        // The source type is stored as photoSrc; deleteUserPicture later requires it and the
        // picture id to be non-null before it will delete.
        photo.setPhotoSrc(type);
        pictureMetaDataStore.save(photo);
        LOGGER.finest("Exiting savePersonPhoto()");
        return photo;
    }
    
    /**
     * Method to delete the picture
     * 
     * @param userId
     *            User Id
     * @param userPicture
     *            UserPicture
     * @throws CommonDataStoreException
     */
    @Override
    protected void processUserPicDelete(String userId, UserPicture userPicture) throws CommonDataStoreException
    {
        LOGGER.logBuilderFiner("Picture exists deleting it ", userPicture.getPictureID(), "Picture src : ", userPicture.getPhotoSrc());
        try
        {
            // Delete the meta data first then the picture
            pictureMetaDataStore.delete(userPicture.getPhotoSrc(), userId, null);
            // Runs only after the metadata delete succeeds, so if it fails the row is already
            // gone; any exception from either step is wrapped into CommonDataStoreException.
            deletePictureFromCassandra(userPicture.getPictureID());
        }
        catch (Exception e)
        {
            LOGGER.logException(e, "Exception in deleteUserPicure ", e);
            throw new CommonDataStoreException("Deleting User picture failed", e);
        }
        LOGGER.finer("In deleteImage Deleted from person contacts  ");
    }
    
    private void deletePictureFromCassandra(String pictureId) throws CommonDataStoreException
    {
        LOGGER.finer("Deleting picture from cassandra");
        // The store's delete takes a list, so the single id goes in a one-element list.
        pictureStore.delete(Collections.singletonList(pictureId));
    }
    
    @Override
    public void getPictureFromStore(String pictureId, ByteArrayOutputStream outputStream, byte[] key) throws CommonDataStoreException
    {
        byte[] picture = pictureStore.getUserPicture(pictureId);

        try 
        {
            // A null result leaves the output stream unchanged and raises no error.
            if (picture != null)
            {
                // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream and declares
                // IOException, which is why the catch below exists.
                outputStream.write(picture);
            }
        }
        catch(IOException  e)
        {
            LOGGER.logException(e, "Unable to write picture data - ", e);
            throw new CommonDataStoreException(e);
        }
    }
}
