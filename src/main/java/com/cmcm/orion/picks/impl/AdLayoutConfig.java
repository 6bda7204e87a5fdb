/*
 * Holds display settings for each control of a video ad: whether it may be shown, how long to wait
 * before showing it, and its four margins, where -1 marks a value left unset.
 */
package com.cmcm.orion.picks.impl;

public final class AdLayoutConfig {
    public ViewConfig learnMoreConfig = new ViewConfig();
    public ViewConfig muteConfig = new ViewConfig();
    public ViewConfig progressConfig = new ViewConfig();
    public ViewConfig titleConfig = new ViewConfig();
    public ViewConfig countdownConfig = new ViewConfig();
    public ViewConfig skipConfig = new ViewConfig();
    public ViewConfig containerConfig = new ViewConfig();

    public static final class ViewConfig {
        public boolean visible = true;
        public long showAfterMillis = -1;
        public int leftMargin = -1;
        public int rightMargin = -1;
        public int topMargin = -1;
        public int bottomMargin = -1;
    }
}
