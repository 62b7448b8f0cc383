/*
 * Drives the first step of a login for one LoginIdentity: it records the username, decides whether
 * the account is an ASG user, and for ASG users starts the ASGPam exchange. Failures are written
 * back into the identity as an error message, a failure role and a logged-out state instead of
 * being thrown. The socket path it builds from the session id, /tmp/ plus the id, is the same one
 * LocalAuthenticationRealm later writes the ASG response to.
 */
package com.jaltatia.cas.realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.security.auth.login.LoginException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 *
 * LoginAction class performs the authentication step and starts the ASG authentication for ASG users using ASGPam
 */


public class LoginAction {
    private static final Log LOGGER = LogFactory.getLog(LoginAction.class);			// Logger

    private static final String NOT_ASG = "NOT ASG";
    private static final String BR_PLEASE_TRY_AGAIN_OR_CONTACT_THE_ADMINISTRATOR = ", <br> please try again or contact the administrator.";
    private static final String CANNOT_GET_CHALLENGE_AND_PRODUCT_ID_FOR_USER = "Cannot get challenge and product ID for user ";
    private static final String SUCCESS = "success";
    private static final String FAILURE = "failure";
    private static final String INVALID_RESPONSE = "Invalid response, please <br> try again or contact the administrator.";
    private static final String socketPath = "/tmp/";
    LoginIdentity identity;
    /**
     * Not final: the first non-ASG failure without a message replaces it with the contents of
     * /etc/failureMessage, and later failures on this instance reuse that text if the file cannot
     * be read.
     */
    private  String INVALID_USERNAME_PASSWORD = "Invalid Username and/or Password, please <br> try again or contact the administrator.";
    public LoginAction(LoginIdentity identity) {
        this.identity = identity;
    }
    private String readFileAsString(String fileName)throws Exception
    {
        // Reads the whole file and decodes it with the platform default charset, keeping line
        // breaks as they are.
        return new String(Files.readAllBytes(Paths.get(fileName)));
    }
    // read file contents line by line
    public String readFile (String fileName)
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            String sCurrentLine;
            BufferedReader br;

            // Each line gets a trailing newline; on an I/O error the stack trace is printed and
            // whatever was read so far, possibly nothing, is returned.
            br = new BufferedReader(new FileReader(fileName));

            while ((sCurrentLine = br.readLine()) != null) {
                sb.append(sCurrentLine);
                sb.append("\n");
            }

            br.close();
        }  catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    // is it an Asg user
    public boolean isAsgUser (String userName) {
        AsgUserRetriever asgUserRetriever = new AsgUserRetriever();
        try {
            // A lookup error is logged and the user is treated as ASG, so the challenge step is
            // attempted.
            return asgUserRetriever.isAsgUser(userName);
        } catch (IOException e) {
            LOGGER.error("Error: Unable to determine if the username entered " + userName + " is an Asg user or not.");
            LOGGER.error(e);
            return true;
        }
    }
   // do login continue
    public boolean loginContinue (String username) {
    	try {
    		// Stored before anything can fail so the error handling below can rely on it.
    		identity.setUsername(username);
            LOGGER.debug ("Starting authentication for user = "+username);
            boolean isASG = isAsgUser(username);
            identity.setAsgUser(isASG);
            //Start ASG Session and get the challenge message
            if (isASG) {
                ASGPam asgPam = new ASGPam(identity);
                try {
                    asgPam.startAuthentication(username);
                } catch (LoginException e) {
                    LOGGER.debug("Error: " + e.getMessage());
                    e.printStackTrace();
                    String errorMessage = CANNOT_GET_CHALLENGE_AND_PRODUCT_ID_FOR_USER + username + BR_PLEASE_TRY_AGAIN_OR_CONTACT_THE_ADMINISTRATOR;
                    // When the exception text contains NOT ASG it is shown to the user as is;
                    // otherwise a generic message naming the user is used.
                    if (e.getMessage().contains(NOT_ASG)) { // use errorMessage from LoginException.
                        errorMessage = e.getMessage();
                    }
                    authenticationError(username, identity.getRemoteAddress(), errorMessage); // Pass error message.
                    // After the error is recorded, the ASG fields and authStart are cleared and
                    // any socket file for this session is deleted; the method still returns true,
                    // since the failure is reported through the identity.
                    identity.reset();
                    cleanupSoketFile();
                    return true;

                }
            }
            // Reached both for non-ASG users and after a successful ASG start; the cleared message
            // replaces any earlier error.
            identity.setAuthStart(true);
            identity.setErrorMessage("");
            LOGGER.debug("ASG challenge generated for user = " + username);
            return true;
         }catch (Exception ex) {
           LOGGER.error("Exception in loginContinue : "+ex);
      }
         // False only when an unexpected exception escapes the steps above.
         return false;
    }

    private void cleanupSoketFile() {
        File socketFile = new File(getSocketName());
        if (socketFile.exists()) {
            socketFile.delete();
        }
    }
    public String getSocketName() {
        // Same folder and naming rule that LocalAuthenticationRealm checks with isWithinFolder
        // before using the session id.
        return socketPath + identity.getSessionID();
    }
    private void authenticationError(final String username, final String remoteAddr, final String errorMessage) {
        // The failure role is kept only while the identity is not logged in, as addRole decides.
        identity.addRole(FAILURE);
        identity.setLoggedIn(false);
        // A caller-supplied message wins; otherwise ASG users get INVALID_RESPONSE and others get
        // the failure file text.
        if ( (errorMessage != null) && (!errorMessage.equals("") ) ) {
            identity.setErrorMessage(errorMessage);
        } else {
            if(identity.isAsgUser()) {
                identity.setErrorMessage(INVALID_RESPONSE);
            } else {
                // Read the failure message from the file "/etc/failureMessage"
            	try {
					INVALID_USERNAME_PASSWORD = readFileAsString("/etc/failureMessage");
				} catch (Exception e) {
					e.printStackTrace();
				}
                identity.setErrorMessage(INVALID_USERNAME_PASSWORD);
                // Only this branch clears authStart, so a non-ASG user starts over after the
                // failure.
                identity.setAuthStart(false);
            }
        }

        LOGGER.debug("Authentication failure" +
                " userId=" + username +
                " remoteHost=" + remoteAddr+
                         " Error Message "+errorMessage);

    }
    public LoginIdentity getIdentity() { return identity; }
    public void setIdentity(LoginIdentity identity) { this.identity = identity; }

    @Override
    public String toString() {
        return "LoginAction{" +
                "identity=" + identity +
                '}';
    }
}
