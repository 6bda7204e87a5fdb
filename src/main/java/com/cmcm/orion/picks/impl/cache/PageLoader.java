/*
 * Downloads the content at a url into a shared disk cache and reports the cached file path to
 * listeners, merging concurrent requests for the same url. load registers one DownloadTask per url
 * in the static tasks map and starts it. The task checks the cache first; otherwise it downloads
 * through Downloader into a temporary file and hands that file to the cache. Every outcome goes
 * through notifyComplete or notifyError, which drop the url from tasks and then call each listener
 * on TaskRunner, so a later load for that url starts a fresh task.
 */
package com.cmcm.orion.picks.impl.cache;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.impl.PickLoader.DownloadListener;
import com.cmcm.orion.picks.impl.Utils;
import com.cmcm.orion.picks.impl.disk.DiskCache;
import com.cmcm.orion.utils.Downloader;
import com.cmcm.orion.utils.TaskRunner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 下载广告资源并缓存到本地磁盘的加载器.
 */
public class PageLoader {

    static final String TAG = PageLoader.class.getSimpleName();
    /**
     * One cache instance is shared by every task, and each start initializes it with the caller's
     * Context before any lookup.
     */
    static DiskCache diskCache = new DiskCache();
    /**
     * Maps each url to the task still loading it; load adds entries, and only notifyError and
     * notifyComplete remove them.
     */
    private static HashMap<String, DownloadTask> tasks
            = new HashMap<String, DownloadTask>();

    /**
     * 加载并下载地址的内容到本地磁盘上.
     *
     * @param context 发起方Context
     * @param url 页面地址
     * @param cacheOnly 只从本地缓存文件中加载
     * @param listener 结果通知
     */
    public static void load(Context context,
                            String url, boolean cacheOnly, DownloadListener listener) {
        // An empty url fails at once on the caller's thread, without creating a task or touching
        // the cache.
        if (TextUtils.isEmpty(url)) {
            listener.onError(url, AdError.NETWORK_URL_ERROR);
            return;
        }

        // A second load for a url already in progress joins that task instead of starting another
        // download. The check, the join and the registration hold one lock, so a task that
        // finishes meanwhile is either joined before it tells its listeners or not found.
        synchronized (tasks) {
            if (isLoading(url)) {
                DownloadTask downloader = getTask(url);
                if (downloader != null) {
                    downloader.addListener(listener);
                }

            } else {
                DownloadTask downloader = new DownloadTask(url);
                tasks.put(url, downloader);
                // cacheOnly takes effect only for the task created here; a load that joins a
                // running task has its own flag ignored.
                downloader.setCacheOnly(cacheOnly);
                downloader.addListener(listener);
                // start runs inside the lock, and its early paths call notify, which takes the
                // same monitor again; Java monitors are reentrant, so this does not block.
                downloader.start(context);
            }
        }

    }

    /**
     * Also synchronized on tasks; because monitors are reentrant, the call from inside load's lock
     * goes straight through.
     */
    private static boolean isLoading(String url) {
        synchronized (tasks) {
            return tasks.containsKey(url);
        }
    }

    private static DownloadTask getTask(String url) {
        synchronized (tasks) {
            return tasks.get(url);
        }
    }

    private PageLoader() {
    }

    /**
     * Carries one url's load: its listeners, the cacheOnly flag and the temporary file of a
     * running download.
     */
    static final class DownloadTask {

        /**
         * Touched only inside TaskRunner runnables, both when adding and when notifying.
         */
        private ArrayList<DownloadListener> listeners;
        private boolean cacheOnly;
        String url;
        File file = null;

        public DownloadTask(String url) {
            listeners = new ArrayList<DownloadListener>();
            this.url = url;
        }

        public final void setCacheOnly(boolean cacheOnly) {
            this.cacheOnly = cacheOnly;
        }

