/*
 * Shows the result of a download probe held in host and lets the user start it as a new task or
 * resume the matching existing one. The sheet expects host to be set before it is shown; without
 * it, onCreate dismisses the sheet and onViewCreated wires nothing. A new task is checked against
 * existing task names and the files in the download folder, then created off the UI thread on a
 * single-thread executor. The created task comes back through the static result methods, which
 * start DownloadingService in the foreground and close the sheet.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import app.download.DownloadManager;
import app.download.FocusHideListener;
import app.download.PdfDownloadHost;
import app.sheets.BaseBottomSheet;
import androidx.documentfile.provider.DocumentFile;
import app.util.StringUtils;
import download.SegmentLabelListener;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.classes.FileNameEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The browser's new-download sheet: shows what PdfDownloadHost found (name, size, resume support,
 * an existing task) and, on Download, stores the task through DownloadEnqueueTask (resumable
 * server) or DownloadQueueTask and starts it in DownloadingService. The refresh button resumes the
 * existing task instead (ResumeDownloadTask).
 */
public class DownloadController extends BaseBottomSheet implements View.OnClickListener {

    // Read by FocusHideListener mode 1 (the name field of this sheet).
    public static int state = 0;

    /**
     * Set in onAttach by casting the host context, so a host that does not implement TaskListener
     * fails with a ClassCastException on attach.
     */
    public TaskListener listener;
    /**
     * Supplied by whoever creates the sheet; this class reads its fields but never changes them.
     */
    public PdfDownloadHost host;
    /**
     * Kept so that showToast can cancel the previous toast, and repeated messages replace each
     * other instead of queuing.
     */
    public Toast toast;

