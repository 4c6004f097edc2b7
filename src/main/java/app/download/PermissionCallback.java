/*
 * Serves FirstActivity as an activity-result callback, a Volley error listener and a
 * TabLayoutMediator tab strategy; each callback reads activity for its message, dialog or tab
 * titles.
 */
package app.download;

import android.Manifest;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

/**
 * Type 0 is the notification permission result and type 1 names the downloads screen's tabs.
 * onErrorResponse does the same for every type: it closes the add-task dialog and shows an error.
 */
public final class PermissionCallback implements ActivityResultCallback, Response.ErrorListener, TabLayoutMediator.TabConfigurationStrategy {
    public final FirstActivity activity;
    public final int type;

    public PermissionCallback(final FirstActivity firstActivity, final int type) {
        this.type = type;
        activity = firstActivity;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // position indexes tabTitles directly, so the array needs an entry for every tab the
        // mediator creates; a shorter array throws ArrayIndexOutOfBoundsException.
        tab.setText(activity.tabTitles[position]);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (type) {
            case 2:
                activity.addTaskDialog.dismiss();
                activity.showMessage(R.string.oops_something_went_wrong);
                break;
            case 3:
                activity.addTaskDialog.dismiss();
                activity.showMessage(R.string.oops_something_went_wrong);
                break;
            default:
                activity.addTaskDialog.dismiss();
                activity.showMessage(R.string.oops_something_went_wrong);
                break;
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        final FirstActivity firstActivity = activity;
        // obj is the Boolean grant result. Granted shows permission_granted; denied with
        // shouldShowRequestPermissionRationale false shows notifications_off, and denied with it
        // true shows permission_denied. A null obj would fail on unboxing.
        firstActivity.showMessage((Boolean) obj ? R.string.permission_granted : !ActivityCompat.shouldShowRequestPermissionRationale(firstActivity, Manifest.permission.POST_NOTIFICATIONS) ? R.string.notifications_off : R.string.permission_denied);
    }
}
