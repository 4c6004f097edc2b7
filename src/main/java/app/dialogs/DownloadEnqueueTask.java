package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.download.DownloadManager;
import models.DownloadInfo;

/**
 * Background job that builds a download record with category fixed at 1, stores it, and reports
 * the id on the UI thread with result mode 0.
 */
public final class DownloadEnqueueTask implements Runnable {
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
    final public DownloadManager database;
    final public long totalSize;
    final public int maxSegments;
    final public int segmentCount;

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
        int id;
        try {
            // Mode 0 is posted first, so the toast shows whether or not the insert below succeeds.
            activity.runOnUiThread(new CreateTaskRunnable(controller, context, 0));
            DownloadInfo info = new DownloadInfo();
            info.name = fileName;
            info.folder = folder;
            info.size = totalSize;
            info.link = url;
            // The record starts with nothing done, zero progress and "-" speed, just as in
            // DownloadQueueTask.
            info.done = 0L;
            info.status = 1;
            info.progress = 0;
            info.timeRemaining = "Queued";
            info.speed = "-";
            info.referer = referrer;
            info.chunks = "NotAny";
            info.cookie = cookies;
            info.userAgent = userAgent;
            info.type = mimeType;
            info.maxSegments = maxSegments;
            info.category = 1;
            info.networkType = segmentCount;
            // every per-segment counter starts at zero
            info.segmentState1 = 0;
            info.segmentState2 = 0;
            info.segmentState3 = 0;
            info.segmentState4 = 0;
            info.segmentState5 = 0;
            info.segmentState6 = 0;
            info.segmentState7 = 0;
            info.segmentState8 = 0;
            info.segmentState9 = 0;
            info.segmentState10 = 0;
            info.segmentState11 = 0;
            info.segmentState12 = 0;
            info.segmentState13 = 0;
            info.segmentState14 = 0;
            info.segmentState15 = 0;
            info.segmentState16 = 0;
            info.segmentState17 = 0;
            info.segmentState18 = 0;
            info.segmentState19 = 0;
            info.segmentState20 = 0;
            info.segmentState21 = 0;
            info.segmentState22 = 0;
            info.segmentState23 = 0;
            info.segmentState24 = 0;
            info.segmentState25 = 0;
            info.segmentState26 = 0;
            info.segmentState27 = 0;
            info.segmentState28 = 0;
            info.segmentState29 = 0;
            info.segmentState30 = 0;
            info.segmentState31 = 0;
            info.segmentState32 = 0;

            // Progress counters are longs, matching the done and size fields.
            info.segmentProgress1 = 0L;
            info.segmentProgress2 = 0L;
            info.segmentProgress3 = 0L;
            info.segmentProgress4 = 0L;
            info.segmentProgress5 = 0L;
            info.segmentProgress6 = 0L;
            info.segmentProgress7 = 0L;
            info.segmentProgress8 = 0L;
            info.segmentProgress9 = 0L;
            info.segmentProgress10 = 0L;
            info.segmentProgress11 = 0L;
            info.segmentProgress12 = 0L;
            info.segmentProgress13 = 0L;
            info.segmentProgress14 = 0L;
            info.segmentProgress15 = 0L;
            info.segmentProgress16 = 0L;
            info.segmentProgress17 = 0L;
            info.segmentProgress18 = 0L;
            info.segmentProgress19 = 0L;
            info.segmentProgress20 = 0L;
            info.segmentProgress21 = 0L;
            info.segmentProgress22 = 0L;
            info.segmentProgress23 = 0L;
            info.segmentProgress24 = 0L;
            info.segmentProgress25 = 0L;
            info.segmentProgress26 = 0L;
            info.segmentProgress27 = 0L;
            info.segmentProgress28 = 0L;
            info.segmentProgress29 = 0L;
            info.segmentProgress30 = 0L;
            info.segmentProgress31 = 0L;
            info.segmentProgress32 = 0L;

            // create the target file before the task is stored
            e.c_2.m(context, Uri.parse(info.link)).f(info.type, info.name);

            // A null manager throws here and is absorbed by the catch below.
            database.getClass();
            DownloadManager.addDownload(info);
            id = DownloadManager.getLastId();

            // A value of -1 from getLastId means nothing was stored, and the run stops with no
            // result callback.
            if (-1 == id) {
                return;
            }

        } catch (Exception ignored) {
            return;
        }
        // Mode 0 routes to onEnqueueTaskCreated. The post sits outside the try so it runs only for
        // a valid id.
        activity.runOnUiThread(new TaskResultRunnable(controller, context, id, activity, 0));
    }
}
