/*
 * Handles a theme option in ThemesSheet being checked; unchecking does nothing. In mode 0, when
 * DownloadManager.isDarkThemeSet() is true, it applies theme mode 1 and recreates the activity;
 * otherwise it shows popup_dark_theme_chooser. Any other mode reverses the test: it shows
 * popup_light_theme_chooser when isDarkThemeSet() is true, and otherwise applies theme mode 0 and
 * recreates the activity.
 */
package app.download;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import app.dialogs.ThemesSheet;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

public final class ThemeSwitchListener implements CompoundButton.OnCheckedChangeListener {
public final int mode;
        public final MainActivity activity;
public final ThemesSheet prefsHolder;

public ThemeSwitchListener(final MainActivity activity, final ThemesSheet sheet, final int i) {
        super();
        mode = i;
        this.activity = activity;
        prefsHolder = sheet;
        }

public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
final ThemesSheet sheet = prefsHolder;
final MainActivity activity = this.activity;
        switch (mode) {
        case 0:
        if (isChecked) {
        // The sheet is dismissed before either path, so it is closed before any dialog appears or
        // the activity is rebuilt.
        sheet.dismiss();
        final var dm = activity.downloadManager;
        dm.getClass();
        if (DownloadManager.isDarkThemeSet()) {
        var dm1 = activity.downloadManager;
        activity.themeChanged = true;
        dm1.getClass();
        DownloadManager.setThemeMode(1);
        // recreate() rebuilds the activity through its full lifecycle after setThemeMode has
        // stored the new mode.
        activity.recreate();
        } else {
        try {
final var alb = new AlertDialog.Builder(activity);
                final View popup = activity.getLayoutInflater().inflate(R.layout.popup_dark_theme_chooser, activity.coordinatorLayout, false);
        alb.setView(popup);
final var dialog = alb.create();
                final MaterialButton noBtn = popup.findViewById(R.id.noBtn);
final MaterialButton yesBtn = popup.findViewById(R.id.yesBtn);
        // The two buttons get DialogChoiceListener modes 0 and 1; the light chooser below uses 2
        // and 3.
        noBtn.setOnClickListener(new DialogChoiceListener(activity, dialog, 0));
        yesBtn.setOnClickListener(new DialogChoiceListener(activity, dialog, 1));
        // Neither an outside touch nor back can close the dialog, so one of the two buttons must
        // be pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        } catch (Exception ignored) {}
        }
        }

        // This return ends mode 0 so it does not fall through into default.
        return;
        default:
        if (isChecked) {
        sheet.dismiss();
        final var dm = activity.downloadManager;
        dm.getClass();

        if (DownloadManager.isDarkThemeSet()) {
        try {
final var alb = new AlertDialog.Builder(activity);
                final View popup = activity.getLayoutInflater().inflate(R.layout.popup_light_theme_chooser, activity.coordinatorLayout, false);
        alb.setView(popup);
final var dialog = alb.create();
                final MaterialButton noBtn = popup.findViewById(R.id.noBtn);
final MaterialButton yesBtn = popup.findViewById(R.id.yesBtn);
        noBtn.setOnClickListener(new DialogChoiceListener(activity, dialog, 2));
        yesBtn.setOnClickListener(new DialogChoiceListener(activity, dialog, 3));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        } catch (Exception ignored) {}
        } else {
        var dm1 = activity.downloadManager;
        activity.themeChanged = true;
        dm1.getClass();
        DownloadManager.setThemeMode(0);
        activity.recreate();
        }
        }
        }
        }
        }
