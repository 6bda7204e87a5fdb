/*
 * Checked exception with an optional message, and no code or cause.
 */
package com.welvera.skyballs.listener.error;

public final class SdkException extends Exception
{
  public SdkException()
  {
  }

  public SdkException(String message)
  {
    super(message);
  }
}
