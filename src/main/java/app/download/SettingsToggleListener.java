/*
 * Turns each switch on SecurityActivity into a stored setting, with the mode choosing which one.
 * Modes 0 and 2 write 1 or 0 into a column of row sId 1 in siteSettingsTBL through
 * DownloadManager.database. Mode 3 switches the ad blocker through AdBlockSettings. The remaining
 * modes go through the activity's registry, and modes 4 to 6 and 7 up act only on a check, so each
 * button writes one value for its group.
 */
package app.download;

import android.content.ContentValues;
import android.widget.CompoundButton;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.AdBlockSettings;
import talnotro.gbwdm.pro.activities.SecurityActivity;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final SecurityActivity activity;

    public SettingsToggleListener(SecurityActivity securityActivity, int mode) {
        this.mode = mode;
        activity = securityActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean checked) {
        int i;
        switch (this.mode) {
            case 0: {
                if(checked)
                    i = 1;
                else
                    i = 0;
                // Mode 0 maps checked to 1 and unchecked to 0 in sSaveSearchHistory, then shows a
                // fixed toast.
                ContentValues values = new ContentValues();
                values.put("sSaveSearchHistory", i);
                // Settings live in a single row, so the update always targets sId 1 and changes
                // nothing if that row is missing.
                DownloadManager.database.update("siteSettingsTBL", values, "sId=?", new String[]{String.valueOf(1)});
                Toast.makeText(activity, "Success!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Mode 1 stores the sites-in-history choice through the registry rather than the table, and its
            // message names the new state.
            case 1:
                if(checked) {
                    i = R.string.from_now_on_will_save;
                    activity.registry.setSaveSitesInHistory(1);
                }
                else {
                    i = R.string.from_now_on_will_not_save;
                    activity.registry.setSaveSitesInHistory(0);
                }
                activity.showMessage(i, false);
                return;
            case 2: {
                if(checked)
                    i = 1;
                else
                    i = 0;
                ContentValues values = new ContentValues();
                values.put("sJavaScript", i);
                DownloadManager.database.update("siteSettingsTBL", values, "sId=?", new String[]{String.valueOf(1)});
                // Same row update as mode 0, for the sJavaScript column, but confirmed through
                // showMessage rather than a toast.
                activity.showMessage(R.string.applied_java_script_settings, false);
                return;
            }
            case 3:
                if(checked) {
                    i = R.string.ad_blocker_on_info;
                    AdBlockSettings.turnOn(activity);
                }
                else {
                    i = R.string.ad_blocker_off_info;
                    AdBlockSettings.turnOff(activity);
                }
                // The toast text follows the new ad-blocker state.
                Toast.makeText(activity, i, Toast.LENGTH_SHORT).show();
                return;
            // Modes 4, 5 and 6 store cookie setting 0, 1 and 2; unchecking is ignored, so only the
            // newly checked option writes.
            case 4:
                if(checked) {
                    activity.registry.setCookieSetting(0);
                    activity.showMessage(R.string.applied_cookie_settings, false);
                }
                return;
            case 5:
                if(checked) {
                    activity.registry.setCookieSetting(1);
                    activity.showMessage(R.string.applied_cookie_settings, false);
                }
                return;
            case 6:
                if(checked) {
                    activity.registry.setCookieSetting(2);
                    activity.showMessage(R.string.applied_cookie_settings, false);
                }
                return;
            // Mode 7 stores location setting 1 when checked.
            case 7:
                if(checked) {
                    activity.registry.setLocationSetting(1);
                    activity.showMessage(R.string.applied_location_settings, false);
                }
                return;
            // Covers mode 8 and any higher mode: location setting 0 when checked.
            default:
                if(checked) {
                    activity.registry.setLocationSetting(0);
                    activity.showMessage(R.string.applied_location_settings, false);
                }
                return;
        }
    }
}
