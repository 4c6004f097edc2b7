/*
 * Reads and toggles the ad-blocking switch through the library's helper singleton. Enabling and
 * disabling both load the stored settings, fall back to defaults built from the context when
 * nothing is stored, set the flag, save it, and then push the same flag to the running engine when
 * the provider has one. The query reads only stored or default settings and never asks the engine.
 */
package app.download;

import android.content.Context;

import org.adblockplus.AdblockEngine;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;

public abstract class AdblockUtils
{
    public static void disableAdblock(final Context context) {
        final AdblockHelper helper = AdblockHelper.get();
        final AdblockSettingsStorage storage = helper.getStorage();
        AdblockSettings settings;
        // On an empty store the defaults are changed and then saved, so later loads find stored
        // settings.
        if ((settings = storage.load()) == null) {
            settings = AdblockSettingsStorage.getDefaultSettings(context);
        }
        settings.setAdblockEnabled(false);
        storage.save(settings);
        final AdblockEngine engine = helper.getProvider().getEngine();
        // With no engine available only the stored setting changes.
        if (engine != null) {
            engine.settings().edit().setEnabled(false).save();
        }
    }
    
    public static void enableAdblock(final Context context) {
        final AdblockHelper helper = AdblockHelper.get();
        final AdblockSettingsStorage storage = helper.getStorage();
        AdblockSettings settings;
        if ((settings = storage.load()) == null) {
            settings = AdblockSettingsStorage.getDefaultSettings(context);
        }
        settings.setAdblockEnabled(true);
        storage.save(settings);
        final AdblockEngine engine = helper.getProvider().getEngine();
        if (engine != null) {
            engine.settings().edit().setEnabled(true).save();
        }
    }
    
    public static boolean isAdblockEnabled(final Context context) {
        AdblockSettings settings;
        // Nothing is saved here, so on an empty store every call rebuilds the defaults.
        if ((settings = AdblockHelper.get().getStorage().load()) == null) {
            settings = AdblockSettingsStorage.getDefaultSettings(context);
        }
        return settings.isAdblockEnabled();
    }
}
