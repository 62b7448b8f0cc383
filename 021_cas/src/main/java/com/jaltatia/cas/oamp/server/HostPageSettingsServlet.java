/*
 * Answers a GET with a script of var assignments that set the host page's globals. The values come
 * from system properties, the authorization service for the request's user, the OAuth and
 * directory settings, and the current year. Every value goes through write, which puts it inside a
 * double-quoted JavaScript string.
 */
package com.jaltatia.cas.oamp.server;

import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.ac.server.AuthorizationService;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oauth.utils.OAuthUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes, as a script, the host-page globals that CasAdminApp reads from the window (casAppName,
 * casUserRole, ...). The host page index.html loads it before casadmin/casadmin.nocache.js; the
 * roles are those of the logged-in user of this request.
 */
public class HostPageSettingsServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerManager.getLogger(HostPageSettingsServlet.class.getName());

    private final AuthorizationService authorizationService = new AuthorizationService();

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("application/javascript;charset=UTF-8");
        // no-store keeps a browser or proxy from reusing one user's roles for a later request.
        resp.setHeader("Cache-Control", "no-store");
        Applications app = Applications.getApplicationName(System.getProperty("application.name"));
        String role = authorizationService.getUsersRole(req);

        PrintWriter out = resp.getWriter();
        write(out, "casAppName", app.getLongName());
        write(out, "casAppVersion", System.getProperty("product.version", ""));
        // The current year, for example "2031", taken from the server's default calendar and time
        // zone.
        write(out, "casAppYear", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        // The certificate management screens are part of this console.
        write(out, "casCertManagementEnabled", "true");
        write(out, "casOAuthEnabled", String.valueOf(OAuthUtils.isOAuthEnabled()));
        write(out, "casHideSpacesCalling", System.getProperty("com.jaltatia.cas.oamp.hidePageSpacesCalling", "false"));
        write(out, "casAllUserRoles", authorizationService.getAllUserRoles(req));
        // write calls replace on its value, so a missing role is sent as an empty string.
        write(out, "casUserRole", role == null ? "" : role);
        write(out, "isLocalOpenLDAP", String.valueOf(isLocalOpenLdap()));
        write(out, "auraDecoupled", String.valueOf(AADSUtils.isAuraDecoupled()));
    }

    /**
     * Any runtime failure while reading the directory settings is logged and reported as false, so
     * the script is still written.
     */
    private static boolean isLocalOpenLdap() {
        try {
            return DirectoryInfraProvider.getInstance().isLocalOpenLDAP();
        } catch (RuntimeException e) {
            LOGGER.logBuilderWarn("Could not read the directory configuration: ", e.getMessage());
            return false;
        }
    }

    /**
     * Writes one line such as var casUserRole = "ADMIN";
     */
    private static void write(PrintWriter out, String name, String value) {
        out.print("var ");
        out.print(name);
        out.print(" = \"");
        out.print(value.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c"));
        out.println("\";");
    }
}
