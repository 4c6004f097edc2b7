package helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.model.DownloadInfo;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.activities.NotificationBroadcasts;

/**
 * Builds and posts the per-download notifications on channel "GDD". The notification id is the
 * task id. One builder is reused for every notification of a task, so each build step resets the
 * parts it sets (progress, actions, ongoing).
 */
public final class DownloadNotifier {
    public static final String CHANNEL_ID = "GDD";
    public final Context context;
    public final NotificationManagerCompat notificationManager;

    public DownloadNotifier(Context context, NotificationManagerCompat notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    public NotificationCompat.Builder createBuilder() {
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    /**
     * Broadcast to NotificationBroadcasts: action "gdnp" with the task id in "dId". The receiver
     * pauses, resumes or opens the app depending on the stored status.
     */
    public PendingIntent createActionIntent(int id) {
        Intent intent = new Intent(context, NotificationBroadcasts.class);
        intent.setAction("gdnp");
        intent.putExtra("dId", id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(context, FirstActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationCompat.Builder prepare(DownloadInfo info, NotificationCompat.Builder builder, boolean ongoing) {
        builder.setContentTitle(info.fileName);
        builder.setSmallIcon(R.drawable.ic_notification_icon);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(ongoing);
        builder.setAutoCancel(!ongoing);
        builder.setStyle(null);
        builder.setSubText(null);
        builder.setContentText(null);
        builder.setProgress(0, 0, false);
        builder.clearActions();
        builder.setContentIntent(createContentIntent());
        return builder;
    }

    private void addPauseAction(DownloadInfo info, NotificationCompat.Builder builder) {
        if (info.resumable == 1) {
            builder.addAction(R.drawable.pause_background, context.getString(R.string.pause), createActionIntent(info.id));
        } else {
            builder.addAction(R.drawable.stop_background, context.getString(R.string.stop), createActionIntent(info.id));
        }
    }

    private static String join(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        return first + "  " + second;
    }

    /**
     * Running download with a known size: a determinate bar at the stored percentage, speed and
     * time left as text, and a pause (or stop) action.
     */
    public NotificationCompat.Builder buildPartNotification(DownloadInfo info, NotificationCompat.Builder builder) {
        prepare(info, builder, true);
        builder.setSubText(context.getString(R.string.notification_downloading));
        builder.setContentText(join(info.speed, info.timeLeft));
        builder.setProgress(100, info.progress, false);
        addPauseAction(info, builder);
        return builder;
    }

    /**
     * Running download with an unknown size: an indeterminate bar, speed and downloaded amount.
     */
    public NotificationCompat.Builder buildStatusNotification(DownloadInfo info, NotificationCompat.Builder builder) {
        prepare(info, builder, true);
        builder.setSubText(context.getString(R.string.notification_downloading));
        builder.setContentText(join(info.speed, info.timeLeft));
        builder.setProgress(0, 0, true);
        addPauseAction(info, builder);
        return builder;
    }

    /**
     * Foreground notification for a task about to start whose size is known.
     */
    public NotificationCompat.Builder buildSizedNotification(DownloadInfo info, NotificationCompat.Builder builder) {
        return buildPartNotification(info, builder);
    }

    /**
     * Foreground notification for a task about to start whose size is unknown.
     */
    public NotificationCompat.Builder buildUnsizedNotification(DownloadInfo info, NotificationCompat.Builder builder) {
        return buildStatusNotification(info, builder);
    }

    public void updateProgress(DownloadInfo info, NotificationCompat.Builder builder) {
        post(info.id, buildPartNotification(info, builder));
    }

    public void updateSingleProgress(DownloadInfo info, NotificationCompat.Builder builder) {
        post(info.id, buildStatusNotification(info, builder));
    }

    /**
     * Paused (or stopped for lack of network): the label from timeLeft, the done/total text from
     * speed, and a resume action.
     */
    public void showPausedNotification(DownloadInfo info, NotificationCompat.Builder builder) {
        prepare(info, builder, false);
        builder.setSubText(context.getString(R.string.notification_paused));
        builder.setContentText(join(info.timeLeft, info.speed));
        builder.addAction(R.drawable.start_background_light, context.getString(R.string.notification_resume), createActionIntent(info.id));
        post(info.id, builder);
    }

    /**
     * Failed: the stored error name is shown. Tapping opens the download list, where the error
     * details and recovery choices are.
     */
    public void showErrorNotification(DownloadInfo info, NotificationCompat.Builder builder) {
        prepare(info, builder, false);
        builder.setSubText(context.getString(R.string.notification_error));
        builder.setContentText(info.errorName);
        post(info.id, builder);
    }

    /**
     * Completed: the speed column holds the final size.
     */
    public void showFinishedNotification(DownloadInfo info, NotificationCompat.Builder builder) {
        prepare(info, builder, false);
        builder.setSubText(context.getString(R.string.notification_completed));
        builder.setContentText(info.speed);
        post(info.id, builder);
    }

    private void post(int id, NotificationCompat.Builder builder) {
        notificationManager.notify(id, builder.build());
    }
}
