package com.cmcm.orion.picks.impl;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.picks.loader.AdEventReporter;
import com.cmcm.orion.picks.loader.model.AdRecord;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reports an ad SDK event to the ad server, with its code and a time in milliseconds (a playback
 * position or an elapsed time).
 */
public final class Report {

    private Report() {
    }

    public static void report(AdConstants.AdEvent event, AdRecord record, String posId, int code, long time,
                              Map<String, String> extras) {
        Map<String, String> params = new HashMap<String, String>();
        if (extras != null) {
            params.putAll(extras);
        }
        params.put("code", String.valueOf(code));
        params.put("time", String.valueOf(time));
        AdEventReporter.report(event.name().toLowerCase(Locale.US), record, posId, "", params);
    }
}
