/*
 * Stores client installer files for web deployment and keeps the upload directory in step with the
 * appcast items. saveInstallerFile copies a stream to a temporary file and renames it into place.
 * It then records the name, size, version and OS in the web deployment store, pushes the file to
 * the rest of the cluster, and reports one outcome per server. deleteUnreferencedInstallerFiles
 * drops old files and records that no stored item's enclosure URL names. The upload directory is
 * fixed once, in the constructor.
 */
package com.jaltatia.acs.services.webdeployment.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.constants.ACSConstants;
import com.jaltatia.acs.datalayer.dao.impl.ClientDeploymentDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.WebDeploymentDatastore;
import com.jaltatia.acs.enums.AppcastType;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.webdeployment.rest.ws.messages.TransferMessageDTO;
import com.jaltatia.acs.webdeployment.data.Enclosure;
import com.jaltatia.acs.webdeployment.data.Item;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.filetransfer.client.FileTransferClusterClient;
import com.jaltatia.cas.filetransfer.client.FileTransferClusterClient.FileTransferResult;
import com.jaltatia.cas.filetransfer.common.FileTransferMetadata;
import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Saves the client installers offered for web deployment. A file is written to the upload
 * directory of this server, recorded in the web deployment store and pushed to the other ACS
 * servers of the cluster under the file transfer identifier "upload" (which each server maps to
 * its own upload directory). The upload directory is {@code <dir>/upload}, dir from the system
 * property {@value #WEBDEPLOYMENT_DIR_PROPERTY} (default {@code <install dir>/webdeployment}).
 */
public class WebDeploymentFileSaverService {

	private static final Logger LOGGER = LoggerManager.getLogger(WebDeploymentFileSaverService.class.getName());

	public static final String WEBDEPLOYMENT_DIR_PROPERTY = "com.jaltatia.acs.webdeployment.dir";
	/** The file transfer identifier the upload directory is registered under. */
	public static final String UPLOAD_IDENTIFIER = "upload";
	/** Path under which the installers are downloaded from the REST front end. */
	public static final String INSTALLERS_PATH = "/acs/resources/webdeployment/installers/";
	/**
	 * Passed with every push to the cluster client, together with this server's UUID.
	 */
	private static final String SERVER_TYPE = "ACS";
	private static final String APPLICATION_NAME = "acs";
	/**
	 * Timeouts for getStreamForUrl: 10 s to connect and 60 s between reads, so a stalled source
	 * fails with an IOException instead of blocking the caller indefinitely.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 60000;

	private final FileTransferClusterClient fileTransferClusterClient;
	private final ConfigurationCache configurationCache;
	private final WebDeploymentDatastore webDeploymentDatastore;
	private final ClientDeploymentDAOImpl clientDeploymentDAO;
	/**
	 * Fixed at construction from the system properties; changing a property later does not move
	 * it.
	 */
	private final File uploadDir;

	public WebDeploymentFileSaverService(ACSPerfPeg acsPerfPeg, FileTransferClusterClient fileTransferClusterClient,
			ConfigurationCache configurationCache, WebDeploymentDatastore webDeploymentDatastore,
			ClientDeploymentDAOImpl clientDeploymentDAO) {
		this.fileTransferClusterClient = fileTransferClusterClient;
		this.configurationCache = configurationCache;
		this.webDeploymentDatastore = webDeploymentDatastore;
		this.clientDeploymentDAO = clientDeploymentDAO;
		uploadDir = new File(getWebDeploymentDir(), "upload");
		// A failure to create the directory is only logged. The service is still built, and each
		// later save fails when its temporary file cannot be created there.
		if (!uploadDir.isDirectory() && !uploadDir.mkdirs()) {
			LOGGER.logBuilderError("Unable to create the upload directory ", uploadDir);
		}
	}

	/** The web deployment directory (installers and appcast feeds). */
	public static File getWebDeploymentDir() {
		// Example: with neither property set the result is /opt/Jaltatia/webdeployment. Setting
		// WEBDEPLOYMENT_DIR_PROPERTY replaces the whole path, and the install dir then plays no
		// part.
		String installDir = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
		return new File(System.getProperty(WEBDEPLOYMENT_DIR_PROPERTY, installDir + File.separator + "webdeployment"));
	}

	/** The directory the installer files are saved in. */
	public String getUploadDir() {
		return uploadDir.getPath();
	}

	/** Opens the URL (an installer on the iView server) for reading. */
	public InputStream getStreamForUrl(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		// The caller owns the returned stream and must close it; saveInstallerFile does not close
		// what it is given.
		return connection.getInputStream();
	}

	/**
	 * The file name with every character other than letters, digits, '.', '_' and '-' replaced by
	 * '_', and a leading '.' too, so it names a plain file of the upload directory.
	 */
	public String replaceRestrictedSymbols(String filename) {
		// Example: "My App v1.2 (x64).dmg" becomes "My_App_v1.2__x64_.dmg". Slashes and
		// backslashes become '_' too, so the result cannot name a subdirectory. A null name throws
		// NullPointerException.
		String name = filename.replaceAll("[^A-Za-z0-9._-]", "_");
		// Only the first character is checked: ".setup" becomes "_setup", while "..x" becomes
		// "_.x".
		return name.startsWith(".") ? "_" + name.substring(1) : name;
	}

	/** The URL the clients download the saved installer from. */
	public String getFileUrl(String filename) throws CEException {
		try {
			return configurationCache.getRestFrontendScheme() + "://" + configurationCache.getRestFrontendHost() + ":"
					+ configurationCache.getRestFrontendPort() + INSTALLERS_PATH + filename;
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Unable to read the REST front end address", e);
		}
	}

	/**
	 * Saves the stream (which stays open) as the installer file, sets the enclosure's length to
	 * the file size, records the file and pushes it to the other servers of the cluster.
	 *
	 * @return the outcome on this server and on each other server
	 */
	public Collection<TransferMessageDTO> saveInstallerFile(InputStream inputStream, String filename, Enclosure enclosure)
			throws CEException {
		File target = new File(uploadDir, filename);
		File temporary = null;
		long length;
		try {
			// The temporary file sits in the upload directory itself, so the move below is a
			// rename within one file system, which ATOMIC_MOVE needs. Readers of the target
			// therefore never see a half-written installer, and an existing file of that name is
			// replaced in one step.
			temporary = File.createTempFile("upload", ".part", uploadDir);
			// The number of bytes copied becomes both the enclosure length and the stored size.
			length = Files.copy(inputStream, temporary.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			// On any failure the temporary file is removed so no partial .part file is left. If
			// the move failed after a complete copy, the copied data goes with it.
			if (temporary != null && !temporary.delete()) {
				LOGGER.logBuilderError("Unable to delete ", temporary);
			}
			throw new CEException(Error_CE.ERROR_CE_0000000, "Unable to save installer file " + filename, e);
		}
		// The caller's enclosure is changed in place, so it carries the real size afterwards as a
		// decimal string.
		enclosure.setLength(String.valueOf(length));
		// Recorded before the push, so the record exists even when no other server receives the
		// file.
		webDeploymentDatastore.saveFile(filename, length, enclosure.getVersion(), enclosure.getOs());
		LOGGER.logBuilderInfo("Saved installer file ", target, " (", length, " bytes)");

		List<TransferMessageDTO> results = new ArrayList<>();
		// This server's outcome always comes first and is always a success, because reaching this
		// point means the local save worked.
		results.add(new TransferMessageDTO(ClusterConstants.LOCAL_FQDN, true, "Saved " + filename));
		try {
			for (FileTransferResult result : fileTransferClusterClient.pushFilesToCluster(SERVER_TYPE,
					new FileTransferMetadata(UPLOAD_IDENTIFIER, filename), target, APPLICATION_NAME, ACSConstants.SERVER_UUID)) {
				LOGGER.logBuilderFine("Installer file transfer: ", result);
				// A failed server reports its error through String.valueOf, so a missing error
				// shows as "null".
				results.add(new TransferMessageDTO(result.getServer().getServerFqdn(), result.isSuccessful(),
						result.isSuccessful() ? "Saved " + filename : String.valueOf(result.getError())));
			}
		} catch (FileTransferException e) {
			LOGGER.logException(e, "Unable to push installer file ", filename, " to the cluster: ", e.getMessage());
			// A push that fails as a whole adds a single entry with a null server after the local
			// one. The method still returns normally and the local save stands.
			results.add(new TransferMessageDTO(null, false, e.getMessage()));
		}
		return results;
	}

	/**
	 * Deletes the installer files of the upload directory (and their records) that no appcast
	 * item refers to and that are older than the given age, so a file saved just now whose item
	 * is not stored yet stays.
	 *
	 * @return the names of the deleted files
	 */
	public List<String> deleteUnreferencedInstallerFiles(long minimumAgeMillis) throws CEException {
		Set<String> referenced = new HashSet<>();
		for (AppcastType type : AppcastType.values()) {
			// Items of every appcast type are read, so a file referenced by any type is kept.
			for (Item item : clientDeploymentDAO.findAllItems(type, false)) {
				String url = item.getEnclosure().getUrl();
				if (url != null) {
					// The file name is the URL's last path segment: .../installers/a.dmg gives
					// a.dmg. A URL without '/' is taken whole, because lastIndexOf returns -1.
					referenced.add(url.substring(url.lastIndexOf('/') + 1));
				}
			}
		}
		// Example: with minimumAgeMillis of one hour, an unreferenced file last modified 30
		// minutes ago is newer than limit and is kept.
		long limit = System.currentTimeMillis() - minimumAgeMillis;
		List<String> deleted = new ArrayList<>();
		// Only plain files count, leftover upload*.part files included, since no item names them.
		// listFiles returns null when the directory is missing or unreadable, and that is treated
		// as empty.
		File[] files = uploadDir.listFiles(File::isFile);
		for (File file : files == null ? new File[0] : files) {
			if (!referenced.contains(file.getName()) && file.lastModified() < limit) {
				// A failed delete is logged and the name left out of the result, so the next run
				// tries again.
				if (file.delete()) {
					deleted.add(file.getName());
				} else {
					LOGGER.logBuilderError("Unable to delete stale installer file ", file);
				}
			}
		}
		// A file is recorded after it is written, so a record whose file is gone is stale.
		for (String recorded : webDeploymentDatastore.findAllFilenames()) {
			// A record stays while any item refers to its name, even if its file is gone, and is
			// removed only when no file exists under that name.
			if (!referenced.contains(recorded) && !new File(uploadDir, recorded).exists()) {
				webDeploymentDatastore.deleteFile(recorded);
			}
		}
		return deleted;
	}
}
