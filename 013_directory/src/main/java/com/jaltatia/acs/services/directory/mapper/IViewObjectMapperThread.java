/*
 * Feeds a fixed list of persons from an iView search into the shared merge of AbstractMapper, one
 * person at a time, and reports them to the listener as their states complete. Each person is
 * keyed by its single email address, or by none, then processed while the pid map lock is held.
 * Deep copies of the persons are collected along the way. After the mapper marks itself completed
 * and flushes if all mappers are done, the copies are handed to the personal information mapper
 * bean.
 */
package com.jaltatia.acs.services.directory.mapper;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.contacts.listener.SearchNotificationListener;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.gdpr.anonymization.server.PersonalInformationMapper;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.SerializationUtils;

/**
 * <p>
 * Adds the personID of each iView person to the pidMap shared with the other
 * mappers and notifies the listener about completed persons
 * </p>
 * 
 */
public class IViewObjectMapperThread extends AbstractMapper implements
		Callable<Boolean> {

	private static final Logger LOGGER = LoggerManager
			.getLogger(IViewObjectMapperThread.class.getName());

	private final List<Person> persons;
	/**
	 * Kept here because the base class field is private.
	 */
	private final SearchStateTracker searchStateTracker;
	/**
	 * Copies of the persons, taken after each id assignment and saved once the mapper ends.
	 */
	List<Person> personListForPersonalInformationMapping ;
	
	public IViewObjectMapperThread(
			Map<String, PersonSearchState> concurrentPidMap,
			Set<PersonSearchState> personSearchStateSet,
			SearchNotificationListener searchNotificationListener,
			SearchStateTracker searchStateTracker,
			AtomicBoolean notificationAvailable, List<Person> persons,
			boolean iViewSearchEnabled) {
		super(concurrentPidMap,
				personSearchStateSet,
				searchNotificationListener,
				searchStateTracker,
				notificationAvailable, iViewSearchEnabled);
		this.persons = persons;
		this.searchStateTracker = searchStateTracker;
	    personListForPersonalInformationMapping = new ArrayList<Person>(persons == null ? 0 : persons.size());
	}

	@Override
	public Boolean call() {
		try {
			if (persons == null) {
				LOGGER.logBuilderFine("person is empty, skipping iVIew Object mapping");
				return Boolean.TRUE;
			}

			LOGGER.logBuilderFine("Starting mapper, person's size is:",
					 persons.size());
			int personCount = 0;
			for (Person person : persons) {
				// Holding the lock across both calls keeps another mapper from changing the
				// person's state between the lookup and the notification.
				synchronized (pidMap) {
					final PersonSearchState personSearchState = addPersonIdToMap(
							person,
							CommonUtils.isStringNullOrEmpty(person.getEmail()) ? Lists.<String>newArrayList()
									: Arrays.asList(person.getEmail()),
									person.getEmail());
					personCount++;
					// Marked completed before the last person is processed, so processPerson can
					// send it as the final notification if the other mappers are done.
					if (persons.size() == personCount) {
						LOGGER.logBuilderFine("setting mapper as completed");
						searchStateTracker.setiViewSearchMappercompleted(true);
					}
					// Serialization gives an independent copy, so later changes to the original
					// person do not affect what is saved.
					Person personForMapping = (Person) SerializationUtils.clone(person);
					personListForPersonalInformationMapping.add(personForMapping);
					processPerson(person, personSearchState);
				}
			}
		} catch (Exception e) {
			LOGGER.warn("Error during merging results from iView", e);
		} finally {
			synchronized (pidMap) {
				// Set again here so that a null list or an exception still marks this mapper done
				// and the search can finish.
				searchStateTracker.setiViewSearchMappercompleted(true);
				if (searchStateTracker.isMapperCompleted()) {
					try {
						LOGGER.logBuilderFine("Flushing all persons");
						super.flushAllPersons();
					} catch (CEException e) {
						LOGGER.error(
								"Unable to flush persons from IView object mapper",
								e);
					}
				}
			}
			 // Runs even after an exception and saves whatever copies were collected, possibly
			 // none.
			 PersonalInformationMapper personalInformationMapper=(PersonalInformationMapper)AcsContext.getBean("personalInformation"); 
		     personalInformationMapper.savePersonalInformationFromPersonList(personListForPersonalInformationMapping, null);
		}
		return Boolean.TRUE;
	}
}
