package com.cmcm.orion.picks.impl.disk;

import android.content.Context;

import com.cmcm.orion.picks.impl.PickLoader.DownloadListener;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Files downloaded for ads, kept under the app's cache folder and named by the hash of their URL.
 */
public class DiskCache {
    private static File directory;

    public boolean init(Context context) {
        if (directory == null && context != null) {
            directory = new File(context.getCacheDir(), "orion_cache");
        }
        return directory != null && (directory.isDirectory() || directory.mkdirs());
    }

    public File getDirectory() {
        return directory;
    }

    public boolean contains(String url) {
        String path = getFilePath(url);
        return path != null && new File(path).isFile();
    }

    public String getPath(String url) {
        return getFilePath(url);
    }

    /**
     * Moves the downloaded file into the cache; reason 1 tells the listener that it is stored.
     */
    public void put(String url, File file, DownloadListener listener) {
        String path = getFilePath(url);
        boolean stored = path != null && file.renameTo(new File(path));
        listener.onCacheResult(url, stored ? 1 : 0);
    }

    /**
     * The cache path of url, whether or not the file is there; null before init.
     */
    public static String getFilePath(String url) {
        if (directory == null || url == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(directory, String.format("%032x", new BigInteger(1, digest))).getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
