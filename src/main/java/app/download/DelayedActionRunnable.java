/*
 * Defers a call back into DownloadTask2 with a fixed owner, index and text. Kinds 0 and 1 call
 * finishDownload. Kinds 2 through 6, and any other value, call handleResult. Because every value
 * reaches one of these two methods, the kind only chooses between them.
 */
package app.download;

public final class DelayedActionRunnable implements Runnable {
    public final int kind;
    public final DownloadTask2 owner;
    public final int index;
    public final String text;

    public DelayedActionRunnable(DownloadTask2 task, int index, String text, int typeForDispatcher) {
        this.kind = typeForDispatcher;
        owner = task;
        this.index = index;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: DownloadTask2.finishDownload(owner, index, text); break;
            case 1: DownloadTask2.finishDownload(owner, index, text); break;
            case 2: DownloadTask2.handleResult(owner, index, text); break;
            case 3: DownloadTask2.handleResult(owner, index, text); break;
            case 4: DownloadTask2.handleResult(owner, index, text); break;
            case 5: DownloadTask2.handleResult(owner, index, text); break;
            case 6: DownloadTask2.handleResult(owner, index, text); break;
            default: DownloadTask2.handleResult(owner, index, text); break;
        }
    }
}
