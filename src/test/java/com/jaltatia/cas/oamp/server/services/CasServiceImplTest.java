/*
 * Runs CasServiceImpl's authorization-key calls through a GwtRpcClient. The service is wrapped by
 * asConsoleUser, which makes every request come from a user in one role. An ADMIN call sets a
 * fresh key and reads it back. An AUDITOR call must be refused and leave the stored key as it was.
 * Both tests set application.name only when it is absent, and put the key that was there back
 * afterwards.
 */
package com.jaltatia.cas.oamp.server.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The console's main RPC service over GWT-RPC in embedded Tomcat: the authorization public key
 * set on the Authorization Key page is stored in Cassandra and read back.
 */
public class CasServiceImplTest {

    @Test
    public void authorizationKeyIsStoredAndReadBack() throws Exception {
        // Remembers whether this test set the property, so it clears only what it set and leaves a
        // value from elsewhere alone.
        boolean setName = System.getProperty("application.name") == null;
        if (setName) {
            System.setProperty("application.name", "AADS");
        }
        // A random UUID makes the key unique to this run, so reading it back can't match a value
        // left by an earlier run.
        String key = "-----BEGIN PUBLIC KEY-----h4" + UUID.randomUUID() + "-----END PUBLIC KEY-----";
        try {
            callThroughRpc(key);
        } finally {
            if (setName) {
                System.clearProperty("application.name");
            }
        }
    }

    @Test
    public void authorizationKeyIsNotSetWithoutAdminRights() throws Exception {
        boolean setName = System.getProperty("application.name") == null;
        if (setName) {
            System.setProperty("application.name", "AADS");
        }
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        String saved = store.getAuthPublicKey();
        try (GwtRpcClient rpc = new GwtRpcClient(asConsoleUser(new CasServiceImpl(), "AUDITOR"), "cas",
                "com.jaltatia.cas.oamp.client.requests.CasService")) {
            String set = rpc.call("setAuthPublicKey", "-----BEGIN PUBLIC KEY-----" + UUID.randomUUID() + "-----END PUBLIC KEY-----");
            // The AUDITOR role is refused: any reply other than //OK passes.
            assertTrue("refused: " + set, !set.startsWith("//OK"));
            assertEquals(saved, store.getAuthPublicKey());
        } finally {
            // Writes the key read before the call back to the store, whether the refusal held or
            // not.
            store.setAuthPublicKey(saved);
            if (setName) {
                System.clearProperty("application.name");
            }
        }
    }

    private static void callThroughRpc(String key) throws Exception {
        try (GwtRpcClient rpc = new GwtRpcClient(asConsoleUser(new CasServiceImpl(), "ADMIN"), "cas",
                "com.jaltatia.cas.oamp.client.requests.CasService")) {
            // Read first so the finally block can restore it.
            String saved = rpc.call("getAuthPublicKey");
            assertTrue(saved, saved.startsWith("//OK"));
            try {
                String set = rpc.call("setAuthPublicKey", key);
                assertTrue(set, set.startsWith("//OK"));
                String read = rpc.call("getAuthPublicKey");
                assertTrue(read, read.startsWith("//OK") && read.contains(key));
            } finally {
                // put back what was there (an absent key is stored as empty)
                String previous = saved.matches("(?s)//OK\\[1,\\[\"(.*)\"\\],0,7\\]") ? saved.replaceAll("(?s)//OK\\[1,\\[\"(.*)\"\\],0,7\\]", "$1") : "";
                // The regex keeps the single string of a reply shaped //OK[1,["…"],0,7]. Any other
                // reply shape restores an empty key.
                rpc.call("setAuthPublicKey", previous);
            }
        }
    }

    /** The service as the console's login gives it a user in the given role. */
    private static Servlet asConsoleUser(final HttpServlet service, final String role) {
        // Forwards init and destroy to the wrapped service, so it gets the container's config, and
        // hands it each request wrapped with the chosen user.
        return new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            public void init(ServletConfig config) throws ServletException {
                super.init(config);
                service.init(config);
            }

            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                service.service(new HttpServletRequestWrapper(req) {
                    @Override
                    public String getRemoteUser() {
                        // For role ADMIN the remote user is console-admin.
                        return "console-" + role.toLowerCase();
                    }

                    @Override
                    public boolean isUserInRole(String name) {
                        // True only for the exact role name given; every other role check fails.
                        return role.equals(name);
                    }
                }, resp);
            }

            @Override
            public void destroy() {
                service.destroy();
            }
        };
    }
}
