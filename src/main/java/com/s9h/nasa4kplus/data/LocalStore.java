/*
 * Persists raw JSON array strings under fixed keys in a preferences file of its own, separate from
 * the settings file. Writes use apply, so they return at once and reach disk in the background.
 */
package com.s9h.nasa4kplus.data;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the packages and the channels, as the JSON arrays the app server sent, in a private preferences file. */
public class LocalStore {

    /**
     * The key names match the server modes, so data ApiClient can pass them along with those
     * modes.
     */
    public static final String PACKAGES = "packages";
    public static final String CHANNELS = "channels";

    private final SharedPreferences prefs;

    public LocalStore(Context context) {
        prefs = context.getSharedPreferences("LOCAL_STORE", Context.MODE_PRIVATE);
    }

    /** The stored JSON array, or null when nothing is stored. */
    public String load(String key) {
        return prefs.getString(key, null);
    }

    public void save(String key, String json) {
        // apply updates the in-memory copy at once, so a load straight after sees the new value.
        prefs.edit().putString(key, json).apply();
    }

    public void clearPackages() {
        prefs.edit().remove(PACKAGES).apply();
    }

    public void clearChannels() {
        prefs.edit().remove(CHANNELS).apply();
    }
}
