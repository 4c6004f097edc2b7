/*
 * A Runnable that passes its stored index to DownloadTaskOwner: modes 0, 2 and 3 call updateIndex,
 * and every other mode calls processIndex.
 */
package app.download;

public final class IndexDispatcher implements Runnable {
    public final int mode, index;
    public final DownloadTaskOwner owner;

    public IndexDispatcher(final DownloadTaskOwner owner, final int idx, final int i) {
        super();
        mode = i;
        this.owner = owner;
        index = idx;
    }

    public final void run() {
        final int id = index;
        final DownloadTaskOwner owner = this.owner;
        switch (mode) {
            case 0:
                DownloadTaskOwner.updateIndex(owner, id);
                break;
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            // Because default is grouped here, any mode that is not listed, negatives included,
            // also processes the index.
            default:
                DownloadTaskOwner.processIndex(owner, id);
                break;
            case 2:
            case 3:
                DownloadTaskOwner.updateIndex(owner, id);
                break;
        }
    }
}
