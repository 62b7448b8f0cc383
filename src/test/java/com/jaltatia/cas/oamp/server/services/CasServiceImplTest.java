package com.jaltatia.cas.oamp.server.services;

import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

/**
 * The console's main RPC service over GWT-RPC in embedded Tomcat: the authorization public key
 * set on the Authorization Key page is stored in Cassandra and read back.
 */
public class CasServiceImplTest {

    @Test
    public void authorizationKeyIsStoredAndReadBack() throws Exception {
        boolean setName = System.getProperty("application.name") == null;
        if (setName) {
            System.setProperty("application.name", "AADS");
        }
        String key = "-----BEGIN PUBLIC KEY-----h4" + UUID.randomUUID() + "-----END PUBLIC KEY-----";
        try {
            callThroughRpc(key);
        } finally {
            if (setName) {
                System.clearProperty("application.name");
            }
        }
    }

    private static void callThroughRpc(String key) throws Exception {
        try (GwtRpcClient rpc = new GwtRpcClient(new CasServiceImpl(), "cas",
                "com.jaltatia.cas.oamp.client.requests.CasService")) {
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
                rpc.call("setAuthPublicKey", previous);
            }
        }
    }
}
