package app.download;

/**
 * Ends a swipe animation by clearing adapterState.animating in every mode. Mode 0 first hands a
 * WebViewCleanupRunnable to the owner's disposables.
 */
public final class ClearFlagRunnable implements Runnable {
    public final SwipeDismissTouchListener holder;
    public final int mode;
    public ClearFlagRunnable(SwipeDismissTouchListener dismissTouchListener, int mode) {
        this.holder = dismissTouchListener;
        this.mode = mode;
    }

    @Override
    public final void run() {
        SwipeDismissTouchListener stl = this.holder;
        switch (mode) {
            case 0:
                BrowserViewAction bva = stl.gestureCallback;
                WebViewCleanupRunnable cleanupTask = new WebViewCleanupRunnable(bva, 0);
                bva.owner.disposables.dispose(cleanupTask);
                // In mode 0 the flag is cleared only after the cleanup has been queued.
                stl.adapterState.animating = false;
                break;
            case 1:
                stl.adapterState.animating = false;
                break;
            default:
                stl.adapterState.animating = false;
                break;
        }
    }
}
