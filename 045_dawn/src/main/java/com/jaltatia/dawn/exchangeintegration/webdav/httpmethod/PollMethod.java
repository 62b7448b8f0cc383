/*
 * Sends the Exchange POLL verb through HttpClient's entity-enclosing method. When no Content-Type
 * has been set, it defaults to message/rfc822.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.httpmethod;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public class PollMethod extends EntityEnclosingMethod {

	public PollMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		return "POLL";
	}

	@Override
	public void addRequestHeaders(HttpState state, HttpConnection conn)
			throws IOException, HttpException {
		// The check runs before super, so the default fills in only a missing header and never
		// replaces a Content-Type the caller already set.
		if (getRequestHeader("Content-Type") == null) {
			super.setRequestHeader("Content-Type", "message/rfc822");
		}
		super.addRequestHeaders(state, conn);
	}
}
