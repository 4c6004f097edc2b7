/*
 * A confirmation sheet that opens expanded and only inflates its layout and connects the two
 * buttons to listener classes defined elsewhere.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;

import app.download.ToolbarClickHandler;
import app.listeners.ClickDispatcher;
import app.sheets.BaseBottomSheet;

/**
 * Confirmation sheet for resetting the site settings (SecurityActivity). Reset runs
 * ToolbarClickHandler kind 15 with the host activity; cancel only dismisses (ClickDispatcher 12).
 */
public class ResetSiteSettingsSheet extends BaseBottomSheet {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_reset_site_settings, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        MaterialButton resetBtn = v.findViewById(R.id.resetBtn);
        MaterialButton cancelBtn = v.findViewById(R.id.cancelBtn);
        // The sheet itself is passed in because the dispatcher acts on the sheet, not on the
        // activity.
        cancelBtn.setOnClickListener(new ClickDispatcher(ClickDispatcher.RESET_SITE, this));
        // onViewCreated runs while the fragment is attached, so getActivity returns the host
        // activity here.
        resetBtn.setOnClickListener(new ToolbarClickHandler(getActivity(), 15, this));
    }
}
