// Stand-in for System Manager's OAMP init servlet (not in any registry): on init it makes the SSO
// SessionManager bean available through JmxUtils, as the OAMP framework does on the appliance.
package com.jaltatia.ems.mgmt.quantum.servlet;

import com.jaltatia.ems.mgmt.quantum.SessionManager;
import com.jaltatia.ems.mgmt.smgr.client.common.utils.JmxUtils;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    public void init() throws ServletException {
        try {
            JmxUtils.getInstance().getBean(SessionManager.class);
        } catch (Exception e) {
            throw new ServletException("OAMP init failed", e);
        }
    }
}
