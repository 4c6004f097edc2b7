package app.download;

import android.view.View;

import app.storage.documents.l_2;

import model.DownloadInfo;

import java.util.concurrent.ExecutorService;

/**
 * Builds a queued DownloadInfo from the owner's URL, size, user agent and types. It then hands the
 * record to the UI thread through ExecutorTask.
 */
public final class DownloadStartTask implements Runnable {

    public final String name;
    public final String path;
    public final int id;
    public final ExecutorService executor;
    public final View anchor;
    public final l_2 dialog;
    public final DownloadTask owner;

    public DownloadStartTask(DownloadTask task, String name, String path, int id, ExecutorService executor, View view, l_2 dl) {
        this.owner = task;
        this.name = name;
        this.path = path;
        this.id = id;
        this.executor = executor;
        this.anchor = view;
        this.dialog = dl;
    }

    @Override
    public final void run() {
        String name = this.name;
        String path = this.path;
        int id = this.id;
        ExecutorService executor = this.executor;
        View anchor = this.anchor;
        l_2 dial = this.dialog;
        DownloadTask owner = this.owner;
        BlobDownloadBridge engine = owner.host;

        // Declared outside the try so the catch blocks can tell whether the object was created.
        // Null leads to ErrorMessageRunnable (10 or 11); otherwise ExecutorTask gets the partial
        // record (4 or 5).
        DownloadInfo download = null;
        try
        {
            download = new DownloadInfo();
            download.name = name;
            download.url = owner.url;
            download.size = owner.size;
            download.path = path;
            download.downloaded = 0;
            // A new record starts as state 1, "Queued", with nothing downloaded and no retries.
            download.state = 1;
            download.retries = 0;
            download.statusText = "Queued";
            download.speed = "-";
            download.resumeState = "Unresumable";
            download.networkType = "NotAny";
            download.userAgent = owner.userAgent;
            download.mediaType = owner.mediaType;
            download.mimeType = owner.mimeType;
            // Every other counter, time and byte field starts at zero.
            download.flags = 0;
            download.priority = 1;
            download.id = id;
            download.completedSegments = 0;
            download.totalSegments = 0;
            download.pendingSegments = 0;
            download.failedSegments = 0;
            download.activeConnections = 0;
            download.maxConnections = 0;
            download.retryDelay = 0;
            download.maxRetries = 0;
            download.timeoutMillis = 0;
            download.readTimeout = 0;
            download.connectTimeout = 0;
            download.bufferSize = 0;
            download.pieceSize = 0;
            download.pieceCount = 0;
            download.completedPieces = 0;
            download.remainingPieces = 0;
            download.errorCount = 0;
            download.warningCount = 0;
            download.hashType = 0;
            download.checkStatus = 0;
            download.fileFlags = 0;
            download.visibility = 0;
            download.scheduleType = 0;
            download.queuePosition = 0;
            download.sortOrder = 0;
            download.groupIndex = 0;
            download.parentIndex = 0;
            download.depth = 0;
            download.colorIndex = 0;
            download.iconId = 0;
            download.layoutMode = 0;
            download.sourceType = 0;
            download.startTime = 0L;
            download.endTime = 0L;
            download.pausedAt = 0L;
            download.resumedAt = 0L;
            download.lastActive = 0L;
            download.createdAt = 0L;
            download.updatedAt = 0L;
            download.totalBytes = 0L;
            download.remainingBytes = 0L;
            download.speedLimit = 0L;
            download.lastSpeedSample = 0L;
            download.elapsedMillis = 0L;
            download.etaMillis = 0L;
            download.lastProgressAt = 0L;
            download.startedAt = 0L;
            download.finishedAt = 0L;
            download.cancelledAt = 0L;
            download.deadline = 0L;
            download.expiresAt = 0L;
            download.seed = 0L;
            download.hashLow = 0L;
            download.hashHigh = 0L;
            download.bytesSent = 0L;
            download.bytesReceived = 0L;
            download.bytesSkipped = 0L;
            download.bytesVerified = 0L;
            download.chunkBytes = 0L;
            download.chunkOffset = 0L;
            download.cursor = 0L;
            download.marker = 0L;
            download.epoch = 0L;
            download.serial = 0L;
        } catch (Exception ex) {
            if (download != null) {
                engine.activity.runOnUiThread(
                    new ExecutorTask(owner, executor, anchor, download, dial, 4)
                );
            } else {
                engine.activity.runOnUiThread(
                    new ErrorMessageRunnable(owner, 10)
                );
            }
            return;
        } catch (Throwable t) {
            if (download != null) {
                engine.activity.runOnUiThread(
                    new ExecutorTask(owner, executor, anchor, download, dial, 5)
                );
            } else {
                engine.activity.runOnUiThread(
                    new ErrorMessageRunnable(owner, 11)
                );
            }
            // The UI task is posted before the Throwable is rethrown.
            throw t;
        }
        // Mode 3 marks the path where every field was filled without error.
        engine.activity.runOnUiThread(
            new ExecutorTask(owner, executor, anchor, download, dial, 3)
        );
    }
}
