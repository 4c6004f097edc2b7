/*
 * Resumes a download from FirstActivity once the user confirms new download details. The stored
 * record for downloadId gets index, name and path, the dialog closes, and the row in the downloads
 * tab is redrawn. DownloadingService is then started with "ResumeFromRv".
 */
package app.download;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;

public final class ResumeDownloadTask implements Runnable {
    public final Integer downloadId;
    public final int index;
    public final Dialog dialog;
    public final FirstActivity activity;
    public final String name;
    public final String path;

    public ResumeDownloadTask(FirstActivity activity, Integer downloadId, int index, String name, String path, Dialog dialog) {
        this.activity = activity;
        this.downloadId = downloadId;
        this.index = index;
        this.name = name;
        this.path = path;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        FirstActivity context = activity;
        context.storageManager.getClass();
        DownloadManager.updateDownloadAddress(downloadId, index, name, path);
        dialog.dismiss();
        context.showMessage(R.string.resumed);
        DownloadListAdapter downloadsTabListAdapter = context.downloadsTab;
        // taskIds.indexOf compares by equals, so the Integer id finds its position; an id missing
        // from the list gives -1.
        downloadsTabListAdapter.notifyItemChanged(downloadsTabListAdapter.taskIds.indexOf(downloadId));
        Intent intent = new Intent(context, DownloadingService.class);
        Bundle bundle = new Bundle();
        bundle.putString("dStatus", "ResumeFromRv");
        // putInt unboxes downloadId, so it must not be null.
        bundle.putInt("dId", downloadId);
        intent.putExtras(bundle);
        // Context.startForegroundService exists only from API 26, so the check is needed for the
        // call itself.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
