package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.orion.picks.impl.disk.DiskCache;
import com.cmcm.orion.picks.loader.AdEventReporter;
import com.cmcm.orion.picks.loader.model.AdRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * What the video views and the detail page show of one ad, taken from its record. The rating and
 * review count may be filled in later and are then kept here.
 */
public class AdDetailProvider {
    private final AdRecord record;
    private double rating;
    private String reviewCount;
    /** The image that the detail page chose as its cover; set through AdTracker.setSelectedImage. */
    AdImage coverImage;

    public AdDetailProvider(AdRecord record) {
        this.record = record;
        this.rating = record.getRating();
    }

    public AdRecord getRecord() {
        return record;
    }

    public String getTitle() {
        return record.getTitle();
    }

    public String getDescription() {
        return record.getDescription();
    }

    public String getIconUrl() {
        return record.getIconUrl();
    }

    public String getCtaText() {
        return record.getButtonText();
    }

    public String getLandingUrl() {
        return record.getLandingUrl();
    }

    /** Milliseconds. */
    public long getDuration() {
        return record.getDuration();
    }

    /** Where playback starts, in milliseconds: the start of the video. */
    public long getStartPosition() {
        return 0;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = Double.parseDouble(rating);
    }

    public String getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(String reviewCount) {
        this.reviewCount = reviewCount;
    }

    /** The ad's image at the record's size, with every URL the record gives for it. */
    public List<AdImage> getImages() {
        List<String> urls = new ArrayList<String>();
        if (!TextUtils.isEmpty(record.getImageUrl())) {
            urls.add(record.getImageUrl());
        }
        urls.addAll(record.getImageUrls());
        List<AdImage> images = new ArrayList<AdImage>();
        if (!urls.isEmpty()) {
            images.add(new AdImage(record.getWidth(), record.getHeight(), urls));
        }
        return images;
    }

    /** The chosen cover's URL, else the record's image URL. */
    public String getCoverUrl(Context context) {
        if (coverImage != null && !coverImage.getUrls().isEmpty()) {
            return coverImage.getUrls().get(0);
        }
        return record.getImageUrl();
    }

    /** The record's size, else the downloaded video's size; null when neither is known. */
    public AdSize getSize(Context context) {
        int width = record.getWidth();
        int height = record.getHeight();
        if (width <= 0 || height <= 0) {
            String path = DiskCache.getFilePath(record.getVideoUrl());
            width = AdUtils.getVideoWidth(path);
            height = AdUtils.getVideoHeight(path);
        }
        return width > 0 && height > 0 ? new AdSize(width, height) : null;
    }

    /** The ad became visible: reports its impression. */
    public void notifyVisible() {
        AdEventReporter.report("view", record, record.getPosId(), "", null);
    }

    public static final class AdSize {
        private final int width;
        private final int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static final class AdImage {
        private final int width;
        private final int height;
        private final List<String> urls;

        public AdImage(int width, int height, List<String> urls) {
            this.width = width;
            this.height = height;
            this.urls = urls;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public List<String> getUrls() {
            return urls;
        }
    }
}
