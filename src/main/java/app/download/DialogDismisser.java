/*
 * Closes the given AlertDialog when run, so a dismissal can be posted as a Runnable. Every mode,
 * including any value caught by default, makes the same dismiss() call, so the mode passed in
 * never changes the result.
 */
package app.download;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismisser implements Runnable {
    public final int mode;
    public final AlertDialog dialog;

    public DialogDismisser(AlertDialog alertDialogHandle, int n) {
        // The mode is kept only for the switch below and has no effect on which call is made.
        this.mode = n;
        this.dialog = alertDialogHandle;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            case 3:
                this.dialog.dismiss();
                return;
            case 4:
                this.dialog.dismiss();
                return;
            case 5:
                this.dialog.dismiss();
                return;
            case 6:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
