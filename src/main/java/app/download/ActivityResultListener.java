/*
 * Turns Activity Result callbacks into messages and follow-up steps on MainActivity. The
 * notification and location branches pick a message from whether the permission was granted and
 * whether Android would show a rationale. The location branch also answers the pending geolocation
 * callback stored on the browser controller and then clears it. The scan branch shows non-null
 * scan contents in a QrContentDialog and otherwise shows an error message.
 */
package app.download;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.material.button.MaterialButton;
import com.journeyapps.barcodescanner.ScanIntentResult;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.dialogs.QrContentDialog;

import java.util.Map;

/**
 * Handles activity results. The kind value decides how the result object is cast: 0 expects a
 * Boolean, 1 a permission map, and any other value a ScanIntentResult.
 */
public final class ActivityResultListener implements ActivityResultCallback {

    /**
     * Fixed at construction, so each registered callback always takes the same branch.
     */
    public final int kind;

    /**
     * Every branch works through this activity: its messages, dialogs, browser controller and
     * fragment manager.
     */
    public final MainActivity activity;

    public ActivityResultListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 0:
                boolean isGranted = (Boolean) result;
                // getClass() only forces a NullPointerException when activity is null, before the
                // result is used.
                activity.getClass();
                int message;
                if (isGranted) {
                    message = R.string.permission_granted;
                } else {
                    // When the notification permission is denied, a true result from shouldShowRequestPermissionRationale
                    // selects permission_denied and false selects notifications_off.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
                    message = showRationale ? R.string.permission_denied : R.string.notifications_off;
                }
                activity.showMessage(message);
                break;
            case 1:
                Map<String, Boolean> permissionsMap = (Map<String, Boolean>) result;
                activity.getClass();
                // getOrDefault treats a permission missing from the map as denied. Either
                // permission is enough, so fine false with coarse true still counts as granted.
                Boolean fineLocationGranted = permissionsMap.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
                Boolean coarseLocationGranted = permissionsMap.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
                if ((fineLocationGranted != null && fineLocationGranted) || (coarseLocationGranted != null && coarseLocationGranted)) {
                    activity.showMessage(R.string.permission_granted);
                    // The pending callback is answered with true for the stored origin.
                    activity.browserController.geolocationCallback.invoke(activity.browserController.geolocationOrigin, true, false);
                } else {
                    // Both rationales must be true for the message-only path; if either is false,
                    // the settings dialog is built.
                    boolean showRationaleLoc = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                    // The settings dialog appears unless shouldShowRequestPermissionRationale returns true for both location
                    // permissions. The callback is still answered with false afterwards.
                    if (showRationaleLoc) {
                        activity.showMessage(R.string.permission_denied);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        View dialogView = activity.getLayoutInflater().inflate(R.layout.popup_now_goto_settings, activity.coordinatorLayout, false);
                        TextView tv = dialogView.findViewById(R.id.goWhereAndWhatTV);
                        tv.setText(activity.getString(R.string.goto_settings_location));
                        MaterialButton no = dialogView.findViewById(R.id.close_goto_settings_dialog_button);
                        MaterialButton goSettings = dialogView.findViewById(R.id.now_go_to_setting_goto_settings_dialog_button);
                        // Both buttons read activity.gotoSettingsDialog when clicked, and that
                        // field is assigned below before show, so they act on this dialog.
                        no.setOnClickListener(v -> activity.gotoSettingsDialog.dismiss());
                        goSettings.setOnClickListener(v -> {
                            activity.gotoSettingsDialog.dismiss();
                            // Opens this app's details page in system settings, addressed by a
                            // package URI built from the package name.
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        });
                        builder.setView(dialogView);
                        activity.gotoSettingsDialog = builder.create();
                        activity.gotoSettingsDialog.setCanceledOnTouchOutside(true);
                        activity.gotoSettingsDialog.setCancelable(true);
                        activity.gotoSettingsDialog.show();
                    }
                    // Runs right after the dialog is shown, without waiting for the user's choice.
                    activity.browserController.geolocationCallback.invoke(activity.browserController.geolocationOrigin, false, false);
                }
                // Both fields are reset once the callback has been answered on either path.
                activity.browserController.geolocationCallback = null;
                activity.browserController.geolocationOrigin = null;
                break;

            default:
                ScanIntentResult scanResult = (ScanIntentResult) result;
                activity.getClass();
                // Starts as the generic error; only null contents replace it with
                // unable_to_find_contents.
                int error = R.string.oops_something_went_wrong;
                // A non-null scanResult.getContents() is shown as the "content" argument and the method
                // returns. If showing it throws, the generic error is shown instead.
                if (scanResult.getContents() != null) {
                    try {
                        QrContentDialog bd = new QrContentDialog();
                        Bundle bundl = new Bundle();
                        // The contents reach the dialog as the "content" argument, and the sheet
                        // is added under the tag "qrContentShowSheet".
                        bundl.putString("content", scanResult.getContents());
                        bd.setArguments(bundl);
                        bd.show(activity.getSupportFragmentManager(), "qrContentShowSheet");
                        return;
                    } catch (Exception ignored) {
                    }
                } else {
                    error = R.string.unable_to_find_contents;
                }
                // Reached when the contents are null or when showing the dialog threw.
                activity.showMessage(error);
                break;
        }
    }
}
