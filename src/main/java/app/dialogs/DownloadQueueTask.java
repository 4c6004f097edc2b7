package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.download.DownloadManager;
import models.DownloadInfo;

/**
 * Background job that builds a queued download record with a caller-given category, stores it, and
 * posts the new id back on the UI thread with result mode 3.
 */
public final class DownloadQueueTask implements Runnable {
    @SuppressLint("StaticFieldLeak")
    final public Context context;
    final public FragmentActivity activity;
    final public DownloadController controller;
    final public int category;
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

    public DownloadQueueTask(@NonNull DownloadController controller, @NonNull FragmentActivity activity, @NonNull Context context, int category, String fileName, String folder, long totalSize, String url, String referrer, String cookies, String userAgent, String mimeType, int maxSegments, int segmentCount, @NonNull DownloadManager database) {
        this.controller = controller;
        this.activity = activity;
        this.context = context;
        this.category = category;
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
            // The notice is posted before any work, so it appears even when storing fails later.
            activity.runOnUiThread(new CreateTaskRunnable(controller, context, 1));
            DownloadInfo info = new DownloadInfo();
            info.category = category;
            info.name = fileName;
            info.folder = folder;
            info.size = totalSize;
            info.link = url;
            info.done = 0L;
            info.status = 1;
            // A new record starts empty: nothing done, zero progress, and speed shown as "-".
            info.progress = 0;
            info.speed = "-";
            info.timeRemaining = "Queued";
            info.referer = referrer;
            info.chunks = "NotAny";
            info.cookie = cookies;
            info.userAgent = userAgent;
            info.type = mimeType;
            info.maxSegments = maxSegments;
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

            // Throws on a null manager before the static calls, and that exception lands in the
            // catch.
            database.getClass();
            DownloadManager.addDownload(info);
            // The id is read straight after the insert. A value of -1 means no row, and the run
            // ends without a result callback.
            id = DownloadManager.getLastId();

            if (-1 == id) {
                return;
            }

        } catch (Exception ignored) {
            // Any failure ends silently, and the creating notice is the only feedback the user
            // sees.
            return;
        }
        // Posted outside the try so only a stored id reaches the UI. Any non-zero mode, including
        // 3, routes to onQueueTaskCreated.
        activity.runOnUiThread(new TaskResultRunnable(controller, context, id, activity, 3));
    }
}
