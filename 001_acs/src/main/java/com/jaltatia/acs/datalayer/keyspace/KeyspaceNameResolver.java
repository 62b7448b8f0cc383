/*
 * Resolves the keyspace holding a user's data through three DAO lookups: user id to CS user id,
 * then CS user id to its AsmInstance list, then instance ids to keyspace names.
 * getKeyspaceNameFromUserId ends in getKeyspaceNameFromAsmInstances, so both entry points share
 * one first-match rule and return null when nothing is found. Only the two DAOs given to the
 * constructor are held.
 */
package com.jaltatia.acs.datalayer.keyspace;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.drs.common.AsmInstance;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Finds the keyspace holding a user's data: each user community (the Session Manager instances a
 * user registers with) keeps its users' data in one keyspace, as the replicated System Manager
 * data records it.
 */
public class KeyspaceNameResolver {

	private static final Logger LOGGER = LoggerManager.getLogger(KeyspaceNameResolver.class.getName());

	private final UserDAO userDAO;
	private final DrsDAO drsDAO;

	public KeyspaceNameResolver(UserDAO userDAO, DrsDAO drsDAO) {
		this.userDAO = userDAO;
		this.drsDAO = drsDAO;
	}

	/**
	 * The keyspace of the community of these Session Manager instances: that of the first
	 * instance (primary before secondary) that has one; null when none has.
	 */
	public String getKeyspaceNameFromAsmInstances(List<Long> asmInstanceIds) throws CommonDataStoreException {
		// Null or empty input returns at once, without a DRS call or a warning.
		if (asmInstanceIds == null || asmInstanceIds.isEmpty()) {
			return null;
		}
		Map<Long, String> keyspaces = drsDAO.findUserCommunityKeyspaces(asmInstanceIds);
		// Walks the given list, not the map, so list order picks the winner: for ids [7, 9] with
		// keyspaces {9: "ks9"}, 7 has no entry and "ks9" is returned.
		for (Long asmId : asmInstanceIds) {
			String keyspace = keyspaces.get(asmId);
			if (keyspace != null) {
				return keyspace;
			}
		}
		LOGGER.logBuilderWarn("No keyspace found for the Session Manager instances ", asmInstanceIds);
		return null;
	}

	/** The keyspace of the user's community; null when the user has no CS user or community. */
	public String getKeyspaceNameFromUserId(long userId) throws CEException, CommonDataStoreException {
		Long csUserId = userDAO.getCsUserIdsByUserIdList(Collections.singletonList(userId)).get(userId);
		if (csUserId == null) {
			return null;
		}
		List<AsmInstance> asmInstances = drsDAO.findAsmInstances(Collections.singletonList(csUserId)).get(csUserId);
		if (asmInstances == null) {
			return null;
		}
		// An empty instance list reaches this call and gets null back through the empty-list test,
		// with no warning logged.
		return getKeyspaceNameFromAsmInstances(asmInstances.stream().map(AsmInstance::getId).collect(Collectors.toList()));
	}
}
