/*
 * Bottom sheet that shows the popup_optimizations layout with a navigate button, a close button
 * and a do-not-show checkbox. The host must implement DownloadListener2 and, because of the cast
 * in onDismiss, also be a FirstActivity. On dismissal a checked box tells DownloadManager to hide
 * this popup. The host is then asked for notification permission whether or not that succeeded.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import app.download.DownloadManager;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import app.sheets.BaseBottomSheet;

public class OptimizationsDialog extends BaseBottomSheet {

    public static final int FLAGS = 0;
    public CheckBox doNotShowCheckBox;
    public DownloadListener2 listener;
    /**
     * Holds the last toast shown so that showToast can cancel it.
     */
    public Toast toast = null;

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
            this.listener = (DownloadListener2) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // doNotShowCheckBox is set in onViewCreated, so a dismissal before the view exists throws
        // NullPointerException here.
        if(doNotShowCheckBox.isChecked()){
            try {
                // The instance is obtained first. If that call or the hide call throws, a toast
                // reports it and dismissal still continues.
                DownloadManager.getInstance(getContext()).getClass();
                DownloadManager.hideOptimizationsPopup();
            }catch (Exception e){
                showToast(getContext(), R.string.oops_something_went_wrong);
            }
        }
        FirstActivity firstActivity = (FirstActivity) listener;
        firstActivity.requestNotificationPermission();
        super.onDismiss(dialog);
    }


    /**
     * Cancels the previous toast first, so rapid calls replace the message instead of queueing
     * several.
     */
    public final void showToast(Context context, int resID){
        if(toast != null) toast.cancel();
        this.toast = Toast.makeText(context, resID, Toast.LENGTH_SHORT);
        toast.show();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_optimizations, container, false);
    }



    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        MaterialButton navigateButton = view.findViewById(R.id.navigateButton);
        MaterialButton closeButton = view.findViewById(R.id.closeButton);
        doNotShowCheckBox = view.findViewById(R.id.doNotShowCB);

        // Both buttons use BatteryOptimizationClickListener and are told apart by the codes 0 and
        // 1.
        navigateButton.setOnClickListener(new BatteryOptimizationClickListener(this, 0));
        closeButton.setOnClickListener(new BatteryOptimizationClickListener(this, 1));
    }

}
