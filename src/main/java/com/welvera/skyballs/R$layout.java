/*
 * Holds one layout id, a compile-time constant inlined wherever it is read.
 */
package com.welvera.skyballs;

public final class R$layout
{
  public static final int mobvista_ad_layout = 2130903110;
}
