package com.jaltatia.cas.common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Data structure that provides unified concurrency model for concurrent access
 * to set of objects, with associated key.<br>
 * Key is used to obtain reference to object which holds set of objects and
 * provides concurrency control against specific key.
 * 
 *
 * @param <K>
 *            type of key that is used as registration key
 * @param <V>
 *            type of objects in set which belong to same repository object for
 *            certain key
 */
public class ConcurrentMapOfSet<K, V> {
	/**
	 * A wrapper is usable only while alive. Once it is emptied or claimed, it ignores adds and
	 * removes, and callers must get a new wrapper from the map.
	 */
	private class SetWrapper {
		private final Set<V> set;
		private final K key;
		private boolean alive;

		private SetWrapper(final K key) {
			this.key = key;
			this.set = new HashSet<V>();
			this.alive = true;
		}

		private synchronized boolean add(final V value) {
			if (!alive) {
				return false;
			}

			/*
			 * We don't care if value is already contained in repository as
			 * adding value to this set has idempotent semantics
			 */
			set.add(value);
			return true;
		}

		private synchronized boolean remove(final V value) {
			if (!alive) {
				return false;
			}

			final boolean result = set.remove(value);

			/*
			 * If last object is removed from set, then entire value set wrapper
			 * is marked as no longer active
			 */
			if (set.isEmpty()) {
				// The wrapper is marked dead before it is unmapped. An addToSet that still holds
				// it then gets false and retries, so the value is not added to a set that is no
				// longer in the map.
				alive = false;
				removeWrapper(this);
			}

			return result;
		}

		private K getKey() {
			return key;
		}

		private synchronized Set<V> getCopyOfSet() {
			return new HashSet<V>(set);
		}

		/**
		 * Once claimed, the set belongs to the caller, and no later add can reach it because alive
		 * is false.
		 */
		private synchronized Set<V> claim() {
			alive = false;
			return set;
		}

		public synchronized int size() {
			return set.size();
		}
	}

	private final ConcurrentMap<K, SetWrapper> map = new ConcurrentHashMap<K, SetWrapper>();

	public void addToSet(final K key, final V value) {
		SetWrapper setWrapper;
		// The loop repeats until the value lands in a live wrapper. A wrapper fetched just before
		// it died returns false, and the map is read again.
		do {
			setWrapper = map.get(key);
			if (setWrapper == null) {
				setWrapper = new SetWrapper(key);
				// When two threads create a wrapper for the same key, putIfAbsent makes exactly
				// one of them the winner.
				final SetWrapper newSetWrapper = map.putIfAbsent(key, setWrapper);

				if (newSetWrapper != null) {
					setWrapper = newSetWrapper;
				}
			}
		} while (!setWrapper.add(value));
	}

	public void removeFromSet(final K key, final V value) {
		final SetWrapper set = map.get(key);
		if (set != null) {
			set.remove(value);
		}
	}

	public Set<V> getCopyOfValueSet(final K key) {
		final SetWrapper wrapper = map.get(key);
		return wrapper != null ? wrapper.getCopyOfSet() : Collections.emptySet();
	}

	public Set<V> claimAndRemoveValueSet(final K key) {
		final SetWrapper wrapper = map.remove(key);
		return wrapper != null ? wrapper.claim() : Collections.emptySet();
	}

	private void removeWrapper(final SetWrapper wrapper) {
		// The two-argument remove unmaps only this exact wrapper, so a newer wrapper for the same
		// key is left in place.
		map.remove(wrapper.getKey(), wrapper);
	}

	public Set<K> keySet() {
		return map.keySet();
	}

	public boolean containsKeyWithSet(final K key) {
		final SetWrapper wrapper = map.get(key);
		return wrapper != null;
	}

	/**
	 * Returns number of keys (groups) existing in repository.
	 * 
	 * @return number of objects inside map
	 */
	public int size() {
		return map.size();
	}

	/**
	 * Returns number of elements in sets within repository.
	 * 
	 * @return number of elements in sets
	 */
	public int elementCount() {
		// The total is not a snapshot, because sets may change while they are summed.
		int count = 0;
		for (final SetWrapper setWrapper : map.values()) {
			count += setWrapper.size();
		}
		return count;
	}
}
