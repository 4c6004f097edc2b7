package app.download;

import android.app.Dialog;

/**
 * Runnable that acts on a FileDeleteTask when run: types 0, 1 and 2 call its showDoneIcon, and any
 * other type makes the task's dialog cancelable.
 */
public final class DialogRunnable2 implements Runnable {
    public final int type;
    public final FileDeleteTask fileDeleteTask;

    public DialogRunnable2(FileDeleteTask fileDeleteTask1, int type) {
        this.type =type;
        this.fileDeleteTask =fileDeleteTask1;
    }

    @Override
    public void run() {
        switch (type){
            case 0: FileDeleteTask.showDoneIcon(fileDeleteTask);
                break;

            case 1:FileDeleteTask.showDoneIcon(fileDeleteTask);
                break;

            case 2:FileDeleteTask.showDoneIcon(fileDeleteTask);
                break;

            // Both flags are set, so after this runs the dialog closes on a back press and on a
            // touch outside it.
            default:
                Dialog mProgressDialog = fileDeleteTask.dialog;
                mProgressDialog.setCanceledOnTouchOutside(true);
                mProgressDialog.setCancelable(true);
                break;
        }
    }
}
