/*
 * Keeps content files on a mounted directory, encrypting each file with AES as it is written and
 * decrypting it as it is read. storeContentFile builds a file name from the server UUID and
 * derives a three-level directory from that name. It then writes the ciphertext under a freshly
 * generated key and enforces the size limit after writing. It returns the name, key and size in a
 * ContentStoreable. retrieveContentFile and deleteContentFile take that name back and rebuild the
 * same path, and retrieval needs the key returned at store time. testConnectivity checks, in
 * order, a Gluster volume status script, the system mount table and the root directory's
 * writability.
 */
package com.jaltatia.cas.contentstore;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.contentstore.common.ContentSizeException;
import com.jaltatia.cas.contentstore.common.ContentStoreException;
import com.jaltatia.cas.contentstore.common.ContentStoreable;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.interfaces.CommonContentStoreAccessor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.Utils;
import com.google.common.base.Charsets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides CRUD access to (binary)files on a file system
 */
public class FileSystemContentStore implements CommonContentStoreAccessor {
    /**
     * Can be overridden through a system property so the mount table can be read from another
     * file.
     */
    private static final String PROC_MOUNTS_FILENAME = System.getProperty("proc_mounts.dir", "/proc/mounts");

    private static final int KEY_SIZE = 128;
    private static final Logger LOGGER = LoggerManager.getLogger(FileSystemContentStore.class.getName());
    private static final String FAILED_TO_DELETE_CONTENT = "Failed to delete content";
    private static final String FAILED_TO_STORE_CONTENT = "Failed to store content";
    private static final String FAILED_TO_RETRIEVE_CONTENT = "Failed to retrieve content";
    /**
     * This constant and the next are prefix lengths counted from the end of the server UUID in the
     * file name; they form the third and second directory levels.
     */
    private static final int TEN_MINUTE_STRING_LENGTH = 15;
    private static final int DATE_STRING_LENGTH = 10;
    private static final int STREAMING_BUFFER_SIZE = 1024;

    private static final String JALTATIA_BASE_DIR = System.getProperty("jaltatia.base.dir", "/opt/Jaltatia");
    /**
     * With the default empty scripts.dir the path becomes the separator followed by the script
     * name.
     */
    private static final String GLUSTER_VOLUME_STATUS_SCRIPT = System.getProperty("scripts.dir", "") + File.separator + "glusterVolumeStatus.sh";

    private final String rootDirectory;

    /**
     * Matches a mount table line whose source is four dot-separated numbers followed by
     * ":cs_volume", with filesystem type fuse.glusterfs. Group 1 captures the mount point.
     */
    private static final Pattern MOUNT_FORMAT = Pattern.compile("^\\d+\\.\\d+\\.\\d+\\.\\d+:cs_volume\\s+(\\S+)\\s+fuse.glusterfs\\s+.*");

    // final after constructor
    private final String serverUUID;
    /**
     * Cached so createDirPath can use it as the offset where the name's sliced prefixes begin.
     */
    private final int serverUUIDLength;

    /**
     * Default constructor for this class.
     */
    public FileSystemContentStore() {
        // With the property unset the UUID is empty, its length is 0, and the directory slices
        // start at the beginning of the name.
        this(System.getProperty("com.jaltatia.cas.contentstore.uuid", ""));
    }

    public FileSystemContentStore(String serverUUID) {
        this.serverUUID = serverUUID;
        serverUUIDLength = serverUUID.length();
        Properties props = Utils.loadConfigProperties("cas-settings.properties");
        // The root is computed once here; every path and the mount check compare against it.
        rootDirectory = JALTATIA_BASE_DIR + File.separator + Utils.getContentStoreMountFromProps(props, "content_mount");
    }

