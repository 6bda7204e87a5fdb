/*
 * Receives a location together with an integer error code reporting the outcome.
 */
package com.cmcm.b.monitor;

import android.location.Location;

/**
 * location callback
 *
 */
public interface LocationCallback {
    void onLocation(Location location, int errorCode);
}
