// A stand-in for the AppLovin ad network SDK: one loaded ad, as a test or example gives it.
package com.applovin.sdk;

public class AppLovinAd {
}
