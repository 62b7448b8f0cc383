/*
 * Returns to the client the path of the servlet container's log, built once at class load from the
 * catalina.base system property.
 */
package com.jaltatia.cas.ac.server;

import com.jaltatia.cas.ac.client.server.fault.ServerFaultService;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

/**
 * Provides the location of the server log.
 */
public class ServerFaultServiceImpl extends RemoteServiceServlet implements ServerFaultService {
  private static final Logger LOGGER = LoggerManager.getLogger(ServerFaultServiceImpl.class
      .getName());
  private static final long serialVersionUID = 1L;
  private static final String PATH_SEPARATOR = "/";
  private static final String LOG_FILE = "catalina";
  /**
   * Ends in the stem "catalina" with no suffix. If catalina.base is unset, string concatenation
   * yields "null/logs/catalina".
   */
  private static final String LOG_PATH =
      System.getProperty("catalina.base")
          + PATH_SEPARATOR + "logs" + PATH_SEPARATOR + LOG_FILE;

  @Override
  public String serverLogLocation() {
    LOGGER.logBuilderFinest("Path for servers log: ", LOG_PATH);
    return LOG_PATH;
  }

}
