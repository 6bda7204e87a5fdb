/*
 * Plays an incentive video AdSession full-screen, then hands off to VideoAdDetailActivity when the
 * session closes. launch and setCallback store the session and listener in static fields. onCreate
 * takes and clears the session, or, if it lacks a detail provider or tracker, tells the callback
 * onAdClosed and finishes. onResume resumes and plays the session, onPause pauses it and onDestroy
 * destroys it. The back key is swallowed, so the page leaves only through the session's close.
 */
package com.cmcm.orion.picks.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cmcm.orion.picks.ads.AdSession;
import com.cmcm.orion.picks.ads.IncentiveVideoAd;
import com.cmcm.orion.utils.TaskRunner;
import com.googe.firebase.boat.R;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IncentiveVideoPlayActivity extends Activity {

  private AdDetailProvider detailInfo;

  private AdSession ad;

  private RelativeLayout container;

  private AdTracker tracker;

  public IncentiveVideoPlayActivity() {
    // This is built in the constructor so it exists before onCreate attaches it. onOpened forwards
    // to the callback on a background thread. onClosed passes the callback and tracker to the
    // detail page and finishes; with no tracker it does nothing.
    adListener = new AdSession.Listener() {

      @Override
      public void onOpened() {
        // onAdOpened
        if (pendingCallback != null) {
          TaskRunner.execute(new Runnable() {

            @Override
            public final void run() {
              pendingCallback.onAdOpened();
            }
          });
        }
      }

      @Override
      public void onFailed(String s) {

      }

      @Override
      public void onClicked() {

      }

      @Override
      public void onSkipped() {

      }

      @Override
      public void onClosed() {
        // onAdClosed
        if (tracker != null) {
          VideoAdDetailActivity.setCloseListener(pendingCallback);
          VideoAdDetailActivity.start(IncentiveVideoPlayActivity.this, tracker);
          finish();
        }
      }
    };
  }

  public static void setCallback(IncentiveVideoAd.IncentiveAdListener callback) {
    pendingCallback = callback;
  }

  /**
   * This returns false for a null context or session. Only one session can be pending, so a second
   * launch before onCreate replaces the first. NEW_TASK is needed because context may not be an
   * Activity.
   */
  public static boolean launch(Context context, AdSession ad) {
    if (context == null || ad == null) {
      return false;
    }
    pendingAd = ad;
    Intent intent = new Intent(context, IncentiveVideoPlayActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.orion_incentive_video_play);
    // The callback's onAdClosed runs on a background thread so the failure is still reported to
    // the caller.
    if (pendingAd == null || pendingAd.getDetailProvider() == null || pendingAd.getTracker() == null) {
      if (null != pendingCallback) TaskRunner.execute(new Runnable() {
        @Override
        public final void run() {
          pendingCallback.onAdClosed();
        }
      });
      finish();
      return;
    } else {
      ad = pendingAd;
      pendingAd = null;
    }
    ad.setListener(adListener);
    detailInfo = ad.getDetailProvider();
    tracker = ad.getTracker();
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    getWindow().setAttributes(params);
    container = findViewById(R.id.orion_play_container);
    container.removeAllViews();
    View adView = ad.getView();
    container.addView(adView);
    if (detailInfo != null) {
      AdDetailProvider.AdSize size = detailInfo.getSize(this);
      if (size != null) {
        int width = size.getWidth();
        int height = size.getHeight();

        // The ratio is float division. For example, 1280x720 gives about 1.78, and a height of 0
        // yields Infinity rather than throwing.
        float adRatio = (float) width / height;
        ad.setAspectRatio(adRatio);
      } else {
        // A missing size reports error 403 through AdTracker and leaves the session's aspect ratio
        // unset; playback still proceeds.
        AdTracker.reportError(detailInfo, 403);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (ad != null) {
      // Both calls run on every resume, including the first one after onCreate, which starts
      // playback.
      ad.resume();
      ad.play();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (ad != null) {
      ad.pause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (ad != null) {
      ad.destroy();
    }
  }

  @Override
  public void finish() {
    super.finish();
  }

  private static AdSession pendingAd;

  private static IncentiveVideoAd.IncentiveAdListener pendingCallback;

  private AdSession.Listener adListener;


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // super is not called for back, so the default handling that would finish the page never
      // runs.
      return false;
    }

    return super.onKeyDown(keyCode, event);
  }

}
