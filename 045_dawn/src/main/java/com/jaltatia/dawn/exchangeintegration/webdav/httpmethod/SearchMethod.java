/*
 * Sends the WebDAV SEARCH verb carrying a query body. When no Content-Type has been set, it
 * defaults to text/xml, which getTasksList depends on.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.httpmethod;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public class SearchMethod extends EntityEnclosingMethod {

	public SearchMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		return "SEARCH";
	}

	@Override
	public void addRequestHeaders(HttpState state, HttpConnection conn)
			throws IOException, HttpException {
		// Filled in only when missing and before super adds the rest, so an explicitly set
		// Content-Type overrides this default and is not replaced.
		if (getRequestHeader("Content-Type") == null) {
			super.setRequestHeader("Content-Type", "text/xml");
		}
		super.addRequestHeaders(state, conn);
	}
}
