/*
 * Writes one department to the department store and lets a scheduled EnhancedSearchCacheAudit
 * reload the search cache. It then checks that a fuzzy Department search finds the department.
 * reload() marks the last user sync as SUCCESSFUL before scheduling the audit, then polls the
 * cache, so the reload is seen without a fixed wait. The department row is removed in a finally
 * block whatever the outcome.
 */
package com.jaltatia.cas.directory.search.cache;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.phonenumber.dao.common.UserDepartmentInfo;

/**
 * The scheduled audit reloads the department cache from Cassandra once a user sync has ended
 * after its last reload.
 */
public class EnhancedSearchCacheAuditTest {

    @Test
    public void reloadsDepartmentsAfterAUserSync() throws Exception {
        UserDepartmentInfo department = new UserDepartmentInfo("uid=h5dep,ou=people,dc=acs,dc=test", "h5dep",
                "h5-test-openldap", "H5 Quality Lab");
        StoresHolder.getDepartmentStore().updateDepartments(Collections.singletonList(department), false);
        try {
            reload();
            assertEquals(Collections.singleton("H5 Quality Lab"),
                    EnhanceSearchCacheImpl.getInstance().getFiltersFromFuzzySearch("Department", "H5 Quality", true));
        } finally {
            StoresHolder.getDepartmentStore().deleteDepartmentData(department);
        }
    }

    private static void reload() throws Exception {
        // Set before the audit is scheduled so that the audit's first run already sees a finished
        // sync.
        StoresHolder.getConfigurationStore().setUserLastSyncStatus(UserSyncStatus.SUCCESSFUL);

        AuditManager auditManager = new AuditManager();
        auditManager.addAndSchedule(new EnhancedSearchCacheAudit("Enhanced search cache audit", auditManager));

        Set<String> found = Collections.emptySet();
        // Up to 100 tries 100 ms apart, about ten seconds in all. The lower-case query against the
        // stored "H5 Quality Lab" shows the match ignores case.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(100);
            found = EnhanceSearchCacheImpl.getInstance().getFiltersFromFuzzySearch("Department", "h5 quality", true);
        }
        assertEquals(Collections.singleton("H5 Quality Lab"), found);
    }
}
