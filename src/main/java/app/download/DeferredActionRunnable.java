/*
 * Wraps a call on a DownloadThread so it can be posted as a Runnable. run chooses one of two
 * static DownloadThread methods by the kind code and passes the stored target and flag to it.
 * Kinds 0, 2 and 4 call showError, while kinds 1 and 3 and every other value call showErrorToast.
 */
package app.download;

public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final DownloadThread target;
    public final boolean flag;

    public DeferredActionRunnable(DownloadThread target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean flag = this.flag;
        DownloadThread target = this.target;
        switch(kind) {
            case 0:
                DownloadThread.showError(target, flag);
                break;
            case 1:
                DownloadThread.showErrorToast(target, flag);
                break;
            case 2:
                DownloadThread.showError(target, flag);
                break;
            case 3:
                DownloadThread.showErrorToast(target, flag);
                break;
            case 4:
                DownloadThread.showError(target, flag);
                break;
            default:
                DownloadThread.showErrorToast(target, flag);
        }
    }
}
