package org.adblockplus.libadblockplus.android.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adblock Plus Android SDK (not served by any registry the build can reach): the
 * user's ad-blocking settings as stored by AdblockSettingsStorage.
 */
public final class AdblockSettings {
    private boolean adblockEnabled = true;
    private List<String> allowlistedDomains = new ArrayList<>();

    public boolean isAdblockEnabled() {
        return adblockEnabled;
    }

    public void setAdblockEnabled(boolean adblockEnabled) {
        this.adblockEnabled = adblockEnabled;
    }

    public List<String> getAllowlistedDomains() {
        return allowlistedDomains;
    }

    public void setAllowlistedDomains(List<String> allowlistedDomains) {
        this.allowlistedDomains = allowlistedDomains != null ? allowlistedDomains : new ArrayList<>();
    }
}
