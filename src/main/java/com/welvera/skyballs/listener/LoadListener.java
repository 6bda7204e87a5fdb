/*
 * Callback that reports either an error code with a message, or a string result.
 */
package com.welvera.skyballs.listener;

public interface LoadListener
{
  void onError(int code, String message);

  void onLoaded(String result);
}
