/*
 * Stores the downloader's simultaneous-task count when the user picks a spinner entry, turning the
 * zero-based position into a count by adding one; clearing the selection changes nothing.
 */
package app.download;

import android.view.View;
import android.widget.AdapterView;

import talnotro.gbwdm.pro.activities.DownloaderSettingsActivity;

/**
 * Stores the simultaneous-tasks choice of the downloader settings: position 0..3 is 1..4 tasks.
 */
public final class SimultaneousTasksListener implements AdapterView.OnItemSelectedListener {

    public final DownloaderSettingsActivity activity;

    public SimultaneousTasksListener(DownloaderSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: the third entry, position 2, stores 3 tasks.
        DownloadManager.setSimultaneousTasks(position + 1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
