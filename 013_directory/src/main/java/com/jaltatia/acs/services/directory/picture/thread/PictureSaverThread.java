package com.jaltatia.acs.services.directory.picture.thread;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.directory.domain.LDAPUserDetails;
import com.jaltatia.cas.directory.picture.saver.PictureSaver;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread class to fetch person details from a queue and save it in datastore
 * 
 */
public class PictureSaverThread implements Runnable {

	/** The Static Logger component. */
    private static final Logger LOGGER = LoggerManager.getLogger(PictureSaverThread.class.getName());
	/** The person data queue containing a list of person. */
	private final LinkedBlockingQueue<List<Person>> pictureDataQueue;
	/** The picture saver instance to save the picture to the datastore. */
	private final PictureSaver pictureSaver;

	/**
	 * The constructor to initialize an instance of {@link PictureSaverThread}.
	 * 
	 * @param pictureQueue
	 *            the picture queue
	 * @param pictureSaver
	 *            the picture saver
	 */
	public PictureSaverThread(LinkedBlockingQueue<List<Person>> pictureQueue, PictureSaver pictureSaver) {
		this.pictureDataQueue = pictureQueue;
		this.pictureSaver = pictureSaver;
	}

	@Override
	public void run() {
        LOGGER.logBuilderFine("In PictureSaverThread...");
		// Server configurations are read once when the thread starts, so configurations changed
		// later are not seen by this thread.
		final List<ServerConfigParams> serverConfigParams = DirectoryInfraProvider.getInstance()
				.getServerConfigurations();
		List<Person> personList;
		try {
			// take() blocks until a batch arrives. The loop ends only when the thread is
			// interrupted, which is caught below and ends the thread.
			while ((personList = this.pictureDataQueue.take()) != null) {
				// The try is per batch, so a failed save or runtime error loses only that batch
				// and the thread keeps taking the next one.
				try {
					LOGGER.logBuilderFinest("size of the person list obtained: ", personList.size());
					// Both maps are rebuilt per batch, so duplicates of a person are resolved only
					// within one batch, not across batches.
					final Map<Long, Integer> pidToProvenanceMap = new HashMap<>();
					final Map<Long, LDAPUserDetails> pictureDetailsMap = new HashMap<>();
					for (final Person p : personList) {
						final String directoryId = p.getContactSrc();
						LOGGER.logBuilderFine("Directory Id for personId ", p.getPersonID(), " is ", directoryId);
						p.getEmail();
						final byte[] photoObject = p.getPhotoObject();
						// Entries whose source is AURA, in any case, are skipped and never saved
						// from here.
						if (!directoryId.equalsIgnoreCase("AURA")) {
							// For a person already in the maps, this call may replace the stored
							// picture when the new source has a higher provenance.
							if (!checkIfExists(pidToProvenanceMap, p, pictureDetailsMap)) {
								LOGGER.logBuilderFinest("New person found, adding it to the map.");
								// The first configuration whose server id matches the source wins.
								// A person whose source matches no configuration is dropped from
								// the batch.
								for (ServerConfigParams configParam : serverConfigParams) {
									if (directoryId.equalsIgnoreCase(configParam.getServerId())) {
										// A null or empty photo records nothing, so a later entry
										// for the same person in this batch is treated as new.
										if (photoObject != null && photoObject.length > 0) {
											pidToProvenanceMap.put(p.getPersonID(), configParam.getProvenance());
											final LDAPUserDetails ldapUserDetails = buildLDAPUserDetails(p);
											pictureDetailsMap.put(p.getPersonID(), ldapUserDetails);
											break;
										}
									}
								}
							} else {
								LOGGER.logBuilderFinest("Person already exists.");
							}
						}
					}
					LOGGER.logBuilderFinest("pidToProvenanceMap: ", pidToProvenanceMap);
					LOGGER.logBuilderFinest("PictureDetailsMap: ", pictureDetailsMap);
					final List<LDAPUserDetails> ldapUserDetailsList = new ArrayList<>(pictureDetailsMap.values());
					// One bulk save per batch, called even when no person qualified and the list
					// is empty.
					this.pictureSaver.savePictureInBulk(ldapUserDetailsList,
							"DIRECTORY", true);
				} catch (final CommonDataStoreException e) {
					LOGGER.logException(e, "Unable to save picture.");
				} catch (final RuntimeException e) {
					LOGGER.logException(e, "Unable to save picture due to runtime exception.");
				}
			}
		} catch (final InterruptedException e) {
			LOGGER.logException(e, "Failed to fetch person list from queue.");
		}

	}

	/**
	 * Builds the {@link LDAPUserDetails} object from the {@link Person}
	 * object.
	 * 
	 * @param p
	 *            the person holding the email and the photo object
	 * @return the {@link LDAPUserDetails} object
	 */
	private LDAPUserDetails buildLDAPUserDetails(final Person p) {
		final LDAPUserDetails ldapUserDetails = new LDAPUserDetails();
		ldapUserDetails.setUserMailId(p.getEmail());
		ldapUserDetails.setPictureData(p.getPhotoObject());
		return ldapUserDetails;
	}

	/**
	 * Checks if an entry exists with the person id in the map. If yes, checks if
	 * the priority of the source of the photo was higher than the one previously
	 * stored.
	 * 
	 * @param pidToProvenanceMap
	 *            map containing person id to provenance of the stored photo
	 * @param p
	 *            the person
	 * @param pictureDetailsMap
	 *            the map containing photo attributes
	 * @return true, if the entry exists, false otherwise.
	 */
	private boolean checkIfExists(final Map<Long, Integer> pidToProvenanceMap, final Person p,
			final Map<Long, LDAPUserDetails> pictureDetailsMap) {
		// Returns true whenever the id is already present, whether or not the stored entry was
		// replaced.
		if (pidToProvenanceMap.containsKey(p.getPersonID())) {
			checkIfSourcePriorityIsHigher(pidToProvenanceMap, p, pictureDetailsMap);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if priority provided to the stored source of the person is less than the
	 * priority provided to the current source. If yes, re-sets the provenance
	 * priority and the picture details.
	 * 
	 * @param pidToProvenanceMap
	 *            map containing person id to provenance of the stored photo
	 * @param p
	 *            the person
	 * @param pictureDetailsMap
	 *            the map containing photo attributes
	 */
	private void checkIfSourcePriorityIsHigher(final Map<Long, Integer> pidToProvenanceMap, final Person p,
			final Map<Long, LDAPUserDetails> pictureDetailsMap) {
		if (!p.getContactSrc().equalsIgnoreCase("AURA")) {
			final ServerConfigParams serverConfigParams = DirectoryInfraProvider
					.getInstance().getServerConfigurationWithKey(p.getContactSrc());
			// Only a strictly higher provenance replaces the entry, so on a tie the first one seen
			// is kept. For example, stored 1 and new 2 replaces it; stored 2 and new 2 keeps the
			// stored entry.
			if (pidToProvenanceMap.get(p.getPersonID()) < serverConfigParams.getProvenance()) {
				pidToProvenanceMap.put(p.getPersonID(), serverConfigParams.getProvenance());
				pictureDetailsMap.put(p.getPersonID(), buildLDAPUserDetails(p));
			}
		}
	}
}
