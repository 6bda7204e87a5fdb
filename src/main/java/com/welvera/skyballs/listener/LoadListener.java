package com.welvera.skyballs.listener;

/**
 * Load callbacks: onError receives an int and a message, onLoaded receives a string.
 */
public abstract interface LoadListener
{
  public abstract void onError(int paramInt, String paramString);

  public abstract void onLoaded(String paramString);
}
