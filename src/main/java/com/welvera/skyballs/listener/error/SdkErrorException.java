/*
 * Checked exception that wraps a code and a message in an ErrorInfo. The info's message becomes
 * the exception message, and a cause is optional.
 */
package com.welvera.skyballs.listener.error;

public final class SdkErrorException extends Exception
{
  /**
   * Package-private, so only code in this package can read the stored code and message back.
   */
  ErrorInfo error;

  private SdkErrorException(ErrorInfo errorInfo)
  {
    this(errorInfo, null);
  }

  private SdkErrorException(ErrorInfo errorInfo, Exception cause)
  {
    super(errorInfo.message, cause);
    this.error = errorInfo;
  }

  public SdkErrorException(int code, String message)
  {
    this(new ErrorInfo(code, message));
  }

  public SdkErrorException(int code, String message, Exception cause)
  {
    this(new ErrorInfo(code, message), cause);
  }
}
