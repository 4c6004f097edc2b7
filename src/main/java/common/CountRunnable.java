package common;

import app.download.FileDeleteTask;
import app.download.HistoryScreen;

import talnotro.gbwdm.pro.activities.ManageHistory;

/**
 * Posted by FileDeleteTask after it cleared the history: tells the list that showed the entries
 * that they are gone. Kind 3 is the history screen of the browser, kind 4 the ManageHistory screen.
 * count is the number of rows the list held.
 */
public final class CountRunnable implements Runnable {
    public final int count;
    public final int kind;
    public final FileDeleteTask task;

    public CountRunnable(int count, int kind, FileDeleteTask task) {
        this.count = count;
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        if (kind == 3) {
            ((HistoryScreen) task.host).adapter.notifyItemRangeRemoved(0, count);
        } else {
            ((ManageHistory) task.host).historyAdapter.notifyItemRangeRemoved(0, count);
        }
    }
}
