/*
 * A static initializer builds arrays of attribute resource ids, grouped by the widget or component
 * each group is named for. It runs once, when the class is first initialized. Entries mix literal
 * ids with constants read from imported R classes of the ads, support and framework packages.
 */
package com.welvera.skyballs;

import com.facebook.ads.R;

public final class R$styleable
{
  static
  {
    int[] adsAttrs = { R.attr.adSize, R.attr.adSizes, R.attr.adUnitId };
    // Eleven literal ids, consecutive from first to last, held in a fixed order.
    int[] styledAttrs = { 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };
    int[] circleAttrs = { com.cmcm.adsdk.R.attr.circle_width, com.cmcm.adsdk.R.attr.circle_color, com.cmcm.adsdk.R.attr.text_color, com.cmcm.adsdk.R.attr.text_size };
    (new int[1])[0] = 2130771986;
    int[] circularImageViewAttrs = { 2130771987, 2130771988 };
    int[] countDownLayoutAttrs = { 2130771989, 2130771990 };
    // Font provider attributes come from the support library's R class, in the listed order.
    int[] fontFamilyAttrs = { android.support.v4.R.attr.fontProviderAuthority, android.support.v4.R.attr.fontProviderPackage, android.support.v4.R.attr.fontProviderQuery, android.support.v4.R.attr.fontProviderCerts, android.support.v4.R.attr.fontProviderFetchStrategy, android.support.v4.R.attr.fontProviderFetchTimeout };
    int[] fontFamilyFontAttrs = { android.support.v4.R.attr.fontStyle, android.support.v4.R.attr.font, android.support.v4.R.attr.fontWeight };
    int[] firstPairAttrs = { 2130772000, 2130772001 };
    int[] secondPairAttrs = { 2130772002, 2130772003 };
    (new int[1])[0] = 2130772004;
    int[] imageAspectImageViewAttrs = { R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop };
    // The framework's orientation attribute comes first, ahead of the library-defined layout
    // attributes.
    int[] recyclerViewAttrs = { android.R.attr.orientation, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd };
    int[] signInButtonAttrs = { R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris };
    int[] viewAttrs = { 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020 };
    int[] walletFragmentOptionsAttrs = { 2130772021, 2130772022, 2130772023, 2130772024 };
    int[] walletFragmentStyleAttrs = { 2130772025, 2130772026 };
  }
}
