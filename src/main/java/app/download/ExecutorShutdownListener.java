/*
 * Stops an executor when the dialog this listener is attached to is dismissed, choosing how hard
 * to stop it by mode.
 */
package app.download;

import android.content.DialogInterface;

import java.util.concurrent.ExecutorService;

public final class ExecutorShutdownListener implements DialogInterface.OnDismissListener {

    public final ExecutorService executor;
    public final int mode;

    public ExecutorShutdownListener(ExecutorService executor, int mode) {
        this.mode = mode;
        this.executor = executor;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Mode 0 uses shutdownNow, which interrupts running tasks and drops queued ones; any other
        // mode uses shutdown, which lets queued and running tasks finish but accepts no new ones.
        switch (mode) {
            case 0: {
                // The isShutdown check skips the call when the executor is already stopped, for
                // example by an earlier dismissal.
                if (!executor.isShutdown()) {
                    executor.shutdownNow();
                }
            }
            break;
            default: {
                if (!executor.isShutdown()) {
                    executor.shutdown();
                }
            }
            break;
        }
    }
}
