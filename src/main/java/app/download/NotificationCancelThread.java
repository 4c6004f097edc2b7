/*
 * Background thread that deletes the download tasks chosen in a DownloadListAdapter. For each id
 * it loads the TaskFileRecord and, if deleteFiles is set, removes the matching file from the
 * record's tree-URI folder. It then deletes the task row and cancels the notification with the
 * same id. Last, it posts an ItemRemovalTask so the list updates on the UI thread. run handles
 * pendingSelectionIds first, then selectedIds, and ends by posting a DeleteSuccessTask whose mode
 * records how the run ended: 0 normal, 1 Exception, 2 other Throwable. The other Throwable is
 * rethrown after that.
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

public final class NotificationCancelThread extends Thread {

    /**
     * When true, each task's file in storage is deleted before its database row; when false, only
     * the row and notification go.
     */
    public final boolean deleteFiles;
    public final AlertDialog dialog;
    public final DownloadListAdapter state;

    /**
     * The position has to be read before the removal. With id [9] and taskIds [7, 9, 12], index 1
     * is found, the list becomes [7, 12] and position 1 is reported removed. remove takes the
     * Integer as an object, so it removes by value, not by position. notifyItemRemoved is an
     * adapter call, so this belongs on the main thread.
     */
    public static void removeItem(NotificationCancelThread thread, Integer id) {
        DownloadListAdapter owner = thread.state;
        int removedAt = owner.taskIds.indexOf(id);
        owner.taskIds.remove(id);
        owner.notifyItemRemoved(removedAt);
    }

    public NotificationCancelThread(DownloadListAdapter dl, boolean delete_file, AlertDialog dialog) {
        this.state = dl;
        this.deleteFiles = delete_file;
        this.dialog = dialog;

        // The receiver is re-registered in the constructor, so this happens on the creating thread
        // before start() is called.
        FirstActivity act = dl.activity;
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(act);
        // The activity's status receiver goes to the same LocalBroadcastManager instance twice: first alone, then
        // with a filter for the "dDWI" action.
        b.unregisterReceiver(act.statusReceiver);

        IntentFilter i = new IntentFilter("dDWI");
        LocalBroadcastManager.getInstance(act).registerReceiver(act.statusReceiver, i);
    }

    @Override
    public final void run() {
        DownloadListAdapter owner = state;
        // No Runnable target was passed to the Thread constructor, so super.run() does nothing
        // here.
        super.run();
        // These are set inside the try; the code after the try may rely on them because only a
        // normal exit from the try reaches it.
        FirstActivity act;
        DownloadManager db;
        Context cont;

        try {
            int pendingCount = owner.pendingSelectionIds.size();
            act = owner.activity;
            db = owner.taskDatabase;
            cont = owner.context;

            // With no pending ids this pass is skipped and control goes straight to the selected
            // pass below.
            if (pendingCount > 0) {
                NotificationManager mn = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);

                final ArrayList<Integer> list = owner.pendingSelectionIds;
                for (Integer id : list) {
                    TaskFileRecord di = db.getTaskFile(id);
           
                    if (deleteFiles) {
                        try
                        {
                            // A bad URI, a missing folder, a null name or a failed delete all land
                            // in the empty catch, so the task row is still deleted.
                            DocumentFile[] allChildren = DocumentFile.fromTreeUri(
                                cont, Uri.parse((String) di.folderUri)
                            ).listFiles();

                            ArrayList<String> children = new ArrayList<>();
                            for (DocumentFile f : allChildren) {
                                children.add(f.getName());
                            }                           

                            if (children.contains((String) di.fileName)) {
                                // children is built in the same order as allChildren, so the first
                                // matching index points at the matching DocumentFile.
                                int idx = children.indexOf((String) di.fileName);
                                // For children ["a.mp4", "b.zip"] and fileName "b.zip", idx is 1
                                // and allChildren[1] is deleted.
                                DocumentFile df = allChildren[idx];
                                if (df != null) {
                                    df.delete();
                                }
                            }
                        }
                        catch (Exception _err) {
                        }
                    }

                    // The row is removed whether or not the file step succeeded. A null record
                    // from getTaskFile throws here, ending the pending pass in the catch below.
                    db.deleteTask((Integer) di.id);
                    try {
                        // The notification id is the task id. Cancel errors are ignored so the
                        // list still updates.
                        mn.cancel((Integer) di.id);
                    }
                    catch (Exception ex) {
                    }
                    // Mode 0 marks removals from the pending pass.
                    act.runOnUiThread(new ItemRemovalTask(this, id, 0));
                }
            }
        }
        catch (Exception ex)
        {
            // Selected items are still processed when the pending pass fails.
            int selectedCount = owner.selectedIds.size();
            // act, db and cont are fetched again because the try may have thrown before it set
            // them.
            act = owner.activity;
            if (selectedCount > 0) {
                cont = owner.context;
                NotificationManager mn = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);

                final ArrayList<Integer> list = owner.selectedIds;
                for (Integer id : list) {
                    db = owner.taskDatabase;
                    TaskFileRecord di = db.getTaskFile(id);

                    if (deleteFiles) {
                        try
                        {
                            DocumentFile[] allChildren = DocumentFile.fromTreeUri(
                                cont, Uri.parse((String) di.folderUri)
                            ).listFiles();
                        
                            ArrayList<String> children = new ArrayList<>();
                            for (DocumentFile f : allChildren) {
                                children.add(f.getName());
                            }

                            if (children.contains((String) di.fileName)) {
                                int idx = children.indexOf((String) di.fileName);
                                DocumentFile df = allChildren[idx];
                                if (df != null) {
                                    df.delete();
                                }
                            }
                        }
                        catch (Exception _err) {
                        }
                    }

                    db.deleteTask((Integer) di.id);
                    try {
                        mn.cancel((Integer) di.id);
                    }
                    catch (Exception _err) {}

                    // Mode 2 marks removals made after the pending pass failed with an Exception.
                    act.runOnUiThread(new ItemRemovalTask(this, id, 2));
                }
            }
            // The return skips the normal-path pass below, so the selected ids are not processed
            // twice.
            act.runOnUiThread(new DeleteSuccessTask(this, 1));
            return;
        }
        catch (Throwable t) {
            // For Errors the same selected pass runs, using ItemRemovalTask mode 3 and
            // DeleteSuccessTask mode 2, before the Throwable is rethrown.
            int selectedCount = owner.selectedIds.size();
            act = owner.activity;
            if (selectedCount > 0) {
                cont = owner.context;
                NotificationManager mn = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);

                final ArrayList<Integer> list = owner.selectedIds;
                for (Integer id : list) {
                    db = owner.taskDatabase;
                    TaskFileRecord di = db.getTaskFile(id);
    
                    if (deleteFiles) {
                        try
                        {
                            DocumentFile[] allChildren = DocumentFile.fromTreeUri(
                                cont, Uri.parse((String) di.folderUri)
                            ).listFiles();
                            
                            ArrayList<String> children = new ArrayList<>();
                            for (DocumentFile f : allChildren) {
                                children.add(f.getName());
                            }

                            if (children.contains((String) di.fileName)) {
                                int idx = children.indexOf((String) di.fileName);
                                DocumentFile df = allChildren[idx];
                                if (df != null) {
                                    df.delete();
                                }
                            }
                        }
                        catch (Exception _err) {
                        }
                    }

                    db.deleteTask((Integer) di.id);
                    try {
                        mn.cancel((Integer) di.id);
                    } 
                    catch (Exception _err) {}

                    act.runOnUiThread(new ItemRemovalTask(this, id, 3));
                }
            }
            act.runOnUiThread(new DeleteSuccessTask(this, 2));
            throw t;
        }

        // Normal path: the selected pass runs after the pending pass and reuses act, db and cont
        // from the try.
        int selectedCount = owner.selectedIds.size();
        if (selectedCount > 0) {
            NotificationManager mn = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);

            final ArrayList<Integer> list = owner.selectedIds;
            for (Integer id : list) {
                TaskFileRecord di = db.getTaskFile(id);

                if (deleteFiles) {
                    try
                    {
                        DocumentFile[] allChildren = DocumentFile.fromTreeUri(
                            cont, Uri.parse((String) di.folderUri)
                        ).listFiles();

                        ArrayList<String> children = new ArrayList<>();
                        for (DocumentFile f : allChildren) {
                            children.add(f.getName());
                        }

                        if (children.contains((String) di.fileName)) {
                            int idx = children.indexOf((String) di.fileName);
                            DocumentFile df = allChildren[idx];
                            if (df != null) {
                                df.delete();
                            }
                        }
                    }
                    catch (Exception _err) {
                    }
                }

                db.deleteTask((Integer) di.id);
                try {
                    mn.cancel((Integer) di.id);
                }
                catch (Exception ex) {
                }
                // Mode 1 marks removals from the selected pass on the normal path.
                act.runOnUiThread(new ItemRemovalTask(this, id, 1));
            }
        }
        // Posted even when no ids were selected, so the success step always follows a normal run.
        act.runOnUiThread(new DeleteSuccessTask(this, 0));
    }
}
