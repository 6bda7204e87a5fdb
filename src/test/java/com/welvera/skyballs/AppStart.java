package com.welvera.skyballs;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.picks.impl.IncentiveVideoPlayActivity;
import com.cmcm.orion.picks.impl.VideoAdDetailActivity;
import com.cmcm.orion.picks.impl.VideoAds;
import com.cmcm.orion.picks.impl.disk.DiskCache;
import com.googe.firebase.boat.R;
import com.welvera.skyballs.ad.orion.OrionVideoAd;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start, run by the README's start command (the default test run leaves it out): the
 * game's activity under Robolectric, with the ad server stand-in serving stubs/adserver/ads.json.
 * Once the rewarded video is loaded it is shown as the game shows it, played out and closed; then
 * what came back is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AdServer server = AdServer.startWithFile("stubs/adserver/ads.json");
        // The host's media decoder: the video of the data file lasts 15 s.
        new DiskCache().init(RuntimeEnvironment.getApplication());
        String video = DiskCache.getFilePath(AdConstants.baseUrl + "files/video.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(15000, 0));
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_DURATION, "15000");

        Robolectric.buildActivity(AppActivity.class).setup();
        OrionVideoAd game = OrionVideoAd.getInstance();
        VideoAds.await(() -> game.canShow(0));
        game.show(0);
        Activity player = Robolectric.buildActivity(IncentiveVideoPlayActivity.class, nextStarted()).setup().get();
        VideoAds.play(16000);
        player.findViewById(R.id.notification_template_media_custom).performClick();
        Activity detail = Robolectric.buildActivity(VideoAdDetailActivity.class, nextStarted()).setup().get();
        detail.findViewById(2131296344).performClick();
        VideoAds.play(10);
        server.stop();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("OrionVideoAds") || item.tag.equals("AppActivity")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("reports: " + server.reports());
    }

    private static android.content.Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
