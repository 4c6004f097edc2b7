package app.storage.documents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.DownloadListAdapter;
import talnotro.gbwdm.pro.activities.FirstActivity;

/**
 * The downloads screen's receiver for the service's local broadcasts (extra "dId"):
 * "dI" progress, "dPI" paused, "eCI" error and "rI" queued again redraw that task's row; "dCI"
 * moves completed tasks to the second tab; "dDWI" (the service finished deleting) starts the
 * deletion pass that DeleteClickListener stored on the adapter.
 */
public final class DownloadStatusReceiver extends BroadcastReceiver {
    public final FirstActivity activity;

    public DownloadStatusReceiver(FirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) return;
        final FirstActivity activity = this.activity;
        final DownloadListAdapter adapter = activity.downloadsTab;
        try {
            switch (action) {
                case "dI":
                case "dPI":
                case "eCI":
                case "rI": {
                    final int index = adapter.taskIds.indexOf(intent.getIntExtra("dId", -1));
                    if (index != -1) adapter.notifyItemChanged(index);
                    break;
                }
                case "dCI":
                    adapter.moveCompletedTasks();
                    activity.setFirstTabBadge(adapter.taskIds.size());
                    activity.setCompletedTabBadge(activity.otherTab.taskIds.size());
                    break;
                case "dDWI": {
                    final Thread deletion = adapter.actionListener;
                    if (deletion != null) {
                        adapter.actionListener = null;
                        deletion.start();
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
