package com.jaltatia.acs.services.directory.mapper;

import com.jaltatia.acs.contacts.listener.SearchNotificationListener;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes person lists from the source queue and merges the local contacts into the shared pidMap by
 * their addresses.
 */
public class LocalContactSearchMapper extends AbstractMapper implements
		Callable<Boolean> {

	
	private static final Logger LOGGER = LoggerManager
			.getLogger(LocalContactSearchMapper.class.getName());

	private final DataQueue sourceDataQueue;
	private final SearchStateTracker searchStateTracker;
	

	public LocalContactSearchMapper(
			Map<String, PersonSearchState> concurrentMapForPid,
			Set<PersonSearchState> personSearchStateSet, DataQueue sourceDataQueue,
			DataQueue targetDataQueue,
			SearchStateTracker searchStateTracker,
			SearchNotificationListener searchNotificationListener, AtomicBoolean notificationAvailable,
			boolean iViewSearchEnabled) {
		super(concurrentMapForPid, personSearchStateSet, searchNotificationListener,
				searchStateTracker, notificationAvailable, iViewSearchEnabled);
		this.sourceDataQueue = sourceDataQueue;
		this.searchStateTracker = searchStateTracker;
	}

	/**
	 * Takes the person lists from the source data queue and performs the
	 * dedup on the persons using their netids and first netid.
	 * 
	 * @throws CEException
	 *             , while merging the persons using netids and firstNetId
	 */
	@Override
	public Boolean call() throws CEException {
		List<Person> listOfPersons = null;
		List<NetID> listOfNetIDs = null;

		LOGGER.logBuilderFine("local contact search mapper called with source data queue",sourceDataQueue," Search state tracker ",searchStateTracker);
		try {
			// The loop stops when take returns null or an empty list. The empty list acts as the
			// end-of-data marker.
			while ((listOfPersons = (List<Person>) sourceDataQueue.take()) != null) {
				LOGGER.logBuilderFine("data queue local contact search mapper : ",listOfPersons);
				if (listOfPersons.isEmpty()) {
					LOGGER.logBuilderFine("Local contact search Finished data in data queue so breaking ..");
					break;
				}

				LOGGER.logBuilderFinest("Local contact search for person list  ",listOfPersons);
				
				int personCount = 0;
				for (Person person : listOfPersons) {
					// Each NetID value becomes one address, and the first one is also used as
					// firstNetid.
					listOfNetIDs = new ArrayList<NetID>(person.getNetIDs());

					List<String> emailAddresses = new ArrayList<String>();
					String FirstEmail = null;
					for (NetID netid : listOfNetIDs) {
						emailAddresses.add(netid.getValue());
					}

					if (!CommonUtils.isCollectionNullOrEmpty(emailAddresses)) {
						FirstEmail = emailAddresses.get(0);
					}
					LOGGER.logBuilderFinest("Local contact search Mapper for ", person, " Email address ",emailAddresses," first Email ",FirstEmail);
					
					personCount++;

					// Set when the last person of the last batch is reached (queue drained and the
					// local search complete), before that person is processed. This lets
					// processPerson treat that notification as final if the other mappers are done.
					if (listOfPersons.size() == personCount && sourceDataQueue.isEmpty()
							&& searchStateTracker.isLocalContactSearchCompleted()) {
						searchStateTracker.setLocalSearchMappercompleted(true);
					}

					processPersonForId(person, emailAddresses, FirstEmail);
				}
			}

			LOGGER.logBuilderFinest("Runned successfully local contact search mapper ... ");
		} catch (InterruptedException | RuntimeException e) {
			LOGGER.logException(e, "Exception at local contact search mapper ");
			// Both interrupts and runtime errors surface as CEException, and the finally block
			// still runs.
			throw new CEException(" Error converting directory result to persons ", e);
		}
		finally {
				// Marked complete on every exit path so the flush is not skipped after an error.
				searchStateTracker.setLocalSearchMappercompleted(true);
				
				LOGGER.logBuilderFinest("Local search is finished compleley ...");
				// Only a mapper that finds all mappers complete does the flush.
				if (searchStateTracker.isMapperCompleted()) {
					super.flushAllPersons();
					LOGGER.logBuilderWarn("flushed all persons at local contact search mapper ... ");
				}
		}

		return Boolean.TRUE;
	}
	
	/*
	 * processPersonForId is used to assign the personId for local persons.
	 * Persons sharing an email address are given the same personID so that
	 * they can be clubbed into one.
	 */
	private void processPersonForId(Person person, List<String> emailList,
			String FirstEmail) throws CEException {
		PersonSearchState personSearchState = null;
		personSearchState = addPersonIdToMap(person, emailList,
				FirstEmail);
		LOGGER.logBuilderFiner("local contact search ",personSearchState.toString());
		processPerson(person, personSearchState);

	}
}
