/*
 * Clears the browsing data picked in the clear-records sheet and drives the sheet's progress
 * display around that work. The constructor locks the owner against cancelling and switches the
 * sheet to its progress state. run() then works through the selected steps and swallows each
 * step's exceptions. When run() ends or throws, it posts a TaskRunnable to the owner's activity,
 * and showCompletion animates the result in and finally makes the dialog cancelable again. If the
 * activity is gone, nothing is posted and the sheet stays non-cancelable.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.DownloadManager;
import app.model.HistoryItem;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.ArrayList;

public final class ClearDataThread extends Thread {
    public final ClearRecordsDialog owner;

    public final boolean deleteDownloads;
    public final boolean clearSearchHistory;
    public final boolean clearCookies;
    public final boolean clearCache;
    public final boolean clearWebViewDatabase;
    public final boolean clearWebStorage;
    public final boolean clearFavicons;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final ImageView iconView;
    public final MaterialButton clearButton;
    public final Context context;

    /**
     * Needs the UI thread. The icon grows over 175 ms from the scale 0 and alpha 0 set in the
     * constructor to full size and opacity. Only when that ends does TaskRunnable action 3 make
     * the dialog cancelable again.
     */
    public static void showCompletion(ClearDataThread thread) {
        thread.progressBar.setVisibility(View.GONE);
        thread.iconView.setVisibility(View.VISIBLE);
        thread.statusText.setVisibility(View.VISIBLE);
        thread.clearButton.setVisibility(View.VISIBLE);
        thread.iconView.animate().withLayer().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(175L).withEndAction(new TaskRunnable(thread, 3)).start();
    }


    @Override
    public final void run() {
        // The thread was built without a target Runnable, so Thread.run() does nothing here.
        super.run();
        DownloadManager downloadManager = null;
        boolean opened;
        try {
            try {
                // If no DownloadManager instance is available, opened stays false and every step
                // is skipped, even those not using it. Completion is then posted with action 1.
                downloadManager = DownloadManager.getInstance(context);
                opened = true;
            } catch (Exception e) {
                opened = false;
            }
            if (opened) {
                // Each step is attempted even if an earlier one failed
                try {
                    if (deleteDownloads) {
                        downloadManager.getClass();
                        // For each id, the item's icon file is deleted only if no bookmark,
                        // quick-access entry or tab uses its path. The item is then deleted
                        // whether or not the icon was kept, and a failure skips only that id.
                        ArrayList<Integer> downloadIDs = DownloadManager.getHistoryIds();
                        for (int i=0; i<downloadIDs.size(); i++){
                            try {
                            HistoryItem downloadItem = DownloadManager.getHistoryItem(downloadIDs.get(i));
                            String savedPath = downloadItem.iconPath;
                            if(DownloadManager.isFaviconUnusedInBookmarks(savedPath) && DownloadManager.isFaviconUnusedInQuickAccess(savedPath) && DownloadManager.isFaviconUnusedInTabs(savedPath)) {
                                File file = new File(savedPath);
                                if (file.exists()) file.delete();
                            }
                            DownloadManager.deleteHistoryItem(downloadItem.id);
                            } catch (Exception e) {}
                        }
                    }
                } catch (Exception e) {}
                try {
                    if (clearSearchHistory) {
                        downloadManager.getClass();
                        // A null where clause removes every row of searchItemTBL.
                        DownloadManager.database.delete("searchItemTBL", null, null);
                    }
                }catch (Exception e) {}
                try {
                    if (clearCookies) CookieManager.getInstance().removeAllCookies(null);
                }catch (Exception e) {}
                try {
                    if (clearCache) this.clearAppCache();
                }catch (Exception e) {}
                try {
                    if (clearWebViewDatabase) {
                        final WebViewDatabase webDB = WebViewDatabase.getInstance(context);
                        webDB.clearHttpAuthUsernamePassword();
                        // Form data is cleared only below API 26, while saved HTTP auth
                        // credentials are cleared on all levels.
                        if (Build.VERSION.SDK_INT < 26) webDB.clearFormData();
                    }
                } catch (Exception e) {}
                try {
                    if (clearWebStorage) WebStorage.getInstance().deleteAllData();
                } catch (Exception e) {}
                try {
                    // Looks only at the top level of filesDir/favicon. A file is deleted only if
                    // bookmarks, quick access, tabs and history all report it unused; history is
                    // checked here but not in the download step.
                    if (clearFavicons) {
                        final File faviconDir = new File(context.getFilesDir(), "favicon");
                        if (faviconDir.exists()) {
                            final String[] list = faviconDir.list();
                            if (list != null) {
                                for (String file : list) {
                                    final File faviconFile = new File(faviconDir, file);
                                    if (faviconFile.exists()){
                                            String faviconFilePath = faviconFile.getPath();
                                            downloadManager.getClass();
                                            if(DownloadManager.isFaviconUnusedInBookmarks(faviconFilePath) && DownloadManager.isFaviconUnusedInQuickAccess(faviconFilePath) && DownloadManager.isFaviconUnusedInTabs(faviconFilePath) && DownloadManager.isFaviconUnusedInHistory(faviconFilePath)) faviconFile.delete();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        } catch (Throwable t) {
            // An Error or other Throwable that escapes the per-step catches still posts action 2,
            // so the sheet leaves its progress state, and is then rethrown.
            final Activity failActivity = owner.getActivity();
            if (failActivity != null) failActivity.runOnUiThread(new TaskRunnable(this, 2));
            throw t;
        }
        final Activity activity = owner.getActivity();
        // Action 0 means the steps were attempted and 1 means DownloadManager could not be
        // obtained. TaskRunnable treats both, and the error action 2, the same way.
        if (activity != null) activity.runOnUiThread(new TaskRunnable(this, opened ? 0 : 1));
    }

    public final void clearAppCache() {
        // Starts from the directory that contains the cache directory, so the cache's sibling
        // entries are swept too. Top-level entries named favicon or databases and the
        // downloadTasksDB file are kept, and every other entry goes through deleteRecursively.
        String cacheDirectoryPath = context.getCacheDir().getParent();
        if (cacheDirectoryPath != null) {
            File cacheDirectory = new File(cacheDirectoryPath);
            if (cacheDirectory.exists()) {
                String[] list = cacheDirectory.list();
                String dbPath = context.getDatabasePath("downloadTasksDB").getAbsolutePath();
                if (list != null) {
                    for (String file : list) {
                        if (!file.equals("favicon") && !file.equals("databases")) {
                            File file1 = new File(cacheDirectory, file);
                            if (!file1.getAbsolutePath().equals(dbPath)) deleteRecursively(file1);
                        }
                    }
                }
            }
        }
    }

    // Entries named "favicon" or "databases" are kept at every level
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] list = file.list();
            if (list != null) {
                for (String child : list) {
                    if (!child.equals("favicon") && !child.equals("databases")) deleteRecursively(new File(file, child));
                }
            }
        }
        // A directory that still holds a kept favicon or databases entry is not empty, so its
        // delete fails and it stays; the result is ignored.
        file.delete();
    }

    /**
     * Touches views, so it must be built on the UI thread. optionsLayout and actionsLayout are
     * only toggled here and not kept.
     */
    public ClearDataThread(ClearRecordsDialog owner, boolean deleteDownloads, boolean clearSearchHistory, boolean clearCookies, boolean clearCache, boolean clearWebViewDatabase, boolean clearWebStorage, boolean clearFavicons, LinearLayout optionsLayout, LinearLayout actionsLayout, TextView statusText, ProgressBar progressBar, ImageView iconView, MaterialButton clearButton, Context context) {
        super();
        this.owner = owner;
        this.deleteDownloads = deleteDownloads;
        this.clearSearchHistory = clearSearchHistory;
        this.clearCookies = clearCookies;
        this.clearCache = clearCache;
        this.clearWebViewDatabase = clearWebViewDatabase;
        this.clearWebStorage = clearWebStorage;
        this.clearFavicons = clearFavicons;
        this.statusText = statusText;
        this.progressBar = progressBar;
        this.iconView = iconView;
        this.clearButton = clearButton;
        this.context = context;
        // The dialog cannot be cancelled while clearing
        owner.setCancelable(false);
        Dialog dialog = owner.getDialog();
        if (dialog != null) dialog.setCancelable(false);
        actionsLayout.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        iconView.setScaleX(0.0F);
        iconView.setScaleY(0.0F);
        iconView.setAlpha(0.0F);
    }
}
