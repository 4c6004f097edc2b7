/*
 * Runnable that delivers a message for a download host to one of two PdfDownloadHost toast
 * helpers, chosen by kind. Kinds 0 and 1 go to showToast; 2, 3 and every other value go to
 * showErrorToast, each call receiving the host, id and text.
 */
package app.dialogs;

import app.download.PdfDownloadHost;

public final class DispatchRunnable implements Runnable {

    public final int id;

    public final PdfDownloadHost host;

    public final String text;

    public final int kind;

    public DispatchRunnable(PdfDownloadHost host, int id, String text, int kind) {
        this.kind = kind;
        this.host = host;
        this.id = id;
        this.text = text;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PdfDownloadHost host = this.host;
        String text = this.text;
        int id = this.id;

        // Each case returns right after its call, so exactly one helper runs per run().
        switch (kind) {
            case 0: {
                PdfDownloadHost.showToast(host, id, text);
                return;
            }
            case 1: {
                PdfDownloadHost.showToast(host, id, text);
                return;
            }
            case 2: {
                PdfDownloadHost.showErrorToast(host, id, text);
                return;
            }
            case 3: {
                PdfDownloadHost.showErrorToast(host, id, text);
                return;
            }
            default:
                PdfDownloadHost.showErrorToast(host, id, text);
                return;
        }
    }
}
