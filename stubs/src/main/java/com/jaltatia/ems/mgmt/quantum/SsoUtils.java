// Stand-in for System Manager's SSO client (not in any registry): finds and expires the SSO cookie
// (its name comes from the system property smgr.sso.cookie.name, default SMGRSSOID).
package com.jaltatia.ems.mgmt.quantum;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SsoUtils {

    private static String cookieName() {
        return System.getProperty("smgr.sso.cookie.name", "SMGRSSOID");
    }

    public Cookie getSsoCookie(HttpServletRequest request) {
        Cookie[] cookies = request == null ? null : request.getCookies();
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (cookieName().equals(c.getName()) && c.getValue() != null && !c.getValue().isEmpty()) {
                    return c;
                }
            }
        }
        return null;
    }

    public void expireAllSsoCookies(HttpServletRequest request, HttpServletResponse response) {
        Cookie[] cookies = request == null ? null : request.getCookies();
        if (cookies == null || response == null) {
            return;
        }
        for (Cookie c : cookies) {
            if (cookieName().equals(c.getName())) {
                Cookie expired = new Cookie(c.getName(), "");
                expired.setPath("/");
                expired.setMaxAge(0);
                response.addCookie(expired);
            }
        }
    }
}
