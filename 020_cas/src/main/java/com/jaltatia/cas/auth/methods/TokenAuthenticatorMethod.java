/*
 * Authenticates requests whose authorization header holds exactly two space-separated parts: a
 * scheme equal to the configured method name (default ESGToken, compared case-sensitively) and a
 * token. The token is decoded by the Tomcat MBean service handler. A non-null user id becomes a
 * principal with role GUEST; any other case gives not applicable.
 */
package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.auth.result.ResultNotApplicable;
import com.jaltatia.cas.auth.result.ResultSuccess;
import com.jaltatia.cas.server.services.TomcatMBeanServiceHandler;

import java.util.Collections;
import java.util.Objects;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.realm.GenericPrincipal;

public class TokenAuthenticatorMethod implements AuthenticatorMethod {
	private static final String TOKEN_AUTH = System.getProperty("com.jaltatia.cas.token.TokenManager.authMethod", "ESGToken");
	private static final String AUTHORIZATION_HEADER = "authorization";
	private final static int AUTH_TOKEN_LENGTH = 2;
	private enum Fields {METHOD, TOKEN};
	private final TomcatMBeanServiceHandler mbeanService = new TomcatMBeanServiceHandler();
	
	@Override
	public Result authenticate(Context context, Request request) {
		final String header = request.getHeader(AUTHORIZATION_HEADER);
		if (header != null) {
			final String[] tokens = header.split(" ");
			// The Fields ordinals give the indexes, METHOD 0 and TOKEN 1, e.g. "ESGToken abc"
			// yields token abc, while "ESGToken a b" has three parts and is not applicable.
			if (tokens.length == AUTH_TOKEN_LENGTH && Objects.equals(TOKEN_AUTH, tokens[Fields.METHOD.ordinal()])) {
				final String token = tokens[Fields.TOKEN.ordinal()];
				final Object userId = mbeanService.decodeToken(token);

				if (userId != null) {
					return new ResultSuccess(new GenericPrincipal(userId.toString(), null, Collections.singletonList("GUEST")
                	), TOKEN_AUTH);
				}
			}
		}
		return ResultNotApplicable.getInstance(TOKEN_AUTH);
	}
	
	@Override
	public String getAuthenticationMethod() {
		return TOKEN_AUTH;
	}
}
