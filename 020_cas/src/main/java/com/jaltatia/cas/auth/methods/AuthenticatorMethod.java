/*
 * Contract for one way of turning a Catalina request into an authentication Result;
 * implementations that don't override getAuthenticationMethod report the Basic scheme.
 */
package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.common.AuthConstants;
import com.jaltatia.cas.auth.result.Result;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;

public interface AuthenticatorMethod {

	Result authenticate(Context context, Request req) throws AuthenticatorMethodException;

	default String getAuthenticationMethod() {
		return AuthConstants.BASIC;
	}
}
