package app.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import talnotro.gbwdm.pro.activities.FirstActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Removes each selected completed task. It can delete the downloaded file, removes the task's
 * database rows and its notification, then reports back on the UI thread.
 */
public final class NotificationCancelThread2 extends Thread {

    public final CompletedTasksAdapter host;
    public final Boolean deleteFiles;
    public final e.l_2 callback;

    public NotificationCancelThread2(CompletedTasksAdapter adapter,  Boolean deleteFiles, e.l_2 callback) {
        this.host = adapter;
        this.deleteFiles = deleteFiles;
        this.callback = callback;

        FirstActivity activity = adapter.activity;
        // Unregistering first keeps statusReceiver from being registered twice for "dDWI". This
        // runs on the constructing thread, before start.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.statusReceiver);
        IntentFilter intentFilter = new IntentFilter("dDWI");
        LocalBroadcastManager.getInstance(activity).registerReceiver(activity.statusReceiver, intentFilter);
    }

    @Override
    public final void run() {
        super.run();
        try {
            NotificationManager mNotifyMgr = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Iterator<Integer> it = host.selectedIds.iterator();
            while (it.hasNext()) {
                Integer id = it.next();
                e.c_2 fileModel = DownloadRegistry.getTaskFile(id);
                // The file is found by matching its stored name among the folder's children.
                // Failures are ignored, so the database rows are still removed.
                if (deleteFiles) {
                    try {
                        e.c_2[] files = e.c_2.m(host.context, Uri.parse((String) fileModel.d)).t();

                        ArrayList<String> names = new ArrayList<>();
                        for (e.c_2 file : files) {
                            names.add(file.q());
                        }

                        if(names.contains((String) fileModel.c)){
                            e.c_2 foundFile = files[names.indexOf((String) fileModel.c)];
                            if(foundFile != null){
                                foundFile.i();
                            }
                        }
                    }catch (Exception e){
                    }
                }

                DownloadRegistry.deleteTask((Integer) fileModel.b);

                DownloadRegistry.deleteTaskRecords((Integer) fileModel.b);
                try{
                    // The notification id is the task's id from the registry.
                    mNotifyMgr.cancel((Integer) fileModel.b);
                }catch (Exception ignored) {

                }
                host.activity.runOnUiThread(new e.p0_2(this,4, id));
            }

            // ActionSheet code 0 follows a complete pass, 1 follows an Exception, and 2 follows
            // any other Throwable, which is then rethrown.
            host.activity.runOnUiThread(new ActionSheet(this, 0));
        } catch (Exception e) {
            host.activity.runOnUiThread(new ActionSheet(this, 1));
        } catch (Throwable t) {
            host.activity.runOnUiThread(new ActionSheet(this, 2));
            throw t;
        }
    }
}
