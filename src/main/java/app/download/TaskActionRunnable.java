package app.download;

/**
 * Runnable that passes a stored result code and message to PdfDownloadHost.handleTaskResult for
 * the stored host.
 */
public final class TaskActionRunnable implements Runnable {

    public final String message;
    public final PdfDownloadHost handler;
    public final int code;
    public final int id;

    /**
     * Parameters arrive as host, code, message, then id, which differs from the field declaration
     * order.
     */
    public TaskActionRunnable(PdfDownloadHost pdfDownloadHost, int errorCode, String msg, int which) {
        id = which;
        handler = pdfDownloadHost;
        code = errorCode;
        message = msg;
    }

    @Override
    public final void run() {
        // Cases 0 to 4 and the default all make the identical call, so id does not change the
        // outcome.
        switch (id) {
            case 0:
                PdfDownloadHost.handleTaskResult(handler, code, message);
                break;
            case 1:
                PdfDownloadHost.handleTaskResult(handler, code, message);
                break;
            case 2:
                PdfDownloadHost.handleTaskResult(handler, code, message);
                break;
            case 3:
                PdfDownloadHost.handleTaskResult(handler, code, message);
                break;
            case 4:
                PdfDownloadHost.handleTaskResult(handler, code, message);
                break;
            default:
                PdfDownloadHost.handleTaskResult(handler, code, message);
        }
    }
}
