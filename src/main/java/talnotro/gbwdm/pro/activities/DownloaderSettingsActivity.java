/*
 * Builds the downloader settings screen from the stored user preferences and wires its controls to
 * listeners. onCreate gets the DownloadManager instance, reads the row with upId 1 of
 * userPreferencesTBL through DownloadManager.database, and fills the segment slider and label, the
 * path text, the auto-resume switch and the simultaneous-tasks spinner. onClick opens a storage
 * popup, finishes the activity, or opens the spinner. The popup, the path label and the spinner
 * are kept in public fields, so the helper classes given this activity can reach them.
 * folderPickerLauncher registers DownloadFolderResultCallback for a started-activity result.
 */
package talnotro.gbwdm.pro.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.appcompat.app.AlertDialog;

import talnotro.gbwdm.pro.R;

import listeners.AutoResumeListener;

import app.download.ThemedActivity;
import app.download.SliderChangeListener;
import app.download.DownloaderSettingsClickListener;
import app.download.TasksSpinnerAdapter;
import app.download.SimultaneousTasksListener;
import app.download.DownloadManager;

import app.ui.DownloadFolderResultCallback;

public class DownloaderSettingsActivity extends ThemedActivity implements View.OnClickListener {

    public static final int DEFAULT_MODE = 0;
    public DownloadManager databaseHelper;
    public TextView downloadPathView;
    public Spinner tasksSpinner;
    public LinearLayout containerLayout;
    public AlertDialog popupDialog;
    /**
     * registerForActivityResult runs during field initialisation, before the activity is started,
     * as the Activity Result API requires; registering later in the lifecycle throws.
     */
    public final ActivityResultLauncher<Intent> folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DownloadFolderResultCallback(this));

    @Override
    public void onClick(View view) {

        final int DOWNLOAD_PATH_ID = R.id. downloadPathLL;
        final int BACK_BUTTON_ID = R.id.backIB;
        final int SIMULTANEOUS_TASKS_ID = R.id.simultaneousTasksRL;

        final int id = view.getId();
        if (id == DOWNLOAD_PATH_ID) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            // containerLayout is the parent with attachToRoot false, so the popup gets layout
            // params without being added to the screen. containerLayout is only set in onCreate.
            View popupView = getLayoutInflater().inflate(R.layout.popup_storage_path_not_choosen, containerLayout, false);
            final MaterialButton chooseLocationBtn = popupView.findViewById(R.id.chooseDownloadLocationBtn);
            // The codes 0 on the choose-location button and 1 on the close button tell the shared
            // listener class which button fired.
            chooseLocationBtn.setOnClickListener(new DownloaderSettingsClickListener(this, 0));
            final MaterialButton closeBtn = popupView.findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(new DownloaderSettingsClickListener(this, 1));
            alertBuilder.setView(popupView);
            // The dialog is kept in a field rather than a local, so it stays reachable after
            // onClick returns.
            popupDialog = alertBuilder.create();

            Window window = popupDialog.getWindow();
            // If the window or its attributes are null, the custom animation is skipped and the
            // dialog shows with its default one.
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null) {
                    layoutParams.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
                    window.setAttributes(layoutParams);
                }
            }
            popupDialog.show();
        } else if (id == BACK_BUTTON_ID) {
            finish();
        } else if (id == SIMULTANEOUS_TASKS_ID) {
            // Tapping the whole row opens the spinner's dropdown, as if the spinner itself had
            // been tapped.
            tasksSpinner.performClick();
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader_settings);

        containerLayout = findViewById(R.id.container);
        // getInstance is called before the query below, which goes through the static
        // DownloadManager.database rather than this field.
        databaseHelper = DownloadManager.getInstance(this);

        final int DOWNLOAD_PATH_ID = R.id. downloadPathLL;
        final int BACK_BUTTON_ID = R.id.backIB;
        final int SIMULTANEOUS_TASKS_ID = R.id.simultaneousTasksRL;
        final int AUTO_RESUME_SWITCH_ID = R.id.autoResumeSwitchDownloaderSettings;

        ImageButton backButton = findViewById(BACK_BUTTON_ID);
        SwitchMaterial autoResumeSwitch = findViewById(AUTO_RESUME_SWITCH_ID);
        LinearLayout downloadPathLayout = findViewById(DOWNLOAD_PATH_ID);
        downloadPathView = downloadPathLayout.findViewById(R.id.downloadLocationValue);
        LinearLayout simultaneousTasksLayout = findViewById(SIMULTANEOUS_TASKS_ID);
        tasksSpinner = simultaneousTasksLayout.findViewById(R.id.simultaneousTasksSpinner);

        String downloadPath;
        int autoResume;
        int sTasks;
        int dSegments;

            // Only the preferences row with upId 1 is read. If that row is missing, moveToFirst
            // returns false and the getters below throw, so onCreate fails.
            Cursor cursor = DownloadManager.database.query("userPreferencesTBL",
                    new String[]{"upId", "uDownloadPath", "uAutoResumeStatus", "uSimultaneousTasks", "uDefaultSegments", "uDirectDownload"},
                    "upId=?", new String[]{"1"}, null, null, null);

            cursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException if any requested column is
            // absent from the cursor.
            cursor.getInt(cursor.getColumnIndexOrThrow("upId"));
            downloadPath = cursor.getString(cursor.getColumnIndexOrThrow("uDownloadPath"));
            autoResume = cursor.getInt(cursor.getColumnIndexOrThrow("uAutoResumeStatus"));
            sTasks = cursor.getInt(cursor.getColumnIndexOrThrow("uSimultaneousTasks"));
            dSegments = cursor.getInt(cursor.getColumnIndexOrThrow("uDefaultSegments"));
            cursor.getInt(cursor.getColumnIndexOrThrow("uDirectDownload"));
            cursor.close();

        boolean isAutoResumeEnabled = false;
        TextView segmentTV = findViewById(R.id.segmentsForDownloadTVNewTaskPopup);
        Slider numberOfSegmentsSlider = findViewById(R.id.segmentsForDownloadSliderNewTaskPopup);
        // The slider holds the stored index 0 to 6, not the segment count. Slider.setValue throws
        // if the value lies outside the slider's range or off its step.
        numberOfSegmentsSlider.setValue(dSegments);

        // Slider position -> number of segments shown
        switch (dSegments) {
            // For example, a stored 3 shows 6 and a stored 5 shows 16. An index outside 0 to 6
            // leaves the label's text as the layout set it.
            case 0: {
                segmentTV.setText(String.valueOf(1));
                break;
            }
            case 1: {
                segmentTV.setText(String.valueOf(2));
                break;
            }
            case 2: {
                segmentTV.setText(String.valueOf(4));
                break;
            }
            case 3: {
                segmentTV.setText(String.valueOf(6));
                break;
            }
            case 4: {
                segmentTV.setText(String.valueOf(8));
                break;
            }
            case 5: {
                segmentTV.setText(String.valueOf(16));
                break;
            }
            case 6: {
                segmentTV.setText(String.valueOf(32));
                break;
            }
        }
        // The listener is added after setValue, so restoring the stored index does not trigger it.
        // It receives the label so that later slider moves can update it.
        numberOfSegmentsSlider.addOnChangeListener(new SliderChangeListener(this, segmentTV, 0));
        // If setText throws, the label falls back to the not_found string. A null path does not
        // throw and shows as empty text.
        try {
            downloadPathView.setText(downloadPath);
        } catch (Exception ignore) {
            downloadPathView.setText(R.string.not_found);
        }
        // Only the stored value 1 turns the switch on; any other number leaves it off.
        if (autoResume == 1){
            isAutoResumeEnabled = true;
        }
        autoResumeSwitch.setChecked(isAutoResumeEnabled);
        final String[] items = new String[]{"1", "2", "3", "4"};
        TasksSpinnerAdapter adapter = new TasksSpinnerAdapter(this, items);

        tasksSpinner.setAdapter(adapter);
        // Spinner positions are 0-based over the items one to four, so a stored count of 3 selects
        // position 2. Passing false sets the selection without animation.
        tasksSpinner.setSelection(sTasks - 1, false);
        tasksSpinner.setOnItemSelectedListener(new SimultaneousTasksListener(this));

        backButton.setOnClickListener(this);
        downloadPathLayout.setOnClickListener(this);
        simultaneousTasksLayout.setOnClickListener(this);
        // The listener is attached after setChecked, so restoring the stored state does not call
        // AutoResumeListener.
        autoResumeSwitch.setOnCheckedChangeListener(new AutoResumeListener( this, 1));
    }
}
