/*
 * Runs on the UI thread after a creation job stores a download, passing the new task id to one of
 * two static DownloadController callbacks.
 */
package app.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

public final class TaskResultRunnable implements Runnable {
    public final int mode;
    final public DownloadController controller;
    public final Context context;
    public final int taskId;
    final public FragmentActivity activity;

    public TaskResultRunnable (@NonNull DownloadController controller, @NonNull Context context, int taskId, @NonNull FragmentActivity activity, int mode){
        this.mode = mode;
        this.controller = controller;
        this.context = context;
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Mode 0 goes to onEnqueueTaskCreated; any other value, such as 3 from DownloadQueueTask,
        // goes to onQueueTaskCreated.
        switch (mode){
            case 0 -> DownloadController.onEnqueueTaskCreated(controller, context, taskId, activity);
            default -> DownloadController.onQueueTaskCreated(controller, context, taskId, activity);
        }
    }
}
