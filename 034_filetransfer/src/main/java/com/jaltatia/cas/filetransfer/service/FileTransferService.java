package com.jaltatia.cas.filetransfer.service;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.file.FileUtils;
import com.jaltatia.cas.filetransfer.common.ErrorCode;
import com.jaltatia.cas.filetransfer.common.FileTransferMetadata;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.IOUtils;

public class FileTransferService {
	private static final Logger LOGGER = LoggerManager.getLogger(FileTransferService.class.getName());
	private final ConcurrentMap<String, FileTransferRegistration> registrations;
	
	public FileTransferService(){
		registrations = new ConcurrentHashMap<>();
	}
	
	/**
	 * Registers file transfer
	 * @param registration the file transfer registration
	 */
	public void registerFileTransfer(FileTransferRegistration registration) {
		// A later registration with the same identifier replaces the earlier one.
		registrations.put(registration.getIdentifier(), registration);
	}

	/**
	 * Obtain  file transfer registration details for the specified identifier
	 * @param identifier the identifier related to the file
	 * @return the registration, or null if there is no registration for the identifier
	 */
	protected FileTransferRegistration getFileTransfer(String identifier){
		return registrations.get(identifier);
	}
	
	/**
	 * Stores file
	 * @param identifier the identifier related to the file
	 * @param inputStream Stream of data to be saved to file
	 * @throws FileTransferException when the identifier is not recognized or when the file cannot be saved 
	 */
	public void storeFile(String identifier, InputStream inputStream) throws FileTransferException{
		storeFile(identifier, null, inputStream);
	}

	/**
	 * Stores file
	 * @param metadata File metadata
	 * @param inputStream Stream of data to be saved to file
	 * @throws FileTransferException when the identifier is not recognized or when the file cannot be saved
	 */
	public void storeFile(FileTransferMetadata metadata, InputStream inputStream)
			throws FileTransferException {
		storeFile(metadata.getIdentifier(), metadata.getFilename(), inputStream);
	}
	
	/**
	 * Stores file
	 * @param identifier the identifier related to the file
	 * @param metaFilename the file name to be used to save the file. If this parameter is null or empty then the file name defined during registration will be used 
	 * @param inputStream Stream of data to be saved to file
	 * @throws FileTransferException when the identifier is not recognized or when the file cannot be saved 
	 */
	public void storeFile(String identifier, String metaFilename, InputStream inputStream) throws FileTransferException{
		// A null identifier throws NullPointerException from the concurrent map rather than
		// FileTransferException.
		FileTransferRegistration registration = getFileTransfer(identifier);
		
		if(registration==null)
			throw new FileTransferException(identifier, ErrorCode.NO_REGISTRATION);
		
		String outputFilename;
		// With no file name, the registered path itself is the target. Otherwise the registered
		// path is treated as a directory and the name is joined under it.
		boolean isRegisteredFile = CommonUtils.isStringNullOrEmpty(metaFilename);
		
		if(isRegisteredFile)
			outputFilename = registration.getFilename();
		else
			outputFilename = registration.getFilename() + "/" + metaFilename; //Generate full path
		
		OutputStream outputStream = null;
		try {
			// Canonicalising resolves ".." and symlinks before the containment check.
			// Path.startsWith compares whole name elements, so a sibling such as /data/reg2 does
			// not pass as being under /data/reg.
			outputFilename = new File(outputFilename).getCanonicalPath();
			
			//This check prevents the saving of files in directories not within the path defined during registration
			if(!isRegisteredFile && !new File(outputFilename).toPath().startsWith(new File(registration.getFilename()).getCanonicalFile().toPath()))
				throw new FileTransferException(identifier, ErrorCode.WRONG_INPUT_PATH);
			
			outputStream = new FileOutputStream(outputFilename);

			LOGGER.logBuilderFine("Transfering file for identifier ", identifier, " to location ", outputFilename);

			// The input stream is never closed here, so the caller owns it. IOUtils.copy reports
			// -1 when more than Integer.MAX_VALUE bytes are copied, although the copy still
			// completes.
			int size = IOUtils.copy(inputStream, outputStream);

			LOGGER.logBuilderFine("Copied ", size, " bytes for identifier ", identifier, " to location ", outputFilename);

			FileUtils.setFilePermissionsToOwnerRW(outputFilename);

			LOGGER.logBuilderFine("Set file permissions for file ", outputFilename);
		} catch(FileNotFoundException e){
			// Failing to open the target means the registered location cannot be used.
			throw new FileTransferException(identifier, ErrorCode.INVALID_REGISTRATION, e);
		} catch(IOException e){
			throw new FileTransferException(identifier, ErrorCode.IO_ERROR, e);
		} catch(SecurityException se){
			throw new FileTransferException(identifier, ErrorCode.ACCESS_DENIED, se);
		} catch(UnsupportedOperationException uoe){
			throw new FileTransferException(identifier, ErrorCode.FAILED_TO_SET_PERMISSION, uoe);
		} finally {
			// This runs on every path, including the WRONG_INPUT_PATH throw, where the stream is
			// still null.
			CommonUtils.closeSafely(outputStream);
		}
	}
}
