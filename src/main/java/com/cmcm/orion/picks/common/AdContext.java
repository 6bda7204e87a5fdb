package com.cmcm.orion.picks.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

/**
 * Wraps the caller's context so that ad screens can be started from any context: outside an
 * Activity the started activity gets a new task.
 */
public class AdContext extends ContextWrapper {

    public AdContext(Context base) {
        super(base);
    }

    @Override
    public void startActivity(Intent intent) {
        if (!(getBaseContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivity(intent);
    }
}
