package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.download.DownloadManager;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloaderSettingsActivity;

/**
 * The folder picked in the downloader settings (kind 18 of ActivityResultHandler): stored as the
 * download folder, with a persistable read and write grant.
 */
public final class DownloadFolderResultCallback implements ActivityResultCallback<ActivityResult> {

    public final DownloaderSettingsActivity owner;

    public DownloadFolderResultCallback(DownloaderSettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        try {
            // Cancelled results and a null intent do nothing. Only a returned intent with no URI
            // shows the retry message.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        String string = data.toString();
                        // Flag 3 asks for both read and write grants. If any step throws,
                        // including this grant, the retry toast is shown instead of the success
                        // one.
                        DownloadManager.saveDownloadPath(string);
                        owner.getContentResolver().takePersistableUriPermission(data, 3);
                        owner.downloadPathView.setText(data.toString());
                        Toast.makeText(owner, owner.getString(R.string.download_directory_successfully_updated), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(owner, owner.getString(R.string.please_set_download_directory_again), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception unused) {
            Toast.makeText(owner, owner.getString(R.string.please_set_download_directory_again), Toast.LENGTH_SHORT).show();
        }
    }
}
