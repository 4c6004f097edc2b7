/*
 * When a network becomes available and the service's downloadMode is 0, replaces the service's
 * executor with a new fixed pool sized by DownloadManager.getMaxParallelDownloads() and requeues
 * every id in pendingIds on it. Before requeueing it shuts down any old executor, cancels each
 * id's notification, sets foregroundId to -1 and leaves the foreground state. Each requeued id is
 * marked "Queued" in DownloadManager and broadcast under "dI" before a DownloadTask3 for it is
 * submitted.
 */
package app.download;

import android.net.ConnectivityManager;
import android.net.Network;

import androidx.core.app.NotificationManagerCompat;

import talnotro.gbwdm.pro.activities.DownloadingService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NetworkRestartCallback extends ConnectivityManager.NetworkCallback {
    public final DownloadingService service;

    public NetworkRestartCallback(DownloadingService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        DownloadingService service = this.service;
        ArrayList currentlyDownloading = service.pendingIds;
        ArrayList pendingIds = service.pendingIds;

        // The size is read once, so ids added to the list while this callback runs are not
        // requeued here.
        int currentlyDownloadingSize = currentlyDownloading.size();

        if (service.downloadMode.get() == 0) {
            try {
                ExecutorService service2 = service.executor;
                if (service2 != null) {
                    if (!service2.isShutdown()) {
                        // shutdownNow attempts to interrupt running tasks and drops queued ones
                        // before the same ids are submitted again.
                        service.executor.shutdownNow();
                    }
                    service.executor = null;
                }

                service.executor = Executors.newFixedThreadPool(DownloadManager.getMaxParallelDownloads());
                for (int i = 0; i < currentlyDownloadingSize; ++i) {
                    try {
                        NotificationManagerCompat notificationHelper = service.notificationHelper;
                        // Each cancel has its own try, so one failure does not stop the remaining
                        // notifications from being cancelled.
                        notificationHelper.cancel((Integer) pendingIds.get(i));
                    } catch (Exception e) {}
                }
                service.foregroundId.set(-1);
                service.stopForeground(true);
            } finally {
                // requeue every pending download on the fresh executor
                for (int j = 0; j < currentlyDownloadingSize; ++j) {
                    // Because this loop sits in finally, the requeue still runs if the cleanup
                    // above throws.
                    int id = (int) pendingIds.get(j);

                    DownloadManager.updateDownloadStatus(id, 3, "Queued", "-");
                    service.sendBroadcast("dI", id);

                    DownloadTask3 task = new DownloadTask3(service, id);
                    ExecutorService executorService = service.executor;
                    executorService.execute(task);
                }
            }
        }
    }
}
