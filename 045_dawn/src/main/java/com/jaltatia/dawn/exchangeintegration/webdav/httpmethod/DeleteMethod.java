/*
 * Sends a WebDAV DELETE through Commons HttpClient's entity-enclosing method, so a request body
 * may be attached. Unlike the sibling methods, it sets no default Content-Type.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.httpmethod;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public class DeleteMethod extends EntityEnclosingMethod {

	public DeleteMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		return "DELETE";
	}

	/**
	 * Adds nothing beyond the superclass headers, so any Content-Type comes only from the caller
	 * or the request entity.
	 */
	@Override
	public void addRequestHeaders(HttpState state, HttpConnection conn)
			throws IOException, HttpException {

		super.addRequestHeaders(state, conn);
	}
}
