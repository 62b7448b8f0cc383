/*
 * A result that is neither success nor failure, since the inherited isSuccessful and isFailure
 * both return false. Constructors chain down to the three-argument one, filling absent values with
 * null. The static getInstance methods hand out shared objects: one fixed instance with everything
 * null, and per-key instances cached so repeated calls with the same key return the same object.
 */
package com.jaltatia.cas.auth.result;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Represents an authentication result that is neither a success nor a failure. */
public class ResultNotApplicable extends Result
{
    /**
     * Shared by both keyed getInstance methods; computeIfAbsent on a ConcurrentHashMap builds at
     * most one value per key, and a null key throws NullPointerException.
     */
    private static final Map<String, ResultNotApplicable> instances = new ConcurrentHashMap<>();
    private static final ResultNotApplicable INSTANCE = new ResultNotApplicable();
    private final ResponseExtension responseExtension;

    public ResultNotApplicable()
    {
        // Resolves to the single String constructor, so method, realm and extension all end up
        // null.
        this(null);
    }

    public ResultNotApplicable(final String authenticationMethod)
    {
        this(authenticationMethod, null);
    }

    public ResultNotApplicable(final String authenticationMethod, final String realmName)
    {
        this(authenticationMethod, realmName, null);
    }

    public ResultNotApplicable(final String authenticationMethod, final String realmName, final ResponseExtension responseExtension)
    {
        this.authenticationMethod = authenticationMethod;
        this.realmName = realmName;
        this.responseExtension = responseExtension;
    }

    @Override
    public ResponseExtension getResponseExtension()
    {
        return responseExtension;
    }

    public static ResultNotApplicable getInstance()
    {
        return INSTANCE;
    }

    public static ResultNotApplicable getInstance(final String method)
    {
        return instances.computeIfAbsent(method, k -> new ResultNotApplicable(k));
    }

    public static ResultNotApplicable getInstance(final String method, final String realmName)
    {
        // The key is plain string concatenation, for example method "basic" with realm "corp"
        // gives key "basiccorp", and a null realm appends "null".
        return instances.computeIfAbsent(method + realmName, k -> new ResultNotApplicable(method, realmName));
    }
}
