package app.download;

import android.net.Uri;

import app.model.DownloadInfo;
import app.storage.documents.DocumentFileFactory;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

/**
 * Thread that builds a fresh queued DownloadInfo, creates its file, stores the task and, on
 * success, posts TaskCreatedRunnable with the new task id.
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
            downloadInfo.directory = directory;
            downloadInfo.totalSize = totalSize;
            downloadInfo.url = url;
            downloadInfo.downloadedSize = 0;
            downloadInfo.state = 1;
            downloadInfo.progress = 0;
            downloadInfo.statusText = "Queued";
            downloadInfo.speedText = "-";
            downloadInfo.suggestedName = suggestedName;
            downloadInfo.category = "NotAny";
            downloadInfo.cookies = cookies;
            downloadInfo.referrer = referrer;
            downloadInfo.userAgent = userAgent;
            downloadInfo.connections = connections;
            downloadInfo.priority = priority;
            downloadInfo.status = status;
            // All 32 segment states and byte counters start at 0, so no segment counts as started.
            downloadInfo.segmentState1 = 0;
            downloadInfo.segmentState2 = 0;
            downloadInfo.segmentState3 = 0;
            downloadInfo.segmentState4 = 0;
            downloadInfo.segmentState5 = 0;
            downloadInfo.segmentState6 = 0;
            downloadInfo.segmentState7 = 0;
            downloadInfo.segmentState8 = 0;
            downloadInfo.segmentState9 = 0;
            downloadInfo.segmentState10 = 0;
            downloadInfo.segmentState11 = 0;
            downloadInfo.segmentState12 = 0;
            downloadInfo.segmentState13 = 0;
            downloadInfo.segmentState14 = 0;
            downloadInfo.segmentState15 = 0;
            downloadInfo.segmentState16 = 0;
            downloadInfo.segmentState17 = 0;
            downloadInfo.segmentState18 = 0;
            downloadInfo.segmentState19 = 0;
            downloadInfo.segmentState20 = 0;
            downloadInfo.segmentState21 = 0;
            downloadInfo.segmentState22 = 0;
            downloadInfo.segmentState23 = 0;
            downloadInfo.segmentState24 = 0;
            downloadInfo.segmentState25 = 0;
            downloadInfo.segmentState26 = 0;
            downloadInfo.segmentState27 = 0;
            downloadInfo.segmentState28 = 0;
            downloadInfo.segmentState29 = 0;
            downloadInfo.segmentState30 = 0;
            downloadInfo.segmentState31 = 0;
            downloadInfo.segmentState32 = 0;
            downloadInfo.segmentBytes1 = 0;
            downloadInfo.segmentBytes2 = 0;
            downloadInfo.segmentBytes3 = 0;
            downloadInfo.segmentBytes4 = 0;
            downloadInfo.segmentBytes5 = 0;
            downloadInfo.segmentBytes6 = 0;
            downloadInfo.segmentBytes7 = 0;
            downloadInfo.segmentBytes8 = 0;
            downloadInfo.segmentBytes9 = 0;
            downloadInfo.segmentBytes10 = 0;
            downloadInfo.segmentBytes11 = 0;
            downloadInfo.segmentBytes12 = 0;
            downloadInfo.segmentBytes13 = 0;
            downloadInfo.segmentBytes14 = 0;
            downloadInfo.segmentBytes15 = 0;
            downloadInfo.segmentBytes16 = 0;
            downloadInfo.segmentBytes17 = 0;
            downloadInfo.segmentBytes18 = 0;
            downloadInfo.segmentBytes19 = 0;
            downloadInfo.segmentBytes20 = 0;
            downloadInfo.segmentBytes21 = 0;
            downloadInfo.segmentBytes22 = 0;
            downloadInfo.segmentBytes23 = 0;
            downloadInfo.segmentBytes24 = 0;
            downloadInfo.segmentBytes25 = 0;
            downloadInfo.segmentBytes26 = 0;
            downloadInfo.segmentBytes27 = 0;
            downloadInfo.segmentBytes28 = 0;
            downloadInfo.segmentBytes29 = 0;
            downloadInfo.segmentBytes30 = 0;
            downloadInfo.segmentBytes31 = 0;
            downloadInfo.segmentBytes32 = 0;
            DocumentFileFactory downloadDirectory = DocumentFileFactory.fromTreeUri(snackbar, Uri.parse(downloadInfo.url));
            String agent = downloadInfo.userAgent;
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
        snackbar.runOnUiThread(new TaskCreatedRunnable(this, currentTaskId));
    }
}
