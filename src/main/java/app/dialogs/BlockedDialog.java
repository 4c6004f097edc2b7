/*
 * Bottom sheet that shows the popup_blocked_dialog layout and hands both its inflated view and its
 * dismissal to the current page of the host's browser controller. onAttach stores the host as
 * listener, and onViewCreated and onDismiss then cast it to MainActivity, so the host must be
 * both.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;
import app.sheets.BaseBottomSheet;

public class BlockedDialog extends BaseBottomSheet{
    public static final int FLAGS = 0;
    public BlockedDialogListener listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try{
            // Rejects a host that is not a BlockedDialogListener when the sheet attaches, not at
            // first use.
            this.listener = (BlockedDialogListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The cast and the getClass() null check sit outside the try, so a wrong or missing host
        // still throws here. Only failures that reach the current page are ignored, and the sheet
        // then dismisses normally.
        MainActivity mainActivity = (MainActivity) listener;
        mainActivity.getClass();
        try{
            mainActivity.browserController.currentPage.onBlockedDialogDismissed();
        }catch (Exception ignore){}
        super.onDismiss(dialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_blocked_dialog, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) listener;
        mainActivity.getClass();
        try {
            mainActivity.browserController.currentPage.bindBlockedDialog(view,this);
        }
        catch (Exception ignore) {}
    }
}
