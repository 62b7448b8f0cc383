/*
 * Checked exception for failed multi-source searches, optionally carrying the underlying cause.
 */
package com.jaltatia.cas.directory.search.multisource;

public class MultiSourceSearchException extends Exception {
  private static final long serialVersionUID = 1L;

  public MultiSourceSearchException(String message) {
    super(message);
  }

  public MultiSourceSearchException(String message, Throwable cause) {
    super(message, cause);
  }

}
