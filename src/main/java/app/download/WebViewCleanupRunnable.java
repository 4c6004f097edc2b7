/*
 * Tears down one browser tab in two steps. Kind 0 reposts the work as kind 1 onto the UI thread
 * through the host activity. Kind 1 detaches and destroys the web view, stops the tab's executor
 * and asks the host to remove the tab.
 */
package app.download;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

public final class WebViewCleanupRunnable implements Runnable {
    public final int kind;
    public final BrowserViewAction owner;

    public WebViewCleanupRunnable(BrowserViewAction action, int typeForDispatcher) {
        this.kind = typeForDispatcher;
        this.owner = action;
    }

    @Override
    public final void run() {
        BrowserViewAction owner = this.owner;
        switch (kind) {
            case 0: {
                // A new instance with the same owner and kind 1 makes the view work run on the UI
                // thread, whatever thread ran kind 0.
                owner.owner.host.activity.runOnUiThread(new WebViewCleanupRunnable(owner, 1));
                return;
            }
            default: {
                BrowserFragment browser = owner.owner;
                ViewGroup container = browser.webViewContainer;
                AdblockWebView webView = browser.webView;
                // The web view is detached from its container before destroy() is called on it.
                container.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                ExecutorService executor = browser.executor;
                try {
                    // shutdownNow is skipped for an executor already shut down. Any exception is
                    // swallowed, so the tab is still removed.
                    if (!executor.isShutdown()) {
                        executor.shutdownNow();
                    }
                } catch (Exception ignored) {
                }
                // The holder position and item view are read after the teardown and passed
                // together to removeTab.
                int position = browser.getBindingAdapterPosition();
                View itemView = browser.itemView;
                browser.host.removeTab(itemView, position);
                return;
            }
        }
    }
}
