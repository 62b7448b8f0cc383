/*
 * Sends a WebDAV PROPPATCH with a property-update body. When no Content-Type has been set, it
 * defaults to text/xml, which is what markTaskAsCompleted relies on.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.httpmethod;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public class PropPatchMethod extends EntityEnclosingMethod {

	public PropPatchMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		return "PROPPATCH";
	}

	@Override
	public void addRequestHeaders(HttpState state, HttpConnection conn)
			throws IOException, HttpException {
		// Because the entity is created with a null content type, this branch supplies the header
		// actually sent unless the caller set one on the method.
		if (getRequestHeader("Content-Type") == null) {
			super.setRequestHeader("Content-Type", "text/xml");
		}
		super.addRequestHeaders(state, conn);
	}
}
