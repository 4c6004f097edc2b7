package app.download;

import android.database.Cursor;
import android.view.View;

import callbacks.BrowserRunnable;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import java.util.Queue;
import java.util.concurrent.ExecutorService;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

/**
 * Runs one tab task chosen by taskType. Some chain together: 2 disposes then runs 4, which runs 7
 * on the UI thread; 6 leads to 8 then 10; 5 leads to 9 then 11, which falls to default.
 */
public final class BrowserTaskRunnable implements Runnable {

    public final int taskType;
    public final BrowserFragment browser;

    @Override
    public final void run() {
        switch (taskType){
            case 0:
            {
                // The view is paused and stopped, then detached from its container before
                // destroy().
                final AdblockWebView webView = browser.webView;
                webView.onPause();
                webView.stopLoading();
                browser.container.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                break;
            }
            case 1:
            {
                // The preview button is coloured only when previewHidden is false; otherwise the
                // tutorial flag is read.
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
                        Cursor cursor = DownloadManager.readableDb.query(
                          "userPreferencesTBL",
                          new String[]{"uBrowserTutorialInfo"},
                          "upId=?",
                          new String[]{String.valueOf(1)},
                          null,
                          null,
                          null
                        );
                        // If row upId 1 is missing, moveToFirst fails and getInt throws, so the
                        // catch below resets the preferences.
                        cursor.moveToFirst();
                        int show = cursor.getInt(cursor.getColumnIndexOrThrow("uBrowserTutorialInfo"));
                        cursor.close();
                        // Queue the tutorial steps for the shield and the bottom bar
                        if (show == 1) {
                            final g4.d_2 dialogQueueBuilder = new g4.d_2(activity);
                            dialogQueueBuilder.e = new BrowserRunnable(2, browser);
                            final h0.a_2 shieldStep = new h0.a_2(activity);
                            ((u4.e_2) shieldStep.c).setTarget(new u1.b_2(19, browser.shieldLayout));
                            u4.e_2.c((u4.e_2) shieldStep.c, R.string.shield);
                            u4.e_2.a((u4.e_2) shieldStep.c);
                            u4.e_2.b((u4.e_2) shieldStep.c, R.string.shield_content);
                            u4.e_2 shieldDialog = shieldStep.a();
                            ((Queue) dialogQueueBuilder.c).add(shieldDialog);
                            final h0.a_2 toolbarStep = new h0.a_2(activity);
                            ((u4.e_2) toolbarStep.c).setTarget(new u1.b_2(19, browser.bottomBar));
                            u4.e_2.c((u4.e_2) toolbarStep.c, R.string.bottom_bar);
                            u4.e_2.a((u4.e_2) toolbarStep.c);
                            u4.e_2.b((u4.e_2) toolbarStep.c, R.string.bottom_bar_info);
                            toolbarStep.b = 1;
                            toolbarStep.a = false;
                            u4.e_2 toolbarDialog = toolbarStep.a();
                            ((Queue) dialogQueueBuilder.c).add(toolbarDialog);
                            if (((Queue) dialogQueueBuilder.c).size() > 0) dialogQueueBuilder.b();
                        }
                    } catch (Exception ignored) {
                        try {
                            DownloadManager.resetUserPreferences();
                        } catch (Exception ignore) {}
                    }
                }
                // These touch listeners are attached on both paths, each with its own
                // BrowserViewAction number from 0 to 5.
                tabButton.setOnTouchListener(new SwipeDismissTouchListener(controller.context, controller.recyclerView, controller, browser.a, new BrowserViewAction(browser, 3)));
                browser.headerLayout.setOnTouchListener(new SwipeTouchListener(controller.layoutManager, browser.headerLayout, controller.context, controller.recyclerView, browser.a, browser.tabCard, controller.swipeArea, new BrowserViewAction(browser, 4)));
                browser.closeTabButton.setOnTouchListener(new SwipeTouchListener(controller.layoutManager, browser.closeTabButton, controller.context, controller.recyclerView, browser.a, browser.tabCard, controller.swipeArea, new BrowserViewAction(browser, 5)));
                browser.backButton.setOnTouchListener(new SwipeTouchListener(controller.layoutManager, browser.backButton, controller.context, controller.recyclerView, browser.a, browser.tabCard, controller.swipeArea, new BrowserViewAction(browser, 0)));
                browser.forwardButton.setOnTouchListener(new SwipeTouchListener(controller.layoutManager, browser.forwardButton, controller.context, controller.recyclerView, browser.a, browser.tabCard, controller.swipeArea, new BrowserViewAction(browser, 1)));
                browser.reloadButton.setOnTouchListener(new SwipeTouchListener(controller.layoutManager, browser.reloadButton, controller.context, controller.recyclerView, browser.a, browser.tabCard, controller.swipeArea, new BrowserViewAction(browser, 2)));
                break;
            }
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
            // Teardown for tab removal: destroy the view, stop the executor, remove the tab, and
            // only then clear isRemovingTab.
            case 7: {
                final AdblockWebView webView = browser.webView;
                browser.container.removeView(webView);
                webView.removeAllViews();
                webView.destroy();

                final ExecutorService executor = browser.executor;
                try {
                    // shutdownNow runs only if the executor is still live; errors are ignored so
                    // the tab is still removed.
                    if (!executor.isShutdown()) executor.shutdownNow();
                } catch (Exception ignore) {}

                browser.host.removeTab(browser.a, browser.d());
                browser.host.isRemovingTab = false;
                break;
            }
            case 8: browser.host.activity.runOnUiThread(new BrowserTaskRunnable(browser, 10)); break;
            case 9: browser.host.activity.runOnUiThread(new BrowserTaskRunnable(browser, 11)); break;
            // Same teardown as 7, but the host's tab list is kept.
            case 10: {
                final AdblockWebView webView = browser.webView;
                browser.container.removeView(webView);
                webView.removeAllViews();
                webView.destroy();

                final ExecutorService executor = browser.executor;
                try {
                    if (!executor.isShutdown()) executor.shutdownNow();
                } catch (Exception ignore) {}

                browser.host.isRemovingTab = false;
                break;
            }
            // Reached by 11 and any unknown taskType: tears down this view and clears every tab.
            default: {
                final AdblockWebView webView = browser.webView;
                browser.container.removeView(webView);
                webView.removeAllViews();
                webView.destroy();

                final ExecutorService executor = browser.executor;
                try {
                    if (!executor.isShutdown()) executor.shutdownNow();
                } catch (Exception ignore) {}

                final BrowserController controller = browser.host;
                // The three tab collections are cleared together under the controller lock, so
                // they stay the same length.
                synchronized (controller) {
                    // The size is read before the lists are cleared because it is still passed to
                    // a.f below.
                    final int size = controller.tabs.size();
                    if (size > 0) {
                        controller.tabs.clear();
                        controller.tabKeys.clear();
                        controller.tabStates.clear();
                    }
                    controller.layoutManager.R = 10;
                    controller.recyclerView.removeAllViews();
                    controller.a.f(0, size);
                    // A zero cache size and detaching and reattaching the layout manager and
                    // adapter drop cached item views, so none from a removed tab is reused.
                    controller.recyclerView.setItemViewCacheSize(0);
                    controller.recyclerView.setLayoutManager(null);
                    controller.recyclerView.setAdapter(null);
                    controller.recyclerView.setLayoutManager(controller.layoutManager);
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
