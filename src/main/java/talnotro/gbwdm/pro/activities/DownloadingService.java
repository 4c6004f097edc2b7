package talnotro.gbwdm.pro.activities;

import android.app.NotificationChannel;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.widget.c0_2;

import broadcast.LocalBroadcaster;
import broadcast.ReceiverEntry;

import helpers.CustomHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import compat.ForegroundCompat;

import app.download.DownloadManager;
import app.download.DownloadTask3;
import app.download.NetworkRestartCallback;

import utils.StringUtils;

import models.DownloadInfo;

import notifications.ChannelApi;
import notifications.NotificationBuilder;
import notifications.NotificationPoster;

/**
 * Runs queued downloads on a fixed-size pool and keeps at most one of them in the foreground
 * notification. The ids in pendingIds and the id in foregroundId decide when the service goes
 * foreground, hands the notification on, or stops itself.
 */
public class DownloadingService extends Service {

    public final AtomicInteger downloadMode = new AtomicInteger(1);
    /**
     * Ids submitted to the executor and not yet paused or deleted. finishTask and removeSelected
     * read its size and hand the foreground notification to its first entry.
     */
    public final ArrayList<Integer> pendingIds = new ArrayList<>();
    public DecimalFormat preciseFormat;
    public DecimalFormat roughFormat;
    public LocalBroadcaster localBroadcastManager;
    public ConnectivityManager connectivityManager;
    public NetworkRestartCallback networkCallback;
    public DownloadManager downloadManager;
    public ExecutorService executor;
    public NotificationPoster notificationHelper;
    /**
     * -1 means no download owns the foreground notification. The first start or resume that finds
     * -1 claims it.
     */
    public final AtomicInteger foregroundId = new AtomicInteger(-1);

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationPoster(this);
        // Notification channels exist only from Android O. The channel is created just once, and
        // later creations reuse the one already registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ChannelApi.getNotificationChannel(notificationHelper.notificationManager, "GDD") == null) {
            ForegroundCompat.initChannel();
            NotificationChannel channel = ForegroundCompat.createChannel();
            ForegroundCompat.setupChannel(channel);
            NotificationPoster notificationPoster = notificationHelper;
            ChannelApi.createNotificationChannel(notificationPoster.notificationManager, channel);
        }

        // "0.##" keeps up to two decimals and "0.#" keeps one, dropping trailing zeros: 1.456
        // gives "1.46" and "1.5", and 2.0 gives "2".
        preciseFormat = new DecimalFormat("0.##");
        roughFormat = new DecimalFormat("0.#");
        localBroadcastManager = LocalBroadcaster.getInstance(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Adding both transports makes the callback fire for networks with either cellular or
        // Wi-Fi transport.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest networkRequest = builder.build();
        downloadManager = DownloadManager.getInstance(this);
        // The pool size equals the parallel-download limit, so tasks submitted beyond it wait in
        // the executor queue.
        int n = DownloadManager.getMaxParallelDownloads();
        executor = Executors.newFixedThreadPool(n);
        networkCallback = new NetworkRestartCallback(this);
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    /**
     * Dispatches on the "dStatus" extra, and "dId" carries the download id. A missing or unknown
     * status does nothing. A null intent throws inside the try and is swallowed, so every path
     * returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle bundle = intent.getExtras();
            String status = bundle != null ? bundle.getString("dStatus") : null;
            if (status == null) {
                return START_STICKY;
            }
            // The strings below must match what senders put in "dStatus".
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
                    // getInt yields 0 when "dId" is absent.
                    id = bundle.getInt("dId");
                    pauseDownload(id);
                    break;
                case ActionResumeFromRV:
                    // Every start or resume path sets the mode back to 1 before submitting a task.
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
                    // Deletion works on a list of ids. Without the list nothing is deleted.
                    ArrayList<Integer> selected = bundle.getIntegerArrayList("dSelectedArrayList");
                    if (selected != null)
                        removeSelected(selected);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Each cleanup step has its own try, so a failure in one still lets the next run.
        // super.onDestroy is always reached through finally.
        try {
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
     * Submits the download, marks it pending and cancels its old notification. If no download owns
     * the foreground, this one claims it.
     */
    public final void resumeFromReceiver(int id) {
        DownloadTask3 downloadTask = new DownloadTask3(this, id);
        executor.submit(downloadTask);

        try {
            pendingIds.add(id);
        } catch (Exception e) {
        }
        try {
            notificationHelper.cancel(id);
        } catch (Exception e) {
        }

        AtomicInteger fgId = foregroundId;
        if (fgId.get() == -1) {
            fgId.set(id);
            CustomHolder holder = new CustomHolder(this, notificationHelper);
            NotificationBuilder builder = holder.createBuilder();
            DownloadInfo info = downloadManager.getDownloadInfo(id);

            NotificationBuilder nh;
            // sizeType 0 downloads have a known total (pauseDownload shows downloaded/total for
            // them), so they get the sized notification.
            if (info.sizeType.intValue() == 0)
                nh = holder.buildSizedNotification(info, builder);
            else
                nh = holder.buildUnsizedNotification(info, builder);

            startForeground(id, nh.build());
        }
    }

    public final void resumeFromNotification(int id) {
        // Marks the row queued (status 3, time left "-") and broadcasts "rI" before the task is
        // submitted, so listeners see the queued state first.
        downloadManager.updateStatus(id, 3, "Queued", "-");
        try {
            notificationHelper.cancel(id);
        } catch (Exception e) {
        }
        sendBroadcast("rI", id);
        DownloadTask3 downloadTask = new DownloadTask3(this, id);
        executor.submit(downloadTask);

        try {
            pendingIds.add(id);
        } catch (Exception e) {
        }
        try {
            notificationHelper.cancel(id);
        } catch (Exception e) {
        }

        AtomicInteger fgId = foregroundId;
        if (fgId.get() == -1) {
            fgId.set(id);
            CustomHolder holder = new CustomHolder(this, notificationHelper);
            NotificationBuilder builder = holder.createBuilder();
            DownloadInfo info = downloadManager.getDownloadInfo(id);

            NotificationBuilder nh;
            if (info.sizeType.intValue() == 0)
                nh = holder.buildSizedNotification(info, builder);
            else
                nh = holder.buildUnsizedNotification(info, builder);

            startForeground(id, nh.build());
        }
    }

    public final void startNow(int id) {
        DownloadTask3 downloadTask = new DownloadTask3(this, id);
        executor.submit(downloadTask);

        try {
            pendingIds.add(id);
        } catch (Exception e) {
        }
        try {
            notificationHelper.cancel(id);
        } catch (Exception e) {
        }

        AtomicInteger fgId = foregroundId;
        if (fgId.get() == -1) {
            fgId.set(id);
            CustomHolder holder = new CustomHolder(this, notificationHelper);
            NotificationBuilder builder = holder.createBuilder();
            DownloadInfo info = downloadManager.getDownloadInfo(id);

            NotificationBuilder nh;
            if (info.sizeType.intValue() == 0)
                nh = holder.buildSizedNotification(info, builder);
            else
                nh = new CustomHolder(this, notificationHelper).buildUnsizedNotification(info, builder);

            startForeground(id, nh.build());
        }
    }

    /**
     * Writes status 4 with "Pausing" straight to the table. The id leaves pendingIds before
     * finishTask runs, so finishTask neither counts it nor promotes it back to the foreground.
     */
    public final void pauseDownload(int id) {
        ContentValues values = new ContentValues();
        values.put("dCurrentStatus", 4);
        values.put("dTimeLeft", "Pausing");
        DownloadManager.database.update("downloadTasksTBL", values, "dId=?", new String[]{String.valueOf(id)});
        try {
            // The cast selects remove(Object), which removes the value rather than the element at
            // that index.
            pendingIds.remove((Integer) id);
        } catch (Exception e) {
        } finally {
            // Runs in finally, so the foreground handoff or stop happens even if the removal
            // throws.
            finishTask(id);
            DownloadInfo info = downloadManager.getDownloadInfo(id);
            info.statusText = "Paused";
            // Sized downloads show downloaded/total, and unsized ones show only the downloaded
            // amount. Both use two decimals.
            if (info.sizeType.intValue() == 0) {
                info.progressText = StringUtils.formatSize(info.downloadedBytes, preciseFormat) + "/" + StringUtils.formatSize(info.totalBytes, preciseFormat);
            } else {
                info.progressText = StringUtils.formatSize(info.downloadedBytes, preciseFormat);
            }
            downloadManager.updateDownloadInfo(info);
            sendBroadcast("dPI", id);

            CustomHolder holder = new CustomHolder(this, notificationHelper);
            NotificationBuilder builder = holder.createBuilder();
            holder.showPausedNotification(info, builder);
        }
    }

    /**
     * Gives up the foreground first, then deletes each selected download and drops its pending
     * entry and notification. The bookkeeping in finally runs even if a deletion throws.
     */
    public final void removeSelected(ArrayList<Integer> selected) {
        AtomicInteger fgId = foregroundId;
        ArrayList<Integer> ids = pendingIds;
        try {
            fgId.set(-1);
            // true also removes the notification that was shown.
            stopForeground(true);

            for (int i = 0; i < selected.size(); i++) {
                int id = selected.get(i);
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
            // Uses id 0 because this broadcast covers several deletions at once.
            sendBroadcast("dDWI", 0);
            int allActiveTasks = ids.size();
            if (allActiveTasks == 0) {
                // shutdownNow interrupts running tasks and discards queued ones.
                if (!executor.isShutdown()) executor.shutdownNow();
                stopSelf();
            } else {
                int n = DownloadManager.getMaxParallelDownloads();
                // With a limit of 3: if 2 remain, the first remaining id takes the foreground; if
                // 3 remain, foregroundId stays -1 and the next start claims it.
                if (allActiveTasks < n) {
                    int nextId = ids.get(0);
                    fgId.set(nextId);

                    DownloadInfo info = downloadManager.getDownloadInfo(nextId);
                    CustomHolder holder = new CustomHolder(this, notificationHelper);
                    NotificationBuilder builder = holder.createBuilder();
                    NotificationBuilder nh;
                    if (info.sizeType.intValue() == 0)
                        nh = holder.buildSizedNotification(info, builder);
                    else
                        nh = holder.buildUnsizedNotification(info, builder);

                    startForeground(nextId, nh.build());
                }
            }
        }
    }

    // Delivers the intent to every locally registered receiver whose filter matches it.
    public final void sendBroadcast(String channel, Integer id) {
        LocalBroadcaster localBroadcastManager = this.localBroadcastManager;
        Intent intent = new Intent(channel).putExtra("dId", id);
        // Matching runs under the receivers lock. The broadcasting flag keeps an entry from being
        // queued twice within one send, and the flags are reset before the batch is queued.
        synchronized (localBroadcastManager.receivers) {
            String action = intent.getAction();
            String type = intent.resolveTypeIfNeeded(localBroadcastManager.appContext.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            // FLAG_DEBUG_LOG_RESOLUTION turns on verbose logging of every matching step.
            boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                Log.v("LocalBroadcastManager", "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
            }
            ArrayList<ReceiverEntry> entries = (ArrayList<ReceiverEntry>) localBroadcastManager.actions.get(intent.getAction());
            if (entries != null) {
                if (debug) {
                    Log.v("LocalBroadcastManager", "Action list: " + entries);
                }
                ArrayList<ReceiverEntry> matched = null;
                for (int i = 0; i < entries.size(); i++) {
                    ReceiverEntry entry = entries.get(i);
                    if (debug) {
                        Log.v("LocalBroadcastManager", "Matching against filter " + entry.filter);
                    }
                    if (entry.broadcasting) {
                        if (debug) {
                            Log.v("LocalBroadcastManager", "  Filter's target already added");
                        }
                    } else {
                        int match = entry.filter.match(action, type, scheme, data, categories, "LocalBroadcastManager");
                        // match returns a non-negative value on success and a negative NO_MATCH_*
                        // code on failure.
                        if (match >= 0) {
                            if (debug) {
                                Log.v("LocalBroadcastManager", "  Filter matched!  match=0x" + Integer.toHexString(match));
                            }
                            if (matched == null) {
                                matched = new ArrayList<>();
                            }
                            matched.add(entry);
                            entry.broadcasting = true;
                        } else if (debug) {
                            String reason;
                            switch (match) {
                                case IntentFilter.NO_MATCH_CATEGORY:
                                    reason = "category";
                                    break;
                                case IntentFilter.NO_MATCH_ACTION:
                                    reason = "action";
                                    break;
                                case IntentFilter.NO_MATCH_DATA:
                                    reason = "data";
                                    break;
                                case IntentFilter.NO_MATCH_TYPE:
                                    reason = "type";
                                    break;
                                default:
                                    reason = "unknown reason";
                                    break;
                            }
                            Log.v("LocalBroadcastManager", "  Filter did not match: " + reason);
                        }
                    }
                }
                if (matched != null) {
                    for (int i = 0; i < matched.size(); i++) {
                        matched.get(i).broadcasting = false;
                    }
                    // Delivery is asynchronous: the matched batch is queued and handler message 1
                    // drains it. The message is only sent when none is already waiting.
                    localBroadcastManager.pendingBroadcasts.add(new c0_2(intent, 6, matched));
                    if (!localBroadcastManager.handler.hasMessages(1)) {
                        localBroadcastManager.handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    /**
     * Expects id to have already left pendingIds. When nothing is pending, it shuts the pool down,
     * leaves the foreground and stops the service. Otherwise only the download holding the
     * foreground affects the notification.
     */
    public final void finishTask(int id) {
        ArrayList<Integer> ids = pendingIds;
        int allActiveTasks = ids.size();
        AtomicInteger fgId = foregroundId;

        if (allActiveTasks == 0) {
            if (!executor.isShutdown())
                executor.shutdownNow();
            fgId.set(-1);
            stopForeground(true);
            stopSelf();
        } else {
            int n = DownloadManager.getMaxParallelDownloads();
            // With a limit of 3 and id 7 in the foreground: pending [9, 12] hands the foreground
            // to 9, while pending [9, 12, 15] drops it.
            if (allActiveTasks < n && id == fgId.get()) {
                int nextId = ids.get(0);
                fgId.set(nextId);
                DownloadInfo info = downloadManager.getDownloadInfo(nextId);
                CustomHolder holder = new CustomHolder(this, notificationHelper);
                NotificationBuilder builder = holder.createBuilder();
                NotificationBuilder nh;

                if (info.sizeType.intValue() == 0)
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
