/*
 * Sets the stored concurrent-sessions-per-user value to 1 and logs in once with Basic credentials,
 * keeping the cookies that login set. A second credentialed request is then refused, while a
 * request carrying only those cookies still resolves to the user. The old value is read first and
 * written back in finally.
 */
package com.jaltatia.cas.auth;

import static org.junit.Assert.assertEquals;

import com.jaltatia.acs.AcsContextFixture;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.realm.CasJNDIRealmFixture;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The host's single sign-on valve caps the sessions of one user at the stored number of
 * concurrent sessions per user: a further login of the same user is refused with 429, while the
 * user's existing session keeps working; on the launcher's /acs context.
 */
public class CasSingleSignOnTest {

    @Test
    public void secondSessionOfAUserBeyondTheCapIsRefused() throws Exception {
        ConfigurationStore store = new ConfigurationStore();
        int saved = store.getConcurrentSessionsPerUser();
        // With a cap of 1 the first login takes the only slot.
        store.setConcurrentSessionsPerUser(1);
        AcsContextFixture acs = new AcsContextFixture(new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().print(req.getRemoteUser());
            }
        }, null);
        try {
            String basic = "Basic " + Base64.getEncoder().encodeToString(
                    (CasJNDIRealmFixture.USER + ":" + CasJNDIRealmFixture.PASSWORD).getBytes(StandardCharsets.UTF_8));
            HttpURLConnection first = acs.open("/whoami", "Authorization", basic);
            assertEquals(200, first.getResponseCode());
            List<String> cookies = new ArrayList<>();
            for (String c : first.getHeaderFields().getOrDefault("Set-Cookie", new ArrayList<>())) {
                // Keeps only the name=value part of each Set-Cookie header so it can be sent back;
                // "JSESSIONID=abc; Path=/acs; HttpOnly" becomes "JSESSIONID=abc", and with limit 2
                // a header without ';' stays whole.
                cookies.add(c.split(";", 2)[0]);
            }

            // No cookies are sent, so this login would open a second session for the same user,
            // beyond the cap.
            assertEquals("429", acs.get("/whoami", "Authorization", basic));
            // Pairs joined with "; " form a Cookie header; no Authorization is sent, so a success
            // shows the first session still works after the refusal.
            assertEquals(CasJNDIRealmFixture.USER, acs.get("/whoami", "Cookie", String.join("; ", cookies)));
        } finally {
            acs.close();
            store.setConcurrentSessionsPerUser(saved);
        }
    }
}
