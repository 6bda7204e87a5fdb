// A stand-in for the BatMobi ad network SDK: one ad as the network describes it.
package com.mnt;

import java.util.List;
import java.util.Map;

public class Ad {

    public static final String AD_CREATIVE_SIZE_320X200 = "320x200";

    private final String name;
    private final String description;
    private final String icon;
    private final double storeRating;
    private final String callToAction;
    // Creative size -> image URLs of that size.
    private final Map<String, List<String>> creatives;

    public Ad(String name, String description, String icon, double storeRating, String callToAction,
              Map<String, List<String>> creatives) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.storeRating = storeRating;
        this.callToAction = callToAction;
        this.creatives = creatives;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public double getStoreRating() {
        return storeRating;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Map<String, List<String>> getCreatives() {
        return creatives;
    }
}
