/*
 * Supplies the available authenticator methods and, separately, their names.
 */
package com.jaltatia.cas.auth.methods;

import java.util.Collection;

public interface AuthenticatorMethodProvider {

	Collection<AuthenticatorMethod> getMethods();

	Collection<String> getMethodNames();
}
