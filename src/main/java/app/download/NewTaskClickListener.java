/*
 * Handles the two buttons of the new-task dialog. The download button first checks the typed name
 * against the task names the storage manager knows, and then against the files in the download
 * folder. If the name is free, it starts a CreateTaskThread with a part count worked out from the
 * slider and closes the dialog. A name clash instead fills the message view; for an unfinished
 * task of the same size that can be resumed in mode 1, it also shows the retry button and stores
 * that task's id in downloadId. The refresh button uses that id: it pauses the task through
 * DownloadingService when its status calls for it, then posts a ResumeDownloadTask 400 ms later,
 * unless the task is already complete.
 */
package app.download;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import androidx.documentfile.provider.DocumentFile;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.classes.FileNameEditText;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class NewTaskClickListener implements View.OnClickListener {
    public final FirstActivity activity;
    public final MaterialButton downloadButton;
    public final MaterialTextView messageView;
    public final MaterialButton retryButton;
    public final Slider segmentSlider;
    public final String cookie;
    public final String directory;
    public final String existingSizeText;
    public final String existingSuffix;
    public final FileNameEditText fileNameInput;
    public final String method;
    public final int mode;
    public final String pendingStatus;
    public final String pendingSuffix;
    public final String prefix;
    public final String referrer;
    public final long size;
    public final int threads;
    public final Dialog taskDialog;
    /**
     * The only field that is not final: it starts as the constructor value, is replaced when the
     * download button finds a matching unfinished task, and is read by the refresh button.
     */
    public Integer downloadId;
    public final String userAgent;

    public NewTaskClickListener(FirstActivity activity, FileNameEditText fileNameInput, MaterialTextView messageView, long size, String prefix, String existingSuffix, String existingSizeText
            , MaterialButton downloadButton, int mode, String pendingSuffix, String pendingStatus, MaterialButton retryButton, int threads, String method, Slider segmentSlider
            , String directory, String cookie, String referrer, String userAgent, Dialog taskDialog, Integer downloadId) {
        this.activity = activity;
        this.fileNameInput = fileNameInput;
        this.messageView = messageView;
        this.size = size;
        this.prefix = prefix;
        this.existingSuffix = existingSuffix;
        this.existingSizeText = existingSizeText;
        this.downloadButton = downloadButton;
        this.mode = mode;
        this.pendingSuffix = pendingSuffix;
        this.pendingStatus = pendingStatus;
        this.retryButton = retryButton;
        this.threads = threads;
        this.method = method;
        this.segmentSlider = segmentSlider;
        this.directory = directory;
        this.cookie = cookie;
        this.referrer = referrer;
        this.userAgent = userAgent;
        this.taskDialog = taskDialog;
        this.downloadId = downloadId;
    }

    @Override
    public void onClick(View view) {
        final FirstActivity activity = this.activity;
        final FileNameEditText fileNameInput = this.fileNameInput;
        final MaterialTextView messageView = this.messageView;
        final long size = this.size;
        final String prefix = this.prefix;
        final String existingSuffix = this.existingSuffix;
        final String existingSizeText = this.existingSizeText;
        final MaterialButton downloadButton = this.downloadButton;
        final int mode = this.mode;
        final String pendingSuffix = this.pendingSuffix;
        final String pendingStatus = this.pendingStatus;
        final MaterialButton retryButton = this.retryButton;
        final int threads = this.threads;
        final String method = this.method;
        final Slider segmentSlider = this.segmentSlider;
        final String directory = this.directory;
        final String cookie = this.cookie;
        final String referrer = this.referrer;
        final String userAgent = this.userAgent;
        final Dialog taskDialog = this.taskDialog;
        // Copied on entry, so a refresh click uses the id as it stood when the click began, set
        // either by the constructor or by an earlier download click.
        final Integer downloadId = this.downloadId;
        if (view.getId() == R.id.downloadButtonNewTaskPopup) {
            Editable fileNameEditable = fileNameInput.getText(); // Get the text from EditText
            if (StringUtils.isNotEmpty(fileNameEditable)) { // Check if the user has entered the name in EditText or not
                String fileName = fileNameEditable.toString();
                // Fetched first because both the folder listing and the new task use it.
                String path = DownloadManager.getDownloadPath();
                // Check if a task with same name exists or not
                DownloadManager database = activity.storageManager;
                List<String> existingFileNames = database.getAllFileNames();
                // A clash with a known task name never creates a task; it only decides which
                // message is shown.
                if (existingFileNames.contains(fileName)) {
                    messageView.setVisibility(View.VISIBLE);
                    try {
                        int existingTaskId = activity.storageManager.findTaskIdByName(fileName); // try to find existing task id from fileName
                        if (-1 != existingTaskId) {
                            // The stored task is checked against the size of this new download; a
                            // complete one only gets the existing-file message built from prefix,
                            // name, suffix and size text.
                            if (activity.storageManager.isTaskComplete(existingTaskId, size)) {
                                messageView.setText(prefix + fileName + existingSuffix + " " + existingSizeText);
                            } else {
                                // Mode 1 is the only mode in which an unfinished task with this
                                // name can be taken over; in other modes the user is told to pick
                                // another name.
                                if (mode == 1) {
                                    if (activity.storageManager.isSameSizeResumable(existingTaskId, size)) {
                                        messageView.setText(prefix + fileName + pendingSuffix + " " + pendingStatus);
                                        retryButton.setVisibility(View.VISIBLE);
                                        this.downloadId = existingTaskId; // the refresh acts on the task named here
                                    } else {
                                        // When the existing task can't be resumed at this size,
                                        // the click ends here: the message view is already
                                        // visible, but its text and the download button's label
                                        // are left unchanged.
                                        return;
                                    }
                                } else { // else report error so that user use different file name
                                    messageView.setText(R.string.download_task_with_same_name_already_exists_change_name_and_try_again);
                                }
                            }
                        } else {
                            messageView.setText(R.string.download_task_with_same_name_already_exists_change_name_and_try_again);
                        }
                        // Reached after each message branch except the early return, and the catch
                        // below does the same, so the button label is reset in those cases.
                        downloadButton.setText(R.string.download);
                    } catch (Exception e) {
                        messageView.setText(R.string.enter_different_name_and_try_again);
                        downloadButton.setText(R.string.download);
                    }
                } else {
                    // The registry check covers task names. This one covers files already present
                    // in the directory at the download folder.
                    DocumentFile tempUriFile = DocumentFile.fromTreeUri(activity, Uri.parse(path));
                    DocumentFile[] existingFiles = tempUriFile.listFiles();
                    List<String> existingNames = new ArrayList<>();
                    for (DocumentFile existingFile : existingFiles) {
                        existingNames.add(existingFile.getName());
                    }
                    // Only a name absent from the folder continues; a file with the same name
                    // blocks the task even if no task record uses that name.
                    if (!existingNames.contains(fileName)) {
                        // A non-zero thread count skips the slider: the task is created with 1 as
                        // its part argument, together with that thread count.
                        if (threads != 0) {
                            Thread thread = new CreateTaskThread(activity, fileName, directory, size, path, method, cookie, referrer, userAgent, mode, 1, threads);
                            thread.start();
                            taskDialog.dismiss();
                        } else {
                            int segments = 1;
                            // Only the "Resumable" method uses the slider: positions 1 to 6 map to
                            // 2, 4, 6, 8, 16 or 32 parts, and any other position, or any other
                            // method, keeps one part. For example, position 3 gives 6 parts.
                            if (method.equals("Resumable")) {
                                // The float slider value is cut to a whole number before the
                                // switch, so 2.0 lands on case 2.
                                switch ((int) segmentSlider.getValue()) {
                                    case 1:
                                        segments = 2;
                                        break;
                                    case 2:
                                        segments = 4;
                                        break;
                                    case 3:
                                        segments = 6;
                                        break;
                                    case 4:
                                        segments = 8;
                                        break;
                                    case 5:
                                        segments = 16;
                                        break;
                                    case 6:
                                        segments = 32;
                                        break;
                                }
                            }
                            boolean newTaskCanBeCreated = true;
                            // A file with fewer bytes than parts is refused, so each part gets at
                            // least one byte: 6 parts need at least 6 bytes, and a 5-byte file
                            // shows the segments message instead. A size of 0 or -1 is refused
                            // even with one part.
                            if (size < segments)///segments are more than file size
                                newTaskCanBeCreated = false;
                            if (newTaskCanBeCreated) {
                                Thread thread = new CreateTaskThread(activity, fileName, directory, size, path, method, cookie, referrer, userAgent, mode, segments, threads);
                                thread.start();
                                // The dialog closes only after the creation thread has started; on
                                // refusal it stays open and shows the message.
                                taskDialog.dismiss();
                            } else {
                                messageView.setText(R.string.segments_for_download_task_are_less);
                                messageView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        messageView.setText(R.string.file_with_same_name_exists);
                        messageView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                messageView.setText(R.string.enter_file_name);
                messageView.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.refreshButtonNewTaskPopup) {
            // downloadId is unboxed here, so a refresh with no id from the constructor or an
            // earlier download click throws a NullPointerException.
            int state = activity.storageManager.getTaskStatus(downloadId);
            switch (state) {
                // Status 7 ends the refresh with a message, and nothing is resumed.
                case 7:
                    messageView.setText(R.string.that_existing_download_task_is_already_completed);
                    messageView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                case 3:
                case 6:
                    // Status 1, 2, 3 or 6 is first set to 4, and a "Pause" request with the id
                    // goes to DownloadingService, the same request DownloadActionListener sends,
                    // before falling through to the resume.
                    activity.storageManager.setStatus(downloadId, 4);
                    Intent intent = new Intent(activity, DownloadingService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dStatus", "Pause");
                    bundle.putInt("dId", downloadId);
                    intent.putExtras(bundle);
                    activity.startService(intent);
                    // falls through
                default:
                    // Every status except 7 reaches this line; the resume runs on the main looper
                    // 400 ms after the click, after any pause request has been sent.
                    ResumeDownloadTask resumeDownloadTask = new ResumeDownloadTask(activity, downloadId, mode, directory, method, taskDialog);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(resumeDownloadTask, 400L);
            }
        }
    }
}
