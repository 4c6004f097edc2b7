/*
 * Bottom sheet showing incognito information with a close button and a do-not-show checkbox. On
 * dismissal with the box ticked it records through DownloadManager that the information should be
 * hidden and confirms with a toast. The host must implement IncognitoListener and be a
 * MainActivity, since the toast goes through that cast.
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

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.download.DownloadManager;
import app.listeners.ClickDispatcher;
import app.sheets.BaseBottomSheet;

public class IncognitoInfoSheet extends BaseBottomSheet {
    public static final int code = 0;
    public IncognitoListener listener;
    /**
     * Set in onViewCreated and read in onDismiss, so the view must exist before the sheet is
     * dismissed.
     */
    public CheckBox doNotShowCheckBox;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (IncognitoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (doNotShowCheckBox.isChecked()) {
            // The instance is fetched with the sheet's context and null-checked, though
            // hideIncognitoInfo is a static call.
            DownloadManager database = DownloadManager.getInstance(getContext());
            database.getClass();
            DownloadManager.hideIncognitoInfo();
            ((MainActivity) listener).showToast(R.string.done);
        }
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.popup_incognito_info, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        MaterialButton closeButton = v.findViewById(R.id.closeBtn);
        doNotShowCheckBox = v.findViewById(R.id.doNotShowCB);
        // The close click is handled by ClickDispatcher, given code 18 and this sheet.
        closeButton.setOnClickListener(new ClickDispatcher(18, this));
    }

}
