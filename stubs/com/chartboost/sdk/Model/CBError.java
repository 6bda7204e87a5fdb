// A stand-in for the Chartboost ad network SDK: why an interstitial failed.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
