/*
 * Keeps a process-wide cache of department and city names grouped by normalised value, and uses it
 * to expand a search value into the stored spellings that match. reloadCache rebuilds the cache
 * only when the configuration store's user sync status time differs from the one recorded at the
 * last successful reload, and an AtomicBoolean lets one reload run at a time. A reload fills a
 * fresh map and publishes it through a volatile field. Until the first reload succeeds, the map is
 * empty and enhanced lookups return empty sets.
 */
package com.jaltatia.cas.directory.search.cache;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.ServiceUnavailableException;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.phonenumber.dao.common.UserCityInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserDepartmentInfo;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class EnhanceSearchCacheImpl {

	private static final Logger LOGGER = LoggerManager
			.getLogger(EnhanceSearchCacheImpl.class.getName());
	/**
	 * Created eagerly at class initialisation, so the constructor reads the three stores from
	 * StoresHolder then; the protected setters can replace them later.
	 */
	private static final EnhanceSearchCacheImpl instance = new EnhanceSearchCacheImpl();
	/**
	 * Starts at 0 and is updated only after a reload completes, so a reload that throws is tried
	 * again on the next call.
	 */
	private long lastUpdatedTimestamp;
	private static final String ENHANCHED_SEARCH_TYPE_STARTS_WITH = "startsWith";
	/**
	 * Set while a reload runs; getAndSet(true) lets only one concurrent caller win it.
	 */
	private AtomicBoolean isCacheMapIsInUse = new AtomicBoolean();
	
	private ConfigurationStore configurationStore;
	private DepartmentStore departmentStore;
	private CityStore cityStore;

	private EnhanceSearchCacheImpl() {
		this.configurationStore = StoresHolder.getConfigurationStore();
		this.departmentStore = StoresHolder.getDepartmentStore();
		this.cityStore = StoresHolder.getCityStore();
	}
	
	private volatile Map<String, EnhanceSearchCache> attributeNameEnhanceSearchCacheMap = new HashMap<>();

	public static EnhanceSearchCacheImpl getInstance() {
		return instance;
	}

	public void reloadCache() {
		boolean acquired = false;
		try {
			long userSyncStatusTime = configurationStore
					.getUserSyncStatusTime();
			LOGGER.logBuilderFinest("userSyncStatusTime from DB",
					userSyncStatusTime, " lastUpdatedTimestamp of cache ",
					lastUpdatedTimestamp);
			// The flag is only tried when the timestamps differ. Example: stored 0, store returns
			// 5, flag free: the reload runs and stored becomes 5. A later call that reads 5 goes
			// to the else branch, as does a call made while another reload holds the flag.
			if (lastUpdatedTimestamp != userSyncStatusTime
					&& !isCacheMapIsInUse.getAndSet(true)) {
				acquired = true;
				LOGGER.logBuilderInfo("Going to reload cache");
				reloadDepartmentAndCity();
				lastUpdatedTimestamp = userSyncStatusTime;
			} else {
				LOGGER.logBuilderWarn(
						"User sync status time of ldap is same as last sync time of cache. Hence cache is not reloaded.");
			}
		} catch (CommonDataStoreException | RuntimeException ex) {
			LOGGER.error("Exception occurred", ex);
		}finally {
			// Only the caller that set the flag clears it, so a caller that lost the race cannot
			// release a reload still running elsewhere.
			if (acquired) {
				isCacheMapIsInUse.set(false);
			}
		}
	}

	/**
	 * Handles only "Department" and "City"; any other name gives an empty set. Without
	 * enhancedSearch the set holds the raw value and its normalised form, one element if they are
	 * equal.
	 */
	public Set<String> getFiltersFromFuzzySearch(final String attributeName,
			final String attributeValue, boolean enhancedSearch)
			throws ServiceUnavailableException {

		String searchType = ENHANCHED_SEARCH_TYPE_STARTS_WITH;
		Set<String> filterSet = new HashSet<>();
		switch (attributeName) {

		case "Department":
			if (enhancedSearch) {
				try {
					// If this read fails, the type stays "startsWith" and the error is only
					// logged; any other configured value selects contains matching.
					searchType = this.configurationStore
							.getDepartmentSearchCriteria();
				} catch (CommonDataStoreException e) {
					LOGGER.logException(e,
							"Unable to fetch the type of enhanced search from the database ",
							e);
				}
				EnhanceSearchCache enhanceSearchCache = attributeNameEnhanceSearchCacheMap
						.get("Department");
				filterSet = getFilterSet(attributeValue, enhanceSearchCache,
						ENHANCHED_SEARCH_TYPE_STARTS_WITH.equals(searchType));
			} else {
				filterSet.add(attributeValue);
				filterSet.add(CommonUtils.normalizeString(attributeValue));
			}

			break;
		case "City":
			if (enhancedSearch) {
				EnhanceSearchCache enhanceSearchCache = attributeNameEnhanceSearchCacheMap
						.get("City");
				// City always uses prefix matching, whatever is configured.
				filterSet = getFilterSet(attributeValue, enhanceSearchCache,
						true);
			} else {
				filterSet.add(attributeValue);
				filterSet.add(CommonUtils.normalizeString(attributeValue));
			}
			break;
		default:
			break;
		}

		LOGGER.logBuilderFinest("For attributeName ", attributeName,
				" attributeValue ", attributeValue, " searchType ", searchType,
				" filterSet ", filterSet);
		return filterSet == null ? new HashSet<>() : filterSet;
	}

	/**
	 * Collects every stored spelling whose normalised key matches the normalised input; a null
	 * cache, as before the first reload, yields an empty set.
	 */
	private Set<String> getFilterSet(final String attributeValue,
			final EnhanceSearchCache enhanceSearchCache,
			final boolean startsWith) {
		Set<String> filterSet = new HashSet<>();
		if (enhanceSearchCache != null) {
			final String normalisedValue = CommonUtils.normalizeString(attributeValue);
			if (startsWith) {
				for (final String key : enhanceSearchCache
						.getNormalisedWithActualValueMap().keySet()) {
					// attributeValue is normalised before comparing with the normalised keys. Example: key
					// "sales" mapped to {"Sales", "SALES"}; input "sal" returns both, and "ale"
					// matches only in the contains branch.
					if (key.startsWith(normalisedValue)) {
						filterSet.addAll(enhanceSearchCache
								.getNormalisedWithActualValueMap().get(key));
					}
				}
			} else {
				for (final String key : enhanceSearchCache
						.getNormalisedWithActualValueMap().keySet()) {
					if (key.contains(normalisedValue)) {
						filterSet.addAll(enhanceSearchCache
								.getNormalisedWithActualValueMap().get(key));
					}
				}
			}
		}
		return filterSet;
	}
	// Method to load Department and city details
	private void reloadDepartmentAndCity() throws CommonDataStoreException {
		// Filled in a new map that is published once both loads finish. If a load throws, the
		// previous map stays until the next successful reload.
		Map<String, EnhanceSearchCache> newCacheMap = new HashMap<>();
		newCacheMap.put("Department",
				new EnhanceSearchCache("Department",
						loadDepartment()));
		
		newCacheMap.put("City",
				new EnhanceSearchCache("City", loadCity()));
		attributeNameEnhanceSearchCacheMap = newCacheMap;
	}

	private Map<String, Set<String>> loadDepartment() throws CommonDataStoreException {

		final List<UserDepartmentInfo> userDepartmentInfoList = this.departmentStore
				.findAllRowsFromCacheDepartmentOnToken(new ArrayList<>(),
						Long.MIN_VALUE, 500);
		Map<String, Set<String>> normalisedWithActualValueMap = new HashMap<>();
		for (final UserDepartmentInfo userDepartmentInfo : userDepartmentInfoList) {
			// Rows sharing a normalised value are merged, so each key maps to every distinct
			// department name stored under it.
			normalisedWithActualValueMap
					.computeIfAbsent(userDepartmentInfo.getNormalizedValue(),
							k -> new HashSet<String>())
					.add(userDepartmentInfo.getDepartmentName());
		}
		return normalisedWithActualValueMap;
	}

	private Map<String, Set<String>> loadCity() throws CommonDataStoreException {

		final List<UserCityInfo> userCityInfoList = this.cityStore
				.findAllRowsFromCacheCityDataOnToken(new ArrayList<>(),
						Long.MIN_VALUE, 500);
		Map<String, Set<String>> normalisedWithActualValueMap = new HashMap<>();
		for (final UserCityInfo userCityInfo : userCityInfoList) {
			normalisedWithActualValueMap
					.computeIfAbsent(userCityInfo.getNormalizedValue(),
							k -> new HashSet<String>())
					.add(userCityInfo.getCities().iterator().next());
		}
		return normalisedWithActualValueMap;
	}

	protected void setConfigurationStore(
			ConfigurationStore configurationStore) {
		this.configurationStore = configurationStore;
	}

	protected void setDepartmentStore(DepartmentStore departmentStore) {
		this.departmentStore = departmentStore;
	}

	protected void setCityStore(CityStore cityStore) {
		this.cityStore = cityStore;
	}
}
