/*
 * Caches System Manager's role list per SSO id in a static map shared by every instance.
 * getUserRolesFromSmgr fills the map on a miss, and ssoIdExpired empties it when an SSO session
 * ends.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.ems.mgmt.quantum.SessionManager;
import com.jaltatia.ems.mgmt.smgr.client.common.utils.JmxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The roles System Manager grants the user of an SSO session, asked once per SSO id and kept until
 * that SSO session ends ({@link #ssoIdExpired}).
 */
public class SsoUserRoles {

    /**
     * A ConcurrentHashMap, so lookups and removals from different request threads need no locking;
     * two concurrent first calls for one id both query System Manager, and the later put wins.
     */
    private static final Map<String, List<String>> ROLES_BY_SSO_ID = new ConcurrentHashMap<>();

    /**
     * @return the roles of the user in the given SSO session; empty when the session is not active.
     */
    public List<String> getUserRolesFromSmgr(String userName, String ssoId) {
        // No SSO id means no lookup at all and an empty result.
        if (ssoId == null) {
            return new ArrayList<>();
        }
        List<String> roles = ROLES_BY_SSO_ID.get(ssoId);
        if (roles == null) {
            try {
                SessionManager sessionManager = (SessionManager) JmxUtils.getInstance().getBean(SessionManager.class);
                roles = new ArrayList<>(sessionManager.getUserRoles(ssoId));
            } catch (Exception e) {
                // Every failure, including a failure to find the bean, reaches the caller as
                // IllegalStateException, and nothing is cached.
                throw new IllegalStateException("Unable to get the roles of " + userName + " from System Manager", e);
            }
            // Empty results are not cached, so the next call for that SSO id asks System Manager
            // again.
            if (!roles.isEmpty()) {
                ROLES_BY_SSO_ID.put(ssoId, roles);
            }
        }
        // Callers get a copy, so changing the returned list never alters the cached one.
        return new ArrayList<>(roles);
    }

    /**
     * Forgets the roles kept for an SSO session that ended.
     */
    public static void ssoIdExpired(String ssoId) {
        if (ssoId != null) {
            ROLES_BY_SSO_ID.remove(ssoId);
        }
    }
}
