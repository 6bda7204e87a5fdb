package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * Reads the length, size and first frame of a local video file, decodes images, and reads the
 * media volume that video ads follow.
 */
public final class AdUtils {

    private AdUtils() {
    }

    /** The video's length in milliseconds; 0 when the file cannot be read. */
    public static long getDurationMillis(String path) {
        return parse(extract(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /** The video's length in whole seconds. */
    public static int getDurationSeconds(String path) {
        return (int) (getDurationMillis(path) / 1000);
    }

    public static int getVideoWidth(String path) {
        return (int) parse(extract(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
    }

    public static int getVideoHeight(String path) {
        return (int) parse(extract(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
    }

    /** The video's first frame, or null. */
    public static Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    /** Decodes an image file; null for no path or a file that is not an image. */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** The current music stream volume, as a float so that callers divide it without truncation. */
    public static float getCurrentVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private static String extract(String path, int key) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
