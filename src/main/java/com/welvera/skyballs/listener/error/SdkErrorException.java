package com.welvera.skyballs.listener.error;

/**
 * Checked exception whose message is taken from the ErrorInfo it wraps.
 */
public final class SdkErrorException extends Exception
{
  ErrorInfo error;

  private SdkErrorException(ErrorInfo paramErrorInfo)
  {
    this(paramErrorInfo, null);
  }

  /**
   * The info is dereferenced before super returns, so it must be non-null; both public
   * constructors always supply a new one.
   */
  private SdkErrorException(ErrorInfo paramErrorInfo, Exception paramException)
  {
    super(paramErrorInfo.message, paramException);
    this.error = paramErrorInfo;
  }

  /**
   * Leaves the cause null.
   */
  public SdkErrorException(int paramInt, String paramString)
  {
    this(new ErrorInfo(paramInt, paramString));
  }

  public SdkErrorException(int paramInt, String paramString, Exception paramException)
  {
    this(new ErrorInfo(paramInt, paramString), paramException);
  }
}