        /**
         * The listener is added on TaskRunner rather than on the calling thread; null and a
         * listener already present are ignored, so one listener is told once per task.
         */
        public final void addListener(final DownloadListener listener) {
            final DownloadTask task = this;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !task.listeners.contains(listener)) {
                        task.listeners.add(listener);
                    }
                }
            });
        }

        public final void start(Context context) {
            // Checks run in order: cache setup, url, cache hit, cacheOnly. A hit reports the
            // stored path with isCacheFile true and never downloads.
            if (!diskCache.init(context)) {
                notifyError(AdError.LUR_INIT_ERROR);
                return;
            }

            if (TextUtils.isEmpty(url)) {
                notifyError(AdError.NETWORK_URL_ERROR);
                return;
            }

            if (diskCache.contains(url)) {
                notifyComplete(diskCache.getPath(url), true);
            } else if (this.cacheOnly) {
                this.notifyError(AdError.UNKNOWN_ERROR.withMessage("Only cache error"));

            } else {
                Downloader.download(url, new DownloadListener() {
                    @Override
                    public void onResponse(int statusCode, InputStream is, String type, int len) {
                        // Any status other than 200 ends in NETWORK_OTHER_ERROR without reading
                        // the stream.
                        if (statusCode == 200) {
                            // 30 MB
                            if (len >= 31457280) {
                                notifyError(AdError.NETWORK_MAX_SIZE_ERROR);

                            } else {
                                FileOutputStream fos = null;
                                BufferedOutputStream bos = null;
                                File dir = diskCache.getDirectory();

                                // needs twice the content length of free space, unless the length is unknown
                                if (len == -1 || dir != null && (Utils.getFreeSpace(dir) >= len << 1)) {
                                    try {
                                        // A plain file occupying the directory's path is removed
                                        // so that mkdirs can create the directory.
                                        if (!dir.isDirectory()) {
                                            dir.delete();
                                        }
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }

                                        // The temporary file is named after the current time in
                                        // milliseconds inside the cache directory, made unique so
                                        // that downloads in the same millisecond keep apart.
                                        file = File.createTempFile(
                                                String.valueOf(System.currentTimeMillis()), null, dir);

                                        fos = new FileOutputStream(file);
                                        bos = new BufferedOutputStream(fos);

                                        // The whole body is written before the cache is involved;
                                        // a failure while copying lands in the catch below, which
                                        // removes the partial file.
                                        Utils.copy(is, bos);

                                        diskCache.put(url, file, new DownloadListener() {
                                            @Override
                                            public void onCacheResult(String key, int reason) {
                                                // reason 1 reports the cached path with isCacheFile
                                                // false, and any other reason becomes LRU_PUT_ERROR.
                                                // In both cases the temporary file is deleted once
                                                // the cache has answered.
                                                if (reason == 1) {
                                                    notifyComplete(diskCache.getPath(key), false);
                                                } else {
                                                    notifyError(AdError.LRU_PUT_ERROR);
                                                }
                                                file.delete();
                                            }
                                        });

                                    } catch (Throwable ex) {
                                        // Any Throwable, from directory setup to the cache call,
                                        // becomes NETWORK_OTHER_ERROR carrying the exception's
                                        // message.
                                        String msg = ex.getMessage();
                                        notifyError(AdError.NETWORK_OTHER_ERROR.withMessage(msg));
                                        if (file != null) {
                                            file.delete();
                                        }
                                    } finally {
                                        Utils.closeQuietly(bos);
                                        Utils.closeQuietly(fos);
                                    }
                                } else {
                                    // Reached when the cache directory is null or free space is
                                    // below twice a known length.
                                    notifyError(AdError.NETWORK_DISK_SPACE_ERROR);
                                }
                            }
                        } else {
                            notifyError(AdError.NETWORK_OTHER_ERROR);
                        }
                    }

                    @Override
                    public void onError(int code, AdError error) {
                        // Errors from Downloader pass to the listeners unchanged.
                        notifyError(error);
                    }
                });

            }
        }

        private void notifyError(final AdError error) {
            // Removing the url first means a load arriving after this point starts a new task
            // instead of joining one whose listeners are already being told.
            synchronized (tasks) {
                tasks.remove(url);
            }

            final DownloadTask task = this;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    Iterator<DownloadListener> iter = task.listeners.iterator();
                    while (iter.hasNext()) {
                        DownloadListener listener = iter.next();
                        listener.onError(url, error);
                    }
                }
            });
        }

        final void notifyComplete(final String path, final boolean isCacheFile) {
            synchronized (tasks) {
                tasks.remove(url);
            }
            final DownloadTask task = this;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // Each listener receives the task's url along with the path, so one listener
                    // can serve several urls.
                    Iterator<DownloadListener> iter = task.listeners.iterator();
                    while (iter.hasNext()) {
                        DownloadListener listener = iter.next();
                        listener.onComplete(url, path, isCacheFile);
                    }
                }
            });
        }
    }
}
