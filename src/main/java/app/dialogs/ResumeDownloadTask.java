/*
 * Resumes a stored download. It writes the given progress, status and error message for the task
 * id, then starts DownloadingService with that id. Finally it refreshes the MainActivity host,
 * dismisses the controller sheet and shows a toast. Because it shows a toast and dismisses a
 * sheet, it is meant for the main thread.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.download.DownloadManager;

public final class ResumeDownloadTask implements Runnable {
    final public DownloadController controller;
    @SuppressLint("StaticFieldLeak")
    public final Context context;
    public final DownloadManager database;
    public final int taskId;
    public final int progress;
    public final String status;
    public final String errorMessage;

    public ResumeDownloadTask(@NonNull DownloadController controller, @NonNull DownloadManager database, int taskId, int progress, String status, String errorMessage, @NonNull  Context context) {
        this.controller = controller;
        this.database = database;
        this.taskId =  taskId;
        this.progress = progress;
        this.status = status;
        this.errorMessage = errorMessage;
        this.context =  context;
    }

    public void run() {
        database.getClass();
        // A static call; the line above only makes a null database fail fast.
        DownloadManager.updateDownloadStatus(taskId, progress, status, errorMessage);
        Context context_ = context;
        Intent intentService = new Intent(context_, DownloadingService.class);
        Bundle bundle = new Bundle();
        bundle.putString("dStatus", "ResumeFromRv");
        bundle.putInt("dId", taskId);
        intentService.putExtras(bundle);
        // From API 26 the service is started as a foreground service, which must then call
        // startForeground promptly; older versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context_, intentService);
        } else {
            context_.startService(intentService);
        }

        ((MainActivity) controller.listener).refresh();
        // The refresh above casts controller.listener to MainActivity, so any other host throws
        // before this dismiss and the toast.
        controller.dismiss();
        Toast.makeText(context_, R.string.resumed, Toast.LENGTH_SHORT).show();
    }
}
