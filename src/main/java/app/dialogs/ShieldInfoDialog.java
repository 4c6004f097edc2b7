/*
 * Bottom sheet whose content is filled in by the current page of the host's browser controller:
 * onViewCreated passes the view and this sheet to bindShieldInfo, and onDismiss calls
 * setHostsCountLabel(null) on that page. The host must implement ShieldInfoListener and also be a
 * MainActivity, or the casts in both methods throw.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.sheets.BaseBottomSheet;

public class ShieldInfoDialog extends BaseBottomSheet {

    public ShieldInfoListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that is not a ShieldInfoListener fails here, at attach time, with a
            // ClassCastException.
            listener=(ShieldInfoListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

        MainActivity mainActivity = (MainActivity) listener;
        try {
            // Exceptions here, such as no current page, are ignored so they do not stop the
            // dismissal from reaching the superclass.
            mainActivity.browserController.currentPage.setHostsCountLabel(null);
        } catch (Exception ignored) {}
        super.onDismiss(dialog);

    }

    @Override
    public void onViewCreated(@NonNull View parentView, @Nullable Bundle savedInstanceState){

        MainActivity mainActivity = (MainActivity) listener;
        try {
            // Binding failures are swallowed, leaving the inflated layout shown as it is.
            mainActivity.browserController.currentPage.bindShieldInfo(parentView, this);
        } catch (Exception ignored) {}

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inf, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inf.inflate(R.layout.popup_shield_info_bottom_detailed, container, false);
    }

}
