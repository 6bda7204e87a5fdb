// A stand-in for Google's mediation interfaces: the ad request the mediation program hands to a
// custom event. The plug-ins here read nothing from it.
package com.google.ads.mediation;

public interface MediationAdRequest {
}
