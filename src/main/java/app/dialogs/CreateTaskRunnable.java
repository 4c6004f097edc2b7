/*
 * Shows the controller's creating-new-task toast for a download-creating job, which posts it to
 * the UI thread before starting work.
 */
package app.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import talnotro.gbwdm.pro.R;

public final class CreateTaskRunnable implements Runnable {
    public final int mode;
    final public DownloadController controller;
    public final Context context;

    public CreateTaskRunnable (@NonNull DownloadController controller, @NonNull Context context, int mode){
        this.mode = mode;
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void run() {
        // Mode 0 and every other value show the same string, so the mode number does not change
        // what the user sees.
        switch (mode){
            case 0 -> controller.showToast(context, R.string.creating_new_task);
            default -> controller.showToast(context, R.string.creating_new_task);
        }
    }
}
