/*
 * Shows an expanded bottom sheet for choosing a theme. Once the view is ready, it reads the saved
 * theme id from the preferences table and fills two horizontal lists with fixed sets of light and
 * dark theme ids. It also marks the current dark-theme yes/no choice and the day, night or
 * follow-system mode. ThemeSwitchListener and ToolbarClickHandler take the clicks, each receiving
 * the MainActivity host and this sheet. Any failure during setup shows a generic error message
 * through the activity.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.download.DownloadManager;
import app.download.ThemeAdapter;
import app.download.ThemeSwitchListener;
import app.download.ToolbarClickHandler;

import app.sheets.BaseBottomSheet;


public class ThemesSheet extends BaseBottomSheet {

    public static final int DEFAULT_VALUE = 0;
    public ThemesListener listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ThemesListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_themes, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // This cast is outside the try, so a host that is not MainActivity throws rather than
        // reaching the error message.
        final MainActivity mainActivity = (MainActivity) listener;
        try {
            // Read the currently selected theme from the user preferences row
            Cursor cursor = DownloadManager.database.query("userPreferencesTBL", new String[]{"uCurrentThemeID"},
                    "upId=?", new String[]{String.valueOf(1)}, null, null, null);
            int defaultThemeID;
            try {
                // If no row has upId 1, moveToFirst returns false and getInt throws. The finally
                // block still closes the cursor, and the outer catch shows the error message.
                cursor.moveToFirst();
                defaultThemeID = cursor.getInt(cursor.getColumnIndexOrThrow("uCurrentThemeID"));
            } finally {
                cursor.close();
            }
            RecyclerView lightThemesRV = view.findViewById(R.id.lightThemesRV);
            // Both adapters receive the saved theme id. This one is built with 0, where the dark
            // list's adapter gets 1.
            ThemeAdapter lightThemesAdapter = new ThemeAdapter(mainActivity, 0, mainActivity, this, mainActivity.coordinatorLayout, defaultThemeID);
            lightThemesAdapter.setHasStableIds(false);
            lightThemesRV.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));
            lightThemesRV.setAdapter(lightThemesAdapter);
            ArrayList<Integer> lightThemeIds = new ArrayList<>(Arrays.asList(1, 3, 4, 9, 10, 11, 12));
            // The list is cleared before filling, so it holds exactly the seven light ids even if
            // the adapter starts with entries.
            if (lightThemesAdapter.themeIds.size() > 0) {
                lightThemesAdapter.themeIds.clear();
            }
            lightThemesAdapter.themeIds.addAll(lightThemeIds);
            lightThemesAdapter.notifyDataSetChanged();

            RecyclerView darkThemesRV = view.findViewById(R.id.darkThemesRV);
            ThemeAdapter darkThemesAdapter = new ThemeAdapter(mainActivity, 1, mainActivity, this, mainActivity.coordinatorLayout, defaultThemeID);
            darkThemesAdapter.setHasStableIds(false);
            darkThemesRV.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));
            darkThemesRV.setAdapter(darkThemesAdapter);
            // Six dark ids; together with the seven light ids they cover 1 through 13 once each.
            ArrayList<Integer> darkThemeIds = new ArrayList<>(Arrays.asList(2, 5, 6, 7, 8, 13));
            if (darkThemesAdapter.themeIds.size() > 0) {
                darkThemesAdapter.themeIds.clear();
            }
            darkThemesAdapter.themeIds.addAll(darkThemeIds);
            darkThemesAdapter.notifyDataSetChanged();

            RadioButton yesRadioButton = view.findViewById(R.id.yesRB);
            RadioButton noRadioButton = view.findViewById(R.id.noRB);
            // A dark theme state of 1 checks yes, and any other value checks no. Both are checked
            // before the listeners are attached, so setting the initial state does not fire them.
            if (mainActivity.downloadManager.getDarkThemeState() == 1) {
                yesRadioButton.setChecked(true);
            } else {
                noRadioButton.setChecked(true);
            }
            yesRadioButton.setOnCheckedChangeListener(new ThemeSwitchListener(mainActivity, this, 0));
            noRadioButton.setOnCheckedChangeListener(new ThemeSwitchListener(mainActivity, this, 1));

            final MaterialCardView dayCard = view.findViewById(R.id.mcvDay);
            final MaterialCardView nightCard = view.findViewById(R.id.mcvNight);
            final MaterialCardView sceCard = view.findViewById(R.id.mcvFollowSystem);
            final TextView scmTV = sceCard.findViewById(R.id.followSystemTV);
            // API 29 and above get the follow-system label; older versions get the battery saver
            // label on the same card.
            if (Build.VERSION.SDK_INT >= 29)
                scmTV.setText(R.string.follow_system_theme);
            else
                scmTV.setText(R.string.follow_battery_saver_state);
            DownloadManager downloadManager = mainActivity.downloadManager;
            int tm = downloadManager.getThemeMode();
            // Mode 2 checks follow-system whatever the dark state is. Night needs both mode 1 and
            // dark state 1, so mode 1 with dark state 0 falls through to day.
            if (tm == 2)
                sceCard.setChecked(true);
            else if (mainActivity.downloadManager.getDarkThemeState() == 1 && tm == 1)
                nightCard.setChecked(true);
            else
                dayCard.setChecked(true);
            // One handler instance, built with code 3, serves all three cards and receives the
            // clicked card as its view.
            ToolbarClickHandler themeClickHandler = new ToolbarClickHandler(mainActivity, 3, this);
            dayCard.setOnClickListener(themeClickHandler);
            nightCard.setOnClickListener(themeClickHandler);
            sceCard.setOnClickListener(themeClickHandler);
        } catch (Exception unknownException) {
            mainActivity.showMessage(R.string.oops_something_went_wrong);
        }
    }
}