    private FileNameEditText fileNameEditText;
    private TextView statusTextView;
    private MaterialButton downloadButton;
    private MaterialButton refreshButton;
    private Slider segmentsSlider;
    /**
     * Runs the enqueue tasks one at a time, in the order they were submitted; onDestroy shuts it
     * down, so work already submitted can still finish but new submissions are refused.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (TaskListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet restored after the activity was recreated has no probe result to show.
        if (host == null) {
            // The state-loss variant is used because this runs during a restore, where the regular
            // dismiss could throw once state has been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        expandOnShow(dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_download_controller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Copied to a local so that the null check and every later read use the same reference.
        PdfDownloadHost host = this.host;
        if (host == null) {
            // Returning here leaves the buttons without listeners, which is harmless because
            // onCreate has already asked for a dismiss.
            return;
        }
        Context context = requireContext();
        fileNameEditText = view.findViewById(R.id.fileNameEditTextNewTaskPopup);
        statusTextView = view.findViewById(R.id.statusTextViewNewTaskPopup);
        downloadButton = view.findViewById(R.id.downloadButtonNewTaskPopup);
        refreshButton = view.findViewById(R.id.refreshButtonNewTaskPopup);
        TextView sizeTextView = view.findViewById(R.id.fileSizeTextViewNewTaskPopup);
        TextView resumeTextView = view.findViewById(R.id.pauseResumeSupportedTextViewNewTaskPopup);
        TextView urlTextView = view.findViewById(R.id.urlTVNewTaskPopup);
        LinearLayout extensionLayout = view.findViewById(R.id.extensionLL);
        LinearLayout segmentsLayout = view.findViewById(R.id.segmentsForDownloadLinearLayoutNewTaskPopup);
        segmentsSlider = segmentsLayout.findViewById(R.id.segmentsForDownloadSliderNewTaskPopup);
        TextView segmentsTextView = segmentsLayout.findViewById(R.id.segmentsForDownloadTVNewTaskPopup);

        urlTextView.setText(host.url);
        fileNameEditText.setText(host.fileName);
        // In mode 1 the size is shown as unknown; otherwise the "0.##" pattern keeps at most two
        // decimals, so 1.50 prints as 1.5.
        sizeTextView.setText(host.mode == 1 ? context.getString(R.string.unknown) : StringUtils.formatSize(host.totalSize, new DecimalFormat("0.##")));
        resumeTextView.setText(host.resumeLabel);
        if (StringUtils.isNotEmpty(host.extension)) {
            extensionLayout.setVisibility(View.VISIBLE);
            ((MaterialTextView) extensionLayout.findViewById(R.id.extensionTV)).setText(host.extension);
        }

        // Same messages as the downloader's new-task popup.
        if (host.existingId != -1) {
            String prefix = context.getString(R.string.download_task_with);
            if (host.existingCompleted) {
                statusTextView.setVisibility(View.VISIBLE);
                // sameLinkFound picks the link-based message; otherwise the text is built as
                // prefix + file name + suffix.
                statusTextView.setText(host.sameLinkFound ? context.getString(R.string.same_link_and_complete)
                        : prefix + host.fileName + context.getString(R.string.already_completed));
                downloadButton.setText(R.string.use_suggested_name_and_download);
            } else if (host.existingResumable) {
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(host.sameLinkFound ? context.getString(R.string.download_link_is_already_present)
                        : prefix + host.fileName + context.getString(R.string.already_exists));
                refreshButton.setVisibility(View.VISIBLE);
                downloadButton.setText(R.string.use_suggested_name_and_download);
            }
        }

        // Parts only for a known size on a server that takes ranges.
        if (host.mode == 1 || host.resumable == 0) {
            segmentsLayout.setVisibility(View.GONE);
        } else {
            int index = 0;
            try {
                index = DownloadManager.nextFolderId();
            } catch (Exception ignored) {
            }
            // Clamps the index to the slider positions 0..6, which segmentsFor understands: 9
            // becomes 6 (32 parts), and -2 becomes 0 (1 part). A failing lookup leaves the index
            // at 0.
            index = Math.max(0, Math.min(6, index));
            segmentsSlider.setValue(index);
            segmentsSlider.addOnChangeListener(new SegmentLabelListener(segmentsTextView, 0));
            // Set by hand because the change listener only reacts to later moves of the slider.
            segmentsTextView.setText(String.valueOf(segmentsFor(index)));
        }

        fileNameEditText.setOnFocusChangeListener(new FocusHideListener(statusTextView, 1));
        downloadButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        view.findViewById(R.id.cancelBtn).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    public void showToast(Context context, int resId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Slider position to part count: 0→1, 1→2, 2→4, 3→6, 4→8, 5→16, 6→32.
     */
    private static int segmentsFor(int index) {
        // Any index outside 1..6, including a negative one, falls to the default of a single part.
        switch (index) {
            case 1: return 2;
            case 2: return 4;
            case 3: return 6;
            case 4: return 8;
            case 5: return 16;
            case 6: return 32;
            default: return 1;
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves the cancel, download and refresh buttons, so the view id chooses the
        // action.
        int id = view.getId();
        if (id == R.id.cancelBtn) {
            dismiss();
        } else if (id == R.id.downloadButtonNewTaskPopup) {
            startNewTask();
        } else if (id == R.id.refreshButtonNewTaskPopup) {
            resumeExistingTask();
        }
    }

    private void showStatus(int resId) {
        statusTextView.setText(resId);
        statusTextView.setVisibility(View.VISIBLE);
    }

    private void startNewTask() {
        PdfDownloadHost host = this.host;
        FragmentActivity activity = requireActivity();
        Context context = activity.getApplicationContext();
        Editable editable = fileNameEditText.getText();
        if (!StringUtils.isNotEmpty(editable)) {
            showStatus(R.string.enter_file_name);
            return;
        }
        // The trimmed name is the one compared against existing tasks and files, and the one sent
        // to the task.
        String name = editable.toString().trim();
        try {
            // An exact match against any existing task's name stops here, before the folder is
            // listed.
            if (DownloadManager.getAllFileNames().contains(name)) {
                showStatus(R.string.download_task_with_same_name_already_exists_change_name_and_try_again);
                return;
            }
            String folder = DownloadManager.getDownloadPath();
            ArrayList<String> names = new ArrayList<>();
            // Lists the download folder, stored as a tree URI string, through DocumentFile; any
            // exception raised by the checks or the submits ends in the catch below.
            for (DocumentFile file : DocumentFile.fromTreeUri(context, Uri.parse(folder)).listFiles()) {
                names.add(file.getName());
            }
            if (names.contains(name)) {
                showStatus(R.string.file_with_same_name_exists);
                return;
            }
            int segments = 1;
            if (host.mode == 0 && host.resumable == 1) {
                segments = segmentsFor((int) segmentsSlider.getValue());
                // At least one byte per part.
                if (host.totalSize < segments) {
                    showStatus(R.string.segments_for_download_task_are_less);
                    return;
                }
            }
            DownloadManager database = DownloadManager.getInstance(context);
            // A server that supports resuming uses DownloadEnqueueTask; any other value goes to
            // DownloadQueueTask, which also receives the resumable value itself.
            if (host.resumable == 1) {
                executor.submit(new DownloadEnqueueTask(this, activity, context, name, folder, host.totalSize, host.url,
                        host.pageUrl, host.cookies, host.userAgent, host.mimeType, segments, host.mode, database));
            } else {
                executor.submit(new DownloadQueueTask(this, activity, context, host.resumable, name, folder, host.totalSize,
                        host.url, host.pageUrl, host.cookies, host.userAgent, host.mimeType, segments, host.mode, database));
            }
            // Disabled after a submit so that a second tap cannot queue the same task twice; it is
            // not re-enabled here, because success dismisses the sheet.
            downloadButton.setEnabled(false);
        } catch (Exception e) {
            showToast(context, R.string.oops_something_went_wrong);
        }
    }

    private void resumeExistingTask() {
        PdfDownloadHost host = this.host;
        // The application context is used for the service start and for the delayed runnable, so
        // neither refers to the activity.
        Context context = requireContext().getApplicationContext();
        int taskId = host.existingId;
        int status = DownloadManager.getTaskStatus(taskId);
        switch (status) {
            // A completed task returns without scheduling any resume.
            case 7:
                showStatus(R.string.that_existing_download_task_is_already_completed);
                return;
            case 1:
            case 2:
            case 3:
            case 6:
                // A running task is paused first; the resume follows 400 ms later.
                DownloadManager.setStatus(taskId, 4);
                // Sends the pause to DownloadingService with the same "dStatus"/"dId" extras that
                // startTask uses.
                Intent intent = new Intent(context, DownloadingService.class);
                Bundle bundle = new Bundle();
                bundle.putString("dStatus", "Pause");
                bundle.putInt("dId", taskId);
                intent.putExtras(bundle);
                context.startService(intent);
                // falls through
            default:
                // Reached both directly, for any status not listed above, and by fall-through
                // after the pause; the 400 ms delay applies in both cases.
                new Handler(Looper.getMainLooper()).postDelayed(new ResumeDownloadTask(this,
                        DownloadManager.getInstance(context), taskId, 3, "Queued", "-", context), 400L);
        }
    }

    /**
     * Result mode 0 (DownloadEnqueueTask): the new task starts at once.
     */
    public static void onEnqueueTaskCreated(DownloadController controller, Context context, int taskId, FragmentActivity activity) {
        // Starts the service, then reports and closes the sheet. The state-loss dismiss allows the
        // result to arrive after the host has saved its state.
        startTask(context, taskId);
        controller.showToast(context, R.string.new_task_added);
        controller.dismissAllowingStateLoss();
    }

    /**
     * Result mode 3 (DownloadQueueTask): the same start for a task the server cannot resume.
     */
    public static void onQueueTaskCreated(DownloadController controller, Context context, int taskId, FragmentActivity activity) {
        // Delegates, so both result modes behave identically.
        onEnqueueTaskCreated(controller, context, taskId, activity);
    }

    private static void startTask(Context context, int taskId) {
        Intent intent = new Intent(context, DownloadingService.class);
        Bundle data = new Bundle();
        data.putInt("dId", taskId);
        data.putString("dStatus", "downloadNow");
        intent.putExtras(data);
        // Started as a foreground service, so the start is allowed while the app is in the
        // background; DownloadingService then has to call startForeground itself.
        ContextCompat.startForegroundService(context, intent);
    }
}
