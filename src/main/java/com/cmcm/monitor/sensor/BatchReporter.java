package com.cmcm.monitor.sensor;

import com.cmcm.sdk.monitor.util.EventReporter;
import com.cmcm.sdk.monitor.util.Logger;

/**
 * Made by ContextUtils once the monitor works; start() begins the periodic batch checks.
 */
public class BatchReporter {
    public void start() {
        Logger.debug("BatchReporter", "start");
        EventReporter.getInstance().startBatchChecks();
    }
}
