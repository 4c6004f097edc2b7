/*
 * Builds and stores a queued download record like the enqueue job, but the caller chooses whether
 * it is resumable through category. The run posts the creating toast with mode 1, fills every
 * DownloadInfo field from the constructor values, creates the empty target file in the folder,
 * stores the record and reads back its id. Success posts a TaskResultRunnable with mode 3. Any
 * exception shows an error toast on the UI thread instead.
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

public final class DownloadQueueTask implements Runnable {
    /**
     * A Context is kept in a field; the lint warning about leaking it is suppressed, so the task
     * should not outlive the activity.
     */
    @SuppressLint("StaticFieldLeak")
    final public Context context;
    final public FragmentActivity activity;
    final public DownloadController controller;
    /**
     * 1 means resumable; any other value is stored unchanged and labelled Unresumable.
     */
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

    /**
     * Only stores the values; nothing is checked until run.
     */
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
            // Mode 1 reaches CreateTaskRunnable, which shows the same toast as mode 0.
            activity.runOnUiThread(new CreateTaskRunnable(controller, context, 1));
            DownloadInfo info = new DownloadInfo();
            info.resumable = category;
            // Category 1 stores resumable 1 with Resumable; category 0 stores 0 with Unresumable,
            // and 2 stores 2, also Unresumable.
            info.resumeLabel = category == 1 ? "Resumable" : "Unresumable";
            info.fileName = fileName;
            info.uri = folder;
            info.totalSize = totalSize;
            info.url = url;
            info.downloadedBytes = 0L;
            // Status 1 with zero downloaded bytes and progress is the starting state for every
            // record this task creates.
            info.status = 1;
            info.progress = 0;
            info.timeLeft = "-";
            info.speed = "Queued";
            info.pageUrl = referrer;
            info.errorName = "NotAny";
            info.userAgent = userAgent;
            info.mimeType = mimeType;
            // maxSegments goes to partCount and segmentCount to mode, so the counts land in
            // differently named fields.
            info.partCount = maxSegments;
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

            // Fails with NullPointerException when database is null; the instance is otherwise
            // unused, as both calls below are static.
            database.getClass();
            DownloadManager.addTask(info);
            // The new record's id is read back straight after the insert instead of coming from
            // addTask.
            id = DownloadManager.getLastTaskId();

            // -1 ends the run silently: no error toast and no result callback.
            if (-1 == id) {
                return;
            }

        } catch (Exception ignored) {
            // Any failure ends the run, and the user is told on the UI thread that the download
            // could not be created.
            activity.runOnUiThread(() -> Toast.makeText(context, R.string.oops_something_went_wrong_try_again, Toast.LENGTH_SHORT).show());
            return;
        }
        // Mode 3 is not 0, so TaskResultRunnable's default branch calls
        // DownloadController.onQueueTaskCreated with the new id.
        activity.runOnUiThread(new TaskResultRunnable(controller, context, id, activity, 3));
    }
}
