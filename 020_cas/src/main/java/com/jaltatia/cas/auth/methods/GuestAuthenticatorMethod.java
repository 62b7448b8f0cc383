package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.auth.result.ResultNotApplicable;
import com.jaltatia.cas.auth.result.ResultSuccess;

import java.util.Arrays;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.realm.GenericPrincipal;

public abstract class GuestAuthenticatorMethod implements AuthenticatorMethod {
    // Indexes
    public enum AuthFields {
        METHOD,
        GUESTID,
        TOKEN;
    }

    private static final String GUEST_AUTH = "guest";

    // The number of fields
    private static final int AUTH_TOKEN_LENGTH = 3;

    /**
     * Validate this guest user and token
     * 
     * @param request
     * @param guestId
     *            - Guest id
     * @param token
     *            - token
     * @return true if it is a valid guest
     */
    public abstract boolean validateGuestUserAndToken(Request request, String guestId, String token)
            throws AuthenticatorMethodException;

    /**
     * Validate this is a new guest user
     * 
     * @param request
     * @return true if it is a valid guest
     */
    public abstract boolean validateNewGuestUser(Request request) throws AuthenticatorMethodException;

    /**
     * Check if the user is a guest user
     */
    @Override
    public Result authenticate(Context context, Request request) throws AuthenticatorMethodException {
        String header = request.getHeader("authorization");
        if (header != null) {
            String authTokens[] = header.split(" ");
            // Exactly three parts are required. Extra parts or a doubled space, as in "guest  id
            // tok", fall through to ResultNotApplicable.
            if ((authTokens.length == AUTH_TOKEN_LENGTH)
                    && (GUEST_AUTH.equalsIgnoreCase(authTokens[AuthFields.METHOD.ordinal()]))) {
                String guestId = authTokens[AuthFields.GUESTID.ordinal()];
                String token = authTokens[AuthFields.TOKEN.ordinal()];
                // A failed validation is reported as not applicable rather than as a failure.
                if (validateGuestUserAndToken(request, guestId, token)) {
                    return new ResultSuccess(new GenericPrincipal(guestId, null, Arrays.asList("GUEST")), GUEST_AUTH);
                }
            }
        } else {
            // Only a missing header leads to the new-guest check. Its principal has an empty name
            // and the GUEST_NEW role.
            if (validateNewGuestUser(request)) {
                return new ResultSuccess(new GenericPrincipal("", null, Arrays.asList("GUEST_NEW")), GUEST_AUTH);
            }
        }

        return ResultNotApplicable.getInstance(GUEST_AUTH);
    }
}
