package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import org.adblockplus.AdblockEngine;

/**
 * Stand-in for the Adblock Plus Android SDK (not served by any registry the build can reach): the
 * process-wide holder of the settings storage and of the filter engine. The helper is its own
 * engine provider: getProvider().getEngine(). init(Context) binds the storage to the app (the
 * stand-in web view calls it too, so the first AdblockWebView is enough).
 */
public final class AdblockHelper {
    private static final AdblockHelper INSTANCE = new AdblockHelper();

    private AdblockSettingsStorage storage = new AdblockSettingsStorage(null);
    private AdblockEngine engine;
    private boolean initialised;

    public static AdblockHelper get() {
        return INSTANCE;
    }

    public synchronized AdblockHelper init(Context context) {
        if (!initialised && context != null) {
            initialised = true;
            storage = new AdblockSettingsStorage(context.getApplicationContext());
            AdblockSettings settings = storage.load();
            if (settings == null) settings = AdblockSettingsStorage.getDefaultSettings(context);
            engine = new AdblockEngine(settings.isAdblockEnabled());
            engine.setAllowlistedDomains(settings.getAllowlistedDomains());
        }
        return this;
    }

    public boolean isInit() {
        return initialised;
    }

    public AdblockSettingsStorage getStorage() {
        return storage;
    }

    public AdblockHelper getProvider() {
        return this;
    }

    /** The engine, or null before init(Context). */
    public synchronized AdblockEngine getEngine() {
        return engine;
    }
}
