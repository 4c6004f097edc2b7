/*
 * Clears one of the dialog references held by the owner's tab when that dialog is dismissed, so a
 * later check of that field sees null. The index given at construction picks which field is
 * cleared, and owner.tab is read at dismissal time.
 */
package app.download;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int index;
    public final BrowserChromeClient owner;

    public DialogDismissListener(final BrowserChromeClient owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Index 0, 1 and 2 map to the download, secondary and blocking dialogs; any other value
        // clears the permission dialog.
        switch (index){
            case 0:
                final BrowserFragment tab0 = owner.tab;
                tab0.downloadDialog = null;
                break;

            case 1:
                final BrowserFragment tab1 = owner.tab;
                tab1.secondaryDialog = null;
                break;

            case 2:
                final BrowserFragment tab2 = owner.tab;
                tab2.blockingDialog = null;
                break;

            default:
                final BrowserFragment tab3 = owner.tab;
                tab3.permissionDialog = null;
                break;
        }

    }
}
