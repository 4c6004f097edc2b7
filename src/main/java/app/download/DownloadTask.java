/*
 * Prepares a new download on a background thread. It parses the size, turns the MIME type into an
 * extension, guesses a file name and checks stored tasks for the same name or URL. It makes the
 * name unique against the download folder and stored task names, builds a user agent, then posts a
 * CallbackRunnable with a result code. The static handleCallback, given 1, builds the confirmation
 * dialog from the fields run filled in; other values post an error message. The two submit methods
 * hand a DownloadThread to the dialog's executor.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.DownloadInfo;
import androidx.appcompat.app.AlertDialog;

import androidx.documentfile.provider.DocumentFile;
import app.util.StringUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.FileNameEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadTask extends Thread {
    public final String referrer;
    public final String mimeType;
    public final String url;
    /**
     * Parsed with Long.parseLong at the start of run, so a non-numeric value fails the whole
     * preparation.
     */
    public final String sizeText;
    public final String contentDisposition;
    /**
     * -1 or 0 is shown as "unknown" in the dialog. Any other value is formatted as a size.
     */
    public long size;
    public final BlobDownloadBridge host;
    /**
     * Set only when a stored task, found by name or URL, is complete for this size. sameNameFound
     * is set when no task matches the name but one matches the URL.
     */
    public boolean sameLinkFound = false;
    public boolean sameNameFound = false;
    /**
     * Written by run and read by handleCallback. fileName is the unique name, and suggestedName
     * the name before any "(n)" suffix.
     */
    public String fileName, suggestedName, userAgent, mediaType, extension;

    public DownloadTask(BlobDownloadBridge downloadManager, String referrer, String mimeType, String fileUrl, String sizeText, String mediaType, String contentDisposition) {
        host = downloadManager;
        this.referrer = referrer;
        this.mimeType = mimeType;
        url = fileUrl;
        this.sizeText = sizeText;
        this.mediaType = mediaType;
        this.contentDisposition = contentDisposition;
    }

    /**
     * With error equal to 1, it builds and shows the new-task dialog. It inflates views, so it
     * must run on the UI thread. Any other value posts ErrorMessageRunnable 4, or 5 if that post
     * throws. Exceptions while building the dialog are swallowed, and no dialog appears.
     */
    public static void handleCallback(DownloadTask downloadTask, int error) {
        if (error == 1) {
            try {
                // unknown is 1 for a size of -1 or 0. i stays 0 and is passed only to
                // ExecutorShutdownListener.
                int i = 0, unknown = (downloadTask.size == -1 || downloadTask.size == 0) ? 1 : 0;
                Context context = downloadTask.host.context;
                String downloadTaskWith = context.getString(R.string.download_task_with),
                        completed = context.getString(R.string.already_completed),
                        sameLinkCompleted = context.getString(R.string.same_link_and_complete),
                        enterDifferentName = context.getString(R.string.enter_different_name);
                AlertDialog.Builder newTaskPopup = new AlertDialog.Builder(context);
                LayoutInflater inflater = downloadTask.host.activity.getLayoutInflater();
                View dialog = inflater.inflate(R.layout.popup_add_new_blob_task, downloadTask.host.cardView, false);
                newTaskPopup.setView(dialog);
                AlertDialog taskDialog = newTaskPopup.create();
                // Shows the extension row when the text is non-empty. After a completed run,
                // extension always holds text such as ".png" or ".unknown".
                if (StringUtils.isNotEmpty(downloadTask.extension)) {
                    LinearLayout extLayout = dialog.findViewById(R.id.extensionLL);
                    extLayout.setVisibility(View.VISIBLE);
                    MaterialTextView extensionText = extLayout.findViewById(R.id.extensionTV);
                    extensionText.setText(downloadTask.extension);
                }
                FileNameEditText nameEditText = dialog.findViewById(R.id.fileNameEditTextNewTaskPopup);
                TextView sizeTextView = dialog.findViewById(R.id.fileSizeTextViewNewTaskPopup);
                TextView statusText = dialog.findViewById(R.id.statusTextViewNewTaskPopup);
                TextView urlTextView = dialog.findViewById(R.id.urlTVNewTaskPopup);
                MaterialButton downloadButton = dialog.findViewById(R.id.downloadButtonNewTaskPopup);
                MaterialButton cancelButton = dialog.findViewById(R.id.cancelBtn);
                ImageButton copyButton = dialog.findViewById(R.id.copyIB), shareButton = dialog.findViewById(R.id.shareIB);
                // Name and link flags both set show the "same link and complete" text. The link
                // flag alone shows the suggested name inside the "completed" message. The name
                // flag alone shows nothing. Both shown cases relabel the button to offer the
                // suggested name.
                if (downloadTask.sameNameFound) {
                    if (downloadTask.sameLinkFound) {
                        downloadButton.setText(R.string.use_suggested_name_and_download);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(sameLinkCompleted);
                    }
                } else if (downloadTask.sameLinkFound) {
                    downloadButton.setText(R.string.use_suggested_name_and_download);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(downloadTaskWith + downloadTask.suggestedName + completed);
                }
                urlTextView.setText(downloadTask.url);
                nameEditText.setText(downloadTask.fileName);
                // The "0.##" pattern keeps at most two decimals and drops trailing zeros.
                sizeTextView.setText(unknown == 1 ? context.getString(R.string.unknown) : StringUtils.formatSize(downloadTask.size, new DecimalFormat("0.##")));
                nameEditText.setOnFocusChangeListener(new FocusHideListener(statusText, 0));
                nameEditText.addTextChangedListener(new SearchTextWatcher(downloadTask, statusText, downloadButton, 0));
                // Each dialog gets its own single-thread executor. It goes to the click listener
                // and, through the dismiss listener, is tied to the dialog's lifetime.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // The same listener object is set on the name field and four buttons.
                DownloadClickListener clickListener = new DownloadClickListener(downloadTask, taskDialog, nameEditText, statusText, downloadTaskWith, completed, enterDifferentName, downloadButton, unknown, executor, dialog);
                nameEditText.setOnClickListener(clickListener);
                downloadButton.setOnClickListener(clickListener);
                cancelButton.setOnClickListener(clickListener);
                copyButton.setOnClickListener(clickListener);
                shareButton.setOnClickListener(clickListener);
                ExecutorShutdownListener shutdownListener = new ExecutorShutdownListener(executor, i);
                taskDialog.setOnDismissListener(shutdownListener);
                // With both set to false, the dialog can only be closed from its own buttons, not
                // by Back or a tap outside.
                taskDialog.setCanceledOnTouchOutside(false);
                taskDialog.setCancelable(false);
                taskDialog.show();
            } catch (Exception ignored) {
            }
        } else {
            try {
                downloadTask.host.activity.runOnUiThread(new ErrorMessageRunnable(downloadTask, 4));
            } catch (Exception ignored) {
                downloadTask.host.activity.runOnUiThread(new ErrorMessageRunnable(downloadTask, 5));
            }
        }
    }

    /**
     * Builds a DownloadThread from the host's context, settings and activity, this task's
     * referrer, and the given view, record and dialog, then queues it on the executor.
     */
    public static void submitDownloadTask(DownloadTask downloadTask, ExecutorService executorService, View dialog, DownloadInfo info, AlertDialog appDialog) {
    executorService.submit(new DownloadThread(downloadTask, downloadTask.host.context, downloadTask.referrer, downloadTask.host.settings, dialog, downloadTask.host.activity, info, appDialog));
  }

    /**
     * Its body is the same as submitDownloadTask's: it queues an identical DownloadThread.
     */
    public static void submitPendingTask(DownloadTask downloadTask, ExecutorService executorService, View dialog, DownloadInfo info, AlertDialog appDialog) {
    executorService.submit(new DownloadThread(downloadTask, downloadTask.host.context, downloadTask.referrer, downloadTask.host.settings, dialog, downloadTask.host.activity, info, appDialog));
  }

    @Override
    public final void run() {
        String url = this.url;
        BlobDownloadBridge downloadManager = host;
        // Does nothing for a Thread created without a Runnable.
        super.run();
        Activity mainActivity = downloadManager.activity;
        // Becomes 1 once a file name has been chosen, even if the user agent lookup fails afterwards
        int result = 0;
        boolean failed = false;
        try {
            try {
                // A NumberFormatException here is caught below. That posts ErrorMessageRunnable 1
                // and then a CallbackRunnable with result 0 and code 1.
                size = Long.parseLong(sizeText);
                if (!StringUtils.isNotEmpty(mediaType)) {
                    mediaType = "unknown";
                }
                // For example, "image/png" gives ".png". A type with no mapping, or one that maps
                // to "bin", ends up as ".unknown".
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    if (extension.equals("bin")) {
                        extension = null;
                    } else {
                        extension = "." + extension;
                    }
                } else {
                    extension = ".unknown";
                }
                // Catches the "bin" case, which was set to null just above.
                if (extension == null) {
                    extension = ".unknown";
                }
                // A data: address has no path to name the file after (its last "/" sits inside the type).
                String filenameish = FileNameUtils.guessFileName(url.regionMatches(true, 0, "data:", 0, 5) ? "downloadfile" : url, contentDisposition, null);
                String fnWithEx = filenameish + extension;
                suggestedName = fnWithEx;
                DownloadManager storageManager = downloadManager.settings;
                Context context = downloadManager.context;
                DocumentFile downloadDirectory = DocumentFile.fromTreeUri(context, Uri.parse(DownloadManager.getDownloadPath()));
                // Stored task names count as taken too, so a stored task's name is not reused even
                // when its file is missing from the folder.
                ArrayList<String> tasksNames = DownloadManager.getAllFileNames();
                try {
                    // Looks for a task by the suggested name first and falls back to the URL. If a
                    // lookup throws, both flags are cleared.
                    int a = DownloadManager.findTaskIdByName(fnWithEx);
                    if (-1 == a) {
                        a = DownloadManager.findTaskByUrl(url);
                        if (-1 != a) {
                            sameNameFound = true;
                        }
                    }
                    if (-1 != a) {
                        long j = size;
                        // The size parsed above is passed on, and sameLinkFound is set only when
                        // this check returns true.
                        boolean sameSize = DownloadManager.isTaskComplete(a, j);
                        if (sameSize) {
                            sameLinkFound = true;
                        }
                    }
                } catch (Exception ignored) {
                    sameLinkFound = false;
                    sameNameFound = false;
                }
                DocumentFile[] listFiles = downloadDirectory.listFiles();
                ArrayList<String> names = new ArrayList<>();
                for (DocumentFile documentFile : listFiles) {
                    String name = documentFile.getName();
                    names.add(name);
                }
                names.addAll(tasksNames);
                // For example, with "video.mp4" and "video(1).mp4" both taken, the chosen name is
                // "video(2).mp4".
                if (names.contains(fnWithEx)) {
                    // Append "(n)" before the extension until the name is not taken
                    int i = 1;
                    StringBuilder builder;
                    String c;
                    while (i != 0) {
                        builder = new StringBuilder();
                        builder.append(filenameish);
                        builder.append("(");
                        builder.append(i);
                        builder.append(")");
                        builder.append(extension);
                        c = builder.toString();
                        if (!names.contains(c)) {
                            fileName = c;
                            i = 0;
                        } else {
                            i++;
                        }
                    }
                } else {
                    fileName = fnWithEx;
                }
                result = 1;
                String userAgentString = WebSettings.getDefaultUserAgent(context);
                userAgent = userAgentString;
                // Removes the WebView marker "; wv" and appends " FileGrabber/13.0", as
                // DriveLinkCallback does.
                userAgent = (userAgent + " FileGrabber/13.0").replace("; wv", "");
            } catch (Exception e) {
                failed = true;
                mainActivity.runOnUiThread(new ErrorMessageRunnable(this, 1));
            }
        } catch (Throwable t) {
            try {
                mainActivity.runOnUiThread(new CallbackRunnable(this, result, 2));
            } catch (Exception ignored) {
                mainActivity.runOnUiThread(new ErrorMessageRunnable(this, 3));
            }
            throw t;
        }
        // Code 1 carries the result reached before the failure. A full success always sends result
        // 1 with code 0.
        if (failed) {
            try {
                mainActivity.runOnUiThread(new CallbackRunnable(this, result, 1));
            } catch (Exception ignored) {
                mainActivity.runOnUiThread(new ErrorMessageRunnable(this, 2));
            }
        } else {
            try {
                mainActivity.runOnUiThread(new CallbackRunnable(this, 1, 0));
            } catch (Exception ignored) {
                mainActivity.runOnUiThread(new ErrorMessageRunnable(this, 0));
            }
        }
    }
}
