/*
 * Applies the theme picked in a dialog. The action code selects night mode 2 (AppCompat's
 * MODE_NIGHT_YES) or 1 (MODE_NIGHT_NO), and two of the codes also store a theme option. Each
 * branch then dismisses the dialog, sets the default mode and recreates the main activity so the
 * new mode is applied.
 */
package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;


public final class ActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. 0 and 1 give night mode 2, and 2 or any other value gives 1.
     * Only 1 and the default branch write a theme option to the database.
     */
    public final int action;
    public final ImageCardViewHolder owner;
    public final AlertDialog dialog;

    public ActionClickListener(ImageCardViewHolder imageCardViewHolder, AlertDialog appDialog, int action) {
        this.action = action;
        owner = imageCardViewHolder;
        dialog = appDialog;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog alertdialoghandle = dialog;
        ImageCardViewHolder imagecardviewholder = owner;
        switch (action) {
            case 0: {
                int nightMode = 2;
                // The dialog is closed first. recreate() then rebuilds the activity so that it
                // picks up the default mode set next.
                alertdialoghandle.dismiss();
                AppCompatDelegate.setDefaultNightMode(nightMode);
                imagecardviewholder.owner.mainActivity.recreate();
                return;
            }
            case 1: {
                int option = 1;
                int nightMode = 2;
                alertdialoghandle.dismiss();
                ThemeAdapter themeAdapter = imagecardviewholder.owner;
                DownloadManager database = themeAdapter.database;
                // Stores option 1 along with night mode 2. The default branch stores 0 along with
                // mode 1.
                database.setThemeOption(option);
                AppCompatDelegate.setDefaultNightMode(nightMode);

                themeAdapter.mainActivity.recreate();
                return;
            }
            case 2: {
                int nightMode = 1;
                alertdialoghandle.dismiss();
                AppCompatDelegate.setDefaultNightMode(nightMode);

                imagecardviewholder.owner.mainActivity.recreate();
                return;
            }
            // Every action other than 0, 1 or 2 ends up here, including negative values.
            default: {
                int option = 0;
                int nightMode = 1;
                alertdialoghandle.dismiss();
                ThemeAdapter themeAdapter = imagecardviewholder.owner;
                DownloadManager database = themeAdapter.database;
                database.setThemeOption(option);
                AppCompatDelegate.setDefaultNightMode(nightMode);

                themeAdapter.mainActivity.recreate();
            }
        }
    }
}
