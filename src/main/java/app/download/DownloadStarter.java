/*
 * Builds a fresh download record on whatever thread runs it, then reports to the UI thread of the
 * task's host activity. The record is filled from the DownloadTask and the constructor arguments,
 * with every progress counter zeroed. An ExecutorTask is then posted with an outcome code: 0 for
 * success, 1 for an exception, 2 for another Throwable, which is also rethrown. If the record was
 * never created, an ErrorMessageRunnable is posted instead, with code 7 or 8.
 */
package app.download;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.model.DownloadInfo;

import java.util.concurrent.ExecutorService;

public final class DownloadStarter implements Runnable {
    public final String url;
    public final int priority;
    public final String fileName;
    public final View anchor;
    public final ExecutorService executor;
    public final DownloadTask host;
    public final AlertDialog dialog;

    public DownloadStarter(DownloadTask downloadTask, String str, String str2, int i, ExecutorService executorService, View view, AlertDialog alertDialogHandle) {
        host = downloadTask;
        this.url = str;
        this.fileName = str2;
        this.priority = i;
        this.executor = executorService;
        this.anchor = view;
        this.dialog = alertDialogHandle;
    }

    @Override
    public final void run() {
        // Field mapping as the code does it: the constructor's str becomes the record's fileName,
        // and str2 becomes its uri. The record's url comes from the task.
        String name = this.url;
        int p = this.priority;
        String f = this.fileName;
        AlertDialog d = this.dialog;
        ExecutorService e = this.executor;
        View v = this.anchor;
        DownloadTask task = host;
        Activity act = task.host.activity;
        DownloadInfo data = null;
        try {
            // data is assigned before any field is set, so a failure after this point still leaves
            // a non-null record for the catch blocks.
            data = new DownloadInfo();
            data.mimeType = task.mimeType;
            data.downloadedBytes = 0L;
            // The record starts with fixed labels: not resumable, "Queued" as speed, "-" time left
            // and "NotAny" as error name.
            data.resumeLabel = "Unresumable";
            data.speed = "Queued";
            data.fileName = name;
            data.url = task.url;
            data.uri = f;
            data.progress = 0;
            data.partCount = 1;
            data.totalSize = task.size;
            data.timeLeft = "-";
            data.errorName = "NotAny";
            data.userAgent = task.userAgent;
            // pageUrl takes the task's mediaType, and mode takes the priority argument.
            data.pageUrl = task.mediaType;
            // The new record starts with status 1 and the constructor's priority as its mode.
            data.status = 1;
            data.mode = p;
            // The record starts with partCount 1, yet all 32 part-progress and part-state slots
            // are zeroed explicitly rather than left to defaults.
            data.partProgress1 = 0;
            data.partProgress2 = 0;
            data.partProgress3 = 0;
            data.partProgress4 = 0;
            data.partProgress5 = 0;
            data.partProgress6 = 0;
            data.partProgress7 = 0;
            data.partProgress8 = 0;
            data.partProgress9 = 0;
            data.partProgress10 = 0;
            data.partProgress11 = 0;
            data.partProgress12 = 0;
            data.partProgress13 = 0;
            data.partProgress14 = 0;
            data.partProgress15 = 0;
            data.partProgress16 = 0;
            data.partProgress17 = 0;
            data.partProgress18 = 0;
            data.partProgress19 = 0;
            data.partProgress20 = 0;
            data.partProgress21 = 0;
            data.partProgress22 = 0;
            data.partProgress23 = 0;
            data.partProgress24 = 0;
            data.partProgress25 = 0;
            data.partProgress26 = 0;
            data.partProgress27 = 0;
            data.partProgress28 = 0;
            data.partProgress29 = 0;
            data.partProgress30 = 0;
            data.partProgress31 = 0;
            data.partProgress32 = 0;
            data.partState1 = 0;
            data.partState2 = 0;
            data.partState3 = 0;
            data.partState4 = 0;
            data.partState5 = 0;
            data.partState6 = 0;
            data.partState7 = 0;
            data.partState8 = 0;
            data.partState9 = 0;
            data.partState10 = 0;
            data.partState11 = 0;
            data.partState12 = 0;
            data.partState13 = 0;
            data.partState14 = 0;
            data.partState15 = 0;
            data.partState16 = 0;
            data.partState17 = 0;
            data.partState18 = 0;
            data.partState19 = 0;
            data.partState20 = 0;
            data.partState21 = 0;
            data.partState22 = 0;
            data.partState23 = 0;
            data.partState24 = 0;
            data.partState25 = 0;
            data.partState26 = 0;
            data.partState27 = 0;
            data.partState28 = 0;
            data.partState29 = 0;
            data.partState30 = 0;
            data.partState31 = 0;
            data.partState32 = 0;
        } catch (Exception ex) {
            // A non-null record means construction succeeded, so ExecutorTask still gets the
            // record along with outcome code 1.
            if(data != null) {
                act.runOnUiThread(new ExecutorTask(task, e, v, data, d, 1));
            }
            else {
                act.runOnUiThread(new ErrorMessageRunnable(task, 7));
            }
            return;
        } catch (Throwable t) {
            if(data != null) {
                act.runOnUiThread(new ExecutorTask(task, e, v, data, d, 2));
            }
            else {
                act.runOnUiThread(new ErrorMessageRunnable(task, 8));
            }
            // The Throwable is rethrown after posting, so it still reaches the thread or executor
            // running this Runnable.
            throw t;
        }
        // Success path: the completed record is handed to the UI thread with outcome 0.
        act.runOnUiThread(new ExecutorTask(task, e, v, data, d, 0));
    }
}
