/*
 * Runnable that calls UrlCheckThread.updateViews with its stored owner and row index. Every mode,
 * listed or not, reaches that same call, so the stored mode does not change what runs.
 */
package app.download;

public final class RowUpdateTask implements Runnable {
    public final int mode;
    public final UrlCheckThread owner;
    public final int index;

    public RowUpdateTask(UrlCheckThread owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        int index = this.index;
        UrlCheckThread owner = this.owner;
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                UrlCheckThread.updateViews(owner, index);
                return;
        }
    }
}
