package app.download;

import android.net.Uri;

import app.model.DownloadInfo;
import androidx.documentfile.provider.DocumentFile;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

/**
 * Thread that builds a fresh queued DownloadInfo, creates its file, stores the task and, on
 * success, posts StartDownloadTask with the new task id.
 */
public final class CreateTaskThread extends Thread {
    public final int connections;
    public final int priority;
    public final int status;
    public final long totalSize;
    public final String fileName;
    public final String directory;
    public final String url;
    public final String suggestedName;
    public final String cookies;
    public final String referrer;
    public final String userAgent;
    public final FirstActivity activity;

    public CreateTaskThread(FirstActivity firstActivity, String fileName, String directory, long size, String url, String suggestedName, String cookies, String referrer, String userAgent,
                     int connections, int priority, int status) {
        activity = firstActivity;
        this.fileName = fileName;
        this.directory = directory;
        totalSize = size;
        this.url = url;
        this.suggestedName = suggestedName;
        this.cookies = cookies;
        this.referrer = referrer;
        this.userAgent = userAgent;
        this.connections = connections;
        this.priority = priority;
        this.status = status;
    }

    @Override
    public final void run() {
        FirstActivity snackbar = activity;
        super.run();
        int currentTaskId;
        try {
            snackbar.showMessage(R.string.creating_new_task);
            // A new record starts in state 1 with status "Queued", nothing downloaded, progress 0
            // and category "NotAny".
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.fileName = fileName;
            downloadInfo.url = directory;
            downloadInfo.totalSize = totalSize;
            downloadInfo.uri = url;
            downloadInfo.downloadedBytes = 0;
            downloadInfo.status = 1;
            downloadInfo.progress = 0;
            downloadInfo.speed = "Queued";
            downloadInfo.timeLeft = "-";
            downloadInfo.resumeLabel = suggestedName;
            downloadInfo.errorName = "NotAny";
            downloadInfo.userAgent = cookies;
            downloadInfo.pageUrl = referrer;
            downloadInfo.mimeType = userAgent;
            downloadInfo.resumable = connections;
            downloadInfo.partCount = priority;
            downloadInfo.mode = status;
            // All 32 segment states and byte counters start at 0, so no segment counts as started.
            downloadInfo.partState1 = 0;
            downloadInfo.partState2 = 0;
            downloadInfo.partState3 = 0;
            downloadInfo.partState4 = 0;
            downloadInfo.partState5 = 0;
            downloadInfo.partState6 = 0;
            downloadInfo.partState7 = 0;
            downloadInfo.partState8 = 0;
            downloadInfo.partState9 = 0;
            downloadInfo.partState10 = 0;
            downloadInfo.partState11 = 0;
            downloadInfo.partState12 = 0;
            downloadInfo.partState13 = 0;
            downloadInfo.partState14 = 0;
            downloadInfo.partState15 = 0;
            downloadInfo.partState16 = 0;
            downloadInfo.partState17 = 0;
            downloadInfo.partState18 = 0;
            downloadInfo.partState19 = 0;
            downloadInfo.partState20 = 0;
            downloadInfo.partState21 = 0;
            downloadInfo.partState22 = 0;
            downloadInfo.partState23 = 0;
            downloadInfo.partState24 = 0;
            downloadInfo.partState25 = 0;
            downloadInfo.partState26 = 0;
            downloadInfo.partState27 = 0;
            downloadInfo.partState28 = 0;
            downloadInfo.partState29 = 0;
            downloadInfo.partState30 = 0;
            downloadInfo.partState31 = 0;
            downloadInfo.partState32 = 0;
            downloadInfo.partProgress1 = 0;
            downloadInfo.partProgress2 = 0;
            downloadInfo.partProgress3 = 0;
            downloadInfo.partProgress4 = 0;
            downloadInfo.partProgress5 = 0;
            downloadInfo.partProgress6 = 0;
            downloadInfo.partProgress7 = 0;
            downloadInfo.partProgress8 = 0;
            downloadInfo.partProgress9 = 0;
            downloadInfo.partProgress10 = 0;
            downloadInfo.partProgress11 = 0;
            downloadInfo.partProgress12 = 0;
            downloadInfo.partProgress13 = 0;
            downloadInfo.partProgress14 = 0;
            downloadInfo.partProgress15 = 0;
            downloadInfo.partProgress16 = 0;
            downloadInfo.partProgress17 = 0;
            downloadInfo.partProgress18 = 0;
            downloadInfo.partProgress19 = 0;
            downloadInfo.partProgress20 = 0;
            downloadInfo.partProgress21 = 0;
            downloadInfo.partProgress22 = 0;
            downloadInfo.partProgress23 = 0;
            downloadInfo.partProgress24 = 0;
            downloadInfo.partProgress25 = 0;
            downloadInfo.partProgress26 = 0;
            downloadInfo.partProgress27 = 0;
            downloadInfo.partProgress28 = 0;
            downloadInfo.partProgress29 = 0;
            downloadInfo.partProgress30 = 0;
            downloadInfo.partProgress31 = 0;
            downloadInfo.partProgress32 = 0;
            DocumentFile downloadDirectory = DocumentFile.fromTreeUri(snackbar, Uri.parse(downloadInfo.uri));
            String agent = downloadInfo.mimeType;
            String name = downloadInfo.fileName;
            // The file is created before the task is stored, so if creation throws, no task record
            // is added.
            downloadDirectory.createFile(agent, name);
            DownloadManager storageManager = snackbar.storageManager;
            storageManager.addTask(downloadInfo);
            storageManager = snackbar.storageManager;
            // The id is read back after addTask. A value of -1 ends the thread without posting
            // anything.
            currentTaskId = storageManager.getLastTaskId();
            if (-1 == currentTaskId) {
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        snackbar.runOnUiThread(new StartDownloadTask(this, currentTaskId));
    }
}
