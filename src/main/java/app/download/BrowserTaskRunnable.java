/*
 * Runs one of several lifecycle jobs for a browser tab, picked by taskType. Type 0 pauses, stops,
 * detaches and destroys the WebView. Type 1 may show a two-step tutorial, depending on a stored
 * preference, and then installs swipe-aware touch listeners on the tab's buttons. Types 2, 5 and 6
 * ask the AdblockWebView to dispose and hand it a follow-up runnable (4, 9 or 8), and that
 * runnable posts 7, 11 or 10 to the UI thread. Those last steps destroy the WebView, shut down the
 * tab's executor and clear the controller's isRemovingTab flag; 7 also removes the tab, and 11
 * clears every tab.
 */
package app.download;

import android.database.Cursor;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import java.util.concurrent.ExecutorService;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

public final class BrowserTaskRunnable implements Runnable {

    /**
     * The chains depend on these exact numbers: 2→4→7, 5→9→11 and 6→8→10. Renumbering a case means
     * changing the runnables other cases create.
     */
    public final int taskType;
    public final BrowserFragment browser;

    @Override
    public final void run() {
        switch (taskType){
            case 0:
            {
                // onPause and stopLoading halt the page first, then the view is detached from
                // webViewContainer and emptied of child views before destroy() is called.
                final AdblockWebView webView = browser.webView;
                webView.onPause();
                webView.stopLoading();
                browser.webViewContainer.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                break;
            }
            case 1:
            {
                // When previewHidden is false, only the preview button's background colour is set
                // and the tutorial lookup is skipped.
                final boolean isFirstLaunch = !browser.previewHidden;
                final View tabButton = browser.tabPreviewButton;
                final BrowserController controller = browser.host;
                if (isFirstLaunch) {
                    try {
                        tabButton.setBackgroundColor(controller.previewBackgroundColor);
                    } catch (Exception ignore) {}
                } else {
                    try {
                        MainActivity activity = controller.activity;
                        // Reads uBrowserTutorialInfo from the userPreferencesTBL row with upId 1;
                        // the finally block closes the cursor even if the column lookup or getInt
                        // throws.
                        Cursor cursor = DownloadManager.database.query(
                          "userPreferencesTBL",
                          new String[]{"uBrowserTutorialInfo"},
                          "upId=?",
                          new String[]{String.valueOf(1)},
                          null,
                          null,
                          null
                        );
                        int show;
                        try {
                            cursor.moveToFirst();
                            show = cursor.getInt(cursor.getColumnIndexOrThrow("uBrowserTutorialInfo"));
                        } finally {
                            cursor.close();
                        }
                        // Queue the tutorial steps for the shield and the bottom bar
                        if (show == 1) {
                            // Two tap-target steps, the shield and then the bottom bar; once the
                            // sequence ends (or is cancelled) the tutorial is marked as seen.
                            final View shieldLayout = browser.isHomepage ? browser.hostsCountInnerFrame
                                    : browser.fullscreenControls.findViewById(R.id.hostsCountChildRL);
                            // On the homepage the shield step points at hostsCountInnerFrame, and
                            // otherwise at hostsCountChildRL inside the fullscreen controls. The
                            // bottom-bar step cannot be cancelled and keeps its target
                            // see-through.
                            final TapTarget shieldStep = TapTarget.forView(shieldLayout,
                                    activity.getString(R.string.shield), activity.getString(R.string.shield_content)).id(0);
                            final TapTarget toolbarStep = TapTarget.forView(browser.bottomToolbar,
                                    activity.getString(R.string.bottom_bar), activity.getString(R.string.bottom_bar_info))
                                    .id(1).cancelable(false).transparentTarget(true);
                            new TapTargetSequence(activity).targets(shieldStep, toolbarStep).listener(new TapTargetSequence.Listener() {
                                @Override
                                public void onSequenceFinish() {
                                    DownloadManager.setFirstRun(0);
                                }

                                @Override
                                public void onSequenceStep(TapTarget step, boolean targetClicked) {
                                }

                                @Override
                                public void onSequenceCanceled(TapTarget step) {
                                    DownloadManager.setFirstRun(0);
                                }
                            }).start();
                        }
                    } catch (Exception ignored) {
                        // Any failure while reading the preference or building the sequence resets
                        // the user preferences; for example, a missing row leaves the cursor with
                        // no current row, so getInt throws. A failure of the reset itself is
                        // ignored.
                        try {
                            DownloadManager.resetUserPreferences();
                        } catch (Exception ignore) {}
                    }
                }
                // These listeners are set in both branches, after the tutorial check. Each wraps a
                // BrowserViewAction with its own number (3, 4, 5, 0, 1, 2), so the same swipe
                // classes serve every button.
                tabButton.setOnTouchListener(new SwipeDismissTouchListener(controller.context, controller.recyclerView, controller, browser.itemView, new BrowserViewAction(browser, 3)));
                browser.tabsCountFrame.setOnTouchListener(new SwipeTouchListener(controller.carousel, browser.tabsCountFrame, controller.context, controller.recyclerView, browser.itemView, browser.previewFrame, controller.swipeArea, new BrowserViewAction(browser, 4)));
                browser.showMoreButton.setOnTouchListener(new SwipeTouchListener(controller.carousel, browser.showMoreButton, controller.context, controller.recyclerView, browser.itemView, browser.previewFrame, controller.swipeArea, new BrowserViewAction(browser, 5)));
                browser.homeButton.setOnTouchListener(new SwipeTouchListener(controller.carousel, browser.homeButton, controller.context, controller.recyclerView, browser.itemView, browser.previewFrame, controller.swipeArea, new BrowserViewAction(browser, 0)));
                browser.searchButton.setOnTouchListener(new SwipeTouchListener(controller.carousel, browser.searchButton, controller.context, controller.recyclerView, browser.itemView, browser.previewFrame, controller.swipeArea, new BrowserViewAction(browser, 1)));
                browser.reloadButton.setOnTouchListener(new SwipeTouchListener(controller.carousel, browser.reloadButton, controller.context, controller.recyclerView, browser.itemView, browser.previewFrame, controller.swipeArea, new BrowserViewAction(browser, 2)));
                break;
            }
            // dispose takes a completion callback. Steps 4, 8 and 9 only post the real teardown
            // with runOnUiThread, so the view work runs on the UI thread whichever thread calls
            // the callback.
            case 2: browser.webView.dispose(new BrowserTaskRunnable(browser, 4)); break;
            case 3: {
                try {
                    browser.isSplashAnimating = false;
                } catch (Exception ignore) {
                    try {
                        browser.isSplashAnimating = false;
                    } catch (Exception ignored) {}
                }
                break;
            }
            case 4: {
                browser.host.activity.runOnUiThread(new BrowserTaskRunnable(browser, 7));
                break;
            }
            case 5: browser.webView.dispose(new BrowserTaskRunnable(browser, 9)); break;
            case 6: browser.webView.dispose(new BrowserTaskRunnable(browser, 8)); break;
            case 7: {
                final AdblockWebView webView = browser.webView;
                browser.webViewContainer.removeView(webView);
                webView.removeAllViews();
                webView.destroy();

                // shutdownNow interrupts running tasks and drops queued ones; the isShutdown check
                // skips a repeat call, and exceptions are ignored so the teardown carries on.
                final ExecutorService executor = browser.executor;
                try {
                    if (!executor.isShutdown()) executor.shutdownNow();
                } catch (Exception ignore) {}

                // removeTab receives the tab's current adapter position. isRemovingTab is cleared
                // only after that call, so the flag stays set from dispose through the removal.
                browser.host.removeTab(browser.itemView, browser.getBindingAdapterPosition());
                browser.host.isRemovingTab = false;
                break;
            }
            case 8: browser.host.activity.runOnUiThread(new BrowserTaskRunnable(browser, 10)); break;
            case 9: browser.host.activity.runOnUiThread(new BrowserTaskRunnable(browser, 11)); break;
            case 10: {
                final AdblockWebView webView = browser.webView;
                browser.webViewContainer.removeView(webView);
                webView.removeAllViews();
                webView.destroy();

                final ExecutorService executor = browser.executor;
                try {
                    if (!executor.isShutdown()) executor.shutdownNow();
                } catch (Exception ignore) {}

                // Type 10 tears down the WebView and executor like type 7 but leaves the tab in
                // the controller's lists.
                browser.host.isRemovingTab = false;
                break;
            }
            default: {
                final AdblockWebView webView = browser.webView;
                browser.webViewContainer.removeView(webView);
                webView.removeAllViews();
                webView.destroy();

                final ExecutorService executor = browser.executor;
                try {
                    if (!executor.isShutdown()) executor.shutdownNow();
                } catch (Exception ignore) {}

                final BrowserController controller = browser.host;
                // Other code that synchronizes on the same controller cannot see tabs, tabKeys and
                // tabStates partly cleared.
                synchronized (controller) {
                    // The size is read before the lists are cleared because it is still passed to
                    // notifyItemRangeRemoved below.
                    final int size = controller.tabs.size();
                    if (size > 0) {
                        controller.tabs.clear();
                        controller.tabKeys.clear();
                        controller.tabStates.clear();
                    }
                    controller.carousel.action = 10;
                    controller.recyclerView.removeAllViews();
                    controller.notifyItemRangeRemoved(0, size);
                    // A cache size of 0, followed by detaching and reattaching the layout manager
                    // and adapter, makes the RecyclerView drop cached item views and rebind from
                    // the emptied adapter. With 3 tabs, size is 3 and notifyItemRangeRemoved(0, 3)
                    // is sent; with none, the lists stay untouched and a range of 0 items is
                    // reported.
                    controller.recyclerView.setItemViewCacheSize(0);
                    controller.recyclerView.setLayoutManager(null);
                    controller.recyclerView.setAdapter(null);
                    controller.recyclerView.setLayoutManager(controller.carousel);
                    controller.recyclerView.setAdapter(controller);
                }
                browser.host.isRemovingTab = false;
                break;
            }
        }
    }

    public BrowserTaskRunnable(BrowserFragment browser, int taskType) {
        this.taskType = taskType;
        this.browser = browser;
    }
}
