package app.download;

import android.webkit.URLUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * "Save image" from the long-press menu. Off the UI thread it asks the server for the image's
 * type, name and size, then hands the download to the tab on the UI thread, the same way a
 * download started by the page is handled. A failure shows a toast.
 */
public final class DownloadTaskOwner extends Thread {
    public final LongPressListener host;
    public final String url;
    public final String pageUrl;

    public String userAgent;
    public String mimeType;
    public String contentDisposition;
    public long contentLength = -1;

    public DownloadTaskOwner(LongPressListener host, String url, String pageUrl) {
        this.host = host;
        this.url = url;
        this.pageUrl = pageUrl;
        // Read here, on the UI thread: the WebView may not be used from the download thread.
        this.userAgent = host.owner.webView.getSettings().getUserAgentString();
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            if (url.startsWith("data:")) {
                // The image is inline; its type is between "data:" and the first ';' or ','.
                int end = url.indexOf(';');
                if (end == -1 || end > url.indexOf(',')) {
                    end = url.indexOf(',');
                }
                mimeType = url.substring(5, end);
            } else {
                if (!URLUtil.isNetworkUrl(url)) {
                    throw new Exception("Not a network URL: " + url);
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                if (pageUrl != null) {
                    connection.setRequestProperty("Referer", pageUrl);
                }
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new Exception("HTTP " + code);
                }
                mimeType = connection.getContentType();
                contentDisposition = connection.getHeaderField("Content-Disposition");
                contentLength = connection.getContentLengthLong();
            }
            host.activity.runOnUiThread(new IndexDispatcher(this, 0, 1));
        } catch (Exception e) {
            host.activity.runOnUiThread(new ToastRunnable(this, 0));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * On the UI thread: the file name is guessed from the URL, the disposition and the type, and
     * the tab starts the download.
     */
    public static void processIndex(DownloadTaskOwner owner, int index) {
        String name = URLUtil.guessFileName(owner.url.startsWith("data:") ? "image" : owner.url,
                owner.contentDisposition, owner.mimeType);
        owner.host.owner.startDownload(owner.url, owner.userAgent, owner.contentDisposition, owner.mimeType,
                owner.pageUrl, owner.contentLength, name);
    }

    /**
     * On the UI thread: the image could not be reached, so nothing is downloaded.
     */
    public static void updateIndex(DownloadTaskOwner owner, int index) {
        new ToastRunnable(owner, index).run();
    }
}
