/*
 * Carries out one step for a FileDeleteTask as a Runnable: types 0, 1 and 2 all call
 * FileDeleteTask.showDoneIconFromList, and any other type lets the task's dialog be closed again
 * by back or an outside tap.
 */
package app.download;

import android.app.Dialog;

public final class DialogRunnable implements Runnable {
    public final FileDeleteTask owner;
    public final int type;

    public DialogRunnable(final FileDeleteTask task, final int type) {
        this.type = type;
        owner = task;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                FileDeleteTask.showDoneIconFromList(owner);
                break;
            case 1:
                FileDeleteTask.showDoneIconFromList(owner);
                break;
            case 2:
                FileDeleteTask.showDoneIconFromList(owner);
                break;
            default:
                final Dialog dialog = owner.dialog;
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                break;
        }
    }
}
