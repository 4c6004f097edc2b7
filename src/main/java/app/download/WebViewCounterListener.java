/*
 * Receives ad-blocker counter events for a tab and shows how many items were blocked. Each
 * blocked-count change is stored in the tab's blockedCount and written as text to up to two views;
 * allowlist changes are ignored.
 */
package app.download;

import android.widget.TextView;

import org.adblockplus.libadblockplus.android.webview.WebViewCounters;

public final class WebViewCounterListener implements WebViewCounters.EventsListener {

    public final BrowserFragment tab;

    public WebViewCounterListener(BrowserFragment tab) {
        this.tab = tab;
    }

    @Override
    public void onAllowlistedChanged(int i) {
    }

    @Override
    public void onBlockedChanged(int i) {

        // Each of the three updates has its own catch, so one failing still lets the others run.
        try {
            this.tab.blockedCount.set(i);
        } catch (Exception ignored) {
        }

        try {
            // The count view is updated only while previewHidden is set; the label is updated
            // whenever it exists.
            if (this.tab.previewHidden) {
                this.tab.hostsCountView.setText(String.valueOf(i));
            }
        } catch (Exception ignored) {
        }

        try {
            TextView textView = this.tab.hostsCountLabel;
            if (textView != null) {
                textView.setText(String.valueOf(i));
            }
        } catch (Exception ignored) {
        }

    }
}
