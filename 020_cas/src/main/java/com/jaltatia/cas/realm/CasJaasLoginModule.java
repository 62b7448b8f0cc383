/*
 * JAAS login module that treats the supplied password as a single sign-on token id and accepts the
 * login only when the session manager reports that session as active. initialize fetches the
 * SessionManager bean, login reads the name and password through the callback handler and resolves
 * the token, and commit then adds a user principal plus one role principal per role fetched for
 * that user and SSO id. A missing token or an inactive session ends in a LoginException. abort and
 * logout do nothing and report success.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.ems.mgmt.quantum.SecurityClientSsoException;
import com.jaltatia.ems.mgmt.quantum.SessionManager;
import com.jaltatia.ems.mgmt.quantum.SsoSessionStatus;
import com.jaltatia.ems.mgmt.quantum.SsoToken;
import com.jaltatia.ems.mgmt.smgr.client.common.utils.JmxUtils;
import com.jaltatia.ems.mgmt.smgr.client.common.utils.Validate;
import com.jaltatia.security.iam.JaltatiaPrincipal;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class CasJaasLoginModule implements LoginModule {

    private static final Logger LOGGER = LoggerManager.getLogger(CasJaasLoginModule.class.getName());

    /**
     * identity is set by login and read by commit; ssoId is passed on to the role lookup in
     * commit.
     */
    private Subject subject;
    private CallbackHandler callbackHandler;
    private Principal identity;
    private String userName;
    private String credential;

    private String ssoId;

    private SessionManager sessionManager;

    @Override
    public void initialize(final Subject theSubject, final CallbackHandler theHandler, final Map<String, ?> sharedState,
                           final Map<String, ?> options) {
        subject = theSubject;
        callbackHandler = theHandler;
        try {
            // A lookup failure becomes an unchecked IllegalStateException thrown from initialize,
            // not a LoginException.
            sessionManager = (SessionManager) JmxUtils.getInstance().getBean(SessionManager.class);
        } catch (final Exception exception) {
            throw new IllegalStateException("Unable to get SessionManager MBean to initialize SSO login", exception);
        }
    }

    @Override
    public boolean login() throws LoginException {
        // Fills userName and credential, or throws.
        getUsernameAndPassword();
        // Null on a fresh module instance, so the token path runs on the first login.
        if (identity == null) {
            SsoToken ssoToken = authenticateWithPasswordAsSsoId();

            if (ssoToken == null) {
                LOGGER.logBuilderInfo("SSO token missing, revert to username/password authentication for user: ", userName);
            } else {
                // The token is replaced at once by a JaltatiaPrincipal rebuilt from the token
                // name's username.
                identity = ssoToken;
                // Need to use only Jaltatia Principal
                identity = new JaltatiaPrincipal(new JaltatiaPrincipal(identity.getName()).getUsername());
                ssoId = ssoToken.getSsoTokenId();

                // Only the active status accepts the login; every other status falls to the
                // default branch.
                SsoSessionStatus status = sessionManager.getStatus(ssoId);
                LOGGER.logBuilderInfo("Single sign on  ", ssoId," status: ", status," identity: ",identity.getName());

                switch (status) {
                case active:
                    LOGGER.logBuilderInfo("SSO_ID authentation performed successfully for user: ", userName);
                    return true;
                default:
                    LOGGER.logBuilderFinest("SSO_ID authentication unsuccessful for user: ", userName);
                    // Clearing identity makes the code reach the throw below and makes commit
                    // return false.
                    identity = null;
                }
            }
        }
        // Reached when the token is missing or the session is not active.
        throw new LoginException("Authentication failed");
    }

    @Override
    public boolean commit() throws LoginException {
        // Returns false when login did not set an identity.
        if (identity != null) {
            JaltatiaPrincipal userPrincipal = new JaltatiaPrincipal(identity.getName());
            // The contains check relies on JaltatiaPrincipal equality, so repeating commit does
            // not add the user principal twice.
            if (!subject.getPrincipals().contains(userPrincipal)) {
                LOGGER.logBuilderFine("Add user principal to Subject ", userPrincipal.toString());
                subject.getPrincipals().add(userPrincipal);
            }

            // RBAC. Fetch the User Roles from SMGR and set them in the Subject
            SsoUserRoles smgrRoles = new SsoUserRoles();
            // Roles are looked up with both the principal name and the SSO id captured in login.
            for (String role : smgrRoles.getUserRolesFromSmgr(identity.getName(), ssoId)) {
                LOGGER.logBuilderFiner("Adding role for user ", identity.getName(), ": ", role);
                subject.getPrincipals().add(new RolePrincipal(role));
            }

            // clear credentials
            userName = null;
            credential = null;

            return true;
        }
        return false;
    }

    @Override
    public boolean abort() throws LoginException {
        // Does not clear identity or remove principals already added to the subject.
        return true;
    }

    @Override
    public boolean logout() throws LoginException {
        return true;
    }

    /*
     * ---------------------------------------------------------------------------------------------------------------------
     * PRIVATE METHODS
     * ---------------------------------------------------------------------------------------------------------------------
     */

    private void getUsernameAndPassword() throws LoginException {
        // "guest" is only the default name offered to the handler; the handler's answer is used.
        final NameCallback nameCallback = new NameCallback("User name: ", "guest");
        final PasswordCallback passwordCallback = new PasswordCallback("Password: ", false);

        final Callback[] callbacks = {nameCallback, passwordCallback};
        try {
            callbackHandler.handle(callbacks);

            userName = nameCallback.getName();
            // If the handler left no password, new String throws a NullPointerException, which the
            // generic catch turns into a LoginException.
            credential = new String(passwordCallback.getPassword());

            Validate.notEmpty(userName);
            Validate.notNull(credential);

            // Reached only after validation passes; the password text is still held in credential.
            passwordCallback.clearPassword();
        } catch (final IllegalArgumentException exception) {
            LOGGER.logException(exception, "IllegalArgumentException during login: ", exception);

            // Argument errors are rethrown as unchecked IllegalArgumentException, not as
            // LoginException.
            throw new IllegalArgumentException("Exception during login: " + exception.getMessage(), exception);
        } catch (final Exception exception) {
            LOGGER.logException(exception, "exception during login: ", exception);

            throw new LoginException("Exception during login: " + exception.getMessage());
        }
    }

    /**
     * Returns null when the session manager rejects the id with SecurityClientSsoException.
     */
    private SsoToken authenticateWithPasswordAsSsoId() {
        SsoToken ssoToken = null;
        try {
            ssoToken = sessionManager.getAccountContextFromId(credential);
        } catch (SecurityClientSsoException e) {
            LOGGER.logBuilderInfo("The SSO authentication failed (", e, "), starting Username and Password authentication for user: ", userName);
        }
        return ssoToken;
    }

}
