/*
 * A successful-authentication result whose isSuccessful is always true, holding the principal plus
 * either a username and password or a response extension. No constructor sets both credentials and
 * an extension. Caching is allowed unless a constructor receives true for it. The realm name is
 * never assigned here, so it stays null from Result.
 */
package com.jaltatia.cas.auth.result;

import java.security.Principal;

/** This class is to represent a successful authentication attempt. */
public class ResultSuccess extends Result
{
	private final Principal principal;
	private final String password;
	private final String username;
	private final boolean shouldPreventAuthenticationCaching;
	private final ResponseExtension responseExtension;

	public ResultSuccess(final Principal principal, final String authenticationMethod)
	{
		// Delegates with null username and password, which also leaves the extension null and
		// caching allowed.
		this(principal, null, null, authenticationMethod);
	}

	/**
	 * The only constructor that keeps a response extension; username and password are forced to
	 * null.
	 */
	public ResultSuccess(final Principal principal, final String authenticationMethod, final ResponseExtension responseExtension, final boolean shouldPreventAuthenticationCaching)
	{
		this.principal = principal;
		this.shouldPreventAuthenticationCaching = shouldPreventAuthenticationCaching;
		this.authenticationMethod = authenticationMethod;
		username = null;
		password = null;
		this.responseExtension = responseExtension;
	}

	public ResultSuccess(final Principal principal, final String username, final String password, final String authenticationMethod)
	{
		this.principal = principal;
		this.username = username;
		this.password = password;
		this.authenticationMethod = authenticationMethod;
		responseExtension = null;
		shouldPreventAuthenticationCaching = false;
	}

	/**
	 * Same as the four-argument form but lets the caller block caching of this authentication.
	 */
	public ResultSuccess(final Principal principal, final String username, final String password, final String authenticationMethod, final boolean shouldPreventAuthenticationCaching)
	{
		this.principal = principal;
		this.username = username;
		this.password = password;
		this.authenticationMethod = authenticationMethod;
		responseExtension = null;
		this.shouldPreventAuthenticationCaching = shouldPreventAuthenticationCaching;
	}

	@Override
	public boolean shouldPreventAuthenticationCaching()
	{
		return shouldPreventAuthenticationCaching;
	}

	@Override
	public boolean isSuccessful()
	{
		return true;
	}

	@Override
	public Principal getPrincipal()
	{
		return principal;
	}

	@Override
	public String getUsername()
	{
		return username;
	}

	@Override
	public String getPassword()
	{
		// Null whenever the object was built through the principal-only or extension constructors.
		return password;
	}

	@Override
	public ResponseExtension getResponseExtension()
	{
		return responseExtension;
	}

}
