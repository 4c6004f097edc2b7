/*
 * Runnable that sets the success text for deleted tasks on the popup message view of the holder's
 * adapter state, then dismisses the holder's dialog.
 */
package app.download;

import talnotro.gbwdm.pro.R;

public final class DeleteSuccessTask implements Runnable {

    public final NotificationCancelThread holder;
    public final int mode;

    public DeleteSuccessTask(NotificationCancelThread holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void run() {
        // Modes 0, 1 and any other value all take the same two steps, so the mode has no effect on
        // the result.
        switch (mode) {
            case 0: {
                holder.state.popupMessageView.setText(R.string.tasks_successfully_deleted);
                holder.dialog.dismiss();
            }
            break;
            case 1: {
                holder.state.popupMessageView.setText(R.string.tasks_successfully_deleted);
                holder.dialog.dismiss();
            }
            break;
            default: {
                holder.state.popupMessageView.setText(R.string.tasks_successfully_deleted);
                holder.dialog.dismiss();
            }
            break;
        }
    }
}
