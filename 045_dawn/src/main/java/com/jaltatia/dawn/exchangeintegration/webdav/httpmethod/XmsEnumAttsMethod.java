/*
 * Sends the Exchange X-MS-ENUMATTS verb through HttpClient's entity-enclosing method. When no
 * Content-Type has been set, it defaults to text/xml.
 */
package com.jaltatia.dawn.exchangeintegration.webdav.httpmethod;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public class XmsEnumAttsMethod extends EntityEnclosingMethod {

	public XmsEnumAttsMethod(String uri) {
		super(uri);
	}

	@Override
	public String getName() {
		// The verb name is returned exactly as written, hyphens and capitals included, because the
		// request line uses this string as the method token.
		return "X-MS-ENUMATTS";
	}

	@Override
	public void addRequestHeaders(HttpState state, HttpConnection conn)
			throws IOException, HttpException {
		// Set only when no Content-Type is present and before super adds the rest, so a header the
		// caller chose is never overwritten here.
		if (getRequestHeader("Content-Type") == null) {
			super.setRequestHeader("Content-Type", "text/xml");
		}
		super.addRequestHeaders(state, conn);
	}
}
