/*
 * Records one deleted user in the shared deleted-user store and wraps that store in a dynamic
 * proxy that forwards every call but narrows getDeletedUsers to this user's row.
 * DeleteUserInformation then runs DeleteInactiveUserInfo as master twice. On the first run, with
 * the default delay, the fresh user must not be handed on and its row stays. On the second run,
 * with com.jaltatia.acs.gdpr.inactiveUser.delay.hours at 0, it must be handed to the observer
 * exactly once and removed. contains reads the real store, so it sees the row whatever the proxy
 * filters.
 */
package com.jaltatia.acs.gdpr.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.jaltatia.acs.gdpr.audit.DeleteUserInformation;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;

/**
 * The GDPR audit waits the set delay after a user was recorded as deleted, then hands the user to
 * the observers and removes it from the deleted-user store.
 */
public class DeleteInactiveUserInfoTest {

    @Test
    @SuppressWarnings("unchecked")
    public void erasesDeletedUsersOnceDue() throws Exception {
        String mail = "gone" + Long.toString(System.nanoTime(), 36) + "@acs.test";
        DeletedUserStore store = StoresHolder.getDeletedUserStore();
        store.updateDeletedUsers(new DeletedUser(mail, "dirGdpr", null));
        List<String> erased = new ArrayList<>();
        // Only this test's row: other tests share the deleted-user table.
        DeletedUserStore mine = (DeletedUserStore) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DeletedUserStore.class }, (proxy, method, args) -> {
                    // Forwards the call to the real store; only the result of getDeletedUsers is
                    // changed below.
                    Object result = method.invoke(store, args);
                    // Filtering on this test's mail keeps rows that other tests left in the shared
                    // table out of both runs.
                    return "getDeletedUsers".equals(method.getName()) ? ((List<DeletedUser>) result).stream()
                            .filter(u -> mail.equals(u.getValue())).collect(Collectors.toList()) : result;
                });
        DeleteInactiveUserInfo info = new DeleteInactiveUserInfo(mine);
        info.addObserver((o, arg) -> erased.add(((DeletedUser) arg).getValue()));
        SingletonHolder master = new SingletonHolder();
        master.setSingletonHolder(true);
        DeleteUserInformation audit = new DeleteUserInformation("Delete Inactive User Information", master, null, info);

        audit.run();
        assertFalse("recorded just now: not due", erased.contains(mail));
        assertTrue(contains(store, mail));

        // A delay of 0 hours makes the just-recorded user due. The property is cleared in finally,
        // so other tests keep the default delay.
        System.setProperty("com.jaltatia.acs.gdpr.inactiveUser.delay.hours", "0");
        try {
            audit.run();
        } finally {
            System.clearProperty("com.jaltatia.acs.gdpr.inactiveUser.delay.hours");
        }
        // Counting the matches, rather than testing contains, shows the user was handed on once in
        // total, not on both runs.
        assertEquals(1, erased.stream().filter(mail::equals).count());
        assertFalse(contains(store, mail));
    }

    private static boolean contains(DeletedUserStore store, String mail) throws Exception {
        return store.getDeletedUsers().stream().anyMatch(u -> mail.equals(u.getValue()));
    }
}
