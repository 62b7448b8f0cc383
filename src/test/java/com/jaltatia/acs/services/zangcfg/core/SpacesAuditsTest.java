/*
 * Runs the user-deletion and transaction-processing audits once each against a
 * SpacesManagementService built as a dynamic proxy. Every call on the proxy is recorded as text in
 * a list and answered by a function of the method name. Each test thus scripts the store's replies
 * and then checks the recorded calls. The deletion test also reaches the audit's static executor
 * by reflection, to keep all of its threads busy while the audit runs.
 */
package com.jaltatia.acs.services.zangcfg.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;

import org.junit.Test;

import com.jaltatia.acs.datalayer.common.SpacesDeleteUserData;
import com.jaltatia.acs.datalayer.common.SpacesTransactionData;
import com.jaltatia.acs.datalayer.common.SpacesTransactionStatus;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationType;
import com.jaltatia.acs.services.zangcfg.messages.SpacesSyncUsersStatusByTransId;
import com.jaltatia.cas.common.json.CasObjectMapper;

/**
 * The Spaces audits run once against a management service that records the calls made to it.
 */
public class SpacesAuditsTest {

    private static SpacesManagementService service(List<String> calls, Function<String, Object> answers) {
        return (SpacesManagementService) Proxy.newProxyInstance(SpacesManagementService.class.getClassLoader(),
                new Class<?>[] {SpacesManagementService.class}, (proxy, method, args) -> {
                    // A call m(a, b, x) is recorded as "m x"; a call with any other number of
                    // arguments records the bare name.
                    calls.add(method.getName() + (args != null && args.length == 3 ? " " + args[2] : ""));
                    // Answers depend on the method name only, so overloads of one name share an
                    // answer. null comes back wherever the script has no case.
                    return answers.apply(method.getName());
                });
    }

    /** Users whose deletion finds every deletion thread busy stay waiting for the next cycle. */
    @Test
    public void deletingUsersFindingNoFreeThreadAreLeftForTheNextCycle() throws Exception {
        // The field is read with a null target, so executor is static and shared by every audit
        // instance and by later code in the same JVM.
        Field field = SpacesUserDeletionAudit.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        // Stays closed until the finally block, keeping every filler task blocked.
        CountDownLatch release = new CountDownLatch(1);
        SpacesUserInfo user = new SpacesUserInfo();
        user.setZangUserId("u1");
        user.setCompanyId("c1");
        List<String> calls = new ArrayList<>();
        SpacesManagementService service = service(calls, name -> {
            switch (name) {
            case "getAllDeletedUsers":
                // A single pending deletion for company c1 and user u1, in a mutable list.
                return new ArrayList<>(Collections.singletonList(
                        new SpacesDeleteUserData("c1", "u1", 0L, SpacesUserOperationStatus.TO_BE_PROCESSED, 0L)));
            case "getAllDeletedUsersForCompany":
                // Meanwhile other deletions take every thread of the pool.
                CountDownLatch running = new CountDownLatch(executor.getMaximumPoolSize());
                for (int i = 0; i < executor.getMaximumPoolSize(); i++) {
                    executor.submit(() -> {
                        running.countDown();
                        release.await();
                        return null;
                    });
                }
                try {
                    running.await();
                } catch (InterruptedException e) {
                    // The lambda cannot throw checked exceptions, so an interruption is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                // Returned only once the pool is full; the user matches the pending deletion's
                // company and id.
                return new ArrayList<>(Collections.singletonList(user));
            case "getAllUsersFromCompany":
                return Collections.emptyList();
            default:
                return null;
            }
        });
        try {
            new SpacesUserDeletionAudit(null, null, service).runSingletonAudit();
            // The recorded calls serve as the failure message. No status update may occur for a
            // user whose deletion could not be handed to a thread.
            assertTrue(calls.toString(), calls.stream().noneMatch(c -> c.startsWith("updateDeletingUserStatus")));
        } finally {
            // Releases the filler tasks so the shared pool's threads are freed even when the
            // assertion fails.
            release.countDown();
        }
    }

    /** A finished transaction whose status response lists no users is removed. */
    @Test
    public void finishedTransactionWithoutUsersIsRemoved() throws Exception {
        // Built from JSON with only completed and total, so the status carries no user list.
        SpacesSyncUsersStatusByTransId status = new CasObjectMapper().readValue("{\"completed\":1,\"total\":1}",
                SpacesSyncUsersStatusByTransId.class);
        List<String> calls = new ArrayList<>();
        SpacesManagementService service = service(calls, name -> {
            switch (name) {
            case "getAllPendingTransactions":
                // A single pending ADD transaction t1 for company c1, using the first declared
                // status constant.
                return Collections.singletonList(new SpacesTransactionData("t1", SpacesUserOperationType.ADD, "c1", 7L,
                        SpacesTransactionStatus.values()[0]));
            case "getSyncUsersStatusByTransId":
                return status;
            default:
                return null;
            }
        });
        new SpacesTransactionProcessingAudit(null, null, service).runSingletonAudit();
        // The removal must be the last recorded call. Its entry carries no suffix, which the
        // recorder adds only for three-argument calls.
        assertEquals("deletePendingTransaction", calls.get(calls.size() - 1));
    }
}
