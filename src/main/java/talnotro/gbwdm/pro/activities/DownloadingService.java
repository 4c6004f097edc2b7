/*
 * Runs downloads as a started Android service. Each command intent names an action and a download
 * id. The service records the id in pendingIds and submits a DownloadTask3 to a fixed thread pool
 * sized by the parallel-download limit. foregroundId tracks which download's notification holds
 * the foreground, with -1 meaning none. finishTask and removeSelected hand the foreground to the
 * first pending id or drop it, and shut the pool down and stop the service once nothing is
 * pending. State changes reach the UI through local broadcasts that carry the id under "dId".
 */
package talnotro.gbwdm.pro.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import helpers.DownloadNotifier;
import talnotro.gbwdm.pro.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.download.DownloadManager;
import app.download.DownloadTask3;
import app.download.NetworkRestartCallback;

import app.model.DownloadInfo;
import app.util.StringUtils;

public class DownloadingService extends Service {

    /**
     * Starts at 1, and every resume or start action in onStartCommand sets it back to 1; nothing
     * in this class stores another value.
     */
    public final AtomicInteger downloadMode = new AtomicInteger(1);
    /**
     * Ids submitted and not yet paused or deleted. Its size decides whether finishTask and
     * removeSelected hand the foreground on or stop the service. add does not check for
     * duplicates, so resuming an id twice stores it twice, and each removal takes out one
     * occurrence.
     */
    public final ArrayList<Integer> pendingIds = new ArrayList<>();
    /**
     * Two-decimal format, for example 1.256 becomes "1.26"; pauseDownload uses it for the size
     * texts, and other code reaches it through getPreciseFormat.
     */
    public DecimalFormat preciseFormat;
    /**
     * One-decimal format, for example 1.256 becomes "1.3"; other code reaches it through
     * getRoughFormat.
     */
    public DecimalFormat roughFormat;
    public LocalBroadcastManager localBroadcastManager;
    public ConnectivityManager connectivityManager;
    public NetworkRestartCallback networkCallback;
    public DownloadManager downloadManager;
    public ExecutorService executor;
    public NotificationManagerCompat notificationHelper;
    /**
     * Holds the id whose notification was last passed to startForeground, or -1 when the service
     * is not in the foreground.
     */
    public final AtomicInteger foregroundId = new AtomicInteger(-1);

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so this service is driven only by intents handled in
        // onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = NotificationManagerCompat.from(this);
        // Channels exist only from Android O. The null check skips recreating "GDD" on later
        // creations, and low importance keeps the download notifications silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationHelper.getNotificationChannel("GDD") == null) {
            NotificationChannel channel = new NotificationChannel("GDD", getString(R.string.notification_channel_downloads), NotificationManager.IMPORTANCE_LOW);
            NotificationManagerCompat notificationPoster = notificationHelper;
            notificationPoster.createNotificationChannel(channel);
        }

        // Created here so the formats exist before any task can read them through the static
        // getters.
        preciseFormat = new DecimalFormat("0.##");
        roughFormat = new DecimalFormat("0.#");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Adding two transport types makes the request match a network that has either cellular or
        // Wi-Fi.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest networkRequest = builder.build();
        downloadManager = DownloadManager.getInstance(this);
        // The pool size equals the parallel-download limit, so at most that many DownloadTask3 run
        // at once and later submissions wait in the queue.
        int n = DownloadManager.getMaxParallelDownloads();
        executor = Executors.newFixedThreadPool(n);
        networkCallback = new NetworkRestartCallback(this);
        // The callback is built with this service and registered last, after the manager and pool
        // it could reach are set.
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    /**
     * Dispatches on the "dStatus" extra, and "dId" carries the download id. A missing or unknown
     * status does nothing. A null intent throws inside the try and is caught and logged, so every path
     * returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle bundle = intent.getExtras();
            // A missing bundle gives a null status, which returns early, as an unknown action
            // does.
            String status = bundle != null ? bundle.getString("dStatus") : null;
            if (status == null) {
                return START_STICKY;
            }
            // The status string is mapped to an int code first, and the second switch dispatches
            // on that code.
            final int ActionPause = 0;
            final int ActionResumeFromRV = 1;
            final int ActionResumeFromNotification = 2;
            final int ActionStartNow = 3;
            final int ActionDeleteNow = 4;
            final int InvalidAction = -1;

            int action;
            final String ACTION_PAUSE = "Pause";
            final String ACTION_RESUME_FROM_RECEIVER = "ResumeFromRv";
            final String ACTION_RESUME_FROM_NOTIFICATION = "ResumeFromN";
            final String ACTION_START_NOW = "downloadNow";
            final String ACTION_DELETE_NOW = "deleteNow";
            switch (status) {
                case ACTION_PAUSE:
                    action = ActionPause;
                    break;
                case ACTION_RESUME_FROM_RECEIVER:
                    action = ActionResumeFromRV;
                    break;
                case ACTION_RESUME_FROM_NOTIFICATION:
                    action = ActionResumeFromNotification;
                    break;
                case ACTION_START_NOW:
                    action = ActionStartNow;
                    break;
                case ACTION_DELETE_NOW:
                    action = ActionDeleteNow;
                    break;
                default:
                    action = InvalidAction;
            }
            int id;
            switch (action) {
                case ActionPause:
                    // getInt yields 0 when "dId" is absent, so such an intent acts on id 0.
                    id = bundle.getInt("dId");
                    pauseDownload(id);
                    break;
                case ActionResumeFromRV:
                    downloadMode.set(1);
                    id = bundle.getInt("dId");
                    resumeFromReceiver(id);
                    break;
                case ActionResumeFromNotification:
                    downloadMode.set(1);
                    id = bundle.getInt("dId");
                    resumeFromNotification(id);
                    break;
                case ActionStartNow:
                    downloadMode.set(1);
                    id = bundle.getInt("dId");
                    startNow(id);
                    break;
                case ActionDeleteNow:
                    // Delete reads a list of ids instead of "dId"; a missing list is ignored.
                    ArrayList<Integer> selected = bundle.getIntegerArrayList("dSelectedArrayList");
                    if (selected != null)
                        removeSelected(selected);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("DownloadingService", "Download action failed", e);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Each step sits in its own empty catch, so a failure clearing the list cannot skip
            // unregistering, and finally guarantees super.onDestroy runs.
            if (!pendingIds.isEmpty()) pendingIds.clear();
        } catch (Exception e) {
        }
        try {
            if (networkCallback != null)
                connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Marks the download pending, submits it and cancels its old notification. If no download owns
     * the foreground, this one claims it.
     */
    public final void resumeFromReceiver(int id) {
        DownloadTask3 downloadTask = new DownloadTask3(this, id);

        // The id is pending before the task can run, since DownloadTask3.run does nothing for an
        // id missing from pendingIds.
        try {
            pendingIds.add(id);
        } catch (Exception e) {
        }
        submit(downloadTask);
        try {
            // The download id doubles as its notification id, so this removes whatever
            // notification this download showed before.
            notificationHelper.cancel(id);
        } catch (Exception e) {
        }

        AtomicInteger fgId = foregroundId;
        // The foreground is claimed only when free. Otherwise the current owner keeps it, and this
        // download runs without its own notification here.
        if (fgId.get() == -1) {
            fgId.set(id);
            DownloadNotifier holder = new DownloadNotifier(this, notificationHelper);
            NotificationCompat.Builder builder = holder.createBuilder();
            DownloadInfo info = downloadManager.getTask(id);

            NotificationCompat.Builder nh;
            // mode 0 downloads have a known total (pauseDownload shows downloaded/total for
            // them), so they get the sized notification.
            if (info.mode == 0)
                nh = holder.buildSizedNotification(info, builder);
            else
                nh = holder.buildUnsizedNotification(info, builder);

            // startForeground posts the notification under the download id, which is the same id
            // later cancel and stopForeground calls act on.
            startForeground(id, nh.build());
        }
    }

    public final void resumeFromNotification(int id) {
        // Marks the row as status 3, "Queued", and broadcasts "rI" before the task is submitted.
        // The rest follows the same steps as resumeFromReceiver.
        downloadManager.updateDownloadStatus(id, 3, "Queued", "-");
        try {
            notificationHelper.cancel(id);
        } catch (Exception e) {
        }
        sendBroadcast("rI", id);
        DownloadTask3 downloadTask = new DownloadTask3(this, id);

        // The id is pending before the task can run, since DownloadTask3.run does nothing for an
        // id missing from pendingIds.
        try {
            pendingIds.add(id);
        } catch (Exception e) {
        }
        submit(downloadTask);
        try {
            notificationHelper.cancel(id);
        } catch (Exception e) {
        }

        AtomicInteger fgId = foregroundId;
        if (fgId.get() == -1) {
            fgId.set(id);
            DownloadNotifier holder = new DownloadNotifier(this, notificationHelper);
            NotificationCompat.Builder builder = holder.createBuilder();
            DownloadInfo info = downloadManager.getTask(id);

            NotificationCompat.Builder nh;
            if (info.mode == 0)
                nh = holder.buildSizedNotification(info, builder);
            else
                nh = holder.buildUnsizedNotification(info, builder);

            startForeground(id, nh.build());
        }
    }

    /**
     * Follows the same steps as resumeFromReceiver: mark pending, submit, cancel the old
     * notification, claim the foreground if it is free.
     */
    public final void startNow(int id) {
        DownloadTask3 downloadTask = new DownloadTask3(this, id);

        // The id is pending before the task can run, since DownloadTask3.run does nothing for an
        // id missing from pendingIds.
        try {
            pendingIds.add(id);
        } catch (Exception e) {
        }
        submit(downloadTask);
        try {
            notificationHelper.cancel(id);
        } catch (Exception e) {
        }

        AtomicInteger fgId = foregroundId;
        if (fgId.get() == -1) {
            fgId.set(id);
            DownloadNotifier holder = new DownloadNotifier(this, notificationHelper);
            NotificationCompat.Builder builder = holder.createBuilder();
            DownloadInfo info = downloadManager.getTask(id);

            NotificationCompat.Builder nh;
            if (info.mode == 0)
                nh = holder.buildSizedNotification(info, builder);
            else
                nh = new DownloadNotifier(this, notificationHelper).buildUnsizedNotification(info, builder);

            startForeground(id, nh.build());
        }
    }

    /**
     * Writes status 4, "Pausing", first and then removes the id from pendingIds, which stops
     * DownloadTask3 from continuing. finishTask then settles the foreground before the row is set
     * to "Paused".
     */
    public final void pauseDownload(int id) {
        ContentValues values = new ContentValues();
        values.put("dCurrentStatus", 4);
        values.put("dTimeLeft", "Pausing");
        // The update goes straight to downloadTasksTBL through the static database, matched on
        // dId.
        DownloadManager.database.update("downloadTasksTBL", values, "dId=?", new String[]{String.valueOf(id)});
        try {
            // The Integer cast selects remove(Object). With pending [5, 3] and id 3, this removes
            // the value 3, whereas remove(3) would be an index out of range.
            pendingIds.remove((Integer) id);
        } catch (Exception e) {
        } finally {
            // Runs in finally, so the foreground is handed on even if removal fails. finishTask
            // sees the list after this id has left it.
            finishTask(id);
            DownloadInfo info = downloadManager.getTask(id);
            info.timeLeft = "Paused";
            if (info.mode == 0) {
                // Mode 0 rows have a total, so the text is the downloaded size and the total
                // joined by a slash. Other rows show only the downloaded size. The speed field
                // carries this progress text.
                info.speed = StringUtils.formatSize(info.downloadedBytes, preciseFormat) + "/" + StringUtils.formatSize(info.totalSize, preciseFormat);
            } else {
                info.speed = StringUtils.formatSize(info.downloadedBytes, preciseFormat);
            }
            // Only the status and texts: the task saves its own part offsets as it stops.
            downloadManager.updateDownloadStatus(id, 4, info.speed, info.timeLeft);
            // Broadcast "dPI" only after the database holds the paused state, so receivers that
            // reload the row see it.
            sendBroadcast("dPI", id);

            DownloadNotifier holder = new DownloadNotifier(this, notificationHelper);
            NotificationCompat.Builder builder = holder.createBuilder();
            holder.showPausedNotification(info, builder);
        }
    }

    public final void removeSelected(ArrayList<Integer> selected) {
        AtomicInteger fgId = foregroundId;
        ArrayList<Integer> ids = pendingIds;
        try {
            // The foreground is released before deleting, since a selected id may own it. The
            // finally block decides afresh who gets it.
            fgId.set(-1);
            stopForeground(true);

            for (int i = 0; i < selected.size(); i++) {
                int id = selected.get(i);
                // Deletes the download through the manager before the id leaves pendingIds.
                downloadManager.deleteDownload(id, 0);
                try {
                    ids.remove((Integer) id);
                } catch (Exception e) {
                }
                try {
                    notificationHelper.cancel(selected.get(i));
                } catch (Exception e) {
                }
            }
        } finally {
            // finally always broadcasts "dDWI" with id 0 and decides the service state, even when
            // a deletion throws.
            sendBroadcast("dDWI", 0);
            int allActiveTasks = ids.size();
            if (allActiveTasks == 0) {
                if (!executor.isShutdown()) executor.shutdownNow();
                stopSelf();
            } else {
                int n = DownloadManager.getMaxParallelDownloads();
                // The first pending id takes the foreground only while fewer than the limit are
                // pending. With a limit of 3, pending [4] promotes 4, while pending [4, 8, 11]
                // leaves foregroundId at -1.
                if (allActiveTasks < n) {
                    int nextId = ids.get(0);
                    fgId.set(nextId);

                    DownloadInfo info = downloadManager.getTask(nextId);
                    DownloadNotifier holder = new DownloadNotifier(this, notificationHelper);
                    NotificationCompat.Builder builder = holder.createBuilder();
                    NotificationCompat.Builder nh;
                    if (info.mode == 0)
                        nh = holder.buildSizedNotification(info, builder);
                    else
                        nh = holder.buildUnsizedNotification(info, builder);

                    startForeground(nextId, nh.build());
                }
            }
        }
    }

    /**
     * The channel string becomes the intent action, so a receiver must register a filter for that
     * exact action. The id travels under "dId".
     */
    public final void sendBroadcast(String channel, Integer id) {
        Intent intent = new Intent(channel).putExtra("dId", id);
        // Delivers the intent to every locally registered receiver whose filter matches it.
        // Delivery is asynchronous.
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Synchronized with submit, so shutting the pool down here and replacing it there cannot
     * interleave.
     */
    public final synchronized void finishTask(int id) {
        ArrayList<Integer> ids = pendingIds;
        int allActiveTasks = ids.size();
        AtomicInteger fgId = foregroundId;

        if (allActiveTasks == 0) {
            // shutdownNow interrupts running tasks and drops queued ones. A later submit builds a
            // fresh pool.
            if (!executor.isShutdown())
                executor.shutdownNow();
            fgId.set(-1);
            stopForeground(true);
            stopSelf();
        } else {
            int n = DownloadManager.getMaxParallelDownloads();
            // With a limit of 3 and id 7 in the foreground: pending [9, 12] hands the foreground
            // to 9, while pending [9, 12, 15] drops it.
            // Another task leaves pendingIds without this lock, so the list may be empty by now:
            // that task's own finishTask then stops the service, and this one only lets go of
            // the foreground.
            if (allActiveTasks < n && id == fgId.get() && !ids.isEmpty()) {
                int nextId = ids.get(0);
                fgId.set(nextId);
                DownloadInfo info = downloadManager.getTask(nextId);
                DownloadNotifier holder = new DownloadNotifier(this, notificationHelper);
                NotificationCompat.Builder builder = holder.createBuilder();
                NotificationCompat.Builder nh;

                if (info.mode == 0)
                    nh = holder.buildSizedNotification(info, builder);
                else
                    nh = holder.buildUnsizedNotification(info, builder);

                startForeground(nextId, nh.build());
            } else if (id == fgId.get()) {
                fgId.set(-1);
                stopForeground(true);
            }
        }
    }

    /**
     * A task that ended with nothing else pending shut the pool down (finishTask); a start that
     * reached this same instance meanwhile gets a new pool instead of being rejected unseen.
     */
    private synchronized void submit(DownloadTask3 downloadTask) {
        if (executor.isShutdown()) executor = Executors.newFixedThreadPool(DownloadManager.getMaxParallelDownloads());
        executor.submit(downloadTask);
    }

    /**
     * These static accessors give code that holds the service its manager, connectivity manager
     * and formats. They also let that code send the "dI" broadcast for an id.
     */
    public static DownloadManager getDownloadManager(DownloadingService service) {
        return service.downloadManager;
    }

    public static ConnectivityManager getConnectivityManager(DownloadingService service) {
        return service.connectivityManager;
    }

    public static void sendIdBroadcast(DownloadingService service, Integer id) {
        service.sendBroadcast("dI", id);
    }

    public static DecimalFormat getRoughFormat(DownloadingService service) {
        return service.roughFormat;
    }

    public static DecimalFormat getPreciseFormat(DownloadingService service) {
        return service.preciseFormat;
    }
}
