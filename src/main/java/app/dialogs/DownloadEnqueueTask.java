/*
 * Meant to run off the UI thread, since every UI step is posted through activity.runOnUiThread.
 * The run first posts the creating toast, then fills a fresh DownloadInfo from the constructor
 * values and creates the empty target file in the chosen folder. It then stores the record through
 * DownloadManager's static methods and reads back its id. Success hands the id to
 * TaskResultRunnable; any exception shows an error toast instead.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.download.DownloadManager;
import app.model.DownloadInfo;
import androidx.documentfile.provider.DocumentFile;
import talnotro.gbwdm.pro.R;

/**
 * Background job that builds a download record for a resumable server (resumable fixed at 1), stores it, and reports
 * the id on the UI thread with result mode 0.
 */
public final class DownloadEnqueueTask implements Runnable {
    /**
     * A Context is held in a field, so the lint warning about leaking it is suppressed; the task
     * should not outlive the activity it posts to.
     */
    @SuppressLint("StaticFieldLeak")
    final public Context context;
    final public FragmentActivity activity;
    final public DownloadController controller;
    final public String fileName;
    final public String folder;
    final public String url;
    final public String referrer;
    final public String cookies;
    final public String userAgent;
    final public String mimeType;
    /**
     * Only null-checked in run; the store and id lookup are static calls on DownloadManager.
     */
    final public DownloadManager database;
    final public long totalSize;
    /**
     * Stored into DownloadInfo.partCount, while segmentCount below goes to DownloadInfo.mode.
     */
    final public int maxSegments;
    final public int segmentCount;

    /**
     * Only stores the values; nothing is checked or touched until run.
     */
    public DownloadEnqueueTask(@NonNull DownloadController controller, @NonNull FragmentActivity activity, @NonNull Context context, String fileName, String folder, long totalSize, String url, String referrer, String cookies, String userAgent, String mimeType, int maxSegments, int segmentCount, @NonNull DownloadManager database) {
        this.controller = controller;
        this.activity = activity;
        this.context = context;
        this.fileName = fileName;
        this.folder = folder;
        this.totalSize = totalSize;
        this.url = url;
        this.referrer = referrer;
        this.cookies = cookies;
        this.userAgent = userAgent;
        this.mimeType = mimeType;
        this.maxSegments = maxSegments;
        this.segmentCount = segmentCount;
        this.database = database;
    }

    public void run() {
        // Assigned inside the try and read after it only when the try ends without returning.
        int id;
        try {
            // Posted before any work, so the toast appears even when a later step fails.
            activity.runOnUiThread(new CreateTaskRunnable(controller, context, 0));
            DownloadInfo info = new DownloadInfo();
            info.fileName = fileName;
            info.uri = folder;
            info.totalSize = totalSize;
            info.url = url;
            info.downloadedBytes = 0L;
            // Status 1, zero progress, the Queued speed text and the NotAny error name make up the
            // starting state of every record this task creates.
            info.status = 1;
            info.progress = 0;
            info.speed = "Queued";
            info.timeLeft = "-";
            info.pageUrl = referrer;
            info.errorName = "NotAny";
            info.userAgent = userAgent;
            info.mimeType = mimeType;
            // partCount takes maxSegments and mode takes segmentCount, so the two counts land in
            // differently named fields.
            info.partCount = maxSegments;
            info.resumable = 1;
            info.resumeLabel = "Resumable";
            info.mode = segmentCount;
            // every per-segment counter starts at zero
            info.partState1 = 0;
            info.partState2 = 0;
            info.partState3 = 0;
            info.partState4 = 0;
            info.partState5 = 0;
            info.partState6 = 0;
            info.partState7 = 0;
            info.partState8 = 0;
            info.partState9 = 0;
            info.partState10 = 0;
            info.partState11 = 0;
            info.partState12 = 0;
            info.partState13 = 0;
            info.partState14 = 0;
            info.partState15 = 0;
            info.partState16 = 0;
            info.partState17 = 0;
            info.partState18 = 0;
            info.partState19 = 0;
            info.partState20 = 0;
            info.partState21 = 0;
            info.partState22 = 0;
            info.partState23 = 0;
            info.partState24 = 0;
            info.partState25 = 0;
            info.partState26 = 0;
            info.partState27 = 0;
            info.partState28 = 0;
            info.partState29 = 0;
            info.partState30 = 0;
            info.partState31 = 0;
            info.partState32 = 0;

            info.partProgress1 = 0L;
            info.partProgress2 = 0L;
            info.partProgress3 = 0L;
            info.partProgress4 = 0L;
            info.partProgress5 = 0L;
            info.partProgress6 = 0L;
            info.partProgress7 = 0L;
            info.partProgress8 = 0L;
            info.partProgress9 = 0L;
            info.partProgress10 = 0L;
            info.partProgress11 = 0L;
            info.partProgress12 = 0L;
            info.partProgress13 = 0L;
            info.partProgress14 = 0L;
            info.partProgress15 = 0L;
            info.partProgress16 = 0L;
            info.partProgress17 = 0L;
            info.partProgress18 = 0L;
            info.partProgress19 = 0L;
            info.partProgress20 = 0L;
            info.partProgress21 = 0L;
            info.partProgress22 = 0L;
            info.partProgress23 = 0L;
            info.partProgress24 = 0L;
            info.partProgress25 = 0L;
            info.partProgress26 = 0L;
            info.partProgress27 = 0L;
            info.partProgress28 = 0L;
            info.partProgress29 = 0L;
            info.partProgress30 = 0L;
            info.partProgress31 = 0L;
            info.partProgress32 = 0L;

            // create the target file before the task is stored
            DocumentFile.fromTreeUri(context, Uri.parse(info.uri)).createFile(info.mimeType, info.fileName);

            // Throws NullPointerException when database is null, which sends the run to the catch.
            database.getClass();
            DownloadManager.addTask(info);
            // addTask gives no id back here, so the new record's id is taken from getLastTaskId
            // straight after the insert.
            id = DownloadManager.getLastTaskId();

            // A -1 id ends the run with neither an error toast nor a result callback.
            if (-1 == id) {
                return;
            }

        } catch (Exception ignored) {
            // Any failure, including file creation or the store, ends with only this toast; the
            // return skips the result runnable.
            activity.runOnUiThread(() -> Toast.makeText(context, R.string.oops_something_went_wrong_try_again, Toast.LENGTH_SHORT).show());
            return;
        }
        // Mode 0 makes TaskResultRunnable call DownloadController.onEnqueueTaskCreated with the
        // new id.
        activity.runOnUiThread(new TaskResultRunnable(controller, context, id, activity, 0));
    }
}
