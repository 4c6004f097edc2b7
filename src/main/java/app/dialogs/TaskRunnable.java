/*
 * Runnable that ClearDataThread posts to the UI thread to finish the clear-records sheet. Actions
 * 0, 1 and 2, the outcomes that run() reports, all call showCompletion. Any other value, such as
 * the 3 used as showCompletion's animation end action, makes the owner dialog cancelable again.
 */
package app.dialogs;

import android.app.Dialog;

public final class TaskRunnable implements Runnable {
    public final int action;
    public final ClearDataThread task;

    public TaskRunnable(ClearDataThread task,int action) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void run() {
        final int action = this.action;
        final ClearDataThread task = this.task;
        switch(action) {
            case 0:
                ClearDataThread.showCompletion(task);
                break;
            case 1:
                ClearDataThread.showCompletion(task);
                break;
            case 2:
                ClearDataThread.showCompletion(task);
                break;
            default: {
                // Let the dialog be cancelled again once the result is shown
                androidx.fragment.app.DialogFragment dialogFragment = task.owner;
                dialogFragment.setCancelable(true);
                // When the fragment has no dialog, only the fragment's own flag is set.
                Dialog dialog = dialogFragment.getDialog();
                if (dialog != null) {
                    dialog.setCancelable(true);
                }
            }
        }
    }
}
