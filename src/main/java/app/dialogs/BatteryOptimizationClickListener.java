/*
 * Handles clicks in the battery optimization dialog. Mode 0 saves the do-not-show choice,
 * dismisses the dialog and opens the system battery optimization settings; every other mode only
 * saves the choice and dismisses. Failures are reported as toasts through the dialog instead of
 * being thrown.
 */
package app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import talnotro.gbwdm.pro.R;

import app.download.DownloadManager;

public final class BatteryOptimizationClickListener implements View.OnClickListener {

    public final OptimizationsDialog dialog;
    /**
     * Selects the branch in onClick: 0 also opens settings, and any other value only closes the
     * dialog.
     */
    public final int mode;

    public BatteryOptimizationClickListener(OptimizationsDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        OptimizationsDialog dialog = this.dialog;
        switch (mode) {
            case 0:
                try {
                    if (dialog.doNotShowCheckBox.isChecked()) {
                        try {
                            // A failure to store the preference is caught here, so the dialog is
                            // still dismissed and the settings screen is still opened.
                            DownloadManager.getInstance(dialog.getContext()).hideOptimizationsPopup();
                        } catch (Exception e) {
                            dialog.showToast(dialog.getContext(), R.string.oops_something_went_wrong);
                        }
                    }
                    dialog.dismissDialog();
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    dialog.getActivity().startActivity(intent);
                } catch (ActivityNotFoundException anf_e) {
                    dialog.showToast(dialog.getContext(), R.string.oops_battery_optimization_activity_not_found);
                } catch (Exception e) {
                    dialog.showToast(dialog.getContext(), R.string.oops_something_went_wrong);
                }
                break;
            default:
                if (dialog.doNotShowCheckBox.isChecked()) {
                    try {
                        DownloadManager.getInstance(dialog.getContext()).hideOptimizationsPopup();
                    } catch (Exception e) {
                        dialog.showToast(dialog.getContext(), R.string.oops_something_went_wrong);
                    }
                }
                dialog.dismissDialog();
                break;
        }
    }
}
