/*
 * Saves a base64 data payload into a user-picked document tree folder on a background thread and
 * drives the progress dialog. The constructor switches the dialog to its progress layout. run()
 * then resolves or creates the target file through DocumentFile, and writeFile() decodes and
 * writes the bytes, marks the DownloadInfo complete, registers it with DownloadManager and updates
 * the UI through runOnUiThread. Failure paths end in deleteExistingFile(), which removes the file
 * by name and posts a DeferredActionRunnable to the UI thread. run() must set fileUri before
 * writeFile() opens it.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.model.DownloadInfo;
import androidx.documentfile.provider.DocumentFile;
import app.util.StringUtils;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class DownloadThread extends Thread {

    public static final int KIND = 0;

    public final MainActivity activity;
    public final AlertDialog dialog;
    public final Context context;
    public final DownloadInfo task;
    public final DownloadTask host;
    public final LinearLayout errorLayout;
    public final TextView statusView;
    public final LinearLayout progressLayout;
    public final ProgressBar progressBar;
    public final TextView doneView;
    public final ImageView doneIcon;
    public final MaterialButton closeButton;
    /**
     * Grows by the decoded length after the write and becomes both downloadedBytes and the
     * formatted size stored in speed.
     */
    public long bytesWritten;
    public final String base64Data;
    /**
     * Set in run() to the existing or newly created file, and null until then.
     */
    public Uri fileUri;
    public final DownloadManager manager;

    public DownloadThread(DownloadTask host, Context context, String base64Data, DownloadManager downloadManager, View view, MainActivity activity, DownloadInfo task, AlertDialog dialog) {
        this.host = host;
        this.context = context;
        this.base64Data = base64Data;
        this.manager = downloadManager;
        this.activity = activity;
        this.task = task;
        this.dialog = dialog;
        errorLayout = view.findViewById(R.id.errorLL);
        // The status text and error close button are looked up inside errorLayout, so their ids
        // need only be unique within it.
        statusView = errorLayout.findViewById(R.id.statusTV);
        MaterialButton buttonERH = errorLayout.findViewById(R.id.closeButtonERH);

        view.findViewById(R.id.metaDataNSV).setVisibility(View.GONE);
        progressLayout = view.findViewById(R.id.downloadingLL);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar = progressLayout.findViewById(R.id.progressBar);
        doneView = progressLayout.findViewById(R.id.doneTVH);
        doneIcon = progressLayout.findViewById(R.id.doneIVH);

        closeButton = progressLayout.findViewById(R.id.closeButtonH);
        // One listener instance serves both the progress and the error close buttons, so either
        // one closes the same dialog.
        DialogDismissClickListener dismissClick = new DialogDismissClickListener(dialog, 1);
        closeButton.setOnClickListener(dismissClick);
        buttonERH.setOnClickListener(dismissClick);

        progressBar.setVisibility(View.VISIBLE);

        // The done icon starts shrunk to nothing and fully transparent; the success path in
        // writeFile() animates it to full size and opacity over 175 ms.
        doneIcon.setScaleX(0F);
        doneIcon.setScaleY(0F);
        doneIcon.setAlpha(0F);
    }

    /**
     * If the dialog is still open, the failure is shown inside it by swapping the progress layout
     * for the error layout; if the user has already closed it, a toast through host.host carries
     * the same message. isSpecialDelete picks which string is used.
     */
    public static void showError(DownloadThread downloadThread, boolean isSpecialDelete) {
        if (downloadThread.dialog.isShowing()) {
            downloadThread.progressLayout.setVisibility(View.GONE);
            downloadThread.errorLayout.setVisibility(View.VISIBLE);

            TextView textView = downloadThread.statusView;
            if(isSpecialDelete)
            {
                textView.setText(R.string.oops_something_went_wrong_try_again_special_delete);
            }
            else
            {
                textView.setText(R.string.oops_something_went_wrong_try_again);
            }
        } else {
            Context context = downloadThread.context;
            BlobDownloadBridge blobBridge = downloadThread.host.host;
            if(isSpecialDelete)
            {
                blobBridge.showToast(
                    context, R.string.oops_something_went_wrong_try_again_special_delete
                );
            }
            else
            {
                blobBridge.showToast(
                    context, R.string.oops_something_went_wrong_try_again
                );
            }
        }
    }

    /**
     * Same messages as showError(), but always as a toast whatever the dialog state.
     */
    public static void showErrorToast(DownloadThread downloadThread, boolean isSpecialDelete) {
        Context context = downloadThread.context;
        BlobDownloadBridge blobBridge = downloadThread.host.host;
        if(isSpecialDelete)
        {
            blobBridge.showToast(
                context, R.string.oops_something_went_wrong_try_again_special_delete
            );
        }
        else
        {
            blobBridge.showToast(
                context, R.string.oops_something_went_wrong_try_again
            );
        }
    }

    // Removes the incomplete file, then reports the failure on the UI thread
    public final void deleteExistingFile(DownloadInfo downloadInfo) {
        Context context = this.context;
        MainActivity activity = this.activity;

        try {
            // The file is located by listing the tree folder and matching downloadInfo.fileName;
            // with duplicate names, indexOf picks the first entry.
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(downloadInfo.uri));
            DocumentFile[] listFiles = documentFile.listFiles();
            ArrayList<String> nameList = new ArrayList<>();

            for (DocumentFile listedFile : listFiles) {
                nameList.add(listedFile.getName());
            }

            if (nameList.contains(downloadInfo.fileName)) {
                // nameList was filled in listFiles order, so an index found in it points at the
                // same entry in listFiles.
                DocumentFile file = listFiles[nameList.indexOf(downloadInfo.fileName)];
                if (file != null) {
                    file.delete();
                }
            }
        }
        catch (Exception e) {
            // If listing or deleting threw, the posted runnable gets true; if runOnUiThread itself
            // throws, a second runnable with another mode is tried.
            try {
                activity.runOnUiThread(new DeferredActionRunnable(this, true, 2));
            } catch (Exception e2) {
                activity.runOnUiThread(new DeferredActionRunnable(this, true, 3));
            }
            return;
        } catch (Throwable t) {
            // Errors that are not Exceptions still post a runnable, with the flag false, and are
            // then rethrown.
            try {
                activity.runOnUiThread(new DeferredActionRunnable(this, false, 4));
            } catch (Exception e2) {
                activity.runOnUiThread(new DeferredActionRunnable(this, false, 5));
            }
            throw t;
        }

        try {
            // Reached when the lookup and delete finished without throwing, including when no file
            // of that name existed.
            activity.runOnUiThread(new DeferredActionRunnable(this, false, 0));
        } catch (Exception e) {
            activity.runOnUiThread(new DeferredActionRunnable(this, false, 1));
        }
    }

    public final void writeFile() {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileOutputStream fileOutputStream = null;
        FileDescriptor fileDescriptor = null;
        Context context = this.context;
        MainActivity activity = this.activity;
        DownloadInfo downloadInfo = task;
        boolean written = false;
        boolean reported = false;

        try {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Mode "rwt" opens for read and write with truncation, so a file reused from run() is
            // overwritten rather than appended to.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "rwt");
            if (parcelFileDescriptor != null) {
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            }
            if (fileDescriptor != null) {
                String base64Data = this.base64Data;
                // Everything up to and including "base64," is dropped, so for "data:x;base64,ABC"
                // only "ABC" is decoded. Without that marker indexOf returns -1, substring throws,
                // and the catch below removes the file.
                byte[] decode = Base64.decode(base64Data.substring(base64Data.indexOf("base64,")).replace("base64,", ""), Base64.DEFAULT);
                fileOutputStream = new FileOutputStream(fileDescriptor);

                fileOutputStream.write(decode);
                bytesWritten += decode.length;

                written = true;
            }
        } catch (Exception e) {
            // reported records that this catch already ran deleteExistingFile(), so the finally
            // block does not run it a second time.
            reported = true;
            deleteExistingFile(downloadInfo);
        } finally {
            // The descriptor is closed before the stream that wraps it, and close failures of
            // either are ignored.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }

            try {
                // On success the task gets status 7, progress 100 and the byte total before it is
                // registered.
                if (written) {
                    downloadInfo.timeLeft = "Complete";
                    downloadInfo.status = 7;
                    downloadInfo.downloadedBytes = bytesWritten;
                    downloadInfo.progress = 100;

                    try {
                        // A formatting failure leaves speed empty instead of stopping
                        // completion.
                        downloadInfo.speed = StringUtils.formatSize(bytesWritten, new DecimalFormat("0.##"));
                    } catch (Exception e) {
                        downloadInfo.speed = "";
                    }

                    DownloadManager downloadManager = this.manager;
                    // If addTask throws, the finally still publishes a fresh snapshot, and the
                    // exception then reaches the outer catch, which removes the written file.
                    try {
                        downloadManager.getClass();
                        DownloadManager.addTask(downloadInfo);
                    } finally {
                        downloadManager.getClass();
                        DownloadManager.notifyChanged(DownloadManager.snapshot());
                    }

                    // UI work is posted because this runs on the worker thread; if the dialog was
                    // closed in the meantime, a toast points the user to the finished tasks
                    // instead.
                    activity.runOnUiThread(() -> {
                        if (dialog.isShowing()) {
                            progressBar.setVisibility(View.GONE);
                            doneIcon.setVisibility(View.VISIBLE);
                            doneView.setVisibility(View.VISIBLE);
                            closeButton.setText(R.string.close);
                            doneIcon.animate().withLayer().scaleX(1F).scaleY(1F).alpha(1F).setDuration(175).start();
                        } else {
                            host.host.showToast(
                                context, R.string.downloaded_successfully_find_completed_task_in_talnotro_download_manager_s_finished_section
                            );
                        }
                    });
                } else if (!reported) {
                    // Reached when nothing threw but no descriptor was obtained, so nothing was
                    // written.
                    deleteExistingFile(downloadInfo);
                }
            } catch (Exception e2) {
                deleteExistingFile(downloadInfo);
            } finally {
                // After the work ends, the current thread's interrupt flag is set.
                if (Thread.currentThread().isAlive()) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public void run() {
        DownloadInfo task = this.task;

        // This Thread was built without a Runnable target, so super.run() does nothing and the
        // real work follows.
        super.run();

        try {
            DocumentFile selectedDirectory = DocumentFile.fromTreeUri(this.context, Uri.parse(task.uri));

            // A tree URI that no longer resolves to a named folder is treated as a failure and
            // sent to the catch below.
            if (selectedDirectory.getName() == null) {
                throw new Exception();
            }

            // An existing file with the task's name is reused, so a repeated download replaces it
            // instead of adding a second copy.
            DocumentFile existingFile = selectedDirectory.findFile(task.fileName);

            if (existingFile == null) {
                DocumentFile createdFile = selectedDirectory.createFile(task.mimeType, task.fileName);

                // createFile returns null when it fails; the cleanup then runs with no file
                // written.
                if (createdFile == null) {
                    deleteExistingFile(task);
                    return;
                }

                this.fileUri = createdFile.getUri();
            } else {
                this.fileUri = existingFile.getUri();
            }

            writeFile();

        } catch (Exception ignored) {
            // A failure while resolving the folder or the file ends in the same cleanup and
            // report.
            deleteExistingFile(task);
        }
    }
}
