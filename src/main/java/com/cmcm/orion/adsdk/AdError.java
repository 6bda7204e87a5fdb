/*
 * Pairs an error code with its message. The constants hold the codes 10000 to 10006, and
 * withMessage gives the same code with another message.
 */
package com.cmcm.orion.adsdk;

/**
 * An error code with its message.
 */
public final class AdError {
    public static final AdError UNKNOWN_ERROR = new AdError(10000, "unknown error");
    public static final AdError NETWORK_URL_ERROR = new AdError(10001, "url is empty");
    public static final AdError NETWORK_OTHER_ERROR = new AdError(10002, "network error");
    public static final AdError NETWORK_MAX_SIZE_ERROR = new AdError(10003, "file too large");
    public static final AdError NETWORK_DISK_SPACE_ERROR = new AdError(10004, "not enough disk space");
    public static final AdError LUR_INIT_ERROR = new AdError(10005, "disk cache init failed");
    public static final AdError LRU_PUT_ERROR = new AdError(10006, "disk cache put failed");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns a new error instead of changing this one, so a shared constant such as
     * NETWORK_OTHER_ERROR keeps its own message.
     */
    public AdError withMessage(String message) {
        return new AdError(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example NETWORK_OTHER_ERROR prints as "10002: network error".
        return code + ": " + message;
    }
}
