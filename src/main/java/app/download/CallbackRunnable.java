/*
 * Runnable that forwards its stored value to DownloadTask.handleCallback for its host. Every kind,
 * including unknown ones, takes the same path, so kind does not change what runs.
 */
package app.download;

public final class CallbackRunnable implements Runnable
{
    public final int kind;
    public final DownloadTask host;
    public final int value;
    
    public CallbackRunnable(final DownloadTask host, final int value, final int kind) {
        this.kind = kind;
        this.host = host;
        this.value = value;
    }
    
    @Override
    public final void run() {
        final int kind = this.kind;
        final int value = this.value;
        final DownloadTask host = this.host;
        // All three branches make the identical call; kind only picks among equivalent cases.
        switch (kind) {
            case 0: {
                DownloadTask.handleCallback(host, value);
                break;
            }
            case 1: {
                DownloadTask.handleCallback(host, value);
                break;
            }
            default: {
                DownloadTask.handleCallback(host, value);
                break;
            }
        }
    }
}
