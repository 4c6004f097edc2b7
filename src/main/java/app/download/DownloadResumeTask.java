/*
 * Runs when the URL check for a download finishes, in one of two modes set at construction. Both
 * modes close the check dialog, show a toast, redraw the row and start DownloadingService with the
 * download id. They differ in the dStatus value sent and in whether the stored address is
 * rewritten first.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import app.model.DownloadInfo;
import androidx.core.content.ContextCompat;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;

public final class DownloadResumeTask implements Runnable {
    public final int mode;
    public final UrlCheckThread task;

    public DownloadResumeTask(UrlCheckThread urlCheckThread, int mode) {
        this.mode = mode;
        this.task = urlCheckThread;
    }

    // Mode 0 resumes the download; any other mode restarts it from the beginning.
    @Override
    public final void run() {
        UrlCheckThread uct = this.task;
        switch (mode) {
            case 0:
                DownloadListAdapter dla = uct.host;
                DownloadManager tH = dla.taskDatabase;
                DownloadInfo task = uct.fileInfo;
                tH.getClass();
                // The checked URL, the resumable flag and the resume label are written into the
                // stored record before the service is started.
                DownloadManager.updateDownloadAddress(task.id, uct.resumable, uct.url, uct.resumeLabel);
                uct.dialog.dismiss();
                Context context = dla.context;
                Toast.makeText(context, R.string.resumed, Toast.LENGTH_SHORT).show();
                // requestCode is used here as the adapter position of the row to redraw.
                dla.notifyItemChanged(uct.requestCode);
                Intent intent = new Intent(context, DownloadingService.class);
                Bundle bundle = new Bundle();
                // The service is told its action through the dStatus string and its record through
                // dId: "ResumeFromRv" in this mode, "downloadNow" in the other.
                bundle.putString("dStatus", "ResumeFromRv");
                bundle.putInt("dId", task.id);
                intent.putExtras(bundle);
                // From API 26 the service must be started in the foreground, here through
                // ContextCompat.
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
                break;
            default:
                // This mode makes no database write, so the service is started on the stored
                // record as it stands.
                uct.dialog.dismiss();
                DownloadListAdapter dla1 = uct.host;
                Toast.makeText(dla1.context, R.string.downloading_again_from_beginning, Toast.LENGTH_SHORT).show();
                dla1.notifyItemChanged(uct.requestCode);
                Context context1 = dla1.context;
                Intent intent1 = new Intent(context1, DownloadingService.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("dStatus", "downloadNow");
                bundle1.putInt("dId", uct.fileInfo.id);
                intent1.putExtras(bundle1);
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(context1, intent1);
                } else {
                    context1.startService(intent1);
                }
                break;
        }
    }
}
