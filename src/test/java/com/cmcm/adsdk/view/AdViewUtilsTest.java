/*
 * Checks under Robolectric how AdViewUtils fills ad views. The media view gets the ad's cover
 * through whatever image downloader is registered with CMAdManagerFactory, and it passes clicks on
 * to a given view. The rating and text helpers show or hide their views depending on the value
 * they are given.
 */
package com.cmcm.adsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cmcm.ad.base.Ad;
import com.cmcm.adsdk.CMAdManagerFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bindsTheMediaViewThroughTheRegisteredDownloader() {
        // Records every URL the downloader is asked for and every click that gets passed on, in
        // order, so one assertion on the list checks both the fetch and the click routing.
        final List<String> asked = new ArrayList<>();
        final Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The stub answers straight away through onSuccessed with the 2x2 bitmap, without any
        // thread or looper, so the drawable can be checked without idling.
        CMAdManagerFactory.setImageDownloadListener((url, cacheOnly, listener) -> {
            asked.add(url);
            listener.onSuccessed(bitmap);
        });
        View clickView = new View(context);
        clickView.setOnClickListener(v -> asked.add("click"));
        CMMediaView media = new CMMediaView(context);
        AdViewUtils.bindMediaView(media, new Ad() {
            public String getAdTypeName() { return "bd"; }
            public boolean isDownLoadApp() { return false; }
            public String getAdCoverImageUrl() { return "http://i/cover"; }
            public boolean registerViewForInteraction(View view) { return true; }
        }, clickView);
        // The click on the media view must reach clickView's listener, which appends "click" after
        // the cover URL.
        media.performClick();
        assertEquals("[http://i/cover, click]", asked.toString());
        assertSame(bitmap, ((BitmapDrawable) media.getDrawable()).getBitmap());
    }

    @Test
    public void ratingAndTextRules() {
        RatingBar rating = new RatingBar(context);
        rating.setVisibility(View.GONE);
        // A negative rating leaves the bar as it was, hidden. A rating of 3.5 then makes it
        // visible and holds that exact value.
        AdViewUtils.setRating(rating, -1);
        assertEquals(View.GONE, rating.getVisibility());
        AdViewUtils.setRating(rating, 3.5f);
        assertEquals(View.VISIBLE, rating.getVisibility());
        assertEquals(3.5f, rating.getRating(), 0);
        TextView text = new TextView(context);
        // An empty text falls back to the default "Install". Then a null text with a null default
        // hides the view.
        AdViewUtils.setTextOrHide(text, "", "Install");
        assertEquals("Install", text.getText().toString());
        AdViewUtils.setTextOrHide(text, null, null);
        assertEquals(View.GONE, text.getVisibility());
    }
}
