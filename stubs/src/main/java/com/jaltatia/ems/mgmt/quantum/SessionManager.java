// Stand-in for System Manager's SSO SessionManager MBean (System Manager cannot be had here).
// The SSO sessions System Manager would hold are read from a local properties file named by the
// system property smgr.sso.sessions.file, one line per session:
//   <ssoTokenId>=<user>|<active|expired|terminated>[|ROLE1,ROLE2...]
// The file is re-read when it changes; terminateSession marks a session terminated in memory.
package com.jaltatia.ems.mgmt.quantum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class SessionManager {
    public static final String SESSIONS_FILE_PROPERTY = "smgr.sso.sessions.file";

    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Set<String> terminated = ConcurrentHashMap.newKeySet();
    private long loadedStamp = -1;

    private synchronized void reload() {
        String path = System.getProperty(SESSIONS_FILE_PROPERTY);
        if (path == null) {
            sessions.clear();
            return;
        }
        File file = new File(path);
        long stamp = file.exists() ? file.lastModified() ^ file.length() : 0;
        if (stamp == loadedStamp) {
            return;
        }
        Properties p = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read SSO sessions from " + path, e);
            }
        }
        sessions.clear();
        for (String id : p.stringPropertyNames()) {
            sessions.put(id, p.getProperty(id).split("\\|", -1));
        }
        loadedStamp = stamp;
    }

    public SsoToken getAccountContextFromId(String ssoTokenId) throws SecurityClientSsoException {
        reload();
        String[] s = ssoTokenId == null ? null : sessions.get(ssoTokenId);
        if (s == null) {
            throw new SecurityClientSsoException("Unknown SSO token");
        }
        return new SsoToken(s[0], ssoTokenId);
    }

    public SsoToken getAccountContextFromRequest(HttpServletRequest request) throws SecurityClientSsoException {
        Cookie cookie = new SsoUtils().getSsoCookie(request);
        return cookie == null ? null : getAccountContextFromId(cookie.getValue());
    }

    public SsoSessionStatus getStatus(String ssoTokenId) {
        reload();
        String[] s = ssoTokenId == null ? null : sessions.get(ssoTokenId);
        if (s == null) {
            return SsoSessionStatus.unknown;
        }
        if (terminated.contains(ssoTokenId)) {
            return SsoSessionStatus.terminated;
        }
        try {
            return s.length > 1 ? SsoSessionStatus.valueOf(s[1].trim()) : SsoSessionStatus.active;
        } catch (IllegalArgumentException e) {
            return SsoSessionStatus.unknown;
        }
    }

    /**
     * @return the roles System Manager grants the user of an active session (empty otherwise).
     */
    public List<String> getUserRoles(String ssoTokenId) {
        if (getStatus(ssoTokenId) != SsoSessionStatus.active) {
            return Collections.emptyList();
        }
        String[] s = sessions.get(ssoTokenId);
        return s.length > 2 && !s[2].trim().isEmpty() ? new ArrayList<>(Arrays.asList(s[2].trim().split("\\s*,\\s*")))
                : Collections.emptyList();
    }

    public void terminateSession(String ssoTokenId) {
        if (ssoTokenId != null) {
            terminated.add(ssoTokenId);
        }
    }
}
