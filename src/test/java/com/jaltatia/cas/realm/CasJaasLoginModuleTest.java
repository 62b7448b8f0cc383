/*
 * Drives CasJaasLoginModule through a JAAS LoginContext built by login(). Its in-memory
 * Configuration lists only that module, as REQUIRED, and its callback handler answers the name and
 * password callbacks with the user and the SSO token. The test writes a sessions file and points
 * SessionManager.SESSIONS_FILE_PROPERTY at it. It logs in with an active token and checks the
 * principals, then expects a LoginException for an expired token. The property and the file are
 * removed even when an assertion fails.
 */
package com.jaltatia.cas.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.ems.mgmt.quantum.SessionManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Principal;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Test;

/**
 * The JAAS login of the console with a System Manager SSO token as password (the sessions System
 * Manager would hold come from the SessionManager stand-in's file): an active session logs the
 * user in with the roles System Manager grants; an expired one is refused.
 */
public class CasJaasLoginModuleTest {

    private static LoginContext login(String user, String token) throws LoginException {
        // Returns the same single entry for any application name, so the name "CAS" given to
        // LoginContext is never looked up in a JVM-wide configuration.
        Configuration conf = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] { new AppConfigurationEntry(CasJaasLoginModule.class.getName(),
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap()) };
            }
        };
        // The handler assumes the name callback comes first and the password second; any other
        // order from the module fails with a ClassCastException.
        return new LoginContext("CAS", new Subject(), (Callback[] callbacks) -> {
            ((NameCallback) callbacks[0]).setName(user);
            ((PasswordCallback) callbacks[1]).setPassword(token.toCharArray());
        }, conf);
    }

    @Test
    public void activeSsoSessionLogsInWithSmgrRoles() throws Exception {
        File sessions = Files.createTempFile("h4-sso", ".properties").toFile();
        // Each line is token=user|state|comma-separated roles; tok-active grants two roles and
        // tok-old is marked expired.
        Files.write(sessions.toPath(), ("tok-active=admin1|active|ADMIN,AUDITOR\ntok-old=admin1|expired|ADMIN\n")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(SessionManager.SESSIONS_FILE_PROPERTY, sessions.getPath());
        try {
            LoginContext ok = login("admin1", "tok-active");
            ok.login();
            Set<String> names = new TreeSet<>();
            // Principals are flattened to SimpleClassName:name strings in a sorted set, so a
            // failed assertion prints them in a stable order.
            for (Principal p : ok.getSubject().getPrincipals()) {
                names.add(p.getClass().getSimpleName() + ":" + p.getName());
            }
            assertTrue(names.toString(), names.contains("JaltatiaPrincipal:admin1"));
            // The two RolePrincipal entries come from ADMIN and AUDITOR on the tok-active line.
            assertEquals(2, ok.getSubject().getPrincipals(RolePrincipal.class).size());
            assertTrue(ok.getSubject().getPrincipals().contains(new RolePrincipal("AUDITOR")));

            try {
                login("admin1", "tok-old").login();
                fail("an expired SSO session must not log in");
            } catch (LoginException expected) {
                // refused
            }
        } finally {
            // Runs even after a failed assertion, so later tests never see the property or the
            // file.
            System.clearProperty(SessionManager.SESSIONS_FILE_PROPERTY);
            sessions.delete();
        }
    }
}
