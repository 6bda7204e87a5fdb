package com.cmcm.orion.picks.impl;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.ads.AdSession;
import com.cmcm.orion.picks.impl.disk.DiskCache;

import adserver.AdServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Test support: an ad server with one video ad for a posid, whose file the host's decoder knows. */
public final class VideoAds {

    /** The ad's icon (2x2) and cover (4x3), PNG in Base64. */
    private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";
    private static final String COVER = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAD0lEQVR4nGNgYPiPhHBxAN1JC/U39qNPAAAAAElFTkSuQmCC";

    /**
     * Starts the server and registers the cached video's media info (ms long, 1280x720). The ad has
     * an icon and a cover. Windows made from here on are visible, as on a device, so views hear
     * that they are shown.
     */
    public static AdServer start(String posId, int ms) throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        Context context = RuntimeEnvironment.getApplication();
        AdSdk.init(context);
        AdServer server = AdServer.start("{ads:{" + posId + ":[{ad_id:'a1',title:'Title',rating:4.5,"
                + "video_url:'{base}v.mp4',landing_url:'{base}land',click_url:'{base}click',"
                + "icon_url:'{base}icon.png',image_url:'{base}cover.png'}]},"
                + "files:{'/v.mp4':'video','/icon.png':'base64:" + ICON + "','/cover.png':'base64:" + COVER + "'}}");
        new DiskCache().init(context);
        String path = DiskCache.getFilePath(AdConstants.baseUrl + "v.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "720");
        return server;
    }

    /** Runs the main looper until done, waiting a little for the server between runs. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets ms pass on the main looper's clock (the video plays on). */
    public static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static int reports(AdServer server, String event) {
        int n = 0;
        for (String report : server.reports()) {
            n += report.startsWith("ac=" + event + "&") ? 1 : 0;
        }
        return n;
    }

    /** A session listener that writes down what it hears. */
    public static class Heard extends ArrayList<String> implements AdSession.Listener {
        public void onFailed(int code) {
            add("failed " + code);
        }

        public void onLoaded(View view) {
            add("loaded");
        }

        public void onOpened() {
            add("opened");
        }

        public void onSkipped() {
            add("skipped");
        }

        public void onClosed() {
            add("closed");
        }

        public void onCompleted() {
            add("completed");
        }
    }
}
