package org.adblockplus;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the Adblock Plus Android SDK (not served by any registry the build can reach): the
 * filter engine. It blocks a request when the request's host, or one of its parent domains, is on
 * the host list, unless the page the request is made from is allow-listed. Only the members the
 * app calls (settings().edit().setEnabled(..).save()) plus what the stand-in web view uses.
 */
public final class AdblockEngine {
    /** A small built-in list of ad and tracker hosts; more can be added with addBlockedHosts. */
    private static final String[] DEFAULT_HOSTS = {
            "doubleclick.net", "googlesyndication.com", "googleadservices.com", "google-analytics.com",
            "googletagservices.com", "googletagmanager.com", "adservice.google.com", "pagead2.googlesyndication.com",
            "adnxs.com", "advertising.com", "adsrvr.org", "amazon-adsystem.com", "criteo.com", "criteo.net",
            "outbrain.com", "taboola.com", "scorecardresearch.com", "quantserve.com", "moatads.com",
            "pubmatic.com", "rubiconproject.com", "openx.net", "casalemedia.com", "adform.net", "smartadserver.com",
            "zedo.com", "popads.net", "popcash.net", "propellerads.com", "exoclick.com", "adcash.com",
            "mgid.com", "revcontent.com", "yieldmo.com", "media.net", "33across.com", "bidswitch.net",
            "teads.tv", "sharethrough.com", "adroll.com", "serving-sys.com", "2mdn.net", "admob.com",
            "facebook.net", "hotjar.com", "mixpanel.com", "onesignal.com", "adsafeprotected.com"
    };

    private final Set<String> blockedHosts = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> allowlistedDomains = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean enabled;

    public AdblockEngine(boolean enabled) {
        this.enabled = enabled;
        Collections.addAll(blockedHosts, DEFAULT_HOSTS);
    }

    public Settings settings() {
        return new Settings();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addBlockedHosts(Collection<String> hosts) {
        for (String h : hosts) {
            if (h != null && !h.trim().isEmpty()) blockedHosts.add(h.trim().toLowerCase(Locale.ROOT));
        }
    }

    public void setAllowlistedDomains(Collection<String> domains) {
        allowlistedDomains.clear();
        for (String d : domains) {
            if (d != null && !d.trim().isEmpty()) allowlistedDomains.add(d.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** True when the page's host (or a parent domain) is allow-listed. */
    public boolean isAllowlisted(String pageHost) {
        return matches(allowlistedDomains, pageHost);
    }

    /** True when a request to requestHost, made from a page on pageHost, is to be blocked. */
    public boolean shouldBlock(String requestHost, String pageHost) {
        if (!enabled || requestHost == null) return false;
        if (pageHost != null && isAllowlisted(pageHost)) return false;
        return matches(blockedHosts, requestHost);
    }

    private static boolean matches(Set<String> set, String host) {
        if (host == null) return false;
        String h = host.toLowerCase(Locale.ROOT);
        while (true) {
            if (set.contains(h)) return true;
            int dot = h.indexOf('.');
            if (dot < 0) return false;
            h = h.substring(dot + 1);
        }
    }

    /** The engine's live settings. */
    public final class Settings {
        public Editor edit() {
            return new Editor();
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** Collects changes; save() applies them to the engine. */
    public final class Editor {
        private Boolean newEnabled;

        public Editor setEnabled(boolean value) {
            newEnabled = value;
            return this;
        }

        public void save() {
            if (newEnabled != null) enabled = newEnabled;
        }
    }
}
