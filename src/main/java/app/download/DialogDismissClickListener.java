package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;


/**
 * Click listener that closes the dialog it was given. The type set at construction picks a switch
 * branch, but every branch, default included, calls dismiss, so the result is the same for any
 * type value.
 */
public final class DialogDismissClickListener implements View.OnClickListener {

    /**
     * Fixed at construction. Values 0 to 14 have their own cases and any other value falls to
     * default.
     */
    public final int type;
    public final AlertDialog appDialog;

    public DialogDismissClickListener(AlertDialog appDialog1, int type) {
        this.type =type;
        this.appDialog =appDialog1;
    }

    /**
     * The clicked view is not read and only the stored dialog is acted on, so one instance can
     * serve several buttons of the same dialog.
     */
    @Override
    public void onClick(View view) {
        switch (type){
            case 0: appDialog.dismiss();
                break;

            case 1:
                appDialog.dismiss();
                break;

            case 2:
                appDialog.dismiss();
                break;

            case 3:appDialog.dismiss();
                break;

            case 4:appDialog.dismiss();
                break;

            case 5:appDialog.dismiss();
                break;

            case 6:
                appDialog.dismiss();
                break;

            case 7:int v = BookmarkViewHolder.VIEW_TYPE;
                appDialog.dismiss();
                break;

            case 8:
                appDialog.dismiss();
                break;

            case 9:
                appDialog.dismiss();
                break;

            case 10:int hh = HistoryViewHolder.defaultType;
                appDialog.dismiss();
                break;

            case 11:int ssh = ItemViewHolder.VIEW_TYPE;
                appDialog.dismiss();
                break;

            case 12:int vv = BrowserChromeClient.DEFAULT_STATE;
                appDialog.dismiss();
                break;

            case 13:
                appDialog.dismiss();
                break;

            case 14:appDialog.dismiss();
                break;

            default:appDialog.dismiss();
                break;
        }
    }
}
