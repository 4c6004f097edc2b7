/*
 * Stores the choices made on the startup and exit switches of StartupAndExitFeatures through
 * DownloadManager, with the mode fixed at construction picking which setting a switch writes.
 * Modes 0 and 1 write startup mode 0 or 1 only when their switch becomes checked. Every other mode
 * writes the exit prompt on both checking and unchecking.
 */
package app.download;

import android.widget.CompoundButton;
import android.widget.Toast;

import talnotro.gbwdm.pro.activities.StartupAndExitFeatures;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 and 1 select a startup mode value to store; any other value selects the exit prompt flag.
     */
    public final int mode;
    public final StartupAndExitFeatures activity;
    public final DownloadManager settings;

    public SettingsCheckedListener(final StartupAndExitFeatures activity, final DownloadManager settings, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final StartupAndExitFeatures activity;
        final int mode = this.mode;
        final DownloadManager database = this.settings;
        switch (mode){
            case 0:
                activity = this.activity;
                int value = StartupAndExitFeatures.value;
                activity.getClass();
                // Only the checked event writes, so unchecking leaves the stored startup mode as
                // it is. The tabs kept for the next start are forgotten; exceptions from that are ignored and
                // the toast still shows.
                if (isChecked) {
                    database.setStartupMode(0);
                    try {
                        database.clearRecentSites();
                    } catch (final Exception ignored) {
                    }
                    Toast.makeText(activity, "Settings saved, will take effect when you revisit tab manager", Toast.LENGTH_SHORT).show();
                }

                break;

            case 1:
                activity = this.activity;
                int value0 = StartupAndExitFeatures.value;
                activity.getClass();
                if (isChecked) {
                    // Unlike mode 0, this choice leaves the stored recent sites unchanged.
                    database.setStartupMode(1);
                    Toast.makeText(activity, "Settings saved, will take effect when you revisit tab manager", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                activity = this.activity;
                int value2 = StartupAndExitFeatures.value;
                activity.getClass();
                // Checked stores 1 and unchecked stores 0, so the stored flag follows the switch,
                // and the toast shows on every change.
                if (isChecked) {
                    database.setExitPrompt(1);
                } else {
                    database.setExitPrompt(0);
                }
                Toast.makeText(activity, "Settings saved", Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
