/*
 * Starts a download and shows it at the top of the downloads tab. It launches DownloadingService
 * with the task id and a "downloadNow" status, inserts the id at the head of the adapter's list,
 * sets the first tab's badge to the list size, and switches to that tab with a confirmation
 * message.
 */
package app.download;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;

import java.util.ArrayList;

public final class StartDownloadTask implements Runnable {

    public final CreateTaskThread host;
    public final int downloadId;

    public StartDownloadTask(CreateTaskThread host, int downloadId) {
        this.host = host;
        this.downloadId = downloadId;
    }

    @Override
    public void run() {
        CreateTaskThread createTaskThread = this.host;
        createTaskThread.getClass();
        int mode = FirstActivity.INITIAL_TAB;
        FirstActivity firstActivity = createTaskThread.activity;

        firstActivity.getClass();
        Intent intent = new Intent(firstActivity, DownloadingService.class);
        Bundle data = new Bundle();

        int id = this.downloadId;
        data.putInt("dId", id);
        data.putString("dStatus", "downloadNow");
        intent.putExtras(data);

        // From API 26 a service started while the app may be in the background has to be started
        // as a foreground service.
        if (Build.VERSION.SDK_INT >= 26) {
            firstActivity.startForegroundService(intent);
        } else {
            firstActivity.startService(intent);
        }

        // The status receiver is unregistered while the list changes and registered again
        // afterwards.
        LocalBroadcastManager.getInstance(firstActivity).unregisterReceiver(firstActivity.statusReceiver);
        DownloadListAdapter listAdapter = firstActivity.downloadsTab;
        ArrayList<Integer> taskIds = listAdapter.taskIds;
        taskIds.add(0, id);
        listAdapter.notifyItemRangeInserted(0, 1);
        listAdapter.recyclerView.scrollToPosition(0);
        // The badge counts all ids, so a list of three ids gives a badge of four after this
        // insert.
        int tabBadge = taskIds.size();
        listAdapter.activity.setFirstTabBadge(tabBadge);

        firstActivity.registerStatusReceiver();
        firstActivity.viewPager.setCurrentItem(0);
        firstActivity.showMessage(R.string.new_task_added);
    }
}
