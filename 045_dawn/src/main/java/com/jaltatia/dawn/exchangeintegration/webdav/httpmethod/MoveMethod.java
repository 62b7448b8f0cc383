/*
 * Sends a WebDAV MOVE with an optional body. When no Content-Type header is present, it defaults
 * to message/rfc822 instead of XML.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.httpmethod;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public class MoveMethod extends EntityEnclosingMethod {

	public MoveMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		return "MOVE";
	}

	@Override
	public void addRequestHeaders(HttpState state, HttpConnection conn)
			throws IOException, HttpException {
		// The header is set only when it is missing, before super adds the rest, so an explicitly
		// set Content-Type still wins over this default.
		if (getRequestHeader("Content-Type") == null) {
			super.setRequestHeader("Content-Type", "message/rfc822");
		}

		super.addRequestHeaders(state, conn);
	}
}
