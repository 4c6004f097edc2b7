package org.adblockplus.libadblockplus.android.webview;

/**
 * Stand-in for the Adblock Plus Android SDK (not served by any registry the build can reach):
 * turns the web view's per-request events into per-page counters. The counts start from 0 on
 * every new page (navigation) and each change is reported to the bound listener.
 */
public final class WebViewCounters {

    /** Receives the counters of the page currently shown. */
    public interface EventsListener {
        void onBlockedChanged(int newValue);

        void onAllowlistedChanged(int newValue);
    }

    private WebViewCounters() {
    }

    /** Returns the web view events listener that feeds the given counters listener. */
    public static AdblockWebView.EventsListener bindAdblockWebView(final EventsListener listener) {
        return new AdblockWebView.EventsListener() {
            private int blocked;
            private int allowlisted;

            @Override
            public void onNavigation() {
                blocked = 0;
                allowlisted = 0;
                listener.onBlockedChanged(0);
                listener.onAllowlistedChanged(0);
            }

            @Override
            public void onResourceLoadingBlocked(String url) {
                listener.onBlockedChanged(++blocked);
            }

            @Override
            public void onResourceLoadingAllowlisted(String url) {
                listener.onAllowlistedChanged(++allowlisted);
            }
        };
    }
}
