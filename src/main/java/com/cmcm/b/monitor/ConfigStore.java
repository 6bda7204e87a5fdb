package com.cmcm.b.monitor;

import android.content.Context;

import java.util.Map;

/**
 * The cloud config values as the cloud config leaves them in the app's preferences, under the key
 * appId + "_" + business + "_" + key. Each lookup re-reads them, so it sees what the cloud config
 * last left there.
 */
public class ConfigStore {
    private static final String PREFERENCES_NAME = "cloud_config";

    private final Context context;
    private volatile Map<String, ?> values;

    public ConfigStore(Context context) {
        this.context = context;
        refresh();
    }

    /**
     * Re-reads the values from the preferences.
     */
    public void refresh() {
        values = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getAll();
    }

    public int getInt(int appId, String business, String key, int defaultValue) {
        refresh();
        Object value = values.get(appId + "_" + business + "_" + key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
