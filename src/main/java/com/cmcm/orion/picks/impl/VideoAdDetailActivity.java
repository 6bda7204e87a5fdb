/*
 * Shows a full-screen detail page for a video ad, driven by a tracker that start() stores in a
 * static field before launching the activity. onCreate picks a cover image and starts the cover
 * and icon downloads, whose listeners store weakly held bitmaps on the activity. onResume then
 * fills the cover, icon, title, button text and rating views, and takes the cover from the disk
 * cache when the downloaded one is gone. Close taps and the back key post a task that tracks
 * leaving full screen and calls the static close listener's onAdRewarded. Cover, icon and button
 * taps record a click and report it with the tap source and the time on screen.
 */
package com.cmcm.orion.picks.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.ads.IncentiveVideoAd;
import com.cmcm.orion.picks.loader.model.AdRecord;
import com.cmcm.orion.picks.impl.cache.PageLoader;
import com.cmcm.orion.picks.impl.disk.DiskCache;
import com.cmcm.orion.utils.TaskRunner;
import com.googe.firebase.boat.R;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class VideoAdDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Shared by all instances and set through setCloseListener. While it is null, the close button
     * and close area do nothing, and the back key only falls through to the default handling.
     */
    private static IncentiveVideoAd.IncentiveAdListener closeListener;
    /**
     * Filled by CoverListener after the download. It is weak, so onResume checks get() and reads
     * the disk cache when the bitmap was collected or never arrived.
     */
    WeakReference<Bitmap> coverBitmap;
    /**
     * Filled by IconListener. When it is empty or collected, onResume shows the cover bitmap in
     * the icon view instead.
     */
    WeakReference<Bitmap> iconBitmap;
    private ImageView closeButton;
    private ImageView hiddenCloseButton;
    private Button ctaButton;
    private TextView titleText;
    private ImageView iconImage;
    private ImageView coverImage;
    private TextView reviewText;
    private RatingBar ratingBar;
    private ViewGroup ratingContainer;
    private FrameLayout ratingLayout;
    private FrameLayout infoLayout;
    /**
     * Static, so start() can hand the tracker to the new instance without putting it in the
     * intent. onCreate finishes at once when it is null.
     */
    private static AdTracker adTracker;
    /**
     * Set in onCreate. onClick subtracts it from the click time to report how long the page was
     * shown.
     */
    private long startTime;

    public static void setCloseListener(IncentiveVideoAd.IncentiveAdListener listener) {
        closeListener = listener;
    }

    /**
     * Returns false without launching when either argument is null. The tracker is stored before
     * startActivity so that onCreate can read it, and NEW_TASK lets a context that is not an
     * activity start it.
     */
    public static boolean start(Context context, AdTracker tracker) {
        if (context == null || tracker == null) {
            return false;
        }

        adTracker = tracker;
        Intent intent = new Intent(context, VideoAdDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.orion_video_ad_detail);
        // The layout is set before this check, so a missing tracker still inflates it before the
        // activity closes.
        if (adTracker == null) {
            finish();
            return;
        }
        hiddenCloseButton = findViewById(R.id.detail_hidden_close);
        // The hidden close control stays gone and gets no click listener; closing goes through the
        // close button or the close area.
        hiddenCloseButton.setVisibility(View.GONE);
        closeButton = findViewById(R.id.ad_close);
        titleText = findViewById(R.id.ad_title);
        iconImage = findViewById(R.id.ad_icon);
        coverImage = findViewById(R.id.detail_cover);
        reviewText = findViewById(R.id.detail_review);
        ctaButton = findViewById(R.id.ad_button);
        ratingBar = findViewById(R.id.detail_rating_bar);
        ratingContainer = findViewById(R.id.detail_rating_container);
        ratingLayout = findViewById(R.id.detail_rating_layout);
        infoLayout = findViewById(R.id.detail_info_layout);
        iconImage.setOnClickListener(this);
        findViewById(R.id.detail_close_area).setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ctaButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        // CREATE_VIEW is tracked only when the tracker already has a view attached.
        if (adTracker.getView() != null) {
            trackEvent(AdTracker.TrackEvent.CREATE_VIEW);
        }
        this.startTime = System.currentTimeMillis();
        final AdDetailProvider ad = adTracker.getAd();
        if (ad != null) {
            List<AdDetailProvider.AdImage> images = ad.getImages();
            if (images != null && images.size() > 0) {
                // Pick the large enough image whose aspect ratio is closest to 1.2; an exact match wins at once.
                final Iterator<AdDetailProvider.AdImage> iterator = images.iterator();
                float diff = Float.MAX_VALUE;
                AdDetailProvider.AdImage result = null;
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    final AdDetailProvider.AdImage image = iterator.next();
                    // Images smaller than 300x250, or with no URL, are skipped. Example: 600x500
                    // has ratio 1.2 and is taken at once; between 400x250 (ratio 1.6, diff 0.4)
                    // and 300x300 (ratio 1.0, diff 0.2), the 300x300 image wins.
                    if (image.getWidth() >= 300 && image.getHeight() >= 250 && image.getUrls() != null && image.getUrls().size() > 0) {
                        float ratio = ((float) image.getWidth()) / ((float) image.getHeight());
                        if (ratio != 1.2F) {
                            float abs = Math.abs(ratio - 1.2F);
                            if (abs < diff) {
                                diff = abs;
                                result = image;
                            }
                        } else {
                            result = image;
                            break;
                        }
                    }
                }
                if (result != null) {
                    // The chosen image is recorded on the tracker even when its first URL is empty
                    // and no download starts.
                    adTracker.setSelectedImage(result);
                    final List<String> urls = result.getUrls();
                    if (urls != null && urls.size() > 0 && !TextUtils.isEmpty(urls.get(0))) {
                        // Only the first URL is loaded. CoverListener sets coverBitmap when the
                        // load is done, and onResume uses it only if it has already been set when
                        // onResume runs.
                        PageLoader.load(AdSdk.getContext(), urls.get(0), false, new CoverListener(this));
                    } else {
                        coverBitmap = null;
                    }
                }
            }
            if (!TextUtils.isEmpty(ad.getIconUrl())) {
                PageLoader.load(AdSdk.getContext(), ad.getIconUrl(), false, new IconListener(this));
            } else {
                iconBitmap = null;
            }
        }
    }

    /**
     * Static, so it can run without an instance; it does nothing when no tracker has been stored.
     */
    private static void trackEvent(AdTracker.TrackEvent event) {
        if (adTracker != null) {
            adTracker.track(event);
        }
    }

    @Override
    protected void onResume() {
        // Holds whichever cover was shown, so it can also serve as the icon fallback further down.
        Bitmap coverBitmap;
        super.onResume();
        if (adTracker != null && adTracker.getAd() != null) {
            coverBitmap = null;
            if (this.coverBitmap != null && this.coverBitmap.get() != null) {
                this.coverImage.setImageBitmap(this.coverBitmap.get());
                coverBitmap = this.coverBitmap.get();
            } else {
                // Reads the file cached on disk for the ad's cover URL. If nothing decodes, the
                // cover view is left unchanged.
                Bitmap bitmap = AdUtils.loadBitmap(DiskCache.getFilePath(adTracker.getAd().getCoverUrl(this)));
                if (bitmap != null) {
                    coverImage.setImageBitmap(bitmap);
                    coverBitmap = bitmap;
                }
            }

            String cta = adTracker.getAd().getCtaText();
            // Empty text, or the literal text "null", keeps the button label from the layout.
            if (!TextUtils.isEmpty(cta) && !"null".equals(cta.trim())) {
                ctaButton.setText(cta);
            }

            String title = adTracker.getAd().getTitle();
            // An empty or "null" title is replaced by the description, which is not checked
            // itself.
            if (!TextUtils.isEmpty(title) && !"null".equals(title.trim())) {
            } else {
                title = adTracker.getAd().getDescription();
            }

            titleText.setText(title);

            // When no icon bitmap is held, the cover (downloaded or from disk) stands in. If
            // neither exists, the icon view keeps its layout image.
            if (iconBitmap == null || iconBitmap.get() == null) {
                if (coverBitmap != null) {
                    iconImage.setImageBitmap(coverBitmap);
                }
            } else {
                iconImage.setImageBitmap(iconBitmap.get());
            }

            AdDetailProvider ad = adTracker.getAd();
            // The rating row is shown only for ads whose record has a video or an end card.
            if (ad != null && ad.getRecord() != null && (ad.getRecord().hasVideo() || ad.getRecord().hasEndCard())) {
                // Fill in a rating and a review count when the ad has none.
                float score = (float) ad.getRating();
                if (score == 0.0f) {
                    // The generated rating lies in [4, 5) and is stored on the ad as a string.
                    score = 4.0f + new Random().nextFloat();
                    ad.setRating(String.valueOf(score));
                }
                // A score below 3 hides the rating row.
                if (score >= 3.0f) {
                    ratingBar.setRating(score);
                    ratingContainer.setVisibility(View.VISIBLE);
                    String reviewCount = ad.getReviewCount();
                    if (TextUtils.isEmpty(reviewCount)) {
                        // The count lies in [1,000,000, 10,999,998]. For example, 2500000 is
                        // formatted in the default locale and wrapped as "(2,500,000)" before it
                        // is stored on the ad.
                        int count = 1000000 + new Random().nextInt(9999999);
                        reviewCount = '(' + NumberFormat.getInstance().format((long) count) + ')';
                        ad.setReviewCount(reviewCount);
                    }
                    reviewText.setText(reviewCount);
                } else {
                    ratingContainer.setVisibility(View.GONE);
                }
            } else {
                ratingContainer.setVisibility(View.GONE);
                ratingLayout.setVisibility(View.GONE);
                // Without a rating row, the info area is laid out again with full width, wrapped
                // height and weight 4.
                if (infoLayout != null) {
                    infoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not consumed: the posted task reports the exit and the reward, while super still
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && closeListener != null) {
            TaskRunner.post(new Runnable() {
                @Override
                public final void run() {
                    // Tracked with zero length and position, since this page does not play
                    // anything.
                    adTracker.track(AdTracker.TrackEvent.EXIT_FULL_SCREEN, 0, 0L);
                    closeListener.onAdRewarded();
                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The tap source is reported as click_from: 1 for the cover, 2 for the icon, 3 for the
        // call-to-action button.
        int source = 1;
        switch (v.getId()) {
            case R.id.ad_close:
            case R.id.detail_close_area:
                // Finishing happens inside the posted task, after the tracking and the reward
                // callback. With no listener, the page stays open.
                if (closeListener != null) {
                    TaskRunner.post(new Runnable() {
                        @Override
                        public final void run() {
                            adTracker.track(AdTracker.TrackEvent.EXIT_FULL_SCREEN, 0, 0L);
                            closeListener.onAdRewarded();
                            finish();
                        }
                    });
                }
                return;
            case R.id.ad_button:
                source = 3;
                break;
            case R.id.detail_cover:
                source = 1;
                break;
            case R.id.ad_icon:
                source = 2;
                break;
            default:
                return;
        }
        // A click counts only when the ad's record has a click URL. The tracker gets this activity
        // as its context before CLICK_TRACKING fires.
        if (adTracker.getAd().getRecord() != null && !TextUtils.isEmpty(adTracker.getAd().getRecord().getClickUrl())) {
            adTracker.setContext(this);
            trackEvent(AdTracker.TrackEvent.CLICK_TRACKING);
            AdRecord record = adTracker.getAd().getRecord();
            // Example: a tap 8 seconds after onCreate reports 8000 ms.
            long elapsed = System.currentTimeMillis() - this.startTime;
            HashMap<String, String> extras = new HashMap<>();
            extras.put("click_from", String.valueOf(source));
            Report.report(AdConstants.AdEvent.REPORT_CLICK, record, record.getPosId(), 0, elapsed, extras);
        }
    }


    /**
     * Download callback for the cover. It decodes the file at full size and stores the bitmap
     * weakly on the activity, or clears the field when decoding yields nothing; decode errors are
     * swallowed and leave the field as it was.
     */
    static final class CoverListener implements PickLoader.DownloadListener {
        private VideoAdDetailActivity activity;

        CoverListener(VideoAdDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onComplete(String url, String filePath, boolean isCacheFile) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    this.activity.coverBitmap = new WeakReference<Bitmap>(bitmap);
                } else {
                    this.activity.coverBitmap = null;
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public final void onError(String url, AdError error) {
            this.activity.coverBitmap = null;
        }
    }

    /**
     * Same as CoverListener but for iconBitmap. An error clears the field, so onResume falls back
     * to the cover for the icon.
     */
    static final class IconListener implements PickLoader.DownloadListener {
        private VideoAdDetailActivity activity;

        IconListener(VideoAdDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onComplete(String url, String filePath, boolean isCacheFile) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    this.activity.iconBitmap = new WeakReference<Bitmap>(bitmap);
                } else {
                    this.activity.iconBitmap = null;
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public final void onError(String url, AdError error) {
            this.activity.iconBitmap = null;
        }
    }
}
