/*
 * Static helpers that put ad data into Android views, each returning without effect on a null
 * view. Image loading goes through the image download listener registered on CMAdManagerFactory.
 */
package com.cmcm.adsdk.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cmcm.adsdk.BitmapListener;
import com.cmcm.adsdk.CMAdManagerFactory;
import com.cmcm.adsdk.ImageDownloadListener;

public class AdViewUtils {

	public static void bindMediaView(CMMediaView mediaView, com.cmcm.ad.base.Ad ad,
			View clickView) {
		if (mediaView == null || ad == null)
			return;
		mediaView.setAd(ad, clickView);
	}

	public static void loadImage(final ImageView view, String url) {
		if (view == null || TextUtils.isEmpty(url))
			return;
		// The view is made visible before the bitmap arrives; if no listener is registered or the
		// download fails, it stays visible with its old image.
		view.setVisibility(View.VISIBLE);
		final ImageDownloadListener imageDownloadListener = CMAdManagerFactory
				.getImageDownloadListener();
		if (null != imageDownloadListener) {
			imageDownloadListener.getBitmap(url, false, new BitmapListener() {

				@Override
				public final void onSuccessed(Bitmap bitmap) {
					view.setImageBitmap(bitmap);
				}

				@Override
				public final void onFailed(String message) {
				}
			});
		}
	}

	public static void setRating(RatingBar view, float rating) {
		// A negative rating leaves the bar untouched, visibility included; zero is still shown.
		if (view == null || rating < 0) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.setRating(rating);
	}

	public static void setTextOrHide(TextView view, CharSequence text,
			CharSequence placeHold) {
		if (null == view)
			return;
		// Empty text falls back to the placeholder; only when both are empty or null is the view
		// set to GONE.
		if (TextUtils.isEmpty(text)) {
			if (TextUtils.isEmpty(placeHold))
				view.setVisibility(View.GONE);
			else {
				view.setVisibility(View.VISIBLE);
				view.setText(placeHold);
			}
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}
}
