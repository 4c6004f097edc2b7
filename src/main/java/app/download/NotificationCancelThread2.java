/*
 * Deletes the user's selected completed downloads on a worker thread: for each id it optionally
 * removes the saved file, drops the task and its records, cancels the matching notification and
 * removes the row from the adapter on the UI thread. A DeleteDoneTask is posted at the end, its
 * code telling how the pass ended. The constructor, run on the caller's thread, re-registers the
 * activity's status receiver for "dDWI" before the thread starts.
 */
package app.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.TaskFileRecord;

import talnotro.gbwdm.pro.activities.FirstActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class NotificationCancelThread2 extends Thread {

    public final CompletedTasksAdapter host;
    /**
     * Boxed, so a null value fails the unboxing in run and ends the pass through the Exception
     * path.
     */
    public final Boolean deleteFiles;
    public final AlertDialog callback;

    public NotificationCancelThread2(CompletedTasksAdapter adapter,  Boolean deleteFiles, AlertDialog callback) {
        this.host = adapter;
        this.deleteFiles = deleteFiles;
        this.callback = callback;

        FirstActivity activity = adapter.activity;
        // Unregistering first keeps the receiver registered once, not once per deletion.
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
                TaskFileRecord fileModel = DownloadManager.getTaskFile(id);
                // The file is found by listing the download folder tree and matching the stored
                // file name; the first match is deleted, and any failure leaves the file but still
                // removes the task.
                if (deleteFiles) {
                    try {
                        DocumentFile[] files = DocumentFile.fromTreeUri(host.context, Uri.parse((String) fileModel.folderUri)).listFiles();

                        ArrayList<String> names = new ArrayList<>();
                        for (DocumentFile file : files) {
                            names.add(file.getName());
                        }

                        if(names.contains((String) fileModel.fileName)){
                            DocumentFile foundFile = files[names.indexOf((String) fileModel.fileName)];
                            if(foundFile != null){
                                foundFile.delete();
                            }
                        }
                    }catch (Exception e){
                    }
                }

                // The task id also serves as its notification id, cancelled just below.
                DownloadManager.deleteTask((Integer) fileModel.id);

                DownloadManager.deleteTaskRecords((Integer) fileModel.id);
                try{
                    mNotifyMgr.cancel((Integer) fileModel.id);
                }catch (Exception ignored) {

                }
                // The row is removed by value on the UI thread, at the index it had before removal.
                host.activity.runOnUiThread(() -> {
                    int index = host.taskIds.indexOf(id);
                    host.taskIds.remove(id);
                    host.notifyItemRemoved(index);
                });
            }

            // DeleteDoneTask code 0 follows a complete pass, 1 follows an Exception, and 2 follows
            // any other Throwable, which is then rethrown.
            host.activity.runOnUiThread(new DeleteDoneTask(this, 0));
        } catch (Exception e) {
            host.activity.runOnUiThread(new DeleteDoneTask(this, 1));
        } catch (Throwable t) {
            host.activity.runOnUiThread(new DeleteDoneTask(this, 2));
            throw t;
        }
    }
}
