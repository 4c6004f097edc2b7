/*
 * Cleans up when the add-task dialog closes. It cancels Volley requests tagged "MyTag", stops both
 * executors and clears the activity's addTaskDialog field. Both switch branches run the same
 * steps, so type does not change the result.
 */
package app.download;

import android.content.DialogInterface;

import com.android.volley.RequestQueue;

import talnotro.gbwdm.pro.activities.FirstActivity;

import java.util.concurrent.ExecutorService;

public final class ShutdownOnDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final FirstActivity mainActivity;
    public final RequestQueue requestQueue;
    public final ExecutorService executorService;
    public final ExecutorService backupExecutorService;

    public ShutdownOnDismissListener(FirstActivity mainActivity1, RequestQueue requestQueue1, ExecutorService executorService1, ExecutorService backupExecutorService1, int type) {
        this.type =type;
        this.mainActivity =mainActivity1;
        this.requestQueue =requestQueue1;
        this.executorService =executorService1;
        this.backupExecutorService =backupExecutorService1;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (type){
            case 0:int x = FirstActivity.INITIAL_TAB;
                // Only requests added with the tag "MyTag" are cancelled; requests with other tags
                // or no tag keep running.
                requestQueue.cancelAll("MyTag");
                // The isShutdown checks skip executors that are already stopped. shutdownNow
                // interrupts running tasks and drops queued ones, and a shut executor accepts no
                // new work.
                if(!executorService.isShutdown())
                    executorService.shutdownNow();
                if(!backupExecutorService.isShutdown())
                    backupExecutorService.shutdownNow();
                // Clearing the field drops the activity's reference to the closed dialog.
                mainActivity.addTaskDialog =null;
                break;
            default:int xx = FirstActivity.INITIAL_TAB;
                requestQueue.cancelAll("MyTag");
                if(!executorService.isShutdown())
                    executorService.shutdownNow();
                if(!backupExecutorService.isShutdown())
                    backupExecutorService.shutdownNow();
                mainActivity.addTaskDialog =null;
                break;
        }
    }
}
