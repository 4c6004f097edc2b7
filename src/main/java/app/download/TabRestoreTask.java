/*
 * Sets the browser's screen size and a new GestureController from the coordinator's current size,
 * then fills the initial tabs. When restoring, it appends the URLs saved under "list_state" to the
 * tab list. Otherwise it opens the activity's start URL; for the status values "0" and "1" it
 * instead restores recent sites from the database when the startup mode is 1, falling back to the
 * home page. Recent sites are cleared only after a start URL opens, after a successful restore or
 * after an exception fallback.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import java.util.ArrayList;

public final class TabRestoreTask implements Runnable {

    public final BrowserController owner;

    public final CoordinatorLayout coordinator;

    public final Context context;

    public final RelativeLayout container;

    public final MainActivity activity;

    public final boolean restoring;

    public final Bundle savedState;

    public TabRestoreTask(BrowserController owner, CoordinatorLayout coordinator, Context context, RelativeLayout container, MainActivity activity, boolean restoring, Bundle savedState) {
        this.owner = owner;
        this.coordinator = coordinator;
        this.context = context;
        this.container = container;
        this.activity = activity;
        this.restoring = restoring;
        this.savedState = savedState;
    }

    @Override
    public final void run() {
        Context ctx = this.context;
        RelativeLayout rootContainer = this.container;
        MainActivity host = this.activity;
        BrowserController controller = this.owner;
        controller.getClass();
        // Both values are 0 if the coordinator has not been laid out yet, and they pass straight
        // into setScreenSize and the GestureController.
        int displayWidth = coordinator.getWidth();
        int displayHeight = coordinator.getHeight();
        controller.setScreenSize(displayWidth, displayHeight);
        // A new GestureController replaces any earlier one on each run.
        controller.gestures = new GestureController(ctx, rootContainer, host, displayWidth, displayHeight, controller);

        if (restoring) {
            Bundle state = savedState;
            // If savedState is null or has no entries under "list_state", this path opens no tab
            // and no page.
            if (state != null) {
                java.util.ArrayList<String> urlList = state.getStringArrayList("list_state");
                if (urlList != null && urlList.size() > 0) {
                    java.util.ArrayList<String> tabItems = controller.tabs;
                    // Saved URLs are appended after any existing tabs, and the view cache is sized
                    // to the full count: 2 existing plus 3 saved gives 5.
                    tabItems.addAll(urlList);
                    controller.carousel.action = 7;
                    int itemCount = tabItems.size();
                    controller.recyclerView.setItemViewCacheSize(itemCount);
                    controller.refreshTabs();
                }
            }
        } else {
            String action = host.getStartUrl();
            // "0" and "1" are status codes rather than URLs
            if (!action.equals("0") && !action.equals("1")) {
                try {
                    String rawUrl = action;
                    // If resolving or opening throws, the malformed-URL message is shown and the
                    // home page opens instead, returning before recent sites are cleared.
                    String resolvedUrl = host.resolveUrl(rawUrl);
                    host.browserController.openUrl(4, resolvedUrl);
                    host.onUrlOpened();
                } catch (Exception ex) {
                    host.showMessage(R.string.malformed_url);
                    host.downloadManager.getClass();
                    host.browserController.openUrl(4, DownloadManager.getHomePageUrl());
                    host.onUrlOpened();
                    return;
                }
                try {
                    host.downloadManager.getClass();
                    // Failures while clearing are ignored, since the page is already open.
                    DownloadManager.clearRecentSites();
                } catch (Exception ex) {
                }
                return;
            }
            // "0" shows the malformed-URL message and "1" shows nothing; both then continue into
            // the startup restore below.
            if (action.equals("0")) {
                host.showMessage(R.string.malformed_url);
            }
            boolean restored = false;
            try {

                    host.downloadManager.getClass();
                    // Only startup mode 1 reads recent sites; any other value leaves restored
                    // false, which opens the home page.
                    int historyVisitCount = DownloadManager.getStartupMode();
                    if (historyVisitCount == 1) {
                        host.downloadManager.getClass();
                        java.util.ArrayList<String> recentUrls = new java.util.ArrayList();
                        String table = "recentSitesTBL";
                        String column = "rCTSiteURL";
                        android.database.sqlite.SQLiteDatabase db = DownloadManager.database;
                        // Reads every row of the recent-sites table, keeping only the URL column,
                        // in the order the query returns them.
                        android.database.Cursor c = db.query(table, new String[]{column}, null, null, null, null, null, null);
                        while (c.moveToNext()) {
                            int colIndex = c.getColumnIndexOrThrow(column);
                            recentUrls.add(c.getString(colIndex));
                        }
                        c.close();
                        // An empty table leaves restored false, which leads to the home page.
                        if (recentUrls.size() > 0) {
                            BrowserController ctrl = host.browserController;
                            ArrayList<String> chips = ctrl.tabs;
                            chips.addAll(recentUrls);
                            ctrl.carousel.action = 7;
                            int total = chips.size();
                            ctrl.recyclerView.setItemViewCacheSize(total);
                            ctrl.refreshTabs();
                            restored = true;
                        }
                    }

                    if (!restored) {
                        BrowserController ctrl = host.browserController;
                        host.downloadManager.getClass();
                        ctrl.openUrl(4, DownloadManager.getHomePageUrl());
                        host.onUrlOpened();
                        // This return skips the clearing at the end, so recent sites stay stored
                        // when the home page opens this way.
                        return;
                    }

            } catch (Exception e) {

                    // Any exception while reading or restoring opens the home page, and execution
                    // then continues to the clearing below.
                    BrowserController ctrl = host.browserController;
                    host.downloadManager.getClass();
                    ctrl.openUrl(4, DownloadManager.getHomePageUrl());
                    host.onUrlOpened();

            }
            // Reached after a successful restore or after the exception fallback; errors while
            // clearing are ignored.
            try {
                host.downloadManager.getClass();
                DownloadManager.clearRecentSites();
            } catch (Exception ex) {
            }
        }
    }

}
