package com.welvera.skyballs.listener.error;

/**
 * An error code with its message.
 */
public final class ErrorInfo {
    final int code;
    final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
