/*
 * Confirmation bottom sheet for resetting settings to defaults. It must be hosted by a
 * SettingsActivity that implements ResetListener. Its cancel and reset buttons are wired to
 * handlers identified by numeric codes, and the reset handler also receives the activity.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.SettingsActivity;

import app.download.ToolbarClickHandler;
import app.listeners.ClickDispatcher;
import app.sheets.BaseBottomSheet;

public class ResetDefaultsSheet extends BaseBottomSheet {
    public static final int code = 0;
    public ResetListener listener;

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
            listener = (ResetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Outside the try, so a host that is not a SettingsActivity throws here instead of being
        // ignored.
        SettingsActivity activity = (SettingsActivity) listener;
        try {
            MaterialButton resetBtn = v.findViewById(R.id.resetBtn);
            MaterialButton cancelBtn = v.findViewById(R.id.cancelBtn);
            // Cancel goes to ClickDispatcher with code 13 and this sheet, reset to
            // ToolbarClickHandler with the activity, code 16 and this sheet; wiring errors are
            // swallowed.
            cancelBtn.setOnClickListener(new ClickDispatcher(13, this));
            resetBtn.setOnClickListener(new ToolbarClickHandler(activity, 16, this));
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_reset_to_defaults, container, false);
    }

}
