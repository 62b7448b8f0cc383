/*
 * Handles every HTTP method the same way. For a request with no remote user and a Basic
 * Authorization header, it decodes the user name, records a failed admin login through
 * CasLoginService, and writes a fixed message. Any other request gets an empty body.
 */
package com.jaltatia.cas.oamp.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The console's login error page (the 401 error page of its BASIC login): a login that sent a user
 * name and was refused is recorded as a failed admin login, with the user's failed-attempt count
 * that the header shows at the next login.
 */
public class LoginErrorServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final String INVALID_LOGIN = "Invalid username or password. Please try again.";

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String authorization = request.getHeader("Authorization");
		// a signed-in user refused by a screen's own check is no failed login
		if (request.getRemoteUser() == null && authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			// The MIME decoder ignores line breaks and other characters outside the Base64
			// alphabet in the header value.
			String credentials = new String(Base64.getMimeDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
			// The limit of 2 splits at the first colon only, so the user name is what comes before
			// it. A value with no colon is taken whole as the user name.
			CasLoginService.recordLoginFailure(credentials.split(":", 2)[0], request.getRemoteAddr(), INVALID_LOGIN);
			response.getWriter().println(INVALID_LOGIN);
		}
	}
}
