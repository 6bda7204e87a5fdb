/*
 * Holds five report codes as mutable static ints, each equal to the number in its name.
 */
package com.cmcm.orion.picks.impl;

public final class ReportCodes {
    public static int reportCode1304 = 1304;
    public static int reportCode1305 = 1305;
    public static int reportCode1306 = 1306;
    public static int reportCode1307 = 1307;
    public static int reportCode1400 = 1400;
}
