/*
 * Clears the host's popup dialog reference when the dialog is dismissed, whatever mode value it
 * was built with, so later code finds no open popup.
 */
package app.download;

import android.content.DialogInterface;

public final class DialogDismissListener3 implements DialogInterface.OnDismissListener {
    public final int mode;
    public final BrowserFragment holder;

    public DialogDismissListener3(BrowserFragment selected, int i) {
        mode = i;
        holder = selected;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0 -> holder.host.popupDialog = null;
            default -> holder.host.popupDialog = null;
        }
    }
}
