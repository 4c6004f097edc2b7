/*
 * Bottom sheet that opens expanded, inflates the quick launch menu layout and hands the new view
 * to the host activity through onShowQuickLaunchMenu; the host must implement
 * QuickLaunchMenuListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import talnotro.gbwdm.pro.R;

import app.sheets.BaseBottomSheet;

public class QuickLaunchMenuDialog extends BaseBottomSheet {

    public QuickLaunchMenuListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState){

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that is not a QuickLaunchMenuListener fails here, at attach time, with a
            // ClassCastException.
            listener=(QuickLaunchMenuListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.quick_launch_menu_page, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View parentDialogView, @Nullable Bundle savedInstanceState) {
        // onAttach runs before onViewCreated in the fragment lifecycle, so listener is already set
        // when the view is handed over.
        listener.onShowQuickLaunchMenu(parentDialogView);
    }

}
