package com.jaltatia.cas.common;

/**
 * Indicates that the specified operation is temporarily unavailable, but may be
 * available again in the near future
 * 
 */
public class ServiceUnavailableException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Checked exception: callers must catch or declare it. Only a message is kept.
   */
  public ServiceUnavailableException(String message)
  {
    super(message);
  }
}
