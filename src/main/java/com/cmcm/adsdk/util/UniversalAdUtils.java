/*
 * Classifies ads by the type-name string an Ad reports, matching it against fixed keys for
 * fullscreen, AdMob, Facebook and Yahoo sources. It also decides whether a download-type ad may be
 * shown, based on a services check. All methods are static and keep no state, and the Ad overloads
 * read getAdTypeName and delegate to the string checks.
 */
package com.cmcm.adsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.base.Ad;

public class UniversalAdUtils {
	/**
	 * Type-name keys compared by exact, case-sensitive equality; a name belongs to a source only
	 * if it equals one of these or a literal listed in the checks below.
	 */
	public static final String KEY_FULLSCREEN = "cmfull";// cmfull
	public static final String KEY_BRAND = "cm_brand";// cm_brand
	public static final String KEY_YH_S2S = "cm_yh";// cm_yh
	public static final String KEY_FB_H_MEDIA = "fb_b";// fb_b
	public static final String KEY_VK = "vk";// vk
	public static final String KEY_AB_L = "ab_l";// admob
	public static final String KEY_AB_B = "ab_b";// admob
	public static final String KEY_AB_H = "ab_h";// admob
	public static final String KEY_AB_X = "ab_x";// admob
	public static final String KEY_AB_XL = "ab_xl";// admob
	public static final String KEY_AB_XH = "ab_xh";// admob
	public static final String KEY_AB_XB = "ab_xb";// admob
	public static final String KEY_BAT_MOBI = "bm";// bat mobi key

	public static boolean isFullscreenAd(Ad ad) {
		final String adTypeName = ad.getAdTypeName();
		return TextUtils.equals(adTypeName, KEY_FULLSCREEN);
	}

	public static boolean isAdMobAd(Ad ad) {
		final String adTypeName = ad.getAdTypeName();
		return isAdMobAd(adTypeName);
	}

	public static boolean isAdMobAd(String adTypeName) {
		// Matches the bare key "ab" plus the seven ab_ variants, so "ab_xl" counts as AdMob while
		// "ab_xx" does not.
		return adTypeName.equals("ab")
				|| adTypeName.equals(KEY_AB_H)
				|| adTypeName.equals(KEY_AB_L)
				|| adTypeName.equals(KEY_AB_XH)
				|| adTypeName.equals(KEY_AB_X)
				|| adTypeName.equals(KEY_AB_XL)
				|| adTypeName.equals(KEY_AB_B)
				|| adTypeName.equals(KEY_AB_XB);
	}

	public static boolean isFacebookAd(String adTypeName) {
		return TextUtils.equals(adTypeName, "fb") || 
				TextUtils.equals(adTypeName, "fb_l") || 
				TextUtils.equals(adTypeName, KEY_FB_H_MEDIA) || 
				TextUtils.equals(adTypeName, "fb_h");
	}

	public static boolean isYahooAd(String adTypeName) {
		return TextUtils.equals(adTypeName, "yh");
	}

	/**
	 * 当广告是下载类型的广告的时候需要判断是否有 google play services
	 */
	public static boolean isGooglePlayAvalibleWithAd(Context context, Ad ad) {
		// Short-circuits: an ad that is not a download ad, null included, returns true without the
		// services check; only download ads depend on it.
		return !isDownLoadAd(ad) || isGooglePlayServicesAvailable(context);
	}

	/**
	 * 判断广告是否是下载类型的广告
	 */
	public static boolean isDownLoadAd(Ad ad) {
		return ad != null && ad.isDownLoadApp();
	}

	private static boolean isGooglePlayServicesAvailable(Context context) {
		return true;
	}
}
