/*
 * Receives blob data pushed from page JavaScript and turns it into a download or a user-visible
 * message. The bridge holds the activity, context, browser controller, download manager and card
 * view, and passes itself to the DownloadTask and MessageRunnable it creates. The only shared
 * mutable state is the toast field, which showToast reuses.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.util.StringUtils;
import talnotro.gbwdm.pro.activities.CustomMCV;
import talnotro.gbwdm.pro.activities.MainActivity;

public final class BlobDownloadBridge {
    public final MainActivity activity;
    public final Context context;
    public final DownloadManager settings;
    public final BrowserController tabState;
    public final CustomMCV cardView;
    /**
     * The last toast shown through showToast, kept so the next call can cancel it and at most one
     * of its toasts is on screen at a time.
     */
    public Toast toast = null;

    public final void showToast(Context toastContext, @StringRes int s) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(toastContext, s, Toast.LENGTH_SHORT);
        toast.show();
    }

    public BlobDownloadBridge(MainActivity activity, Context context, BrowserController tabState, DownloadManager settings, CustomMCV cardView) {
        this.activity = activity;
        this.context = context;
        this.tabState = tabState;
        this.settings = settings;
        this.cardView = cardView;
    }

    /**
     * Called by the page script that PdfDownloadRunnable injects, with its arguments in the order
     * the script passes them: data URL, MIME type, blob URL, content length, page URL and
     * content disposition.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data,
                                      String mimeType,
                                      String url,
                                      String contentLength,
                                      String pageUrl,
                                      String contentDisposition) {
        // Only url decides the branch; base64Data and the other arguments are passed on unchecked.
        // A non-empty url starts a DownloadTask. An empty url posts MessageRunnable kind 0 to the
        // UI thread. If building or starting the task throws, control leaves the try and
        // MessageRunnable kind 1 is posted instead. JavascriptInterface methods run off the UI
        // thread, so the messages go through runOnUiThread.
        Activity host = activity;
        try {
            if (StringUtils.isNotEmpty(url)) {
                DownloadTask downloadTask = new DownloadTask(this, base64Data, mimeType, url, contentLength, pageUrl, contentDisposition);
                downloadTask.start();
                return;
            } else {
                host.runOnUiThread(new MessageRunnable(this, 0));
                return;
            }
        } catch (Exception ignored) { }
        host.runOnUiThread(new MessageRunnable(this, 1));
    }
}
