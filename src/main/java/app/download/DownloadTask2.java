/*
 * Probes a download URL on a background thread and gathers what the new-download popup needs:
 * size, MIME type, whether byte ranges are honoured, a file name that clashes with nothing, and
 * whether a matching task already exists. run sorts the URL into HTTP(S), blob:, data: or anything
 * else. Only the HTTP and data branches fill the public fields, and each ends by posting a
 * DelayedActionRunnable to the UI thread with a result code, the extension and an action code. The
 * static handlers finishDownload and handleResult hide the progress bar, then either pass the
 * fields run wrote to FirstActivity.setupNewTaskPopup or dismiss the dialog with a message.
 */
package app.download;

import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import app.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Being a Thread, the probe runs off the caller's thread only when start() is used; calling run()
 * directly would make the network requests on the calling thread.
 */
public final class DownloadTask2
        extends Thread {

    public final FirstActivity activity;
    public final String url;
    public final View rootView;
    public final Dialog progressDialog;
    public final MaterialTextView statusText;
    public final LinearLayout container;
    public final String userAgent;
    public final ProgressBar progressBar;
    /**
     * Name built from the response headers plus a normalized extension, before any "(n)" suffix is
     * added.
     */
    public String fileName;
    /**
     * fileName, or base + "(n)" + extension when that name is already taken in the download folder
     * or by an active task.
     */
    public String uniqueFileName;
    /**
     * 0 = Content-Length known, 1 = length unknown
     */
    public int sizeMode;
    /**
     * Text twin of resumable: "Resumable" when resumable is 1, "Unresumable" when it is 0.
     */
    public String resumeState;
    public int folderId;
    /**
     * Set to -1 when the Content-Length header is absent or empty, and for data: URLs.
     */
    public long contentLength;
    public String contentType;
    public int resumable;
    /**
     * Set to "Yes" only on a 2xx response and otherwise left null; handleResult reads it in case
     * 1.
     */
    public String responseOk;
    public boolean needsRestart = false;
    public boolean sameFile = false;
    public boolean renameRequested = false;
    /**
     * -1 means no existing task matched by name or URL.
     */
    public Integer existingId = -1;

    /**
     * The image button is hidden here but not kept; the progress bar shows while the probe runs.
     */
    public DownloadTask2(FirstActivity activity, String url, View rootView, AlertDialog dialog, ImageButton imageButton,
                         MaterialTextView statusText, LinearLayout container) {
        super();
        this.activity = activity;
        this.url = url;
        this.rootView = rootView;
        this.progressDialog = dialog;
        this.statusText = statusText;
        this.container = container;

        String suffix = " SampleBrowser/13.0";
        // Appends the suffix to the default WebView user agent, then removes every "; wv" token;
        // both probe connections send this string.
        this.userAgent = (WebSettings.getDefaultUserAgent(activity) + suffix).replace("; wv", "");

        //Progress visible
        progressBar = rootView.findViewById(R.id.myProgressbarRefreshPopup);
        progressBar.setVisibility(View.VISIBLE);
        imageButton.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
    }

    @Override
    public void run() {
        // Thread.run() with no Runnable target does nothing, so this call has no effect.
        super.run();

        HttpURLConnection downloadUrl = null;
        HttpURLConnection resumeUrl = null;

        try {

            if (FirstActivity.isHttpUrl(activity, url)) {
                String extension = null;
                // Result code and runnable action handed back to the UI thread
                int result = 0;
                // Each catch and the normal path overwrite this, so 7 is posted only if a
                // Throwable that is not an Exception escapes the try.
                int action = 7;
                URL finalUrl;
                try {
                    finalUrl = new URL(url);
                    downloadUrl = (HttpURLConnection) finalUrl.openConnection();
                    downloadUrl.setReadTimeout(45_000);
                    downloadUrl.setConnectTimeout(45_000);

                    downloadUrl.setRequestProperty("User-Agent", userAgent);

                    // CHECK FILE SIZE
                    int downloadResCode = downloadUrl.getResponseCode();
                    // Integer division accepts 200 through 299: 206 / 100 is 2, while 304 / 100 is
                    // 3 and leads to result 4.
                    if (downloadResCode / 100 == 2) {
                        responseOk = "Yes";
                        final String contentLengthHeader = downloadUrl.getHeaderField("Content-Length");
                        contentType = downloadUrl.getContentType();
                        String contentDispositionHeader = downloadUrl.getHeaderField("Content-Disposition");
                        String contentLocation = downloadUrl.getHeaderField("Content-Location");

                        // A non-numeric header makes parseLong throw NumberFormatException, which
                        // the generic catch turns into result 0 and action 6.
                        contentLength = (TextUtils.isEmpty(contentLengthHeader)) ? -1 : Long.parseLong(contentLengthHeader);

                        // A header of "0" is treated like a missing one, so sizeMode 1 also covers
                        // empty bodies.
                        if (contentLength == -1 || contentLength == 0) {
                            sizeMode = 1;
                        } else {
                            sizeMode = 0;
                        }


                        // A second connection is opened because the first has already received its
                        // response and cannot send a new Range header.
                        resumeUrl = (HttpURLConnection) finalUrl.openConnection();
                        // CHECK RESUMABLE
                        resumeUrl.setRequestProperty("Range", "bytes=0-");

                        resumeUrl.setReadTimeout(45_000);
                        resumeUrl.setConnectTimeout(45_000);

                        resumeUrl.setRequestProperty("User-Agent", userAgent);

                        int resumeCode = resumeUrl.getResponseCode();
                        if (resumeCode == HttpURLConnection.HTTP_PARTIAL) {
                            resumeState = "Resumable";
                            resumable = 1;
                        } else {
                            resumeState = "Unresumable";
                            resumable = 0;
                        }

                        // NORMALIZED EXTENSION
                        String name = FileNameUtils.fromHeaders(url, contentDispositionHeader, contentLocation);
                        int dot = name.lastIndexOf('.');
                        String base;

                        // With no dot, the extension comes from the MIME type and falls back to
                        // ".unknown" when StringUtils rejects it.
                        if (dot < 0) {
                            // No dot at all
                            extension = FileNameUtils.extensionFromMime(contentType, url, true);
                            extension = StringUtils.isValidExtension(extension) ? extension : ".unknown";
                            base = name;
                        } else {
                            // Has dot
                            extension = FileNameUtils.extensionFromName(contentType, name, dot, url);
                            base = name.substring(0, dot);
                        }

                        // For example, a header name "report" with MIME-derived ".pdf" gives
                        // "report.pdf"; a name "report.pdf" splits at its last dot into base
                        // "report".
                        fileName = base + extension;

                        DocumentFile filesDir = DocumentFile.fromTreeUri(activity, Uri.parse(DownloadManager.getDownloadPath()));

                        // Names of active tasks are included so a queued download whose file does
                        // not exist yet still blocks its name.
                        ArrayList<String> activeFileNames = DownloadManager.getAllFileNames();

                        try {
                            // The lookup runs by name first and falls back to the URL; a match
                            // found only by URL sets renameRequested.
                            existingId = DownloadManager.findTaskIdByName(fileName);
                            // Check folder if file name exist or not?
                            if (-1 == existingId) {
                                existingId = DownloadManager.findTaskByUrl(url); // Now check by url
                                if (-1 != existingId) {
                                    // Url already exists
                                    renameRequested = true;
                                }
                            }


                            //If file already exists in folder
                            if (-1 != existingId) {
                                // Check if same size
                                boolean isSameSize = DownloadManager.isTaskComplete(existingId, contentLength);
                                if (isSameSize) {
                                    sameFile = true;
                                } else {
                                    if (resumable == 1) {
                                        // Resume supported
                                        boolean sameSizeResumable = DownloadManager.isSameSizeResumable(existingId, contentLength);
                                        if (sameSizeResumable) {
                                            needsRestart = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Lookup failed: treat as a new download
                            needsRestart = false;
                            sameFile = false;
                            renameRequested = false;
                            existingId = -1;
                        }

                        // CHECK FOR DUPLICATE FILES
                        DocumentFile[] files = filesDir.listFiles();
                        ArrayList<String> listFile = new ArrayList<>();
                        for (DocumentFile documentFile : files) {
                            listFile.add(documentFile.getName());
                        }
                        listFile.addAll(activeFileNames);

                        // The suffix counts up from 1 until a free name appears: with "report.pdf"
                        // and "report(1).pdf" present, uniqueFileName becomes "report(2).pdf".
                        if (listFile.contains(fileName)) {
                            int c = 1;
                            boolean running = true;
                            while (running) {
                                String candidate = base + "(" + c + ")" + extension;
                                if (!listFile.contains(candidate)) {
                                    uniqueFileName = candidate;
                                    running = false;
                                } else {
                                    c++;
                                }
                            }
                        } else {
                            uniqueFileName = fileName;
                        }

                        folderId = DownloadManager.nextFolderId();
                        result = 1;
                    } else {
                        result = 4;
                    }
                    // Action 2 is used for both the 2xx result 1 and the non-2xx result 4; only an
                    // exception picks another action.
                    action = 2;

                } catch (SocketTimeoutException e) {
                    result = 3;
                    action = 3;
                } catch (MalformedURLException e) {
                    result = 2;
                    action = 4;
                } catch (IOException e) {
                    result = 5;
                    action = 5;
                } catch (Exception e) {
                    result = 0;
                    action = 6;
                } finally {
                    // Main important part to close the connection
                    if (resumeUrl != null) {
                        try {
                            resumeUrl.getInputStream().close();
                            resumeUrl.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                    if (downloadUrl != null) {
                        try {
                            downloadUrl.getInputStream().close();
                            downloadUrl.disconnect();
                        } catch (Exception ignored) {
                        }
                    }

                    // GO BACK TO UI THREAD
                    activity.runOnUiThread(new DelayedActionRunnable(this, result, extension, action));
                }
            } else if (url.startsWith("blob:")) {
                // blob: URLs are not fetched; the dialog is closed and the user is told to open
                // the page in the browser.
                progressDialog.dismiss();
                activity.showMessage(R.string.open_this_webpage_in_browser);
            } else if (url.startsWith("data:")) {
                String ext = null;
                try {
                    sizeMode = 1;
                    resumeState = "Unresumable";
                    resumable = 0;

                    contentLength = -1;

                    // For "data:image/png;base64,..." this gives contentType "image/png" and
                    // extension ".png", so fileName is "download.png".
                    contentType = url.substring(url.indexOf(":") + 1, url.indexOf(";"));
                    ext = "." + url.substring(url.indexOf("/") + 1, url.indexOf(";"));
                    fileName = "download" + ext;

                    DocumentFile filesDir = DocumentFile.fromTreeUri(activity, Uri.parse(DownloadManager.getDownloadPath()));

                    // CHECK FOR DUPLICATE FILES
                    ArrayList<String> activeFileNames = DownloadManager.getAllFileNames();
                    DocumentFile[] files = filesDir.listFiles();
                    ArrayList<String> listFile = new ArrayList<>();
                    for (DocumentFile documentFile : files) {
                        listFile.add(documentFile.getName());
                    }
                    listFile.addAll(activeFileNames);

                    if (listFile.contains(fileName)) {
                        int c = 1;
                        boolean running = true;
                        while (running) {
                            // Same numbering as in the HTTP branch, with the fixed base
                            // "download", e.g. "download(1).png".
                            String candidate = "download(" + c + ")" + ext;
                            if (!listFile.contains(candidate)) {
                                uniqueFileName = candidate;
                                running = false;
                            } else {
                                c++;
                            }
                        }
                    } else {
                        uniqueFileName = fileName;
                    }

                    folderId = DownloadManager.nextFolderId();
                } catch (Throwable e) {
                    activity.runOnUiThread(new DelayedActionRunnable(this, 0, ext, 1));
                    throw e;
                }
                activity.runOnUiThread(new DelayedActionRunnable(this, 1, ext, 0));
            } else {
                // Any scheme other than HTTP(S), blob: or data: is refused with a message.
                progressDialog.dismiss();
                activity.showMessage(R.string.cannot_download_file_from_such_url);
            }
        } catch (Exception ignored) {
            progressDialog.dismiss();
            activity.showMessage(R.string.oops_something_went_wrong);
        }
    }

    /**
     * Only a showTimeoutError of 1 opens the popup; any other value dismisses the dialog with a
     * generic error. The URL is passed twice, in two separate parameter positions.
     */
    public static void finishDownload(DownloadTask2 task, int showTimeoutError, String extension) {
        task.progressBar.setVisibility(View.GONE);
        if (showTimeoutError == 1) {
            FirstActivity.setupNewTaskPopup(
                    task.activity,
                task.url,
                    task.userAgent,
                task.contentLength,
                    task.uniqueFileName,
                task.sizeMode,
                    task.resumeState,
                    task.url,
                    task.contentType,
                    extension, task.rootView,
                    task.progressDialog,
                    task.statusText,
                    task.container,
                    task.folderId,
                task.needsRestart,
                    task.sameFile,
                    task.existingId,
                    task.fileName, task.renameRequested,
                    task.resumable
            );
        } else {
            task.progressDialog.dismiss();
            task.activity.showMessage(R.string.oops_something_went_wrong);
        }
    }

    /**
     * The codes are the result values set in run: 0 for an unexpected exception, 1 for a 2xx
     * response or a parsed data URL, 2 for a malformed URL, 3 for a timeout, 4 for a non-2xx
     * status and 5 for another IOException.
     */
    public static void handleResult(DownloadTask2 task, int showTimeoutError, String extension) {
        task.progressBar.setVisibility(View.GONE);
        switch (showTimeoutError) {
            case 0:
                task.progressDialog.dismiss();
                task.activity.showMessage(R.string.oops_something_went_wrong_you_can);
                break;
            case 1:
                // Result 1 from the HTTP branch is set only on the same 2xx path that sets
                // responseOk to "Yes".
                if (task.responseOk.equals("Yes")) {
                    FirstActivity.setupNewTaskPopup(task.activity,
                            task.url,
                            task.userAgent,
                            task.contentLength,
                            task.uniqueFileName,
                            task.sizeMode,
                            task.resumeState,
                            task.url,
                            task.contentType,
                            extension, task.rootView,
                            task.progressDialog,
                            task.statusText,
                            task.container,
                            task.folderId,
                            task.needsRestart,
                            task.sameFile,
                            task.existingId,
                            task.fileName, task.renameRequested,
                            task.resumable
                    );
                } else {
                    task.progressDialog.dismiss();
                    task.activity.showMessage(R.string.file_not_exists_at_url);
                }
                break;
            case 2:
                task.progressDialog.dismiss();
                task.activity.showMessage(R.string.check_url);
                break;
            case 3:
                task.progressDialog.dismiss();
                task.activity.showMessage(R.string.connection_timed_out);
                break;
            case 4:
                task.progressDialog.dismiss();
                task.activity.showMessage(R.string.file_not_found_on_url);
                break;
            case 5:
                task.progressDialog.dismiss();
                task.activity.showMessage(R.string.network_not_found);
                break;
            // Any other value only hides the progress bar and leaves the dialog open.
            default:
                break;
        }
    }
}
