package com.cmcm.b.monitor;

/**
 * A flush task added with ContextUtils.addFlushTask; it runs on each cloud config update.
 */
public interface ShutdownListener {
    void onShutdown();
}
