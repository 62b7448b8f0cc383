/*
 * Issues GET as an entity-enclosing method so that a body can travel with it. When no Content-Type
 * has been set, it defaults to text/xml.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.httpmethod;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public class GetMethod extends EntityEnclosingMethod {

	public GetMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		return "GET";
	}

	@Override
	public void addRequestHeaders(HttpState state, HttpConnection conn)
			throws IOException, HttpException {
		// The default is applied before super adds the remaining headers, and only when the header
		// is absent, so a Content-Type the caller set on the method is kept unchanged.
		if (getRequestHeader("Content-Type") == null) {
			super.setRequestHeader("Content-Type", "text/xml");
		}

		super.addRequestHeaders(state, conn);
	}
}
