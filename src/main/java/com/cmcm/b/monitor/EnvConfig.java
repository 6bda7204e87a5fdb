/*
 * Holds mutable global settings: a debug switch that is off by default and the environment name
 * "prod".
 */
package com.cmcm.b.monitor;

public final class EnvConfig {
    public static boolean debugEnabled = false;
    public static String environment = "prod";
}
