/*
 * When the adapter's dialog is dismissed, stops the given executor and sets the adapter's expanded
 * position to -1.
 */
package app.download;

import android.content.DialogInterface;

import java.util.concurrent.ExecutorService;

public final class DismissListener implements DialogInterface.OnDismissListener
{
    public final DownloadListAdapter owner;
    public final ExecutorService executor;
    
    public DismissListener(final DownloadListAdapter owner, final ExecutorService executor) {
        this.owner = owner;
        this.executor = executor;
    }
    
    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        final DownloadListAdapter owner = this.owner;
        final ExecutorService executor = this.executor;
        // shutdown lets tasks already submitted finish but refuses new ones; the check skips a
        // redundant call.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
        // Runs on every dismissal, whether or not the executor was already shut down.
        owner.expandedPosition = -1;
    }
}
