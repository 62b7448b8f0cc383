// Stand-in for the collaboration authorization library (not in any registry): the claims of a
// validated authorization token.
package com.jaltatia.collaboration.authorization;

public class AuthorizationData {
    private final String subject;

    public AuthorizationData(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }
}
