package listeners;

import android.widget.CompoundButton;

import app.download.DownloadManager;
import talnotro.gbwdm.pro.activities.DownloaderSettingsActivity;

/**
 * The auto-resume switch of the downloader settings: on (1) makes a task wait for the network and
 * resume, off (0) stops it with an error.
 */
public final class AutoResumeListener implements CompoundButton.OnCheckedChangeListener {

    public final DownloaderSettingsActivity activity;
    public final int mode;

    public AutoResumeListener(DownloaderSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DownloadManager.setAutoResumeStatus(isChecked ? 1 : 0);
    }
}
