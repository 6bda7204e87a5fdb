/*
 * Resolves a landing URL hop by hop on the TaskExecutor pool, then posts a GooglePlayUrlResult to
 * the listener on the main thread. In resolve, each step either stops or follows one Location
 * header. It stops on a Google Play URL, a non-web URL, a reply that is not a redirect, or an
 * error. Callers construct it and call start, and each start runs a fresh resolve.
 */
package com.cmcm.orion.utils.internal;

import com.cmcm.orion.picks.impl.PickLoader;
import com.cmcm.orion.picks.webview.GooglePlayUrlResult;
import com.cmcm.orion.utils.AdUtils;
import com.cmcm.orion.utils.TaskExecutor;
import com.cmcm.orion.utils.TaskRunner;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Follows the redirects of a landing URL one by one until it reaches a Google Play URL, and tells
 * the listener on the main thread where it ended.
 */
public class GooglePlayUrlFetcher {
    public static final int OK = 0;
    /** The redirects ended on a page that is not Google Play. */
    public static final int ERROR_NOT_GOOGLE_PLAY = 11;
    public static final int ERROR_TOO_MANY_REDIRECTS = 12;
    public static final int ERROR_NETWORK = 13;

    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT_MS = 10000;

    private final String url;
    private final PickLoader.DownloadListener listener;

    public GooglePlayUrlFetcher(String url, PickLoader.DownloadListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void start() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final GooglePlayUrlResult result = resolve();
                // The result crosses to the main thread here, so onGetGooglePlayUrl never runs on
                // the pool thread.
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetGooglePlayUrl(result);
                    }
                });
            }
        });
    }

    private GooglePlayUrlResult resolve() {
        String current = url;
        // At most eleven passes: the start URL and the targets of the first ten redirects are each
        // checked. A chain still redirecting after the eleventh request ends with
        // ERROR_TOO_MANY_REDIRECTS and its last target.
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            if (AdUtils.isGooglePlayUrl(current)) {
                return new GooglePlayUrlResult(current, OK);
            }
            if (!current.startsWith("http://") && !current.startsWith("https://")) {
                return new GooglePlayUrlResult(current, ERROR_NOT_GOOGLE_PLAY);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                // Redirects are followed by hand so that each hop can be tested; letting the
                // connection follow them would skip over an intermediate Play URL.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // A 200, a 404 or a 3xx without Location all stop the chain on the URL that
                // answered.
                if (status < 300 || status >= 400 || location == null) {
                    return new GooglePlayUrlResult(current, ERROR_NOT_GOOGLE_PLAY);
                }
                // A relative Location is taken against the URL that sent it.
                current = URI.create(current).resolve(location).toString();
            } catch (Exception e) {
                // A failed connection, a timeout, or a malformed URL or Location lands here and
                // reports the last URL reached.
                return new GooglePlayUrlResult(current, ERROR_NETWORK);
            }
        }
        return new GooglePlayUrlResult(current, ERROR_TOO_MANY_REDIRECTS);
    }
}
