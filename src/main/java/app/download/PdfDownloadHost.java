package app.download;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import app.dialogs.DispatchRunnable;
import app.dialogs.DownloadController;
import app.dialogs.PdfDownloadRunnable;
import androidx.documentfile.provider.DocumentFile;
import app.util.StringUtils;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Prepares a download the browser hands over (from the WebView's download listener or a Drive
 * link). blob: and data: addresses are read inside the page (PdfDownloadRunnable kind 0, which
 * calls back into BlobDownloadBridge). http(s) addresses are probed once with a ranged GET for the
 * size, type, name and resume support; the result opens the DownloadController sheet through
 * TaskActionRunnable. Any other scheme only shows a toast.
 */
public final class PdfDownloadHost extends Thread {

    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String contentType;
    public final String suggestedName;
    public final long contentLength;
    public final String pageUrl;
    public final BrowserController state;
    public final DownloadManager downloads;
    public final Context context;
    public final MainActivity activity;
    public final WebView webView;

    // Probe results, read by DownloadController.
    public String mimeType;
    public String fileName;
    public String extension;
    public String cookies;
    public String resumeLabel = "Unresumable";
    public int resumable = 0;
    public long totalSize = 0L;
    // 0 known size (ranged parts), 1 unknown size (single stream), as dChunkMode.
    public int mode = 1;
    // An existing task with the same name (or else the same link), -1 for none.
    public int existingId = -1;
    public boolean sameLinkFound = false;
    public boolean existingCompleted = false;
    public boolean existingResumable = false;

    public PdfDownloadHost(String url, String userAgent, String contentDisposition, String mimeType, String fileName,
                           long contentLength, String referer, BrowserController state, DownloadManager downloads,
                           Context context, MainActivity activity, WebView webView) {
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.contentType = mimeType;
        this.suggestedName = fileName;
        this.contentLength = contentLength;
        this.pageUrl = referer;
        this.state = state;
        this.downloads = downloads;
        this.context = context;
        this.activity = activity;
        this.webView = webView;
        this.mimeType = mimeType;
    }

    /**
     * Short toast: the string alone, or the given text when there is one.
     */
    public static void showToast(PdfDownloadHost host, int id, String text) {
        if (StringUtils.isNotEmpty(text)) {
            Toast.makeText(host.context, text, Toast.LENGTH_SHORT).show();
        } else {
            host.state.showToast(id);
        }
    }

    /**
     * Failure message: the string as a message bar, or the string and the text as a long toast.
     */
    public static void showErrorToast(PdfDownloadHost host, int id, String text) {
        if (StringUtils.isNotEmpty(text)) {
            Toast.makeText(host.context, host.context.getString(id) + " " + text, Toast.LENGTH_LONG).show();
        } else {
            host.state.showMessage(id);
        }
    }

    /**
     * Code 0 opens the download sheet for the probed file; any other code shows the message.
     */
    public static void handleTaskResult(PdfDownloadHost host, int code, String message) {
        if (code == 0) {
            if (host.activity.isFinishing() || host.activity.isDestroyed()) {
                return;
            }
            DownloadController sheet = new DownloadController();
            sheet.host = host;
            sheet.show(host.activity.getSupportFragmentManager(), "DownloadController");
        } else {
            showErrorToast(host, R.string.oops_something_went_wrong, message);
        }
    }

    @Override
    public void run() {
        String url = this.url;
        MainActivity activity = this.activity;
        if (url == null) {
            activity.runOnUiThread(new PdfDownloadRunnable(this, 2));
            return;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("blob:") || lower.startsWith("data:")) {
            // Only the page can read these, so the script runs in the WebView on the UI thread.
            activity.runOnUiThread(new PdfDownloadRunnable(this, 0));
            return;
        }
        if (!StringUtils.isWebUrl(url)) {
            activity.runOnUiThread(new PdfDownloadRunnable(this, 1));
            return;
        }
        HttpURLConnection connection = null;
        try {
            try {
                cookies = CookieManager.getInstance().getCookie(url);
            } catch (Exception ignored) {
                cookies = null;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(45_000);
            connection.setReadTimeout(45_000);
            if (StringUtils.isNotEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (StringUtils.isNotEmpty(cookies)) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (StringUtils.isNotEmpty(pageUrl)) {
                connection.setRequestProperty("Referer", pageUrl);
            }
            connection.setRequestProperty("Range", "bytes=0-");
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                activity.runOnUiThread(new TaskActionRunnable(this, code, "HTTP " + code, 1));
                return;
            }
            long size = -1L;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // "bytes 0-1023/1024": the total follows the slash, "*" when unknown.
                String range = connection.getHeaderField("Content-Range");
                if (range != null && range.indexOf('/') >= 0) {
                    try {
                        size = Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                resumable = 1;
                resumeLabel = "Resumable";
            }
            if (size <= 0L) {
                size = connection.getContentLengthLong();
            }
            if (size <= 0L) {
                size = contentLength;
            }
            if (size > 0L) {
                totalSize = size;
                mode = 0;
            } else {
                totalSize = 0L;
                mode = 1;
            }
            String type = connection.getContentType();
            if (StringUtils.isNotEmpty(type)) {
                mimeType = type.split(";")[0].trim();
            } else if (!StringUtils.isNotEmpty(mimeType)) {
                mimeType = "application/octet-stream";
            }
            String disposition = connection.getHeaderField("Content-Disposition");
            if (!StringUtils.isNotEmpty(disposition)) {
                disposition = contentDisposition;
            }
            // BrowserFragment passes the address itself when the page named no file.
            String name = suggestedName;
            if (!StringUtils.isNotEmpty(name) || name.equals(url)) {
                name = FileNameUtils.fromHeaders(url, disposition, connection.getHeaderField("Content-Location"));
            }
            int dot = name.lastIndexOf('.');
            String base;
            if (dot < 0) {
                extension = FileNameUtils.extensionFromMime(mimeType, url, true);
                extension = StringUtils.isValidExtension(extension) ? extension : ".unknown";
                base = name;
            } else {
                extension = FileNameUtils.extensionFromName(mimeType, name, dot, url);
                base = name.substring(0, dot);
            }
            String fullName = base + extension;

            // Same lookups as the blob dialog: by name first, then by link.
            try {
                existingId = DownloadManager.findTaskIdByName(fullName);
                if (existingId == -1) {
                    existingId = DownloadManager.findTaskByUrl(url);
                    sameLinkFound = existingId != -1;
                }
                if (existingId != -1) {
                    existingCompleted = DownloadManager.isTaskComplete(existingId, totalSize);
                    existingResumable = !existingCompleted && DownloadManager.isSameSizeResumable(existingId, totalSize);
                }
            } catch (Exception e) {
                existingId = -1;
                sameLinkFound = false;
                existingCompleted = false;
                existingResumable = false;
            }

            // A name counts as taken if a file in the download folder or any task has it; then
            // "(n)" goes before the extension.
            DocumentFile folder = DocumentFile.fromTreeUri(context, Uri.parse(DownloadManager.getDownloadPath()));
            ArrayList<String> names = new ArrayList<>();
            for (DocumentFile file : folder.listFiles()) {
                names.add(file.getName());
            }
            names.addAll(DownloadManager.getAllFileNames());
            String unique = fullName;
            int i = 1;
            while (names.contains(unique)) {
                unique = base + "(" + i + ")" + extension;
                i++;
            }
            fileName = unique;
            activity.runOnUiThread(new TaskActionRunnable(this, 0, null, 0));
        } catch (Exception e) {
            activity.runOnUiThread(new DispatchRunnable(this, R.string.oops_something_went_wrong_try_again, null, 2));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
