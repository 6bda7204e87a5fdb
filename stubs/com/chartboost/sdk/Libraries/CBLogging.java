// A stand-in for the Chartboost ad network SDK: its logging levels.
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        NONE, ALL
    }
}
