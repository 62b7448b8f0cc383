package com.jaltatia.acs.ivew.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.UUID;

import org.junit.Test;

import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.iview.service.IViewXMLProxyAPIImpl;
import com.radvision.icm.xmlapi.sd.bindings.UserType;

import standin.iview.IViewXmlApiStandIn;

/**
 * The iView user sync: users of every iView organization are fetched over the iView XML API (a
 * local stand-in server) and stored in the acs iView history table in Cassandra.
 */
public class IViewSyncServiceTest {

    @Test
    public void incrementalSyncStoresIViewUsersInCassandra() throws Exception {
        // Port 0 is passed in, and the port actually in use is read back with getPort.
        try (IViewXmlApiStandIn iView = new IViewXmlApiStandIn(0)) {
            // The property is not cleared, so it stays set for the rest of the JVM run.
            System.setProperty(IViewXMLProxyAPIImpl.PORT_PROPERTY, String.valueOf(iView.getPort()));
            String memberId = "org-" + UUID.randomUUID();
            UserType user = new UserType();
            user.setEntityID("user-" + UUID.randomUUID());
            user.setLoginID("jdoe");
            user.setFirstName("Jane");
            user.setLastName("Doe");
            user.setEMailAddress("jdoe@example.com");
            iView.addUser(memberId, user);

            IViewXMLProxyAPIImpl proxy = IViewXMLProxyAPIImpl.getInstance();
            proxy.setIviewAddress("127.0.0.1");
            SessionFactory sessionFactory = new SessionFactory("acs");
            IViewHistoryDatastore history = new IViewHistoryDatastore(sessionFactory);
            SingletonHolder singletonHolder = new SingletonHolder();
            singletonHolder.setSingletonHolder(true);

            // The assertions read right after this call, so the user must already be stored when
            // doIncrementalSync returns.
            new IViewSyncService(history, proxy, new ClusterStore(), singletonHolder, null, sessionFactory).doIncrementalSync();

            // The lookup uses the same member id and entity id that addUser received, so a hit
            // shows the sync kept both keys.
            UserType stored = history.getUserByMemberIdUserId(memberId, user.getEntityID());
            assertNotNull("synced user not stored", stored);
            assertEquals("jdoe", stored.getLoginID());
            assertEquals("jdoe@example.com", stored.getEMailAddress());
        }
    }
}
