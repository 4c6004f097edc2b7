/*
 * Shows a bottom sheet that displays a file name taken from the fragment arguments and hands its
 * one button to the shared click dispatcher. The dialog is expanded on show, the layout is
 * inflated, and then the name and the listener are filled in.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;

import app.listeners.ClickDispatcher;

import app.sheets.BaseBottomSheet;

public class ApkFileInfoSheet extends BaseBottomSheet {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.apk_file_info_sheet, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Callers must set arguments. A missing fileName key yields null, which the TextView shows
        // as empty text.
        Bundle arguments = getArguments();
        String fileName = arguments.getString("fileName");
        TextView fileNameTV = view.findViewById(R.id.fileNameTV);
        fileNameTV.setText(fileName);

        MaterialButton apkInstallBtn = view.findViewById(R.id.okBtn);
        // The button's action goes to ClickDispatcher under code 17, with this sheet passed along.
        apkInstallBtn.setOnClickListener(new ClickDispatcher(17, this));
    }
}
