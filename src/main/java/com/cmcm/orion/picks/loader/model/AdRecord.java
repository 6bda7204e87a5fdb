/*
 * Holds one ad parsed from a server JSON object, plus the posId it was requested for, and answers
 * whether its video exists and is cached. The constructor reads each field once with the opt
 * getters, so a missing key never throws. Missing strings become empty, missing numbers 0, a
 * missing end_card false, and a missing images array leaves the list empty. All fields are final,
 * and only the image list can change after construction, because getImageUrls hands out the list
 * itself.
 */
package com.cmcm.orion.picks.loader.model;

import android.text.TextUtils;

import com.cmcm.orion.picks.impl.disk.DiskCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the ad server describes it.
 */
public class AdRecord {
    private final String posId;
    private final String adId;
    private final String title;
    private final String description;
    private final String packageName;
    private final int type;
    private final int adType;
    private final String iconUrl;
    private final String imageUrl;
    /**
     * Filled only by the constructor, in the order of the images array; it stays empty when that
     * array is absent.
     */
    private final List<String> imageUrls = new ArrayList<String>();
    private final String landingUrl;
    private final String clickUrl;
    private final String browserUrl;
    private final String launchData;
    private final double rating;
    private final int priority;
    private final int width;
    private final int height;
    private final String videoUrl;
    private final long duration;
    private final boolean endCard;
    private final String buttonText;

    /**
     * posId is stored as given, not read from json. Parsing carries on past any missing or
     * mistyped key; e.g. {"ad_id":"7"} gives adId "7", title "", type 0, rating 0.0 and an empty
     * image list.
     */
    public AdRecord(String posId, JSONObject json) {
        this.posId = posId;
        adId = json.optString("ad_id");
        title = json.optString("title");
        description = json.optString("desc");
        packageName = json.optString("pkg");
        type = json.optInt("type");
        adType = json.optInt("ad_type");
        iconUrl = json.optString("icon_url");
        imageUrl = json.optString("image_url");
        JSONArray images = json.optJSONArray("images");
        // The null check sits in the loop condition, so a missing or non-array images value skips
        // the loop instead of throwing.
        for (int i = 0; images != null && i < images.length(); i++) {
            imageUrls.add(images.optString(i));
        }
        landingUrl = json.optString("landing_url");
        clickUrl = json.optString("click_url");
        browserUrl = json.optString("browser_url");
        launchData = json.optString("launch_data");
        // The explicit 0 fallback matters: the one-argument optDouble would give NaN for a missing
        // rating.
        rating = json.optDouble("rating", 0);
        priority = json.optInt("priority");
        width = json.optInt("width");
        height = json.optInt("height");
        videoUrl = json.optString("video_url");
        duration = json.optLong("duration");
        endCard = json.optBoolean("end_card");
        buttonText = json.optString("button_txt");
    }

    public String getPosId() {
        return posId;
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    /** How a click opens the ad: 8 Google Play, 256 the landing URL, 512 the app, else the browser. */
    public int getType() {
        return type;
    }

    public int getAdType() {
        return adType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the record's own list, not a copy; a caller's changes show up in later calls.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Returns landing_url as well; no separate action field is parsed.
     */
    public String getActionUrl() {
        return landingUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getBrowserUrl() {
        return browserUrl;
    }

    public String getLaunchData() {
        return launchData;
    }

    public double getRating() {
        return rating;
    }

    public int getPriority() {
        return priority;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** The key of this ad's video in the map of downloaded files: its URL. */
    public String getVideoKey() {
        return videoUrl;
    }

    /** Milliseconds. */
    public long getDuration() {
        return duration;
    }

    /**
     * False both for a missing video_url key and for an empty value, since each parses to an empty
     * string.
     */
    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoUrl);
    }

    /**
     * Needs all three: a video URL, a path that DiskCache gives for it, and a regular file at that
     * path; a directory or a deleted file there gives false.
     */
    public boolean isVideoCached() {
        String path = DiskCache.getFilePath(videoUrl);
        return hasVideo() && path != null && new File(path).isFile();
    }

    public boolean hasEndCard() {
        return endCard;
    }

    public String getButtonText() {
        return buttonText;
    }
}
