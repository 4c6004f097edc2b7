package app.download;

import android.app.Activity;
import android.view.View;

import app.model.DownloadInfo;

import java.util.concurrent.ExecutorService;

/**
 * Builds a fresh queued download record from the task and hands it to ExecutorTask on the UI
 * thread. The last ExecutorTask argument is 0 on success, 1 after an Exception and 2 after any
 * other Throwable.
 */
public final class DownloadStarter implements Runnable {
    public final String url;
    public final int priority;
    public final String fileName;
    public final View anchor;
    public final ExecutorService executor;
    public final DownloadTask host;
    public final e.l_2 dialog;

    public DownloadStarter(DownloadTask downloadTask, String str, String str2, int i, ExecutorService executorService, View view, e.l_2 alertDialogHandle) {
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
        String name = this.url;
        int p = this.priority;
        String f = this.fileName;
        e.l_2 d = this.dialog;
        ExecutorService e = this.executor;
        View v = this.anchor;
        DownloadTask task = host;
        Activity act = task.host.activity;
        // Declared outside the try so the catch blocks can tell whether the record exists. Null
        // means the constructor itself failed, and then only ErrorMessageRunnable (7 or 8) is
        // posted.
        DownloadInfo data = null;
        try {
            data = new DownloadInfo();
            data.mimeType = task.mimeType;
            // A new entry starts with zero bytes, status "Queued" and resume state "Unresumable".
            data.downloadedBytes = 0L;
            data.resumeState = "Unresumable";
            data.status = "Queued";
            data.url = name;
            data.sourceUrl = task.url;
            data.fileName = f;
            data.progress = 0;
            data.category = 1;
            data.size = task.size;
            data.speed = "-";
            data.retries = 0;
            data.networkType = "NotAny";
            data.userAgent = task.userAgent;
            data.mediaType = task.mediaType;
            data.state = 1;
            data.priority = p;
            // Each of the 32 part slots starts at progress 0 and 0 downloaded bytes, matching the
            // overall zero progress set above.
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
            data.partDownloaded1 = 0L;
            data.partDownloaded2 = 0L;
            data.partDownloaded3 = 0L;
            data.partDownloaded4 = 0L;
            data.partDownloaded5 = 0L;
            data.partDownloaded6 = 0L;
            data.partDownloaded7 = 0L;
            data.partDownloaded8 = 0L;
            data.partDownloaded9 = 0L;
            data.partDownloaded10 = 0L;
            data.partDownloaded11 = 0L;
            data.partDownloaded12 = 0L;
            data.partDownloaded13 = 0L;
            data.partDownloaded14 = 0L;
            data.partDownloaded15 = 0L;
            data.partDownloaded16 = 0L;
            data.partDownloaded17 = 0L;
            data.partDownloaded18 = 0L;
            data.partDownloaded19 = 0L;
            data.partDownloaded20 = 0L;
            data.partDownloaded21 = 0L;
            data.partDownloaded22 = 0L;
            data.partDownloaded23 = 0L;
            data.partDownloaded24 = 0L;
            data.partDownloaded25 = 0L;
            data.partDownloaded26 = 0L;
            data.partDownloaded27 = 0L;
            data.partDownloaded28 = 0L;
            data.partDownloaded29 = 0L;
            data.partDownloaded30 = 0L;
            data.partDownloaded31 = 0L;
            data.partDownloaded32 = 0L;
        } catch (Exception ex) {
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
            throw t;
        }
        // Reached only when every field was set without throwing.
        act.runOnUiThread(new ExecutorTask(task, e, v, data, d, 0));
    }
}
