/*
 * Posted as a Runnable, it reports a finished deletion by setting the host adapter's popup message
 * to the success string and then dismissing the dialog's callback.
 */
package app.download;

import talnotro.gbwdm.pro.R;

public final class DeleteDoneTask implements Runnable {

    public final NotificationCancelThread2 dialog;
    public final int mode;

    @Override
    public void run() {
        switch(mode)
        {
            // Both branches set the same text and dismiss the same callback, so mode does not
            // change the result.
            case 1:
            {
                CompletedTasksAdapter dialog = this.dialog.host;
                dialog.popupMessageView.setText(R.string.tasks_successfully_deleted);
                this.dialog.callback.dismiss();
                break;
            }
            default:
            {
                CompletedTasksAdapter dialog = this.dialog.host;
                dialog.popupMessageView.setText(R.string.tasks_successfully_deleted);
                this.dialog.callback.dismiss();
                break;
            }
        }
    }

    public DeleteDoneTask(NotificationCancelThread2 dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }
}
