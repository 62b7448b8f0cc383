/*
 * Handles the login page's continue step over GET: it reads the userName parameter, builds a
 * LoginIdentity tied to the HTTP session ID and client address, and asks LoginAction whether the
 * user is an ASG user. For ASG users whose loginContinue succeeds, the challenge and product ID
 * are stored in the session for later steps and also returned as response headers with status 202.
 * Every other outcome answers 200 with no headers. Any failure, including a blank username, is
 * logged and rethrown as a ServletException.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.realm.LoginAction;
import com.jaltatia.cas.realm.LoginIdentity;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class ProcessContinueButton
 */
@WebServlet("/ProcessContinueButtonServlet")
public class ProcessContinueButton extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerManager.getLogger(ProcessContinueButton.class.getName());

    /**
     * @see HttpServlet#HttpServlet()
     */
    public ProcessContinueButton() {
        super();
    }

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
     *      response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            LOGGER.logBuilderInfo("Received request for ID - " + request.getSession().getId());

            // Trimming before the empty check means a username made only of whitespace is rejected
            // like a missing one.
            String userName = request.getParameter("userName");
            if (userName != null) {
                userName = userName.trim();
            }
            if (userName == null || "".equals(userName)) {
                LOGGER.logBuilderWarn("Username null or emtpy");
                throw new ServletException("Username null or emtpy");
            }
            LoginIdentity identity = new LoginIdentity();
            identity.setUsername(userName);
            identity.setAuthStart(true);

            identity.setSessionID(request.getSession().getId());
            identity.setRemoteAddress(request.getRemoteAddr());
            LoginAction loginAction = new LoginAction(identity);
            /**
             * For ASG users, request a login challenge and hand it back to
             * the login page.
             */
            boolean asg = loginAction.isAsgUser(userName);
            // 200 is set first so that a non-ASG user or a failed loginContinue still gets a plain
            // OK; the login page tells the two outcomes apart by 200 versus 202.
            response.setStatus(HttpServletResponse.SC_OK);
            // Because of the short-circuit, loginContinue is only called when isAsgUser returned
            // true.
            if (asg && loginAction.loginContinue(userName)) {
                String challenge = loginAction.getIdentity().getChallenge();
                String productID = loginAction.getIdentity().getProductId();
                LOGGER.logBuilderFinest("Challenge=", challenge, "  Product-ID=" + productID);
                /*
                 * Keep challenge and productID in session, so it can be used
                 * later.
                 */
                request.getSession().setAttribute("challenge", challenge);
                request.getSession().setAttribute("productId", productID);

                // adding challenge as a header to be displayed on login page.
                response.setHeader("challenge", challenge);
                response.setHeader("productid", productID);
                response.setStatus(HttpServletResponse.SC_ACCEPTED);
            }
            return;
        } catch (Exception ex) {
            LOGGER.logException(ex, "Exception in ProcessContinueButton", ex);
            // The blank-username exception thrown above is also caught here, logged a second time
            // and rewrapped with the same message.
            throw new ServletException(ex.getMessage());
        }
    }

}
