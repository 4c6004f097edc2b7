package app.download;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.dialogs.QrContentDialog;

import java.util.Map;

/**
 * Handles activity results. The kind value decides how the result object is cast: 0 expects a
 * Boolean, 1 a permission map, and any other value an m4.t_2.
 */
public final class ActivityResultListener implements androidx.activity.result.c_2 {

    public final int kind;

    public final MainActivity activity;

    public ActivityResultListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void c(Object result) {
        switch (kind) {
            case 0:
                boolean isGranted = (Boolean) result;
                activity.getClass();
                int message;
                if (isGranted) {
                    message = R.string.permission_granted;
                } else {
                    // When the notification permission is denied, a true result from y.g_2.d
                    // selects permission_denied and false selects notifications_off.
                    boolean showRationale = y.g_2.d(activity, Manifest.permission.POST_NOTIFICATIONS);
                    message = showRationale ? R.string.permission_denied : R.string.notifications_off;
                }
                activity.showMessage(message);
                break;
            case 1:
                Map<String, Boolean> permissionsMap = (Map<String, Boolean>) result;
                activity.getClass();
                // Either a fine or a coarse location grant counts as success. Map.getOrDefault
                // needs API level 24 or newer on Android.
                Boolean fineLocationGranted = permissionsMap.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
                Boolean coarseLocationGranted = permissionsMap.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
                if ((fineLocationGranted != null && fineLocationGranted) || (coarseLocationGranted != null && coarseLocationGranted)) {
                    activity.showMessage(R.string.permission_granted);
                    // geolocationCallback must be non-null here. It is invoked exactly once on
                    // each branch and then cleared together with the origin.
                    activity.browserController.geolocationCallback.invoke(activity.browserController.geolocationOrigin, true, false);
                } else {
                    boolean showRationaleLoc = y.g_2.d(activity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            y.g_2.d(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                    // The settings dialog appears unless y.g_2.d returns true for both location
                    // permissions. The callback is still answered with false afterwards.
                    if (showRationaleLoc) {
                        activity.showMessage(R.string.permission_denied);
                    } else {
                        e.k_2 builder = new e.k_2(activity);
                        View dialogView = activity.getLayoutInflater().inflate(R.layout.popup_now_goto_settings, activity.rootLayout, false);
                        TextView tv = dialogView.findViewById(R.id.goWhereAndWhatTV);
                        tv.setText(activity.getString(R.string.goto_settings_location));
                        MaterialButton no = dialogView.findViewById(R.id.close_goto_settings_dialog_button);
                        MaterialButton goSettings = dialogView.findViewById(R.id.now_go_to_setting_goto_settings_dialog_button);
                        no.setOnClickListener(new MainActivityClickListener(activity, 4));
                        goSettings.setOnClickListener(new MainActivityClickListener(activity, 5));
                        builder.c(dialogView);
                        activity.gotoSettingsDialog = builder.b();
                        activity.gotoSettingsDialog.setCanceledOnTouchOutside(true);
                        activity.gotoSettingsDialog.setCancelable(true);
                        activity.gotoSettingsDialog.show();
                    }
                    activity.browserController.geolocationCallback.invoke(activity.browserController.geolocationOrigin, false, false);
                }
                activity.browserController.geolocationCallback = null;
                activity.browserController.geolocationOrigin = null;
                break;

            default:
                m4.t_2 scanResult = (m4.t_2) result;
                activity.getClass();
                int error = R.string.oops_something_went_wrong;
                // A non-null scanResult.a is shown as the "content" argument and the method
                // returns. If showing it throws, the generic error is shown instead.
                if (scanResult.a != null) {
                    try {
                        QrContentDialog bd = new QrContentDialog();
                        Bundle bundl = new Bundle();
                        bundl.putString("content", scanResult.a);
                        bd.setArguments(bundl);
                        bd.j(activity.j(), "qrContentShowSheet");
                        return;
                    } catch (Exception ignored) {
                    }
                } else {
                    error = R.string.unable_to_find_contents;
                }
                activity.showMessage(error);
                break;
        }
    }
}
