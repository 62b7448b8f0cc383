/*
 * Mutable per-user login state passed between LoginAction and ASGPam: the entered name, whether it
 * is an ASG account, the ASG challenge and product id, progress flags, the message shown on
 * screen, and the client address and HTTP session id. Fields are plain, unsynchronized values with
 * no checks in their setters. Only reset and addRole do more than store a value, and
 * preAuthenticationRoles only ever grows.
 */
package com.jaltatia.cas.realm;

import java.util.ArrayList;
import java.util.List;

/**
 *  LoginIdentity  holds the login identity state for the user bean
 */
    public class LoginIdentity {
        private String username = "";           //  login user name
        private boolean loggedIn;               //  logged in
        private String errorMessage = "";   //  error message for the screens
        private boolean asgUser = false; // Is Asg User
        private String challenge = "";   // Challenge for the ASG user
        private String productId = "";   // ProductId for the ASG user
        /**
         * Read and written only through its accessors; reset clears it along with the other ASG
         * fields.
         */
        private boolean challengeAuth = false;
        /**
         * Set by LoginAction once the first login step has gone through; cleared by reset and by
         * the non-ASG failure path.
         */
        private boolean authStart = false;
        private String remoteAddress = "";
        /**
         * LoginAction appends this to /tmp/ to name the session socket.
         */
        private String sessionID = "";

        /**
         * Grows through addRole and is never cleared, not even by reset; it is read only by
         * toString.
         */
        private final List<String> preAuthenticationRoles = new ArrayList<>();


        public boolean isLoggedIn() { return loggedIn; }
        public void setLoggedIn(boolean loggedInIn) { loggedIn = loggedInIn; }

        public String getErrorMessage() { return errorMessage; }
        public void setErrorMessage(String errorMessageIn) { errorMessage = errorMessageIn; }

        public boolean isAsgUser() {
            return asgUser;
        }
        public void setAsgUser(boolean asgUser) {
            this.asgUser = asgUser;
        }

        public String getChallenge() {
            return challenge;
        }
        public void setChallenge(String challenge) { this.challenge = challenge; }
        public String getProductId() {
            return productId;
        }
        public void setProductId(String productId) {
            this.productId = productId;
        }

        public boolean isChallengeAuth() {
            return challengeAuth;
        }
        public void setChallengeAuth(boolean challengeAuth) {
            this.challengeAuth = challengeAuth;
        }

        public boolean isAuthStart() { return authStart; }
        public void setAuthStart(boolean authStart) { this.authStart = authStart; }

        public String getUsername() { return username; }
        public void setUsername(String username) {
            this.username = username;
        }

        public String getRemoteAddress() {
            return remoteAddress;
        }
        public void setRemoteAddress(String remoteAddress) {
            this.remoteAddress = remoteAddress;
        }

        public String getSessionID() {
            return sessionID;
        }
        public void setSessionID(String sessionID) {
            this.sessionID = sessionID;
        }

        /**
         * Clears only ASG progress and authStart; username, loggedIn, errorMessage, remoteAddress,
         * sessionID and the roles stay.
         */
        public void reset() {
            asgUser = false;
            challenge = "";
            productId = "";
            challengeAuth = false;
            authStart = false;
        }

        /**
         * Add a role to the preauthentication list. Only added if user is not logged in.
         *
         * @param role Role to add
         * @return false
         */
        public boolean addRole(final String role) {
            // Null and empty roles are ignored; every branch returns false, so the result never
            // shows whether the role was stored.
            if (role == null || "".equals(role)) {
                return false;
            } else {
                // A logged-in identity keeps its role list unchanged.
                if (!isLoggedIn()) {
                    preAuthenticationRoles.add(role);
                    return false;
                } else {
                    return false;
                }
            }
        }

        @Override
        public String toString() {
            // Includes every field, so logging this writes the challenge and product id too.
            return "LoginIdentity{" +
                    "username='" + username + '\'' +
                    ", loggedIn=" + loggedIn +
                    ", errorMessage='" + errorMessage + '\'' +
                    ", asgUser=" + asgUser +
                    ", challenge='" + challenge + '\'' +
                    ", productId='" + productId + '\'' +
                    ", challengeAuth=" + challengeAuth +
                    ", authStart=" + authStart +
                    ", remoteAddress='" + remoteAddress + '\'' +
                    ", sessionID='" + sessionID + '\'' +
                    ", preAuthenticationRoles=" + preAuthenticationRoles +
                    '}';
        }
    }
