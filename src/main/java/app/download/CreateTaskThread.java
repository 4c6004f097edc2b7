/*
 * Registers a new download off the UI thread. It shows a "creating" message and fills a
 * DownloadInfo from the constructor values, with counters and all per-part fields at zero. It then
 * creates an empty file in the chosen folder, stores the record and reads back the newest task id.
 * Any exception, or an id of -1, ends the run quietly, and no download is started.
 */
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
    /**
     * These three ints are copied unchanged into the record; nothing here interprets them.
     */
    public final int resumable;
    public final int partCount;
    public final int mode;
    public final long totalSize;
    public final String fileName;
    public final String url;
    /**
     * The text form of the destination folder's tree URI. It is stored on the record and parsed
     * again to create the file.
     */
    public final String folderUri;
    public final String resumeLabel;
    public final String userAgent;
    public final String pageUrl;
    public final String mimeType;
    /**
     * Supplies the message display, the Context for the folder lookup, storageManager and the UI
     * thread used for the final post.
     */
    public final FirstActivity activity;

    public CreateTaskThread(FirstActivity firstActivity, String fileName, String url, long size, String folderUri, String resumeLabel, String userAgent, String pageUrl, String mimeType,
                     int resumable, int partCount, int mode) {
        activity = firstActivity;
        this.fileName = fileName;
        this.url = url;
        totalSize = size;
        this.folderUri = folderUri;
        this.resumeLabel = resumeLabel;
        this.userAgent = userAgent;
        this.pageUrl = pageUrl;
        this.mimeType = mimeType;
        this.resumable = resumable;
        this.partCount = partCount;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Thread.run() does nothing here, because this thread was built without a Runnable target.
        super.run();
        int currentTaskId;
        try {
            activity.showMessage(R.string.creating_new_task);
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.fileName = fileName;
            downloadInfo.url = url;
            downloadInfo.totalSize = totalSize;
            downloadInfo.uri = folderUri;
            downloadInfo.downloadedBytes = 0;
            // A new task starts with status 1, no downloaded bytes, zero progress and the
            // placeholder texts "Queued" and "-" for speed and time left.
            downloadInfo.status = 1;
            downloadInfo.progress = 0;
            downloadInfo.speed = "Queued";
            downloadInfo.timeLeft = "-";
            downloadInfo.resumeLabel = resumeLabel;
            // errorName starts as the text "NotAny".
            downloadInfo.errorName = "NotAny";
            downloadInfo.userAgent = userAgent;
            downloadInfo.pageUrl = pageUrl;
            downloadInfo.mimeType = mimeType;
            downloadInfo.resumable = resumable;
            downloadInfo.partCount = partCount;
            downloadInfo.mode = mode;
            // All 32 part-state and 32 part-progress slots are zeroed, whatever partCount is.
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
            // If the folder cannot be resolved, the next call throws, and the catch ends the run
            // before anything is stored. A null result from createFile is not checked, so the
            // record is still stored.
            DocumentFile downloadDirectory = DocumentFile.fromTreeUri(activity, Uri.parse(downloadInfo.uri));
            String agent = downloadInfo.mimeType;
            String name = downloadInfo.fileName;
            // createFile takes the MIME type first and the display name second.
            downloadDirectory.createFile(agent, name);
            DownloadManager storageManager = activity.storageManager;
            storageManager.addTask(downloadInfo);
            storageManager = activity.storageManager;
            // The id is read back as the last stored task id and is taken to be the one for the
            // record just added. -1 means no id was found, so nothing is started.
            currentTaskId = storageManager.getLastTaskId();
            if (-1 == currentTaskId) {
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        // Reached only after the task was stored and an id found. StartDownloadTask runs on the UI
        // thread with this thread and the id.
        activity.runOnUiThread(new StartDownloadTask(this, currentTaskId));
    }
}