    /**
     * Retrieve a media file from content store
     * 
     * @param fileName
     *            the file name to retrieve
     * @param outputStream
     * @throws ContentStoreException
     */
    @Override
    public void retrieveContentFile(String fileName, OutputStream outputStream, byte[] keyBytes) throws ContentStoreException {
        FileInputStream fileInputStream = null;
        try {
            final String fullPath = createPath(fileName);
            // The file is read as ciphertext and decrypted into the caller's stream. keyBytes must
            // be the key that storeContentFile returned for this name.
            fileInputStream = new FileInputStream(fullPath);
            writeInputStreamToOutputStream(keyBytes, Cipher.DECRYPT_MODE, fileInputStream, outputStream, FAILED_TO_RETRIEVE_CONTENT);
        } catch (IOException e) {
            throw new ContentStoreException(FAILED_TO_RETRIEVE_CONTENT, e);
        } finally {
            CommonUtils.closeSafely(fileInputStream);
        }
    }

    /*
     * Given a contentStore name,create the directory path.
     */
    private String createDirPath(String fileName) {
        // Example with a UUID length of 3 and the name "srv0123456789ABCDE.bin": the directory is
        // root/srv/0123456789/0123456789ABCDE. The third level repeats the second as its prefix. A
        // name shorter than the UUID length plus 15 throws StringIndexOutOfBoundsException.
        return rootDirectory + File.separator + fileName.substring(0, serverUUIDLength) + File.separator
                           + fileName.substring(serverUUIDLength, serverUUIDLength + DATE_STRING_LENGTH) + File.separator
                           + fileName.substring(serverUUIDLength, serverUUIDLength + TEN_MINUTE_STRING_LENGTH);
    }

    /*
     * Given a contentStoreName, create the full directory path and file name.
     */
    private String createPath(String fileName) {
        return createDirPath(fileName) + File.separator + fileName;
    }

