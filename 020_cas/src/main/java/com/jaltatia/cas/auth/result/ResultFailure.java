/*
 * A failed-authentication result whose isFailure is always true, while the basic and Negotiate
 * suppression flags and the response extension come from the constructor. The two shorter
 * constructors chain into the five-argument one. The negotiate flag defaults to false, and the
 * extension and realm name default to null.
 */
package com.jaltatia.cas.auth.result;

/** This class is to represent a failed authentication attempt. */
public class ResultFailure extends Result
{
	private final boolean suppressBasic;
	private final boolean suppressNegotiateAuthentication;
	private final ResponseExtension responseExtension;

	public ResultFailure(final boolean suppressBasic, final String authenticationMethod)
	{
		this(suppressBasic, authenticationMethod, false, null);
	}

	public ResultFailure(final boolean suppressBasic, final String authenticationMethod, final boolean suppressNegotiateAuthentication, final ResponseExtension responseExtension)
	{
		this(suppressBasic, authenticationMethod, suppressNegotiateAuthentication, responseExtension, null);
	}

	/**
	 * The only constructor that assigns state; authenticationMethod and realmName are the
	 * protected fields inherited from Result, so the base getters return what is passed here.
	 */
	public ResultFailure(final boolean suppressBasic, final String authenticationMethod, final boolean suppressNegotiateAuthentication, final ResponseExtension responseExtension, final String realmName)
	{
		this.suppressBasic = suppressBasic;
		this.authenticationMethod = authenticationMethod;
		this.suppressNegotiateAuthentication = suppressNegotiateAuthentication;
		this.responseExtension = responseExtension;
		this.realmName = realmName;
	}

	@Override
	public boolean isFailure()
	{
		return true;
	}

	@Override
	public boolean shouldSuppressBasic()
	{
		return suppressBasic;
	}

	@Override
	public boolean suppressNegotiateAuthentication()
	{
		return suppressNegotiateAuthentication;
	}

	@Override
	public ResponseExtension getResponseExtension()
	{
		return responseExtension;
	}

}
