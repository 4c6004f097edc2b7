/*
 * Handles a choice in one of the activity's dialogs, picked by mode. Modes 0 to 3 save theme
 * preferences and recreate the activity, and any other mode asks for the notification permission.
 * Each branch dismisses the dialog first. Each theme branch sets the activity's isRecreating flag
 * before it calls recreate().
 */
package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import talnotro.gbwdm.pro.activities.MainActivity;

public final class DialogChoiceListener implements View.OnClickListener {

    /**
     * Modes 0 and 1 store theme mode 1 and modes 2 and 3 store 0. Any value above 3 goes to the
     * permission branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        switch (mode){
            case 0:
            {
                dialog.dismiss();
                activity.isRecreating = true;
                DownloadManager.setThemeMode(1);
                activity.recreate();
                break;
            }
            // Modes 1 and 3 also write matching values to setDarkTheme, setNightMode and setDefaultNightMode;
            // modes 0 and 2 change only the theme preference.
            case 1:
            {
                dialog.dismiss();
                activity.isRecreating = true;
                DownloadManager.setThemeMode(1);
                DownloadManager.setDarkTheme(1);
                DownloadManager.setNightMode(2);
                // 2 is AppCompatDelegate.MODE_NIGHT_YES, which applies dark resources across the
                // app; the stored night mode keeps the same number.
                AppCompatDelegate.setDefaultNightMode(2);
                activity.recreate();
                break;
            }
            case 2:
            {
                dialog.dismiss();
                activity.isRecreating = true;
                DownloadManager.setThemeMode(0);
                activity.recreate();
                break;
            }
            case 3:
            {
                dialog.dismiss();
                activity.isRecreating = true;
                DownloadManager.setThemeMode(0);
                DownloadManager.setDarkTheme(0);
                // Keep this value equal to the one passed to setDefaultNightMode below, as mode 1 does with 2.
                DownloadManager.setNightMode(1);
                // 1 is AppCompatDelegate.MODE_NIGHT_NO, which forces light resources across the
                // app.
                AppCompatDelegate.setDefaultNightMode(1);
                activity.recreate();
                break;
            }
            default:
            {
                dialog.dismiss();
                // The permission name is passed to the activity's launcher, and the result is
                // handled wherever that launcher was registered.
                activity.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                break;
            }
        }
    }

    public DialogChoiceListener(MainActivity activity, AlertDialog dialog, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }
}
