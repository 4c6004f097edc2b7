package app.download;

/**
 * Ranged part worker for parts 1 and 3 (kind 1 -> part 1, kind 0 -> part 3); otherwise the same
 * as DownloadWorker2. For a 1-part task partState1 is the overall percentage.
 */
public final class DownloadWorker3 extends DownloadWorker2 {

    public DownloadWorker3(DownloadTask3 session, long startOffset, long rangeEnd, long downloadedBytes, int kind, int retryCount) {
        super(session, startOffset, rangeEnd, downloadedBytes, kind == 1 ? 1 : 3, retryCount, true);
    }
}
