/*
 * Builds a cached list of user ids from a fixed configuration file and answers membership checks
 * against it. isAsgUser loads the list on first use and reloads it whenever it is empty, so a file
 * with no users is read again on every check. getFileContents returns an empty string for a
 * missing file, which yields an empty list rather than an error.
 */
package com.jaltatia.cas.realm;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class AsgUserRetriever {
  private static final Log LOGGER = LogFactory.getLog(AsgUserRetriever.class);
  private List<String> asgUsersList;

  /**
   * Read in the eASG configuration file and collect the names of all eASG users.
   * 
   */
  public void getListOfAsgUsers() throws IOException {
    asgUsersList = new ArrayList<String>();

    String EASG_CONF_FILE="/etc/asg/easg.conf";
    String asgPasswordFileContents = getFileContents(EASG_CONF_FILE);
    String[] allAsgUsers = asgPasswordFileContents.split("\n");
    if (allAsgUsers != null) {
      for (String easgLines : allAsgUsers) {
        // Only lines whose trimmed text starts with the User id element are parsed.
        if (easgLines.trim().startsWith("<User id=")) {
          // Extract the user name from each line
          Pattern pattern = Pattern.compile("<User id=\"(.*?)\"");
          Matcher matcher = pattern.matcher(easgLines);
           if (matcher.find())
           {
             String userName = matcher.group(1);
             LOGGER.debug("user=" + userName);
             if (userName != null && !userName.isEmpty()) {
               asgUsersList.add(userName);
             }
           }
 
        }
      }  
    }
    
    // Remove sroot from the list of eASG users.
    final String USER_SROOT="sroot";
    // remove(Object) drops only the first "sroot" entry.
    asgUsersList.remove(USER_SROOT);
    
    LOGGER.debug("getListOfAsgUsers: " + (asgUsersList.size()==0? "[]" : asgUsersList.toString()));
  }

  /**
   * @param userName the user name to check
   * @return true if the user is an eASG user
   * @throws IOException 
   */
  public boolean isAsgUser(String userName) throws IOException {
    boolean result = false;
    
    // Reloading on empty as well as null means the file is read again while it lists no users.
    if ( this.asgUsersList == null || this.asgUsersList.isEmpty()) {
      this.getListOfAsgUsers();
    }
    // Exact, case-sensitive match.
    result = this.asgUsersList.contains(userName);
    LOGGER.debug("isAsgUser: [" + userName + "] = " + result);
    return result;
  }

  /**
   * Utility function to return the contents of a text file
   * 
   * @param filename the file to read
   * @return the file contents, or an empty string if the file does not exist
   */
  protected String getFileContents(String filename) {
    String result = "";
    BufferedReader input;
    try {
      input = new BufferedReader(new FileReader(filename));
    } catch (FileNotFoundException e) {
      return result;
    }
    try {
      String text = "";
      while ((text = input.readLine()) != null) {
        // Each line gets a "\n" appended, so non-empty content always ends with a newline, and the
        // split above leaves no trailing empty entry.
        result += text + "\n";
      }

      input.close();
    } catch (Exception e) {
      // read errors are ignored; what was read so far is returned
    } finally {
      try {
        if (input != null) {
          input.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }
}
