package com.cmcm.orion.picks.webview;

/**
 * Where a landing URL ended up: the last URL reached and 0 when it is a Google Play URL, else the
 * code of the failure (see GooglePlayUrlFetcher).
 */
public class GooglePlayUrlResult {
    public String url;
    public int errorCode;

    public GooglePlayUrlResult(String url, int errorCode) {
        this.url = url;
        this.errorCode = errorCode;
    }
}
