/*
 * Drawable resource ids as static final ints with constant initializers, so Java inlines them into
 * any class that uses them. Changing a value therefore needs those classes recompiled.
 */
package com.welvera.skyballs;

public final class R$drawable
{
  /**
   * Values rise by exactly one from each constant to the next, in declaration order, through the
   * last entry.
   */
  public static final int mobvista_cm_backward = 2130837652;
  public static final int mobvista_cm_backward_disabled = 2130837653;
  public static final int mobvista_cm_backward_nor = 2130837654;
  public static final int mobvista_cm_backward_selected = 2130837655;
  public static final int mobvista_cm_end_animation = 2130837656;
  public static final int mobvista_cm_exits = 2130837657;
  public static final int mobvista_cm_exits_nor = 2130837658;
  public static final int mobvista_cm_exits_selected = 2130837659;
  public static final int mobvista_cm_forward = 2130837660;
  public static final int mobvista_cm_forward_disabled = 2130837661;
  public static final int mobvista_cm_forward_nor = 2130837662;
  public static final int mobvista_cm_forward_selected = 2130837663;
  public static final int mobvista_cm_head = 2130837664;
  public static final int mobvista_cm_highlight = 2130837665;
  public static final int mobvista_cm_progress = 2130837666;
  public static final int mobvista_cm_refresh = 2130837667;
  public static final int mobvista_cm_refresh_nor = 2130837668;
  public static final int mobvista_cm_refresh_selected = 2130837669;
  public static final int mobvista_cm_tail = 2130837670;
  public static final int mobvista_native_bg_loading_camera = 2130837671;
}
