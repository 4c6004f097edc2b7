/*
 * Bottom sheet that shows the popup_what_is_new layout. It fills one text view with a fixed
 * version label and the other with the text passed in the whatIsNewText argument. Any failure
 * while filling the views ends in a short error toast instead of an exception.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;
import app.sheets.BaseBottomSheet;

public class WhatIsNewDialog extends BaseBottomSheet {

    public static final int FLAGS = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_what_is_new, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            final TextView licenseText = view.findViewById(R.id.licenseTV);
            final TextView versionCodeText = view.findViewById(R.id.versionCodeTV);

            // The version label is a fixed string and is not read from the package.
            final String versionCode = "Version: 13.0";
            versionCodeText.setText(versionCode);

            // Without arguments, getArguments() returns null and the catch below shows the toast.
            // A missing or empty string keeps the layout's own text and also shows the toast.
            String whatIsNewText = getArguments().getString("whatIsNewText");
            if (!TextUtils.isEmpty(whatIsNewText))licenseText.setText(whatIsNewText);
            else Toast.makeText(view.getContext(), R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // A failure while showing the fallback toast is dropped, so no Exception leaves
            // onViewCreated.
            try {
                Toast.makeText(view.getContext(), R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
            catch (Exception ignore) {}
        }
    }
}
