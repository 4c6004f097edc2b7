package app.download;

/**
 * Ends a swipe animation by clearing adapterState.isAnimating in every mode. Mode 0 first hands a
 * WebViewCleanupRunnable to the tab web view's dispose().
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
                bva.owner.webView.dispose(cleanupTask);
                // In mode 0 the flag is cleared only after the cleanup has been queued.
                stl.adapterState.isAnimating = false;
                break;
            case 1:
                stl.adapterState.isAnimating = false;
                break;
            default:
                stl.adapterState.isAnimating = false;
                break;
        }
    }
}
