/*
 * Clears the download history on a worker thread. Callers build the task on the UI thread, where a
 * constructor locks the dialog and swaps its text and buttons for a spinner, then call start().
 * run() works through the history ids from DownloadManager, then posts results back in order.
 * First comes a CountRunnable with the number of list rows removed, then a DialogRunnable
 * (HistoryScreen) or DialogRunnable2 (ManageHistory) carrying a status code. The two static
 * methods reveal the result views and the icon that the constructors hid.
 */
package app.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.HistoryItem;

import com.google.android.material.button.MaterialButton;

import common.CountRunnable;

import talnotro.gbwdm.pro.activities.ManageHistory;

import java.io.File;
import java.util.ArrayList;

/**
 * Worker thread that clears the download history. For each entry it deletes the file when allowed,
 * then the entry itself. It then empties the adapter list and reports on the UI thread. Mode 0
 * works with a HistoryScreen host, mode 1 with ManageHistory.
 */
public final class FileDeleteTask
extends Thread {
    /**
     * Set to 0 for a HistoryScreen host and 1 for ManageHistory. run() treats any value other than
     * 0 as ManageHistory and casts host to match, so mode and host must agree.
     */
    public int mode;
    /**
     * Either a HistoryScreen or a ManageHistory, depending on which constructor built the task.
     */
    public final Object host;
    /**
     * The dialog's third text view. The constructors leave it as is, and the reveal methods make
     * it visible.
     */
    public final TextView resultText;
    public final AlertDialog dialog;
    public final ImageView iconView;
    public final ProgressBar progressBar;
    public final MaterialButton actionButton;

    /**
     * The trailing int is ignored: this overload always sets mode to 0.
     */
    public FileDeleteTask(HistoryScreen w_2, TextView textView, TextView textView2, TextView textView3, ProgressBar progressBar, ImageView imageView, MaterialButton materialButton, AlertDialog appDialog, int n) {
        this(w_2, textView, textView2, textView3, progressBar, imageView, materialButton, appDialog);
        this.mode = 0;
    }

    /**
     * Runs on the caller's thread before start(). The dialog is made non-cancelable so it stays up
     * while deletion runs. The icon starts at scale 0 and fully transparent so showDoneIcon() or
     * showDoneIconFromList() can animate it in.
     */
    public FileDeleteTask(HistoryScreen object, TextView textView, TextView textView2, TextView textView3, ProgressBar progressBar, ImageView imageView, MaterialButton materialButton, AlertDialog appDialog) {
        super();
        this.mode = 0;
        this.host = object;
        this.resultText = textView3;
        this.progressBar = progressBar;
        this.iconView = imageView;
        this.actionButton = materialButton;
        this.dialog = appDialog;
        appDialog.setCanceledOnTouchOutside(false);
        appDialog.setCancelable(false);
        textView.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        // The host's own buttons row is hidden here, while the ManageHistory constructor takes
        // that row as a parameter.
        object.buttonsRow.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        imageView.setScaleX(0.0f);
        imageView.setScaleY(0.0f);
        imageView.setAlpha(0.0f);
    }

    /**
     * The trailing int is ignored: this overload always sets mode to 1.
     */
    public FileDeleteTask(ManageHistory manageHistory, TextView textView, TextView textView2, TextView textView3, ProgressBar progressBar, ImageView imageView, MaterialButton materialButton, LinearLayout linearLayout, AlertDialog appDialog, int n) {
        this(manageHistory, textView, textView2, textView3, progressBar, imageView, materialButton, linearLayout, appDialog);
        this.mode = 1;
    }

    /**
     * Same setup as the HistoryScreen constructor, except that the button row to hide is passed in
     * as linearLayout.
     */
    public FileDeleteTask(ManageHistory manageHistory, TextView textView, TextView textView2, TextView textView3, ProgressBar progressBar, ImageView imageView, MaterialButton materialButton, LinearLayout linearLayout, AlertDialog appDialog) {
        super();
        this.mode = 1;
        this.host = manageHistory;
        this.resultText = textView3;
        this.progressBar = progressBar;
        this.iconView = imageView;
        this.actionButton = materialButton;
        this.dialog = appDialog;
        appDialog.setCanceledOnTouchOutside(false);
        appDialog.setCancelable(false);
        textView.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        imageView.setScaleX(0.0f);
        imageView.setScaleY(0.0f);
        imageView.setAlpha(0.0f);
    }

    /**
     * Replaces the spinner with the result views, then grows and fades the icon in over 175 ms.
     * When the animation ends, DialogRunnable2 runs with code 3.
     */
    public static void showDoneIcon(FileDeleteTask fileDeleteTask) {
        fileDeleteTask.progressBar.setVisibility(View.GONE);
        fileDeleteTask.iconView.setVisibility(View.VISIBLE);
        fileDeleteTask.resultText.setVisibility(View.VISIBLE);
        fileDeleteTask.actionButton.setVisibility(View.VISIBLE);
        fileDeleteTask.iconView.animate().withLayer().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(175L).withEndAction(new DialogRunnable2(fileDeleteTask, 3)).start();
    }

    /**
     * Same reveal as showDoneIcon(), but the end action is DialogRunnable with code 3.
     */
    public static void showDoneIconFromList(FileDeleteTask fileDeleteTask) {
        fileDeleteTask.progressBar.setVisibility(View.GONE);
        fileDeleteTask.iconView.setVisibility(View.VISIBLE);
        fileDeleteTask.resultText.setVisibility(View.VISIBLE);
        fileDeleteTask.actionButton.setVisibility(View.VISIBLE);
        fileDeleteTask.iconView.animate().withLayer().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(175L).withEndAction(new DialogRunnable(fileDeleteTask, 3)).start();
    }

    @Override
    public final void run() {
        // Database work happens on this thread, and results reach the UI through runOnUiThread.
        switch (this.mode) {
            case 0: {
                super.run();
                try {
                    ((HistoryScreen)this.host).downloads.getClass();
                    // With no ids the loop is skipped, but the task still posts a count of the
                    // current list size and code 0.
                    ArrayList arrayList = DownloadManager.getHistoryIds();
                    // remove the stored file of each entry where allowed, then the entry itself
                    for (int i = 0; i < arrayList.size(); ++i) {
                        DownloadManager downloadManager = ((HistoryScreen)this.host).downloads;
                        int n = (Integer)arrayList.get(i);
                        downloadManager.getClass();
                        HistoryItem bookmarkItem = DownloadManager.getHistoryItem(n);
                        String string2 = bookmarkItem.iconPath;
                        ((HistoryScreen)this.host).downloads.getClass();
                        // The file is kept if any of the three checks finds its path still in use;
                        // it is deleted only when bookmarks, quick access and tabs all no longer
                        // use it. The entry itself is removed either way.
                        if (DownloadManager.isFaviconUnusedInBookmarks(string2)) {
                            ((HistoryScreen)this.host).downloads.getClass();
                            if (DownloadManager.isFaviconUnusedInQuickAccess(string2)) {
                                ((HistoryScreen)this.host).downloads.getClass();
                                if (DownloadManager.isFaviconUnusedInTabs(string2)) {
                                    File file = new File(string2);
                                    if (file.exists()) {
                                        // The result of delete() is ignored, so a file that cannot
                                        // be removed does not stop the loop.
                                        file.delete();
                                    }
                                }
                            }
                        }
                        DownloadManager downloadManager2 = ((HistoryScreen)this.host).downloads;
                        int n2 = bookmarkItem.id;
                        downloadManager2.getClass();
                        DownloadManager.deleteHistoryItem(n2);
                    }
                    ArrayList items = ((HistoryScreen)this.host).adapter.items;
                    // size is read before clearing, so the count reflects the rows removed: a list
                    // of 12 rows yields 12.
                    int size = items.size();
                    // The clear is posted to the UI thread ahead of the CountRunnable, and posts
                    // from one thread run in order, so the list is empty by the time the count is
                    // handled.
                    if (size > 0) {
                        ((HistoryScreen)this.host).activity.runOnUiThread(items::clear);
                    }
                    ((HistoryScreen)this.host).activity.runOnUiThread(new CountRunnable(size, 3, this));
                }
                catch (Exception exception) {
                    ((HistoryScreen)this.host).activity.runOnUiThread(new DialogRunnable(this, 1));
                    // An Exception at any step, including partway through the loop, skips the
                    // clear and the count. Entries already deleted stay deleted, and only code 1
                    // is reported.
                    return;
                }
                catch (Throwable throwable) {
                    ((HistoryScreen)this.host).activity.runOnUiThread(new DialogRunnable(this, 2));
                    // Errors and other non-Exception throwables post code 2 and are rethrown,
                    // ending the thread with that throwable.
                    throw throwable;
                }
                ((HistoryScreen)this.host).activity.runOnUiThread(new DialogRunnable(this, 0));
                // Reached only after the loop and both posts succeed, so code 0 always follows the
                // CountRunnable.
                return;
            }
            default: {
                super.run();
                try {
                    ((ManageHistory)this.host).downloadManager.getClass();
                    // Same steps as mode 0, but with ManageHistory's manager, count code 4 and
                    // DialogRunnable2 for results.
                    ArrayList arrayList = DownloadManager.getHistoryIds();
                    // remove the stored file of each entry where allowed, then the entry itself
                    for (int i = 0; i < arrayList.size(); ++i) {
                        DownloadManager downloadManager = ((ManageHistory)this.host).downloadManager;
                        int n = (Integer)arrayList.get(i);
                        downloadManager.getClass();
                        HistoryItem bookmarkItem = DownloadManager.getHistoryItem(n);
                        String string3 = bookmarkItem.iconPath;
                        ((ManageHistory)this.host).downloadManager.getClass();
                        if (DownloadManager.isFaviconUnusedInBookmarks(string3)) {
                            ((ManageHistory)this.host).downloadManager.getClass();
                            if (DownloadManager.isFaviconUnusedInQuickAccess(string3)) {
                                ((ManageHistory)this.host).downloadManager.getClass();
                                if (DownloadManager.isFaviconUnusedInTabs(string3)) {
                                    File file = new File(string3);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                        DownloadManager downloadManager2 = ((ManageHistory)this.host).downloadManager;
                        int n3 = bookmarkItem.id;
                        downloadManager2.getClass();
                        DownloadManager.deleteHistoryItem(n3);
                    }
                    ArrayList items = ((ManageHistory)this.host).historyAdapter.items;
                    int size = items.size();
                    if (size > 0) {
                        items.clear();
                    }
                    ((ManageHistory)this.host).runOnUiThread(new CountRunnable(size, 4, this));
                }
                catch (Exception exception) {
                    ((ManageHistory)this.host).runOnUiThread(new DialogRunnable2(this, 1));
                    // As in mode 0, an Exception ends the task with code 1 and no count.
                    return;
                }
                catch (Throwable throwable) {
                    ((ManageHistory)this.host).runOnUiThread(new DialogRunnable2(this, 2));
                    // Non-Exception throwables post code 2 and are rethrown.
                    throw throwable;
                }
                ((ManageHistory)this.host).runOnUiThread(new DialogRunnable2(this, 0));
                // Success code 0 is posted after the count.
                return;
            }
        }
    }
}
