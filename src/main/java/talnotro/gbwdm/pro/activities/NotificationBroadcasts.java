/*
 * Handles "gdnp" broadcasts, such as taps on download notifications, by reading the "dId" extra
 * and asking DownloadManager for that task's status code. Status 5 opens FirstActivity, status 4
 * marks the task "Queued" and starts DownloadingService to resume it, and statuses 1, 2, 3 and 6
 * send the service a pause request. Any exception during this work cancels the notification whose
 * id equals dId.
 */
package talnotro.gbwdm.pro.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.download.DownloadManager;
import app.util.StringUtils;

public class NotificationBroadcasts extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final DownloadManager downloadDb = DownloadManager.getInstance(context);
            final String action = intent.getAction();

            if (StringUtils.isNotEmpty(action) && action.equals("gdnp")) {

                // A missing extra gives -1, which is still passed to getTaskStatus.
                int dId = intent.getIntExtra("dId", -1);
                int _statusC = downloadDb.getTaskStatus(dId);
                switch (_statusC){
                    case 5:
                        // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                        // needed to start one from it.
                        context.startActivity(new Intent(context, FirstActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    case 4:
                        // The stored status is set to 1 before the service is started, so a later
                        // broadcast for this dId takes the pause branch.
                        downloadDb.updateDownloadStatus(dId, 1, "Queued", "-");
                        Intent serviceWaiting = new Intent(context, DownloadingService.class);
                        Bundle dataWaiting = new Bundle();
                        dataWaiting.putString("dStatus", "ResumeFromN");
                        dataWaiting.putInt("dId", dId);
                        serviceWaiting.putExtras(dataWaiting);
                        // From API 26 a service started from the background must be started with
                        // startForegroundService.
                        if (Build.VERSION.SDK_INT >= 26)
                            context.startForegroundService(serviceWaiting);
                        else
                            context.startService(serviceWaiting);
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                        Intent servicePaused = new Intent(context, DownloadingService.class);
                        Bundle dataPaused = new Bundle();
                        dataPaused.putString("dStatus", "Pause");
                        dataPaused.putInt("dId", dId);
                        servicePaused.putExtras(dataPaused);
                        // A pause request uses startService on every API level, unlike the resume
                        // above.
                        context.startService(servicePaused);
                        return;
                    // Any other status code, including the result for an unknown dId, does
                    // nothing.
                    default:
                        return;
                }
            }
        } catch (Exception e) {
            // The notification id is taken to be the dId, and the inner catch discards any failure
            // while cancelling it.
            try{
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int dId = intent.getIntExtra("dId", -1);
                notificationManager.cancel(dId);
            } catch (Exception ignored) {}
        }
    }
}
