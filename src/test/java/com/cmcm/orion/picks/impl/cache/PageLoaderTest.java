/*
 * Checks PageLoader.load through a listener that records each URL's last segment with its outcome:
 * a second load of a running URL joins its download, a cache-only load is served from disk, a
 * cache-only load of an uncached URL fails without a request, and a network load answered 404
 * fails.
 */
package com.cmcm.orion.picks.impl.cache;

import static com.cmcm.orion.picks.impl.VideoAds.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cmcm.orion.adsdk.AdConstants;
import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.impl.PickLoader;
import com.cmcm.orion.picks.impl.disk.DiskCache;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {
    private final List<String> heard = new ArrayList<String>();
    private final PickLoader.DownloadListener listener = new PickLoader.DownloadListener() {
        public void onComplete(String url, String path, boolean isCacheFile) {
            heard.add(url.substring(url.lastIndexOf('/')) + (isCacheFile ? " cached" : " downloaded"));
        }

        public void onError(String url, AdError error) {
            heard.add(url.substring(url.lastIndexOf('/')) + " " + error);
        }
    };

    @Test
    public void loadsJoinsCachesAndFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url;
        // A second load of the same URL joins the running download: one request, both told. The
        // server here answers only once both loads are made.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket is accepted once and answered by hand, so the second listener can only
            // hear a result by joining the first download.
            url = "http://127.0.0.1:" + socket.getLocalPort() + "/f";
            PageLoader.load(context, url, false, listener);
            PageLoader.load(context, url, false, new PickLoader.DownloadListener() {
                public void onComplete(String url, String path, boolean isCacheFile) {
                    heard.add("joined " + path.equals(DiskCache.getFilePath(url)));
                }
            });
            try (Socket client = socket.accept()) {
                // The request is read before the reply is written; one read of up to 4096 bytes is
                // taken as the whole request.
                client.getInputStream().read(new byte[4096]);
                client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\ndata".getBytes());
            }
            await(() -> heard.size() == 2);
        }
        assertEquals(Arrays.asList("/f downloaded", "joined true"), heard);
        // Points AdConstants.baseUrl at a server with empty data, so /h answers 404; the socket
        // that served /f is already closed, so "/f cached" can only come from disk.
        AdServer server = AdServer.start("{}");
        heard.clear();
        PageLoader.load(context, url, true, listener);
        PageLoader.load(context, AdConstants.baseUrl + "g", true, listener);
        PageLoader.load(context, AdConstants.baseUrl + "h", false, listener);
        await(() -> heard.size() == 3);
        assertEquals(Arrays.asList("/f cached", "/g 10000: Only cache error", "/h 10002: network error"), heard);
        // Only /h reached this server: the cache-only load of /g made no request.
        assertEquals(Collections.singletonList("/h"), server.requests());
        server.stop();
    }
}
