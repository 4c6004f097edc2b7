/*
 * Bundles a DownloadTask, an ExecutorService, a View, a DownloadInfo and an AlertDialog into a
 * Runnable so they can be handed on and used later. When run, the stored mode picks one of two
 * static DownloadTask methods, and each of them receives all five stored values unchanged.
 */
package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.model.DownloadInfo;

import java.util.concurrent.ExecutorService;

public final class ExecutorTask implements Runnable {
    public final int mode;
    public final DownloadTask owner;
    public final ExecutorService executor;
    public final View view;
    public final DownloadInfo callback;
    public final AlertDialog listener;

    public ExecutorTask(final DownloadTask owner, final ExecutorService executor, final View view, final DownloadInfo callback, final AlertDialog listener, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.executor = executor;
        this.view = view;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        final View view = this.view;
        final ExecutorService executor = this.executor;
        final DownloadTask owner = this.owner;
        final AlertDialog listener = this.listener;
        final DownloadInfo callback = this.callback;
        // Modes 0, 1 and 2 go to submitDownloadTask. Any other value, for example 3 or -1, falls
        // to the default and goes to submitPendingTask.
        switch (mode) {
            default: {
                DownloadTask.submitPendingTask(owner, executor, view, callback, listener);
                return;
            }
            case 0:
            case 1:
            case 2: {
                DownloadTask.submitDownloadTask(owner, executor, view, callback, listener);
                return;
            }
        }
    }
}