    /**
     * Returns the key actually used, which is a new random key when keyBytes is null. Encryption
     * pulls data through a CipherInputStream, while decryption pushes data through a
     * CipherOutputStream.
     */
    private byte[] writeInputStreamToOutputStream(byte[] keyBytes, int mode, InputStream inputStream, OutputStream outputStream, String errorString)
                       throws ContentStoreException {
        final byte[] buffer = new byte[STREAMING_BUFFER_SIZE];
        int bytesRead = -1;

        final BufferedOutputStream bufferedOut = new BufferedOutputStream(outputStream);
        final BufferedInputStream bufferedIn = new BufferedInputStream(inputStream);
        
        CipherInputStream cis = null;
        CipherOutputStream cos = null;
        byte[] keyValue = null;
        try {
            IvParameterSpec ivspec = new IvParameterSpec(IV);
            // OFB8 is a stream mode with no padding, so the ciphertext is exactly as long as the
            // plaintext. This is why the stored file's length can be reported as the content size.
            Cipher cipher = Cipher.getInstance("AES/OFB8/NoPadding");
            keyValue = getEncryptionKey(keyBytes);
            SecretKeySpec aesKeySpec = new SecretKeySpec(keyValue, "AES");
            cipher.init(mode,  aesKeySpec, ivspec);
            if (mode == Cipher.ENCRYPT_MODE) {
                cis = new CipherInputStream(bufferedIn, cipher);
                while ((bytesRead = cis.read(buffer)) > -1) {
                    bufferedOut.write(buffer, 0, bytesRead);
                }
                bufferedOut.flush();
            }
            else if (mode == Cipher.DECRYPT_MODE) {
                cos = new CipherOutputStream(bufferedOut, cipher);
                while ((bytesRead = bufferedIn.read(buffer)) > -1) {
                    cos.write(buffer, 0, bytesRead);
                }
                cos.flush();          
            }
        } catch (IOException e) {
            throw new ContentStoreException(errorString, e);
        } catch (KeyException e) {
            throw new ContentStoreException(errorString, e);
        } catch (NoSuchAlgorithmException e) {
            throw new ContentStoreException(errorString, e);
        } catch (NoSuchPaddingException e) {
            throw new ContentStoreException(errorString, e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new ContentStoreException(errorString, e);
        } finally {
            // Both caller-supplied streams are closed here, so callers cannot reuse them after
            // this returns.
            CommonUtils.closeSafely(inputStream);
            CommonUtils.closeSafely(outputStream);
            CommonUtils.closeSafely(bufferedIn);
            CommonUtils.closeSafely(bufferedOut);
            CommonUtils.closeSafely(cos);
            CommonUtils.closeSafely(cis);
        }
        return keyValue;
    }

    /**
     * Returns instance of ContentStoreable
     * 
     * @param attachment InputStream containing attachment contents
     * @param maxSize max attachment size
     * @return instance of ContentStoreable
     * @throws ContentStoreException
     */

    @Override
    public ContentStoreable storeContentFile(InputStream attachment, long maxSize) throws ContentStoreException {
        FileOutputStream fileOutputStream = null;
        final ContentStoreable storeable = new ContentStoreable();
        // createDirPath slices this name, so it must be at least the UUID length plus 15
        // characters long.
        String contentStoreName = ContentStoreable.makeTimeUUIdFilename(serverUUID);
        storeable.setFileName(contentStoreName);
        byte[] keyValue = null;

        try {
            File dir = new File(createDirPath(contentStoreName));
            if (dir.exists()) {
                if (!dir.canWrite()) {
                    // Passing false for ownerOnly grants write permission to all users, not just
                    // the owner.
                    if (!dir.setWritable(true, false)) {
                        throw new ContentStoreException("Unable to set the content store folder " + contentStoreName + " to be writable");
                    }
                }
                LOGGER.logBuilderFine(new Object[] {
                                   "Content store folder ", contentStoreName, " exists and is writable."});
            } else {
                if (!dir.mkdirs()) {
                    throw new ContentStoreException("Unable to create the content store folder " + contentStoreName);
                }
                if (!dir.setWritable(true, false)) {
                    throw new ContentStoreException("Unable to set the content store folder " + contentStoreName + " to be writable");
                }
            }
            String fullPath = createPath(contentStoreName);
            fileOutputStream = new FileOutputStream(fullPath);
            // A null key makes the helper generate a new key. The whole stream is written before
            // its size is known.
            keyValue = writeInputStreamToOutputStream(null, Cipher.ENCRYPT_MODE, attachment,  fileOutputStream, FAILED_TO_STORE_CONTENT);
            final long size = new File(fullPath).length();
            // The size limit is enforced only after writing. With maxSize 1000 and a 1500-byte
            // file, the file is deleted and ContentSizeException is thrown. If the delete fails,
            // that is only logged.
            if (size > maxSize) {
                final boolean deleted = new File(fullPath).delete();
                if (deleted) {
                    LOGGER.logBuilderFine(new Object[] {
                                      "Deleted file ", fullPath, " because file size exceeded maximum"});
                } else {
                    LOGGER.logBuilderFine(new Object[] {
                                       "Failed to delete file ", fullPath, ". Attempted to delete because file size exceeded maximum"});
                }
                throw new ContentSizeException("File " + fullPath + " total size " + size + " exceeded maximum allowable size " + maxSize);
            }
            // The key is returned to the caller and is not stored alongside the file, so the
            // caller must keep it to read the content back.
            storeable.setKey(keyValue);
            storeable.setSize(size);
            return storeable;
        } catch (IOException e) {

            throw new ContentStoreException(FAILED_TO_STORE_CONTENT, e);
        } finally {
            CommonUtils.closeSafely(fileOutputStream);
        }
    }

    /**
     * Delete a file identifed by fileName
     * 
     * @param fileName
     *            The name of the file to delete
     * @throws ContentStoreException
     */
    @Override
    public void deleteContentFile(String fileName) throws ContentStoreException {
        // A null or empty name is only logged, and a file that does not exist is treated as
        // already deleted; neither case throws.
        if (!CommonUtils.isStringNullOrEmpty(fileName)) {
            String fullPath = createPath(fileName);
            File file = new File(fullPath);
            if (file.exists()) {
                boolean result = file.delete();
                if (!result) {
                    LOGGER.logBuilderFine(new Object[] {
                                       "Could not delete file ", fullPath
                    });
                    throw new ContentStoreException(FAILED_TO_DELETE_CONTENT + " " + fullPath);
                }
            }
        } else {
            LOGGER.fine("Cannot delete content file with empty file name");
        }
    }

    @Override
    public void testConnectivity() throws ContentStoreException {
        // The checks run in this order, and the first failure stops testConnectivity with an
        // exception.
        checkGlusterStatusOK();
        checkMountStatusOK();

        File mountFile = new File(rootDirectory);
        if (!mountFile.canWrite()) {
            throw new ContentStoreException("Cannot read/write mount");
        }
    }

    protected void checkGlusterStatusOK() throws ContentStoreException {
        ShellCommandExecutor command = new ShellCommandExecutor(GLUSTER_VOLUME_STATUS_SCRIPT);

        List<String> statusList = getGlusterVolumeStatus(command);

        // Empty script output counts as a failure. Otherwise every output line must equal "Y",
        // ignoring case.
        if (statusList.isEmpty()) {
            throw new ContentStoreException("Gluster status list does not contain any bricks");
        }
        for (String status : statusList) {
            if (!status.equalsIgnoreCase("Y")) {
                throw new ContentStoreException("Gluster brick is marked as down");
            }
        }
    }

    /**
     * Kept separate and protected so the status source can be replaced without running the script.
     */
    protected List<String> getGlusterVolumeStatus(ShellCommandExecutor command) throws ContentStoreException {
        try {
            command.execute();
            return command.getCommandOutput();
        } catch (IOException e) {
            throw new ContentStoreException("Unable to retrieve status list", e);
        }
    }

    protected void checkMountStatusOK() throws ContentStoreException {
        BufferedReader in = null;
        InputStreamReader fReader = null;
        try {

            // Closing the BufferedReader in the finally block also closes this reader and the file
            // stream beneath it.
            fReader = new InputStreamReader(new FileInputStream(PROC_MOUNTS_FILENAME), Charsets.UTF_8);
            in = new BufferedReader(fReader);

            parseMountsFile(in, fReader);
        } catch (FileNotFoundException f) {
            throw new ContentStoreException("error in reading file " + PROC_MOUNTS_FILENAME, f);
        } finally {
            CommonUtils.closeSafely(in);
        }
    }

    /**
     * Every cs_volume Gluster mount line must point at rootDirectory; the first mismatch throws
     * even if a matching line also exists. If no line matches at all, it also throws.
     */
    protected void parseMountsFile(BufferedReader in, InputStreamReader fReader) throws ContentStoreException {
        try {
            String line = in.readLine();
            boolean found = false;
            while (line != null) {
                Matcher matcher = MOUNT_FORMAT.matcher(line);
                if (matcher.find()) {
                    String path = matcher.group(1);
                    if (!path.contentEquals(rootDirectory)) {
                        throw new ContentStoreException("Mount point " + path + " does not match expected directory " + rootDirectory);
                    } else {
                        found = true;
                    }
                }
                line = in.readLine();
            }
            if (!found) {
                throw new ContentStoreException("Could not find mount point " + rootDirectory);
            }
        } catch (IOException e) {
            throw new ContentStoreException("Error accessing /proc/mounts file", e);
        }
    }

    /**
     * This same IV is used for both encryption and decryption, so stored content decrypts only
     * with it and the returned key.
     */
    private static final byte[] IV = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    /**
     * A null input yields a new random 128-bit AES key. Otherwise a copy of the caller's bytes is
     * returned, so later changes to either array do not affect the other.
     */
    private byte[] getEncryptionKey(byte[] keyBytes) throws NoSuchAlgorithmException {
        
        if (keyBytes == null) {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(KEY_SIZE);
            SecretKey key = kgen.generateKey();
            return key.getEncoded(); 
        }

        return keyBytes.clone();
    }
}
