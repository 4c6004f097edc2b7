/*
 * Resets list state when a dialog closes, and the kind code decides what the stored target is cast
 * to. Kind 0 treats the target as a CompletedTasksAdapter. Kind 1 treats it as an HttpAuthHandler
 * and cancels the pending request. Any other kind treats it as a DownloadListAdapter. In both
 * adapter cases, selection mode is switched off, the selection lists are emptied and completed
 * tasks are moved. The owning activity's tab badges and status receiver are then refreshed.
 */
package app.download;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import talnotro.gbwdm.pro.activities.FirstActivity;

import java.util.ArrayList;

public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public DialogDismissListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch(this.kind) {
            case 0:
                Object $this$with = this.target;
                ArrayList taskIds = ((CompletedTasksAdapter)$this$with).taskIds;
                FirstActivity activity = ((CompletedTasksAdapter)$this$with).activity;
                ((CompletedTasksAdapter)$this$with).selectionMode = false;
                ArrayList selectedIds = ((CompletedTasksAdapter)$this$with).selectedIds;
                if (selectedIds.size() > 0) {
                    selectedIds.clear();
                }

                // The finally block refreshes the badges and re-registers the receiver even if
                // moveCompletedTasks throws; that exception still leaves onDismiss afterwards.
                try {
                    DownloadListAdapter downloadsTab = activity.downloadsTab;
                    downloadsTab.moveCompletedTasks();
                } finally {
                    // For the completed-tasks adapter, the first tab badge comes from the
                    // activity's downloadsTab item count and the completed badge from this
                    // adapter's own taskIds.
                    int itemCount = activity.downloadsTab.getItemCount();
                    activity.setFirstTabBadge(itemCount);
                    activity.setCompletedTabBadge(taskIds.size());
                    activity.reregisterStatusReceiver();
                }
                break;
            case 1:
                Object handlerTarget = this.target;
                HttpAuthHandler $this_with = (HttpAuthHandler)handlerTarget;
                $this_with.cancel();
                break;
            default:
                Object adapterTarget = this.target;
                ArrayList adapterTaskIds = ((DownloadListAdapter)adapterTarget).taskIds;
                FirstActivity adapterActivity = ((DownloadListAdapter)adapterTarget).activity;
                ((DownloadListAdapter)adapterTarget).selectionMode = false;
                ArrayList ids = ((DownloadListAdapter)adapterTarget).selectedIds;
                if (ids.size() > 0) {
                    ids.clear();
                }

                // Unlike kind 0, this case also empties pendingSelectionIds, reusing the ids
                // variable for it.
                ids = ((DownloadListAdapter)adapterTarget).pendingSelectionIds;
                if (ids.size() > 0) {
                    ids.clear();
                }

                try {
                    ((DownloadListAdapter)adapterTarget).moveCompletedTasks();
                } finally {
                    // The badge sources are mirrored from kind 0: the first tab uses this
                    // adapter's taskIds size and the completed tab uses otherTab's item count.
                    adapterActivity.setFirstTabBadge(adapterTaskIds.size());
                    int otherCount = adapterActivity.otherTab.getItemCount();
                    adapterActivity.setCompletedTabBadge(otherCount);
                    adapterActivity.reregisterStatusReceiver();
                }

        }

    }
}
