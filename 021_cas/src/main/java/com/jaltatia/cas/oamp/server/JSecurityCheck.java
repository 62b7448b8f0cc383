/*
 * Answers every POST to its mapping with a redirect to an empty relative location, which the
 * container resolves against the request URL; nothing in the posted body is read.
 */
package com.jaltatia.cas.oamp.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class JSecurityCheck.
 */
public class JSecurityCheck extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		response.sendRedirect("");
	}
}
