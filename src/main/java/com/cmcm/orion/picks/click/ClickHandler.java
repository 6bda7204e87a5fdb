package com.cmcm.orion.picks.click;

import android.app.KeyguardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cmcm.orion.picks.PicksLoadingActivity;
import com.cmcm.orion.picks.common.AdContext;
import com.cmcm.orion.picks.loader.AdEventReporter;
import com.cmcm.orion.picks.loader.model.AdRecord;
import com.cmcm.orion.picks.impl.PickLoader;
import com.cmcm.orion.picks.webview.GooglePlayUrlResult;
import com.cmcm.orion.picks.webview.PicksBrowser;
import com.cmcm.orion.utils.AdUtils;
import com.cmcm.orion.utils.internal.GooglePlayUrlFetcher;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class ClickHandler {

    // 存放 get google play url 结果的cache
    static HashMap<String, String> redirectCache = new HashMap<String, String>();

    // 当原生广告被点击时调用
    public static void handleClick(Context context, String pkg, AdRecord adRecord, String from, Map<String, String> extra, PickLoader.DownloadListener listener) {
        // The ad is opened before the click is reported and the listener is told. The listener
        // must not be null, or the call throws after the report has already gone out.
        openAd(context, pkg, adRecord);
        // 上报点击事件
        AdEventReporter.report("click", adRecord, pkg, from, extra);
        // 点击成功回调
        listener.onClicked();
    }

    // 根据广告类型打开广告
    public static void openAd(final Context context, final String pkg, final AdRecord adRecord) {
        if (null == context) {
            return;
        }
        final AdContext adContext = new AdContext(context);
        // adRecord must be non-null, since getType is read before any check.
        if (adRecord.getType() == 8) {
            resolveAndOpen(adContext, adRecord.getLandingUrl(), adRecord, pkg);
        } else if (adRecord.getType() == 256) {
            AdUtils.openUrl(adContext, adRecord.getLandingUrl());
        } else if (adRecord.getType() == 512) {
            if (AdUtils.isAppInstalled(adContext, adRecord.getPackageName())) {
                // 已经安装了该包名，直接打开
                AdUtils.openApp(adContext, adRecord.getPackageName(), adRecord.getLaunchData());
            } else {
                // 先解析再跳转
                resolveAndOpen(adContext, adRecord.getLandingUrl(), adRecord, pkg);
            }
        } else {
            // The close callback only forwards to onPicksClosed, which has an empty body.
            PicksBrowser.setListener(new PickLoader.DownloadListener() {

                @Override
                public void onClosed() {
                    onPicksClosed();
                }
            });
            String browserUrl = adRecord.getBrowserUrl();
            // 为空，则点击url替代
            if (TextUtils.isEmpty(browserUrl)) {
                browserUrl = adRecord.getClickUrl();
            }
            PicksBrowser.open(adContext, adRecord.getLandingUrl(), browserUrl);
        }
    }

    /**
     * An empty hook, reached when the in-app browser opened by openAd reports that it closed.
     */
    public static void onPicksClosed() {

    }

    /**
     * 尝试解析google play url并加载picks。
     *
     * @param context
     * @param googlePlayUrl
     * @param ar
     * @param pkg
     */
    private static void resolveAndOpen(final Context context, final String googlePlayUrl, final AdRecord ar, final String pkg) {
        // An empty landing URL ends the call silently, with no report and nothing opened.
        if (TextUtils.isEmpty(googlePlayUrl)) {
            return;
        }

        if (AdUtils.isGooglePlayUrl(googlePlayUrl)) {
            // A Play URL for another package is reported with code 10 and resolve time 0. It is
            // then replaced by the market details URL for the record's package.
            if (isDetailsUrlFor(googlePlayUrl, ar)) {
                // 直接使用GooglePlayUrl 跳转
                AdUtils.openGooglePlay(googlePlayUrl, context, ar);
                AdEventReporter.report("url_redirected", ar, pkg, "", null);
            } else {
                reportFailure(10, googlePlayUrl, 0, ar, pkg);
                final String url = "market://details?id=" + ar.getPackageName();
                AdUtils.openGooglePlay(url, context, ar);
            }
            return;
        }

        // On a cache hit that is a Play URL, the redirect is reported without an "rt" value,
        // because no fetch took place.
        String cachedGooglePlayUrl = redirectCache.get(googlePlayUrl);
        if (AdUtils.isGooglePlayUrl(cachedGooglePlayUrl)) {
            // 有缓存,直接使用该url完成跳转
            AdUtils.openGooglePlay(cachedGooglePlayUrl, context, ar);
            AdEventReporter.report("url_redirected", ar, pkg, "", null);
            return;
        }

        // 如果不在keyguard 界面加载
        boolean shouldLoadPicks = true;
        // The loading screen is skipped while the keyguard restricts input. tryLoadPicks repeats
        // the same test to decide whether to close it.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null && km.inKeyguardRestrictedInputMode()) {
            // should not load picks in keyguard restricted input mode
            shouldLoadPicks = false;
        }

        if (shouldLoadPicks) {
            PicksLoadingActivity.show(context);
        }
        // The resolve time "rt" is measured from this point to the fetcher callback.
        final long startTime = System.currentTimeMillis();
        GooglePlayUrlFetcher fetcher = new GooglePlayUrlFetcher(googlePlayUrl, new PickLoader.DownloadListener() {
            @Override
            public void onGetGooglePlayUrl(GooglePlayUrlResult result) {
                // A null result ends the callback without closing the loading screen, reporting or
                // opening anything.
                if (null != result) {
                    String resolvedUrl = result.url;
                    tryLoadPicks(context);
                    final long endTime = System.currentTimeMillis();
                    final long resolveTime = endTime - startTime;

                    // There are three outcomes. A non-Play result reports the fetcher's own
                    // errorCode, and a Play URL for another package reports 10; both then use the
                    // market fallback. A match reports "url_redirected" with rt, for example
                    // "1200" after a 1.2 s fetch, and is cached.
                    if (!AdUtils.isGooglePlayUrl(resolvedUrl)) {
                        reportFailure(result.errorCode, resolvedUrl, resolveTime, ar, pkg);
                        resolvedUrl = "market://details?id=" + ar.getPackageName();
                    } else if (!isDetailsUrlFor(resolvedUrl, ar)) {
                        reportFailure(10, resolvedUrl, resolveTime, ar, pkg);
                        resolvedUrl = "market://details?id=" + ar.getPackageName();
                    } else {
                        HashMap<String, String> urlRedirectedExtra = new HashMap<String, String>();
                        urlRedirectedExtra.put("rt", String.valueOf(resolveTime));

                        AdEventReporter.report("url_redirected", ar, pkg, "", urlRedirectedExtra);

                        // The key is the original landing URL, not the resolved one, so the next
                        // click finds it at the cache lookup above.
                        redirectCache.put(googlePlayUrl, resolvedUrl);
                    }
                    AdUtils.openGooglePlay(resolvedUrl, context, ar);
                }
            }
        });
        fetcher.start();
    }

    /**
     * 上报失败信息
     *
     * @param errorCode 错误码
     * @param ru 解析得到的url
     * @param resolveTime rt 解析url用时
     */
    private static void reportFailure(int errorCode, String ru, long resolveTime, AdRecord ar, String pkg) {
        // The URL goes out as "ru": UTF-8 bytes Base64-encoded without line breaks, then
        // URL-encoded, because Base64 output can hold "+", "/" and "=" (for example "+" becomes
        // "%2B"). An encoding exception drops only "ru"; the report is still sent.
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("rt", String.valueOf(resolveTime));
        extra.put("re", String.valueOf(errorCode));
        try {
            if (!TextUtils.isEmpty(ru)) {
                String ruBase64 = Base64.encodeToString(ru.getBytes("UTF-8"), Base64.NO_WRAP);
                ruBase64 = URLEncoder.encode(ruBase64, "UTF-8");
                extra.put("ru", ruBase64);
            }
        } catch (Exception e) {
        }
        AdEventReporter.report("click_failed", ar, pkg, "", extra);
    }

    /**
     * 判断googleplay url 是否是指向广告源中携带的包名
     *
     * @param url
     * @param ra
     * @return
     */
    private static boolean isDetailsUrlFor(String url, AdRecord ra) {
        return !TextUtils.isEmpty(url) && ra != null && url.contains("details?id=" + ra.getPackageName());
    }

    /**
     * This closes the loading screen and returns PicksLoadingActivity.loaded, unless the keyguard
     * restricts input, in which case it returns false and leaves the screen alone.
     */
    public static boolean tryLoadPicks(final Context context) {
        boolean shouldLoadPicks = true;
        final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // 如果在keyguard界面
        if (km != null && km.inKeyguardRestrictedInputMode()) {
            shouldLoadPicks = false;
        }
        if (shouldLoadPicks) {
            PicksLoadingActivity.close(context);
            return PicksLoadingActivity.loaded;
        }
        return false;
    }

}
