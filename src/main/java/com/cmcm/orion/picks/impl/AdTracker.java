package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.view.View;

import com.cmcm.orion.picks.click.ClickHandler;
import com.cmcm.orion.picks.loader.AdEventReporter;
import com.cmcm.orion.picks.loader.model.AdRecord;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends the playback and click events of one shown video ad to the ad server. One-shot events
 * (the quartiles, CREATE_VIEW, START, COMPLETE, SKIP) are sent once however often they are
 * tracked; the others on every call.
 */
public class AdTracker {

    public enum TrackEvent {
        CREATE_VIEW(true), START(true), FIRSTQUARTILE(true), MIDPOINT(true), THIRDQUARTILE(true),
        COMPLETE(true), SKIP(true), PAUSE(false), RESUME(false), MUTE(false), UNMUTE(false),
        FULL_SCREEN(false), EXIT_FULL_SCREEN(false), CLICK_TRACKING(false);

        final boolean once;

        TrackEvent(boolean once) {
            this.once = once;
        }
    }

    private final AdDetailProvider ad;
    private final EnumSet<TrackEvent> sent = EnumSet.noneOf(TrackEvent.class);
    private String pageId;
    private Context context;
    private View view;
    private int totalLength;
    private long position;
    private boolean paused;
    private boolean completed;

    public AdTracker(AdDetailProvider ad) {
        this.ad = ad;
    }

    public AdDetailProvider getAd() {
        return ad;
    }

    /** Sent with every event, so the events of one showing can be told apart. */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /** The context that CLICK_TRACKING opens the ad in. */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setSelectedImage(AdDetailProvider.AdImage image) {
        ad.coverImage = image;
    }

    /** Tracks event at the last known progress. */
    public void track(TrackEvent event) {
        track(event, totalLength, position);
    }

    public void track(TrackEvent event, int totalLength, long position) {
        if (event.once && !sent.add(event)) {
            return;
        }
        if (event == TrackEvent.PAUSE) {
            paused = true;
        } else if (event == TrackEvent.RESUME) {
            paused = false;
        }
        AdRecord record = ad.getRecord();
        if (event == TrackEvent.CLICK_TRACKING) {
            ClickHandler.openAd(context, record.getPosId(), record);
        }
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("total", String.valueOf(totalLength));
        extras.put("position", String.valueOf(position));
        if (pageId != null) {
            extras.put("page_id", pageId);
        }
        AdEventReporter.report(event.name().toLowerCase(Locale.US), record, record.getPosId(), "", extras);
    }

    /** Playback has started. */
    public void onLoaded(int totalLength) {
        this.totalLength = totalLength;
        track(TrackEvent.START, totalLength, 0);
    }

    public void updateProgress(int totalLength, int position) {
        this.totalLength = totalLength;
        this.position = position;
    }

    /** Playback has reached the end. */
    public void onEnded(int totalLength) {
        completed = true;
        track(TrackEvent.COMPLETE, totalLength, totalLength);
    }

    /** True between a tracked PAUSE and the next RESUME. */
    public boolean isPaused() {
        return paused;
    }

    public boolean isCompleted() {
        return completed;
    }

    public static void reportError(AdDetailProvider ad, int code) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("code", String.valueOf(code));
        AdRecord record = ad.getRecord();
        AdEventReporter.report("error", record, record.getPosId(), "", extras);
    }
}
