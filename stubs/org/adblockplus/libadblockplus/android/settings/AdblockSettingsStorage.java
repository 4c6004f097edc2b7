package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the Adblock Plus Android SDK (not served by any registry the build can reach):
 * keeps AdblockSettings in SharedPreferences. load() returns null while nothing was saved yet
 * (or before AdblockHelper was initialised with a Context).
 */
public final class AdblockSettingsStorage {
    private static final String PREFS = "adblock_settings";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_ALLOWLIST = "allowlisted_domains";

    private final SharedPreferences prefs;

    AdblockSettingsStorage(Context context) {
        this.prefs = context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    public static AdblockSettings getDefaultSettings(Context context) {
        return new AdblockSettings();
    }

    public AdblockSettings load() {
        if (prefs == null || !prefs.contains(KEY_ENABLED)) return null;
        AdblockSettings settings = new AdblockSettings();
        settings.setAdblockEnabled(prefs.getBoolean(KEY_ENABLED, true));
        String list = prefs.getString(KEY_ALLOWLIST, "");
        settings.setAllowlistedDomains(list.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split("\n"))));
        return settings;
    }

    public void save(AdblockSettings settings) {
        if (prefs == null) return;
        prefs.edit()
                .putBoolean(KEY_ENABLED, settings.isAdblockEnabled())
                .putString(KEY_ALLOWLIST, String.join("\n", settings.getAllowlistedDomains()))
                .apply();
    }
}
