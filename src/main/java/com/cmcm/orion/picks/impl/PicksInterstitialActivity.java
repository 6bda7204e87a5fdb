/*
 * An interstitial page for a NativeAd handed over through a static field. Taps on the icon, title,
 * description, content area and action button all report the ad's click through one
 * ButtonClickListener. The close view finishes the page, and an overlay starts an intent parsed
 * from AdConstants.baseUrl. onDestroy clears the static fields, so any page that is destroyed
 * stops reporting clicks.
 */
package com.cmcm.orion.picks.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.picks.ads.NativeAd;
import com.cmcm.orion.utils.DisplayUtils;
import com.google.firebase.firebase_common.R;

public class PicksInterstitialActivity extends Activity {

  /**
   * This is static so show can pass the ad before the activity exists. A later show replaces it.
   */
  private static NativeAd currentAd;
  private static View cachedView;
  private static boolean shown = false;
  private RelativeLayout rootLayout;
  private View iconGroup;
  private Button actionButton;
  private ImageView iconView;
  private GifImageView gifView;
  private TextView titleView;
  private TextView descView;
  private ImageView closeView;
  private View clickOverlay;
  private LinearLayout contentLayout;
  private ButtonClickListener clickListener = new ButtonClickListener();
  private static com.evernote.android.job.a.a.c_2.a_2 jobHandle = null;

  /**
   * Hands the ad over and starts the activity, whose taps then report its click. NEW_TASK is
   * needed because context may not be an Activity.
   */
  public static void show(Context context, NativeAd ad) {
    // NEW_TASK is needed because context may not be an Activity.
    currentAd = ad;
    Intent intent = new Intent(context, PicksInterstitialActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTheme(R.style.orion_interstitial_theme);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.orion_picks_interstitial);

    iconGroup = findViewById(R.id.notification_template_icon_group);

    iconView = findViewById(R.id.ad_icon);
    gifView = findViewById(R.id.picks_gif);
    closeView = findViewById(R.id.ad_close);
    titleView = findViewById(R.id.ad_title);
    clickOverlay = findViewById(R.id.picks_click_overlay);
    descView = findViewById(R.id.picks_desc);
    actionButton = findViewById(R.id.ad_button);
    contentLayout = findViewById(R.id.picks_content);
    rootLayout = findViewById(R.id.picks_root);

    // Made clickable without a listener, so taps on the icon group are consumed and report
    // nothing.
    iconGroup.setClickable(true);
    iconView.setOnClickListener(clickListener);
    titleView.setOnClickListener(clickListener);
    descView.setOnClickListener(clickListener);
    contentLayout.setOnClickListener(clickListener);
    actionButton.setOnClickListener(clickListener);

    // The GIF area is the screen width less 16dp, at a 1.9:1 ratio. For example, on a 1080px
    // screen at density 3 the width is 1080 - 48 = 1032 and the height is (int)(1032 / 1.9) = 543.
    int width = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(16.0F, this);
    int topMargin = DisplayUtils.dpToPx(10.0F, this);
    int height = (int) (width / 1.9);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
    lp.setMargins(0, topMargin, 0, 0);
    gifView.setLayoutParams(lp);

    clickOverlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // A URI that fails to parse, or an intent with no activity to handle it, is ignored.
          Intent intent = Intent.parseUri(AdConstants.baseUrl, 0);
          startActivity(intent);
        } catch (Exception e) {
          // ignore
        }
      }
    });

    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 设置为竖屏
    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The ad is cleared here, so taps from any later page show nothing until show runs again.
    cachedView = null;
    currentAd = null;
    jobHandle = null;
  }

  final class ButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // A click is reported only while an ad is held.
      if (null != currentAd) {
        currentAd.reportClick();
      }
    }
  }
}
