/*
 * Handles the buttons of a failed download's error-details popup. The constructor stores the
 * adapter, the popup, the list index and row, the failed item and its pause button, and onClick
 * picks an action by the clicked view's id. Refresh hands off to the adapter's address-refresh
 * dialog. Start-from-beginning rewrites the stored record with zero progress and restarts the
 * service, while retry marks the record and asks the service to resume. Both restart paths refresh
 * the row, show a short message and close it 500 ms later on the main thread.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.model.DownloadInfo;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;

public final class ErrorPopupClickListener
implements View.OnClickListener
{
    /**
     * Adapter position refreshed with notifyItemChanged after a restart or retry, and passed
     * second to showRefreshDialog.
     */
    public final int row;
    public final AlertDialog dialog;
    /**
     * Source of the id, url, file name, size, page URL and user agent copied into the restart
     * record.
     */
    public final DownloadInfo item;
    /**
     * Only the retry action changes its background, to the pause look.
     */
    public final ImageButton pauseButton;
    public final DownloadListAdapter host;
    /**
     * Passed first to showRefreshDialog; only the refresh action reads it.
     */
    public final int index;

    @Override
    public final void onClick(View view) {
        this.host.getClass();
        // n first holds the clicked view's id, then is reused as the code given to
        // DialogDismisser.
        int n = view.getId();
        int n2 = this.row;
        AlertDialog appDialog = this.dialog;
        DownloadInfo downloadInfo2 = this.item;
        if (n == R.id.refreshDownloadAddressButtonErrorDetailsPopup) {
            appDialog.dismiss();
            // The popup is dismissed before the refresh dialog opens, so the two never stack.
            this.host.showRefreshDialog(this.index, n2);
        } else {
            AlertDialog messageDialog;
            DownloadManager downloadManager = this.host.taskDatabase;
            Context context = this.host.context;
            if (n == R.id.startFromBeginningButtonErrorDetailsPopup) {
                downloadManager.getClass();
                String fileInfo = DownloadManager.getDownloadPath();
                // The record is loaded fresh by id and overwritten field by field, so any column
                // not set below keeps its stored value.
                DownloadInfo downloadInfo3 = DownloadManager.getTask(downloadInfo2.id);
                downloadInfo3.url = downloadInfo2.url;
                downloadInfo3.fileName = downloadInfo2.fileName;
                long l = downloadInfo2.totalSize;
                downloadInfo3.totalSize = l;
                // a size of -1 or 0 means the total size is not known
                Integer n5 = l == -1L || l == 0L ? Integer.valueOf(1) : Integer.valueOf(0);
                // For example, totalSize 5242880 gives mode 0, while -1 or 0 gives mode 1.
                downloadInfo3.mode = n5;
                // The target directory comes from the current download folder setting, not from the failed item,
                // so a restart can land in a different folder.
                downloadInfo3.uri = fileInfo;
                // Bytes, progress, speed and time-left text and the error name are reset, so
                // nothing from the failed run stays in the record.
                downloadInfo3.downloadedBytes = 0L;
                downloadInfo3.status = 2;
                downloadInfo3.progress = 0;
                downloadInfo3.speed = "Starting";
                downloadInfo3.timeLeft = "-";
                downloadInfo3.pageUrl = downloadInfo2.pageUrl;
                downloadInfo3.errorName = "NotAny";
                downloadInfo3.userAgent = downloadInfo2.userAgent;
                // reset the state and progress of every part
                downloadInfo3.partState1 = 0;
                downloadInfo3.partState2 = 0;
                downloadInfo3.partState3 = 0;
                downloadInfo3.partState4 = 0;
                downloadInfo3.partState5 = 0;
                downloadInfo3.partState6 = 0;
                downloadInfo3.partState7 = 0;
                downloadInfo3.partState8 = 0;
                downloadInfo3.partState9 = 0;
                downloadInfo3.partState10 = 0;
                downloadInfo3.partState11 = 0;
                downloadInfo3.partState12 = 0;
                downloadInfo3.partState13 = 0;
                downloadInfo3.partState14 = 0;
                downloadInfo3.partState15 = 0;
                downloadInfo3.partState16 = 0;
                downloadInfo3.partState17 = 0;
                downloadInfo3.partState18 = 0;
                downloadInfo3.partState19 = 0;
                downloadInfo3.partState20 = 0;
                downloadInfo3.partState21 = 0;
                downloadInfo3.partState22 = 0;
                downloadInfo3.partState23 = 0;
                downloadInfo3.partState24 = 0;
                downloadInfo3.partState25 = 0;
                downloadInfo3.partState26 = 0;
                downloadInfo3.partState27 = 0;
                downloadInfo3.partState28 = 0;
                downloadInfo3.partState29 = 0;
                downloadInfo3.partState30 = 0;
                downloadInfo3.partState31 = 0;
                downloadInfo3.partState32 = 0;
                downloadInfo3.partProgress1 = 0L;
                downloadInfo3.partProgress2 = 0L;
                downloadInfo3.partProgress3 = 0L;
                downloadInfo3.partProgress4 = 0L;
                downloadInfo3.partProgress5 = 0L;
                downloadInfo3.partProgress6 = 0L;
                downloadInfo3.partProgress7 = 0L;
                downloadInfo3.partProgress8 = 0L;
                downloadInfo3.partProgress9 = 0L;
                downloadInfo3.partProgress10 = 0L;
                downloadInfo3.partProgress11 = 0L;
                downloadInfo3.partProgress12 = 0L;
                downloadInfo3.partProgress13 = 0L;
                downloadInfo3.partProgress14 = 0L;
                downloadInfo3.partProgress15 = 0L;
                downloadInfo3.partProgress16 = 0L;
                downloadInfo3.partProgress17 = 0L;
                downloadInfo3.partProgress18 = 0L;
                downloadInfo3.partProgress19 = 0L;
                downloadInfo3.partProgress20 = 0L;
                downloadInfo3.partProgress21 = 0L;
                downloadInfo3.partProgress22 = 0L;
                downloadInfo3.partProgress23 = 0L;
                downloadInfo3.partProgress24 = 0L;
                downloadInfo3.partProgress25 = 0L;
                downloadInfo3.partProgress26 = 0L;
                downloadInfo3.partProgress27 = 0L;
                downloadInfo3.partProgress28 = 0L;
                downloadInfo3.partProgress29 = 0L;
                downloadInfo3.partProgress30 = 0L;
                downloadInfo3.partProgress31 = 0L;
                downloadInfo3.partProgress32 = 0L;
                // Saved before the service is started; the intent below carries only the id and
                // the "downloadNow" action, not the reset values.
                DownloadManager.updateDownloadInfo(downloadInfo3);
                appDialog.dismiss();
                Intent intent = new Intent(context, DownloadingService.class);
                Bundle bundle = new Bundle();
                bundle.putString("dStatus", "downloadNow");
                bundle.putInt("dId", downloadInfo2.id);
                intent.putExtras(bundle);
                // From API 26 a service started while the app may be in the background must go
                // through startForegroundService; older versions use plain startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
                this.host.notifyItemChanged(n2);
                messageDialog = this.host.showActionMessage(R.string.downloading_again_from_beginning);
                n = 7;
            } else if (n == R.id.retryButtonErrorDetailsPopup) {
                int id = downloadInfo2.id;
                downloadManager.getClass();
                // Retry keeps stored progress: only status (3), speed and time-left text change
                // before the service is asked to resume with "ResumeFromRv".
                DownloadManager.updateDownloadStatus(id, 3, "Starting", "-");
                Intent intent = new Intent(context, DownloadingService.class);
                Bundle bundle = new Bundle();
                bundle.putString("dStatus", "ResumeFromRv");
                bundle.putInt("dId", downloadInfo2.id);
                intent.putExtras(bundle);
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
                this.pauseButton.setBackgroundResource(R.drawable.pause_background_light);
                this.host.notifyItemChanged(n2);
                appDialog.dismiss();
                messageDialog = this.host.showActionMessage(R.string.retrying);
                n = 6;
            } else {
                // Any unknown id does nothing. The close button only dismisses the popup, and
                // neither reaches the delayed dismiss below.
                if (n != R.id.closeButtonErrorDetailsPopup) return;
                appDialog.dismiss();
                return;
            }
            // Code 7 follows a restart and 6 a retry; the action message is closed after 500 ms on
            // the main looper.
            DialogDismisser dialogDismisser = new DialogDismisser(messageDialog, n);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(dialogDismisser, 500L);
        }
    }

    public ErrorPopupClickListener(DownloadListAdapter downloadListAdapter, AlertDialog appDialog, int n, int n2, DownloadInfo downloadInfo, ImageButton imageButton) {
        this.host = downloadListAdapter;
        this.dialog = appDialog;
        this.index = n;
        this.row = n2;
        this.item = downloadInfo;
        this.pauseButton = imageButton;
    }
}
