/*
 * Tracks, for one email key, which sources of a person search have finished, and collects the
 * Person objects found so far. Each call to processPerson stores the person and passes its contact
 * source to four per-source trackers: directory, SMGR, local and iView. isSearchComplete is true
 * only when all four report their completed value. Local and iView also count as complete once the
 * shared SearchStateTracker reports that their mappers are done. Equality and hash code depend on
 * the email key alone, so instances can serve as set members keyed by email.
 */
package com.jaltatia.acs.services.directory.mapper;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PersonSearchState {
	/**
	 * Directory tracking starts in progress and completes once every configured directory has
	 * supplied a person.
	 */
	private final DirectorySearchState dirSearchState = new DirectorySearchState(
			PersonSearchStateEnum.DIRECTORY_IN_PROGRESS);
	private static final Logger LOGGER = LoggerManager.getLogger(PersonSearchState.class.getName());
	private final SMGRSearchState smgrSearchState = new SMGRSearchState(PersonSearchStateEnum.SMGR_IN_PROGRESS);
	private SearchStateTracker searchStateTracker;
	/**
	 * Local and iView start completed, so a search that does not use them never waits on them; the
	 * constructor moves each to in progress only when its flag is set.
	 */
	private final LocalSearchState localSearchState = new LocalSearchState(
			PersonSearchStateEnum.LOCAL_SEARCH_COMPLETED);
	private final IViewSearchState iViewSearchState = new IViewSearchState(
			PersonSearchStateEnum.IVIEW_SEARCH_COMPLETED);
	/**
	 * Iterators over a copy-on-write list work on a snapshot, so a caller iterating the list from
	 * getPersons is not disturbed by later adds.
	 */
	private final List<Person> listOfPersons = new CopyOnWriteArrayList<>();

	private final String emailKey;

	/**
	 * Leaves emailKey null, and equals treats such an instance as equal only to itself.
	 */
	private PersonSearchState() {
		emailKey = null;
	}

	public PersonSearchState(final String email, final boolean localSearch,
			SearchStateTracker searchStateTracker, final boolean searchIview) {
		this.emailKey = email;
		if (localSearch) {
			localSearchState.setState(PersonSearchStateEnum.LOCAL_SEARCH_IN_PROGRESS);
		}
		if (searchIview) {
			iViewSearchState.setState(PersonSearchStateEnum.IVIEW_IN_PROGRESS);
		}
		this.searchStateTracker = searchStateTracker;
	}

	/**
	 * Stores the person and lets every tracker react to its contact source; for example, a person
	 * with source AURA moves SMGR to completed, and one with source USER moves local to completed.
	 */
	public synchronized void processPerson(final Person person) {
		listOfPersons.add(person);
		LOGGER.logBuilderFine("Person has contact src ", person.getContactSrc(), " person has emails id ",
				person.getEmail(), " net ids ", person.getNetIDs(), " smgr login name ",
				person.getSmgrLoginName(), " and states ", dirSearchState, smgrSearchState, localSearchState,
				iViewSearchState);
		dirSearchState.updateState(person.getContactSrc());
		smgrSearchState.updateState(person.getContactSrc());
		localSearchState.updateState(person.getContactSrc());
		iViewSearchState.updateState(person.getContactSrc());
		LOGGER.logBuilderFine("process person state", listOfPersons.size(), dirSearchState, smgrSearchState,
				localSearchState, iViewSearchState);
	}

	/**
	 * Returns -1 when no person has arrived; otherwise it returns the person ID of the element
	 * that findAny picks, which is not promised to be a particular one.
	 */
	public synchronized long getIdForPerson() {
		return listOfPersons.isEmpty() ? -1L : listOfPersons.stream().findAny().get().getPersonID();
	}

	/**
	 * Returns the live list itself, so a later emptyPersons also empties what earlier callers
	 * hold.
	 */
	public synchronized List<Person> getPersons() {
		return listOfPersons;
	}

	public synchronized void emptyPersons() {
		listOfPersons.clear();
	}

	synchronized public boolean isSearchComplete() {
		LOGGER.logBuilderFine("Directory search state ::", dirSearchState.getState().name(),
				"SMGR search state:: ", smgrSearchState.getState().name(), "Local search :: ",
				localSearchState.getState().name(), "iView search :: ", iViewSearchState.getState().name());

		// All four must hold their completed value; local and iView go through getState, which
		// also consults the tracker's mapper-completed flags.
		return dirSearchState.getState() == PersonSearchStateEnum.DIRECTORY_COMPLETED
				&& smgrSearchState.getState() == PersonSearchStateEnum.SMGR_COMPLETED
				&& (iViewSearchState.getState() == PersonSearchStateEnum.IVIEW_SEARCH_COMPLETED)
				&& (localSearchState.getState() == PersonSearchStateEnum.LOCAL_SEARCH_COMPLETED);
	}

	private static class DirectorySearchState implements State {
		private PersonSearchStateEnum dirSearchState;
		private final List<String> dirList;

		public DirectorySearchState(PersonSearchStateEnum dirctoryInProgress) {
			this.dirSearchState = dirctoryInProgress;
			// The directory list is copied, because updateState removes entries from this
			// tracker's own list.
			final List<String> dirListOriginal = DirectoryInfraProvider.getInstance().getDirectoryList();
			dirList = new ArrayList<>(dirListOriginal);
		}

		public PersonSearchStateEnum getState() {
			return dirSearchState;
		}

		/**
		 * Removing a source that is not in the list changes nothing. Example: with directories A
		 * and B, a person from A leaves [B], and a person from B empties the list and sets
		 * DIRECTORY_COMPLETED. If the configured list starts empty, the first person of any source
		 * completes it.
		 */
		private void updateState(final String contactSrc) {
			dirList.remove(contactSrc);
			if (dirList.isEmpty()) {
				dirSearchState = PersonSearchStateEnum.DIRECTORY_COMPLETED;
			}
		}

		@Override
		public String toString() {
			return "DirectorySearchState [dirSearchState=" + dirSearchState + ", dirList=" + dirList + "]";
		}
	}

	private static class SMGRSearchState implements State {
		public PersonSearchStateEnum searchState;

		public SMGRSearchState(PersonSearchStateEnum smgrInProgress) {
			this.searchState = smgrInProgress;
		}

		/**
		 * Any single person with source AURA completes SMGR; other sources leave the state
		 * unchanged.
		 */
		public void updateState(final String contactSrc) {
			if ("AURA".equals(contactSrc)) {
				searchState = PersonSearchStateEnum.SMGR_COMPLETED;
			}
		}

		@Override
		public PersonSearchStateEnum getState() {
			return searchState;
		}

		@Override
		public String toString() {
			return "SMGRSearchState [searchState=" + searchState + "]";
		}
	}

	/**
	 * This is an inner class rather than a static one so that it can read the enclosing instance's
	 * searchStateTracker.
	 */
	private class LocalSearchState implements State {
		public PersonSearchStateEnum localSearchStateStatus;

		public LocalSearchState(PersonSearchStateEnum personSearchStateEnum) {
			setState(personSearchStateEnum);
		}

		public void setState(PersonSearchStateEnum personSearchStateEnum) {
			this.localSearchStateStatus = personSearchStateEnum;
		}

		public void updateState(final String contactSrc) {
			// Completes on a USER person or when the tracker reports that the local mapper has
			// finished; nothing here moves it back to in progress.
			if ("USER".equals(contactSrc) || searchStateTracker.isLocalSearchMappercompleted()) {
				localSearchStateStatus = PersonSearchStateEnum.LOCAL_SEARCH_COMPLETED;
			}
		}

		@Override
		public PersonSearchStateEnum getState() {
			// The tracker is checked on every read, so local counts as complete once its mapper
			// finishes, even if no USER person was processed.
			if (searchStateTracker.isLocalSearchMappercompleted()) {
				return PersonSearchStateEnum.LOCAL_SEARCH_COMPLETED;
			}
			return localSearchStateStatus;
		}

		@Override
		public String toString() {
			return "LocalSearchState [localSearchStateStatus=" + localSearchStateStatus + "]";
		}
	}

	private class IViewSearchState implements State {
		public PersonSearchStateEnum iViewSearchStateStatus;

		public IViewSearchState(PersonSearchStateEnum personSearchStateEnum) {
			this.iViewSearchStateStatus = personSearchStateEnum;
		}

		public void setState(PersonSearchStateEnum personSearchStateEnum) {
			this.iViewSearchStateStatus = personSearchStateEnum;
		}

		public void updateState(final String contactSrc) {
			// Completes on an IVIEW person or when the tracker reports that the iView mapper has
			// finished.
			if (ContactSource.IVIEW.name().equals(contactSrc) || searchStateTracker.isiViewSearchMappercompleted()) {
				this.iViewSearchStateStatus = PersonSearchStateEnum.IVIEW_SEARCH_COMPLETED;
			}
		}

		@Override
		public PersonSearchStateEnum getState() {
			if (searchStateTracker.isiViewSearchMappercompleted()) {
				return PersonSearchStateEnum.IVIEW_SEARCH_COMPLETED;
			}
			return iViewSearchStateStatus;
		}

		@Override
		public String toString() {
			return "LocalSearchState [iViewSearchStateStatus=" + iViewSearchStateStatus + "]";
		}
	}

	@Override
	public String toString() {
		return "PersonSearchState [dirSearchState=" + dirSearchState + ", smgrSearchState=" + smgrSearchState
				+ ", localSearchState=" + localSearchState + ", person size=" + listOfPersons.size()
				+ ", emailKey=" + emailKey + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on emailKey, matching equals; a null key gives 31 * 1 + 0 = 31.
		result = prime * result + ((emailKey == null) ? 0 : emailKey.hashCode());
		LOGGER.logBuilderFinest("Hash code for this person ", result);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		LOGGER.logBuilderFine("Equals called for person search state", this, "Object ", obj);
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PersonSearchState other = (PersonSearchState) obj;
		// Two different instances whose keys are null are never equal.
		if (emailKey == null || other.emailKey == null)
			return false;
		return Objects.equals(emailKey, other.emailKey);
	}

}
