/*
 * Sends a WebDAV PROPFIND whose property request is carried as an attached body. When no
 * Content-Type has been set, it defaults to text/xml.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.httpmethod;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public class PropFindMethod extends EntityEnclosingMethod {

	public PropFindMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		return "PROPFIND";
	}

	@Override
	public void addRequestHeaders(HttpState state, HttpConnection conn)
			throws IOException, HttpException {
		// Set only when absent and before super builds the remaining headers, so a Content-Type
		// the caller assigned on the method is left as it is.
		if (getRequestHeader("Content-Type") == null) {
			super.setRequestHeader("Content-Type", "text/xml");
		}

		super.addRequestHeaders(state, conn);
	}

}
