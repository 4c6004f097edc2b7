/*
 * Shows a bottom sheet, expanded on show, whose text comes from a string resource id passed in the
 * arguments. Its close button is handed to the shared click dispatcher under code 19 with this
 * sheet.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;

import app.listeners.ClickDispatcher;

import app.sheets.BaseBottomSheet;


public class MessageSheet extends BaseBottomSheet {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_message_dialog, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        MaterialTextView messageTV = view.findViewById(R.id.messageTV);
        // The message key holds a resource id, not text. getInt returns 0 when the key is absent,
        // and setText with id 0 finds no resource, so callers must always supply it.
        messageTV.setText(arguments.getInt("message"));
        final MaterialButton closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new ClickDispatcher(19, this));
    }
}
