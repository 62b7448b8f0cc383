/*
 * Starts an external login proxy under sudo for a user, reads the proxy's replies over a socket
 * named after the session, and records on the LoginIdentity whether a challenge login is needed
 * and, if so, its challenge and product id. startAuthentication drives the flow: getAuthInfo
 * launches the proxy, waits for it briefly, then reads up to 100 messages into a list of lines
 * that startAuthentication inspects. The identity must be supplied through the one-argument
 * constructor, since every path reads it. Failures anywhere in startAuthentication surface as
 * LoginException, carrying only the original message.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.cas.util.SocketUtil;
import com.jaltatia.cas.util.SocketUtilFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.security.auth.login.LoginException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class ASGPam {
  private static final Log LOGGER = LogFactory.getLog(ASGPam.class);

  private static final String CHALLENGE = "challenge";
  private static final String AUTH_FAILED = "auth-failed";
  /**
   * Socket path is this directory followed by the session id, as built in getSocketName.
   */
  private static final String socketPath = "/tmp/";
  public enum AsgTokens {
    AuthSuccess("auth-success"), passwd("passwd");

    private final String displayName;

    private AsgTokens(String displayName) {
      this.displayName = displayName;
    }

    @Override
    public String toString() {
      return displayName;
    }
  }

  private LoginIdentity identity;
  
  public ASGPam() {
  }

  public ASGPam(LoginIdentity identity) {
    this.identity = identity;
  }

  public void startAuthentication(String userName) throws LoginException {
    try {
      LOGGER.info("eASG Authentication Started...");
      ArrayList<String> authInfo = this.getAuthInfo(userName);
      // Only the first entry is checked for the password token; an empty list makes get(0) throw,
      // which the catch turns into a LoginException.
      int indexOfAsgPasswdToken = authInfo.get(0).indexOf(AsgTokens.passwd.toString());
      if (indexOfAsgPasswdToken >= 0) {
        identity.setChallengeAuth(false);
        String message = "NOT ASG: Text received: \""
            + authInfo.get(0)
            + "\" IndexOf(passwd): "
            + indexOfAsgPasswdToken;
        LOGGER.debug(message);
      } else {
        // The challenge path needs at least a header line and a challenge line.
        if (authInfo.size() < 2) {
          LOGGER.warn("cannot retrieve challenge....");
          throw new LoginException("cannot retrieve challenge....");
        }
        identity.setChallengeAuth(true);
        if (authInfo.size() > 1) {
          // The second line may hold both challenge and productId, separated by a space. If there
          // is no space, try newline. Otherwise just set the whole line as challenge. When split,
          // the challenge comes first and the productId is the rest.
          int index = authInfo.get(1).trim().indexOf(" ");
          if (index < 0) {
            index = authInfo.get(1).trim().indexOf("\n");
          }
          // do the split only when productId is present in the authInfo remainder
          if (index > -1) {
            identity.setChallenge(authInfo.get(1).substring(0, index).trim());
            identity.setProductId(authInfo.get(1).substring(index).trim());
          } else {
            identity.setChallenge(authInfo.get(1));
          }
          LOGGER.debug("ASG: Text received: \"" + authInfo.get(1));
        }
        // A third entry overrides any product id split from the second: ["Challenge", "ABC", "P1"]
        // gives challenge "ABC" and product id "P1".
        if (authInfo.size() > 2) {
          identity.setProductId(authInfo.get(2));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      LOGGER.warn("Exception caught while in startAuthentication" + e.getMessage());
      throw new LoginException(e.getMessage());
    }

  }

  public String getSocketName() {
    return socketPath + this.identity.getSessionID();
  }

  private String getRemoteHost() {
    return this.identity.getRemoteAddress();
  }

  private ArrayList<String> getAuthInfo(String username) throws Exception {
    ArrayList<String> authInfo = new ArrayList<String>();

    String socketName = this.getSocketName();
    // The proxy gets the user name, the remote address and the socket path, so it creates the
    // socket read below.
    String[] command = { "sudo", "/opt/Jaltatia/bin/sys/login_proxy", "-l", username, "-h",
        this.getRemoteHost(), "-s", socketName };

    LOGGER.debug("socketName: -" + socketName);

    try {
      Runtime rt = Runtime.getRuntime();
      Process proc = rt.exec(command);
      if (proc != null) {
        // Waits at most 5 seconds; a proxy still running after that is left running and the socket
        // is read anyway.
        waitForProcess(proc, 5);
      }
    } catch (Exception e) {
      LOGGER.warn("Exception " + e.getMessage());
      e.printStackTrace();
      throw new Exception("Error starting login_proxy: " + e.getMessage());
    }

    SocketUtil socket = null;
    FileInputStream in = null;
    FileOutputStream out = null;
    try {
      socket = SocketUtilFactory.getSocketUtil();
      socket.connect(socketName);
      String readText = socket.read();
      int i = 0;
      // Reading stops on a null read or after 100 reads.
      while (readText != null && i < 100) {
        LOGGER.debug((authInfo.size() + 1)
            + "- The text I read was: -"
            + readText
            + "- length(): "
            + readText.length());

        // The match ignores case and ends the read loop.
        if (readText.toLowerCase().contains(AUTH_FAILED)) {
          throw new LoginException(AUTH_FAILED);
        }
        // If this is not a challenge request, we're done
        if (readText.contains(AsgTokens.passwd.toString())) {
          authInfo.add(AsgTokens.passwd.toString());
          break;
        }
        else {
          // A message longer than 15 characters containing "challenge" in any case replaces
          // everything gathered so far; "Challenge\nABC\nP9" becomes ["Challenge", "ABC", "P9"].
          if (readText.length() > 15 && readText.toLowerCase().contains(CHALLENGE)) {
            authInfo.clear();
            // A challenge message is only used when it has exactly three lines:
            // header, challenge and product id.
            String[] challengeProductId = readText.split("\n");
            if (challengeProductId.length == 3) {
              String challengeString = challengeProductId[0];
              if (challengeString.trim().length() != 0) {
                authInfo.add(challengeString.trim());
              }
              String authChallenge = challengeProductId[1];
              if (authChallenge.trim().length() != 0) {
                authInfo.add(authChallenge.trim());
              }
              String productId = challengeProductId[2];
              if (productId.trim().length() != 0) {
                authInfo.add(productId.trim());
              
                // force a break here so that we don't blow beyond the three 
                // lines expected.
                i = 100;
              }
            }
          } else if (readText.length() != 0) {
            // Any other non-empty message is kept as it arrived, untrimmed.
            authInfo.add(readText);
          }
        }
        readText = socket.read();
        i++;
      }
    } catch (Exception e) {

      // Socket errors are logged and swallowed, so the caller gets whatever lines were gathered
      // before the error.
      LOGGER.warn("Socket error " + e.getMessage());

    } finally {
      if (socket != null) {
        try {
          socket.close();
        } catch (Exception e) {
          /* ignore */
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
          /* ignore */
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {
          /* ignore */
        }
      }
    }
    LOGGER.debug("getAuthInfo authInfo = " + authInfo);
    return authInfo;
  }

  /**
   * done starts true, turns false once the sleep begins, and returns to true only if the sleep is
   * interrupted; a zero or negative time returns at once and leaves it true.
   */
  private static class handlerTimerTask extends TimerTask {
    private int waitTime = 0;
    private boolean done = true;
    public handlerTimerTask(int seconds) {
      this.waitTime = seconds < 0 ? 0 : seconds;
    }
    @Override
    public void run() {
      if (waitTime == 0) {
        return;
      }
      try {
        done = false;
        Thread.sleep(waitTime * 1000L);
      } catch (InterruptedException e) {
        done = true;
      }
    }
    public boolean isDone() {
      return (done);
    }
  }

  private void waitForProcess(Process process, int timeOut) {
    int rc = 0;

    // Start a timer task tracking the timeout; an interrupted wait only ends
    // once that task reports it is done.
    handlerTimerTask timerTask = new handlerTimerTask(timeOut);
    Timer timer = new Timer(ASGPam.class.getName());
    timer.schedule(timerTask, 0);

    boolean waiting = true;
    while (waiting) {
      try {
        // waitFor returns false on timeout; either way the loop ends, and the exit code is taken
        // only when the process finished.
        if (process.waitFor(timeOut, TimeUnit.SECONDS)) {
          rc = process.exitValue();
        }
        waiting = false;
      } catch (InterruptedException e) {
        // If the timer is done, then stop waiting.
        // Once we stop waiting, the child process is still running.
        if (timerTask.isDone()) {
          // An interrupted wait is retried unless the timer task reports done.
          waiting = false;
        }
      }
    }
    timerTask.cancel();
    // Timer.cancel does not stop a task already running, so the timer thread lives until the
    // task's sleep ends.
    timer.cancel();
  }

}
