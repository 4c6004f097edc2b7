/*
 * Handles clicks in the downloader settings popup. Id 0 opens the system folder picker through the
 * activity's folderPickerLauncher and closes the popup; any other id only closes the popup.
 */
package app.download;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloaderSettingsActivity;

public final class DownloaderSettingsClickListener implements View.OnClickListener {

    public final int id;
    public final DownloaderSettingsActivity settingsActivity;

    public DownloaderSettingsClickListener(final DownloaderSettingsActivity activity, final int clickId) {
        id = clickId;
        settingsActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (id) {
            case 0:
                // Let the user pick a download folder through the system folder picker
                try {
                    // This action string is Intent.ACTION_OPEN_DOCUMENT_TREE, which lets the user
                    // grant access to a whole directory.
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    settingsActivity.folderPickerLauncher.launch(intent);
                    // Runs only after a successful launch; if launch throws, the popup stays open
                    // and a toast is shown instead.
                    settingsActivity.popupDialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(settingsActivity, R.string.maybe_you_have_disabled, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                settingsActivity.popupDialog.dismiss();
                break;
        }
    }
}
