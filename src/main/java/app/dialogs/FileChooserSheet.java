/*
 * Bottom sheet with one choose-file button for the browser. The host must implement
 * FileChooserListener and also be a MainActivity, because onViewCreated and onDismiss cast the
 * stored listener to it. Closing the sheet while the browser controller's fileChosen flag is still
 * false answers the pending file-path callback with null and clears it.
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

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.download.BrowserController;
import app.download.ToolbarClickHandler;
import app.sheets.BaseBottomSheet;

public class FileChooserSheet extends BaseBottomSheet {
    public static final int code = 0;
    public FileChooserListener listener;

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
            // A wrong host fails fast here; note the rethrown message names BottomSheetListener
            // rather than FileChooserListener.
            listener = (FileChooserListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        MainActivity activity = (MainActivity) listener;
        try {
            // If filePathCallback is already null the call below throws, the catch swallows it,
            // and super.onDismiss still runs.
            BrowserController state = activity.browserController;
            // no file was picked: release the pending callback
            if (!state.fileChosen) {
                state.filePathCallback.onReceiveValue(null);
                // With the field cleared, a later dismissal finds no callback and its call is
                // swallowed by the catch.
                activity.browserController.filePathCallback = null;
            }
        } catch (Exception ignored) {
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) listener;
        try {
            MaterialButton chooseFileButton = v.findViewById(R.id.chooseFileButton);
            // Code 4 picks the handler's action; a missing button is swallowed, leaving the sheet
            // without a working button.
            chooseFileButton.setOnClickListener(new ToolbarClickHandler(activity, 4, this));
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_file_chooser, container, false);
    }


}
