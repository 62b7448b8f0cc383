/*
 * Checks that a console logoff also ends the caller's System Manager single sign-on session. A
 * temp properties file with one active session is named by SessionManager.SESSIONS_FILE_PROPERTY
 * before the SessionManager bean is fetched through JmxUtils. A GWT-RPC call to logoff then
 * carries that session's token in an SMGRSSOID cookie, and the session's status is read back as
 * terminated.
 */
package com.jaltatia.cas.oamp.server.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cas.oamp.server.CasLoginService;
import com.jaltatia.ems.mgmt.quantum.SessionManager;
import com.jaltatia.ems.mgmt.quantum.SsoSessionStatus;
import com.jaltatia.ems.mgmt.smgr.client.common.utils.JmxUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Logging off the console (GWT-RPC) also ends the user's System Manager single sign-on session
 * (held by the SessionManager stand-in).
 */
public class CasLoginServiceTest {

    @Test
    public void logoffEndsTheSmgrSsoSession() throws Exception {
        File sessions = Files.createTempFile("h4-logoff", ".properties").toFile();
        // One session keyed by its token, in the file's key=value form.
        Files.write(sessions.toPath(), "tok-h4-logoff=admin1|active|ADMIN\n".getBytes(StandardCharsets.UTF_8));
        // Set before the bean is fetched, so the SessionManager reads this file.
        System.setProperty(SessionManager.SESSIONS_FILE_PROPERTY, sessions.getPath());
        SessionManager smgr = (SessionManager) JmxUtils.getInstance().getBean(SessionManager.class);
        try (GwtRpcClient rpc = new GwtRpcClient(new CasLoginService(), "Login",
                "com.jaltatia.cas.ac.client.login.LoginService")) {
            assertEquals(SsoSessionStatus.active, smgr.getStatus("tok-h4-logoff"));
            // The cookie names the session that logoff must end. Without it, the status checked
            // below would not change.
            rpc.setCookie("SMGRSSOID=tok-h4-logoff");
            String off = rpc.call("logoff");
            assertTrue(off, off.startsWith("//OK"));
            assertEquals(SsoSessionStatus.terminated, smgr.getStatus("tok-h4-logoff"));
        } finally {
            System.clearProperty(SessionManager.SESSIONS_FILE_PROPERTY);
            sessions.delete();
        }
    }
}
