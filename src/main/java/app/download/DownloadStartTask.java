/*
 * Builds a new DownloadInfo record for a download and hands it to the UI thread. The record
 * combines the owning DownloadTask's URL, size, user agent, mediaType and MIME type with the name,
 * path and id given to the constructor. The result always goes out through the host activity's
 * runOnUiThread. On success an ExecutorTask with mode 3 carries the record, executor, anchor view
 * and dialog. A failure posts ExecutorTask mode 4 or 5 if the record object exists, or
 * ErrorMessageRunnable mode 10 or 11 if it does not.
 */
package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.model.DownloadInfo;

import java.util.concurrent.ExecutorService;

public final class DownloadStartTask implements Runnable {

    public final String name;
    public final String path;
    public final int id;
    public final ExecutorService executor;
    public final View anchor;
    public final AlertDialog dialog;
    public final DownloadTask owner;

    public DownloadStartTask(DownloadTask task, String name, String path, int id, ExecutorService executor, View view, AlertDialog dl) {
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
        AlertDialog dial = this.dialog;
        DownloadTask owner = this.owner;
        // The host is used only for its activity, which every outcome posts to.
        BlobDownloadBridge engine = owner.host;

        // Declared outside the try so each catch can tell a failed construction (still null) from
        // a failure while filling fields.
        DownloadInfo download = null;
        try
        {
            download = new DownloadInfo();
            download.fileName = name;
            download.url = owner.url;
            download.totalSize = owner.size;
            download.uri = path;
            download.downloadedBytes = 0;
            // A new record starts as state 1, "Queued", with nothing downloaded.
            download.status = 1;
            download.speed = "Queued";
            download.timeLeft = "-";
            download.resumeLabel = "Unresumable";
            download.errorName = "NotAny";
            download.userAgent = owner.userAgent;
            download.pageUrl = owner.mediaType;
            download.mimeType = owner.mimeType;
            // Every part counter keeps its zero default; the whole file is one part.
            download.partCount = 1;
            // The id argument ends up as the record's mode.
            download.mode = id;
        } catch (Exception ex) {
            // A non-null record here was created but may be only partly filled when it is passed
            // on with mode 4.
            if (download != null) {
                engine.activity.runOnUiThread(
                    new ExecutorTask(owner, executor, anchor, download, dial, 4)
                );
            } else {
                engine.activity.runOnUiThread(
                    new ErrorMessageRunnable(owner, 10)
                );
            }
            // The return keeps the success ExecutorTask below from also being posted after an
            // error.
            return;
        } catch (Throwable t) {
            // Throwables that are not Exceptions, such as Errors, post mode 5 or mode 11 and are
            // then rethrown, so the running thread still sees the failure.
            if (download != null) {
                engine.activity.runOnUiThread(
                    new ExecutorTask(owner, executor, anchor, download, dial, 5)
                );
            } else {
                engine.activity.runOnUiThread(
                    new ErrorMessageRunnable(owner, 11)
                );
            }
            throw t;
        }
        // Reached only when every field assignment finished, so mode 3 always carries a fully
        // built record.
        engine.activity.runOnUiThread(
            new ExecutorTask(owner, executor, anchor, download, dial, 3)
        );
    }
}
