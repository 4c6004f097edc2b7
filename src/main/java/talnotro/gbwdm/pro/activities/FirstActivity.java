/*
 * Shows download tasks in two tabs of a ViewPager2: a list of tasks not yet completed and a list
 * of completed tasks, each backed by its own RecyclerView adapter. onCreate builds both adapters
 * and the pager. The pages call showDFFragment and showCFFragment to attach their lists, and
 * showCFFragment posts loadTasks to fill both lists from the task table and register the local
 * broadcast receiver. onClick acts on whichever adapter belongs to the visible tab, and it also
 * drives the selection toolbar. Adding a task always checks first that the stored download folder
 * resolves to a named DocumentFile; if it does not, a folder dialog is shown instead. The receiver
 * is unregistered in onStop and registered again in onStart, and only after a stop has happened.
 */
package talnotro.gbwdm.pro.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textview.MaterialTextView;

import app.dialogs.DownloadListener2;
import app.dialogs.OptimizationsDialog;

import app.download.CFFragmentHost;
import app.download.ClickDispatcher;
import app.download.CompletedTasksAdapter;
import app.download.DeleteClickListener;
import app.download.DeleteClickListener2;
import app.download.DialogButtonListener;
import app.download.DialogDismissClickListener;
import app.download.DialogDismisser;
import app.download.DownloadButtonWatcher;
import app.download.DownloadListAdapter;
import app.download.DownloadManager;
import app.download.DownloadTask2;
import app.download.DriveResultCallback;
import app.download.FocusHideListener;
import app.download.FragmentCallbacks;
import app.download.NewTaskClickListener;
import app.download.PermissionCallback;
import download.SegmentLabelListener;
import app.download.ShutdownOnDismissListener;
import download.TabPagerAdapter;
import app.download.ThemedActivity;
import app.download.ToolbarClickHandler;
import app.download.UriResultCallback;
import app.download.UrlSubmitAction;

import app.storage.documents.DownloadStatusReceiver;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.FileNameEditText;
import talnotro.gbwdm.pro.classes.URLEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.StringUtils;

/**
 * Activity that hosts both task lists and handles the clicks of its own toolbar buttons. Most
 * fields are public, and the adapters, dialogs and listener objects built here are handed this
 * activity.
 */
public class FirstActivity extends ThemedActivity implements View.OnClickListener,
        FragmentCallbacks, CFFragmentHost, DownloadListener2 {
    /**
     * Set to 0 in the static initializer below.
     */
    public static final int INITIAL_TAB;
    /**
     * Receiver for the local broadcasts listed in registerStatusReceiver. It is built with this
     * activity and unregistered in onStop and onDestroy.
     */
    public DownloadStatusReceiver statusReceiver = new DownloadStatusReceiver(this);
    /**
     * Title string resources, one for each of the two tabs.
     */
    public final int[] tabTitles = {R.string.tab_text_1, R.string.tab_text_2};
    /**
     * Activity result launchers have to be registered before the activity reaches STARTED, so they
     * are created during field initialisation. The two folder pickers differ only in the mode code
     * passed to UriResultCallback.
     */
    public final ActivityResultLauncher<Intent> folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UriResultCallback(this, 0));
    public final ActivityResultLauncher<Intent> secondFolderPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UriResultCallback(this, 1));
    /**
     * Its result goes to PermissionCallback with mode 0. requestNotificationPermission launches it
     * when no rationale dialog is needed.
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionCallback(this, 0));
    /**
     * Set to 1 in onStop and back to 0 in onStart. A value of 1 makes onStart register the
     * receiver again and refresh the downloads list.
     */
    public int wasStopped = 0;
    /**
     * The toast shown last, kept so that showMessage can cancel it before it shows the next one.
     */
    public Toast toast = null;
    /**
     * DownloadManager instance obtained in onCreate.
     */
    public DownloadManager storageManager;
    /**
     * Adapter of the completed tab, which holds tasks whose status is 7.
     */
    public CompletedTasksAdapter otherTab;
    /**
     * Adapter of the first tab, which holds every task that is not completed.
     */
    public DownloadListAdapter downloadsTab;
    /**
     * Holds a URL from a share or view intent when the download folder cannot be resolved. It is
     * set before the folder dialog is shown.
     */
    public String pendingUrl = null;
    /**
     * The dialog last created to ask for a download folder, whether from the add button or from an
     * incoming intent.
     */
    public AlertDialog storagePathDialog;
    public ViewPager2 viewPager;
    /**
     * Found in showCFFragment and hidden when loadTasks finishes, even if the load fails.
     */
    public MaterialTextView loadingText;
    public ConstraintLayout mainContainer;
    /**
     * Selection toolbar. When it is visible, onBackPressed treats the screen as being in selection
     * mode, and exitContextualMode swaps it back for houseInformationLayout.
     */
    public LinearLayout editLayout;
    public TabLayout tabLayout;
    public MaterialButton selectAllButton;
    public MaterialButton deselectAllButton;
    public String sharedText = null;
    public RelativeLayout houseInformationLayout;
    /**
     * Shows how many tasks are selected, through setSelectedCount.
     */
    public MaterialTextView countText;
    /**
     * The add-task dialog most recently shown. onStop dismisses it.
     */
    public AlertDialog addTaskDialog = null;

    static {
        // The only assignment of INITIAL_TAB.
        INITIAL_TAB = 0;
    }

    /**
     * Fills the metadata part of the add-task popup once a link's details are known. ack equal to
     * 1 means the size is treated as unknown: the size text reads "unknown" and the segment slider
     * is hidden. presentAndSameLink chooses between link-based and name-based status text, and
     * state takes priority over tvalue. All three interactive views share one
     * NewTaskClickListener, which receives the strings, the slider and the request data it needs
     * to start or refresh the task.
     */
    public static void setupNewTaskPopup(@NonNull final FirstActivity activity, final String refresh_url, final String path,
                                         final long fileSize, final String fileName, final int ack, final String accepts_range, final String cookie, final String content_disposition,
                                         final String extension, @NonNull final View view, final Dialog dialog, final MaterialTextView statusTextView,
                                         final LinearLayout extensionLinearLayout, final int segmentNumbers, final boolean tvalue,
                                         final boolean state, @Nullable final Integer taskId, final String tname,
                                         final boolean presentAndSameLink, final int Show_Message) {
        // The whole setup sits in one try, so an exception such as a missing view leaves the popup
        // partly filled and reports nothing.
        try {
            view.findViewById(R.id.metaDataLL).setVisibility(View.VISIBLE);
            // The extension row appears only for a non-empty extension; otherwise its layout
            // visibility is left unchanged.
            if (StringUtils.isNotEmpty(extension)) {
                extensionLinearLayout.setVisibility(View.VISIBLE);
                ((MaterialTextView) extensionLinearLayout.findViewById(R.id.extensionTV)).setText(extension);
            }
            final FileNameEditText newTaskPopupFilenameEditText = view.findViewById(R.id.fileNameEditTextNewTaskPopup);
            final TextView newTaskPopupFileSizeTextView = view.findViewById(R.id.fileSizeTextViewNewTaskPopup);
            newTaskPopupFilenameEditText.setOnFocusChangeListener(new FocusHideListener(statusTextView, 2));
            final TextView newTaskPopupPauseResumeSupportedTextView = view.findViewById(R.id.pauseResumeSupportedTextViewNewTaskPopup);
            final MaterialButton newTaskPopupDownloadButton = view.findViewById(R.id.downloadButtonNewTaskPopup);
            final MaterialButton newTaskPopupRefreshButton = view.findViewById(R.id.refreshButtonNewTaskPopup);
            final LinearLayout newTaskPopupSegmentsForDownloadLinearLayout = view.findViewById(R.id.segmentsForDownloadLinearLayoutNewTaskPopup);
            final Slider newTaskPopupSegmentsForDownloadSlider = newTaskPopupSegmentsForDownloadLinearLayout.findViewById(R.id.segmentsForDownloadSliderNewTaskPopup);

            // The strings are resolved once here and passed to NewTaskClickListener as well, so
            // both places build the same messages.
            final String download_task_with = activity.getString(R.string.download_task_with);
            final String already_exists = activity.getString(R.string.already_exists);
            final String already_completed = activity.getString(R.string.already_completed);
            final String download_link_is_already_present = activity.getString(R.string.download_link_is_already_present);
            final String same_link_and_complete = activity.getString(R.string.same_link_and_complete);
            final String enter_different_name = activity.getString(R.string.enter_different_name);
            final String resume_it_or_enter_different_name = activity.getString(R.string.resume_it_or_enter_different_name);
            // When both state and tvalue are false, the status text and the download button text
            // are left as they were. When state is true, the refresh button stays hidden, and it
            // is shown only for a task that exists but has not completed.
            if (presentAndSameLink) {
                if (state) {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(same_link_and_complete);
                    newTaskPopupDownloadButton.setText(R.string.use_suggested_name_and_download);
                } else if (tvalue) {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(download_link_is_already_present);
                    newTaskPopupRefreshButton.setVisibility(View.VISIBLE);
                    newTaskPopupDownloadButton.setText(R.string.use_suggested_name_and_download);
                }
            } else {
                if (state) {
                    statusTextView.setVisibility(View.VISIBLE);
                    // The name-based message joins the prefix string, the task name tname and the
                    // suffix, for example prefix + "video.mp4" + the already_completed text.
                    statusTextView.setText(download_task_with + tname + already_completed);
                    newTaskPopupDownloadButton.setText(R.string.use_suggested_name_and_download);
                } else if (tvalue) {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(download_task_with + tname + already_exists);
                    newTaskPopupRefreshButton.setVisibility(View.VISIBLE);
                    newTaskPopupDownloadButton.setText(R.string.use_suggested_name_and_download);
                }
            }
            // The segment row is hidden if the size is unknown (ack 1) or if Show_Message is 0.
            // Otherwise the slider is positioned and labelled.
            if (ack == 1 || Show_Message == 0) {
                newTaskPopupSegmentsForDownloadLinearLayout.setVisibility(View.GONE);
            } else {
                // segmentNumbers is a slider index, not a count. The switch below maps index 0..6
                // to 1, 2, 4, 6, 8, 16 and 32 segments, so an index of 3 puts the slider at 3 and
                // shows "6". An index outside 0..6 leaves the label text unchanged.
                newTaskPopupSegmentsForDownloadSlider.setValue(segmentNumbers);
                final TextView newTaskPopupSegmentsForDownloadTextView = newTaskPopupSegmentsForDownloadLinearLayout.findViewById(R.id.segmentsForDownloadTVNewTaskPopup);
                switch (segmentNumbers) {
                    case 0:
                        newTaskPopupSegmentsForDownloadTextView.setText(String.valueOf(1));
                        break;
                    case 1:
                        newTaskPopupSegmentsForDownloadTextView.setText(String.valueOf(2));
                        break;
                    case 2:
                        newTaskPopupSegmentsForDownloadTextView.setText(String.valueOf(4));
                        break;
                    case 3:
                        newTaskPopupSegmentsForDownloadTextView.setText(String.valueOf(6));
                        break;
                    case 4:
                        newTaskPopupSegmentsForDownloadTextView.setText(String.valueOf(8));
                        break;
                    case 5:
                        newTaskPopupSegmentsForDownloadTextView.setText(String.valueOf(16));
                        break;
                    case 6:
                        newTaskPopupSegmentsForDownloadTextView.setText(String.valueOf(32));
                        break;
                }
                // The listener is added after the initial label is set, so the setValue call above
                // does not go through it.
                newTaskPopupSegmentsForDownloadSlider.addOnChangeListener(new SegmentLabelListener(newTaskPopupSegmentsForDownloadTextView, 0));
            }
            newTaskPopupFilenameEditText.setText(fileName);
            // The pattern "0.##" prints at most two fraction digits and drops trailing zeros,
            // giving for example 1.5 rather than 1.50.
            newTaskPopupFileSizeTextView.setText(ack == 1 ? activity.getString(R.string.unknown) : StringUtils.formatSize(fileSize, new DecimalFormat("0.##")));
            newTaskPopupPauseResumeSupportedTextView.setText(accepts_range);
            // Edits to the file name go through DownloadButtonWatcher, which is given the refresh
            // button, the status text and the download button.
            newTaskPopupFilenameEditText.addTextChangedListener(new DownloadButtonWatcher(activity, newTaskPopupRefreshButton, statusTextView, newTaskPopupDownloadButton, 0));
            // One listener instance serves the file name field, the download button and the
            // refresh button, and it carries every value needed to create the task, including the
            // dialog and the optional taskId.
            final View.OnClickListener newTaskPopupOnClickListener = new NewTaskClickListener(activity, newTaskPopupFilenameEditText,
                    statusTextView, fileSize, download_task_with, already_completed, enter_different_name,
                    newTaskPopupDownloadButton, Show_Message, already_exists, resume_it_or_enter_different_name,
                    newTaskPopupRefreshButton, ack, accepts_range, newTaskPopupSegmentsForDownloadSlider,
                    refresh_url, path, cookie, content_disposition, dialog, taskId);
            newTaskPopupFilenameEditText.setOnClickListener(newTaskPopupOnClickListener);
            newTaskPopupDownloadButton.setOnClickListener(newTaskPopupOnClickListener);
            newTaskPopupRefreshButton.setOnClickListener(newTaskPopupOnClickListener);
        } catch (Exception ignored) {
        }
    }

    public static boolean isHttpUrl(@NonNull final FirstActivity activity, @NonNull final String text) {
        final int len = (int) text.length();
        return len > 7 && text.substring(0, 7).equalsIgnoreCase("http://") ||
                len > 8 && text.substring(0, 8).equalsIgnoreCase("https://");
    }

    /**
     * Dispatches on the id of the clicked view. For the selection-toolbar buttons, the current
     * pager item picks the adapter: 0 means the downloads tab, any other value the completed tab.
     */
    @Override
    public void onClick(@NonNull final View view) {
        final int currentTab = viewPager.getCurrentItem();
        final int id = view.getId();
        // Properties opens FileDetailsActivity with an "id" extra given as a string. On the
        // downloads tab that value is the adapter's selectedPosition; on the completed tab it is
        // the first selected id.
        if (id == R.id.propertiesIB) {
            if (currentTab == 0) {
                DownloadListAdapter adapter = downloadsTab;
                Context context = adapter.context;
                try {
                    Intent intent = new Intent(context, FileDetailsActivity.class);
                    intent.putExtra("id", String.valueOf(adapter.selectedPosition));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            } else {
                CompletedTasksAdapter adapter = otherTab;
                Context context = adapter.context;
                try {
                    Intent intent = new Intent(context, FileDetailsActivity.class);
                    // With nothing selected, get(0) throws IndexOutOfBoundsException, which the
                    // catch below turns into the generic error toast.
                    intent.putExtra("id", String.valueOf(adapter.selectedIds.get(0)));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.refreshIB) {
            DownloadListAdapter adapter = downloadsTab;
            FirstActivity activity = adapter.activity;
            try {
                // The finally clears the selection and leaves selection mode whether or not the
                // refresh dialog could be shown.
                adapter.showRefreshDialog(adapter.selectedPosition, adapter.expandedPosition);
            } catch (Exception ex) {
                Toast.makeText(adapter.context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
            } finally {
                adapter.removeSelectedTasksSafely();
                activity.exitContextualMode();
            }
        } else if (id == R.id.deleteIB) {
            if (currentTab == 0) {
                DownloadListAdapter adapter = downloadsTab;
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                int selectedCount = selectedIds.size();
                ArrayList<Integer> selectedActiveIds = adapter.pendingSelectionIds;
                // Selection on this tab is split between two lists, and the confirmation appears
                // only if at least one of them is non-empty.
                if (selectedCount < 1 && selectedActiveIds.size() < 1) {
                    Handler handler;
                    DialogDismisser dismisser;
                    // An empty task list and an empty selection each get their own short message.
                    // The selection is cleared in both cases, and the message is dismissed 500 ms
                    // later by a DialogDismisser posted on the main looper.
                    if (adapter.taskIds.size() == 0) {
                        AlertDialog messageDialog = adapter.showActionMessage(R.string.no_tasks_present);
                        adapter.removeSelectedTasksSafely();
                        handler = new Handler(Looper.getMainLooper());
                        dismisser = new DialogDismisser(messageDialog, 4);
                    } else {
                        AlertDialog messageDialog = adapter.showActionMessage(R.string.tasks_not_selected);
                        adapter.removeSelectedTasksSafely();
                        handler = new Handler(Looper.getMainLooper());
                        dismisser = new DialogDismisser(messageDialog, 5);
                    }
                    handler.postDelayed(dismisser, 500L);
                } else {
                    AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(adapter.context);
                    View deletePopupView = adapter.layoutInflater.inflate(R.layout.popup_delete_multiple_download_tasks,
                            adapter.rootLayout, false);
                    TextView selectedTasksCountTextView = deletePopupView.findViewById(R.id.selectedTasksCountTVDeleteMultiplePopup);
                    // The source-file check box is stored on the adapter, the same object the yes
                    // and no listeners are built with.
                    adapter.selectAllCheckBox = deletePopupView.findViewById(R.id.deleteMultipleSourceFileCheckBoxDeleteMultiplePopup);
                    MaterialButton noButton = deletePopupView.findViewById(R.id.noButtonDeleteMultiplePopup);
                    MaterialButton yesButton = deletePopupView.findViewById(R.id.yesButtonDeleteMultiplePopup);
                    int inactiveCount = selectedIds.size();
                    // The count shown is the sum of both selection lists. For example, 2 ids in
                    // selectedIds and 3 in pendingSelectionIds show "5".
                    selectedTasksCountTextView.setText(String.valueOf(selectedActiveIds.size() + inactiveCount));
                    deleteAlertBuilder.setView(deletePopupView);
                    adapter.refreshDialog = deleteAlertBuilder.create();
                    noButton.setOnClickListener(new DeleteClickListener(adapter, 0));
                    yesButton.setOnClickListener(new DeleteClickListener(adapter, 1));
                    // With both outside touch and back cancelling turned off, the dialog closes
                    // only through its yes and no buttons.
                    adapter.refreshDialog.setCanceledOnTouchOutside(false);
                    adapter.refreshDialog.setCancelable(false);
                    adapter.refreshDialog.show();
                }
            } else {
                CompletedTasksAdapter adapter = otherTab;
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                if (selectedIds.size() >= 1) {
                    AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(adapter.context);
                    View deletePopupView = adapter.inflater.inflate(R.layout.popup_delete_multiple_download_tasks,
                            adapter.parentLayout, false);
                    TextView selectedTasksCountTextView = deletePopupView.findViewById(R.id.selectedTasksCountTVDeleteMultiplePopup);
                    adapter.selectAllCheckBox = deletePopupView.findViewById(R.id.deleteMultipleSourceFileCheckBoxDeleteMultiplePopup);
                    MaterialButton noButton = deletePopupView.findViewById(R.id.noButtonDeleteMultiplePopup);
                    MaterialButton yesButton = deletePopupView.findViewById(R.id.yesButtonDeleteMultiplePopup);
                    // On this tab each view from the popup is null-checked before use.
                    if (selectedTasksCountTextView != null) {
                        selectedTasksCountTextView.setText(String.valueOf(selectedIds.size()));
                    }
                    if (noButton != null) {
                        noButton.setOnClickListener(new DeleteClickListener2(adapter, 0));
                    }
                    if (yesButton != null) {
                        yesButton.setOnClickListener(new DeleteClickListener2(adapter, 1));
                    }
                    deleteAlertBuilder.setView(deletePopupView);
                    (adapter.dialog = deleteAlertBuilder.create()).setCanceledOnTouchOutside(false);
                    adapter.dialog.setCancelable(false);
                    adapter.dialog.show();
                } else {
                    // The task count is read before finishSelection runs, and it decides which
                    // message to show.
                    int taskCount = adapter.taskIds.size();
                    adapter.finishSelection();
                    Handler handler;
                    DialogDismisser dismisser;
                    if (taskCount == 0) {
                        AlertDialog messageDialog = adapter.showMessageDialog(R.string.no_tasks_present);
                        handler = new Handler(Looper.getMainLooper());
                        dismisser = new DialogDismisser(messageDialog, 1);
                    } else {
                        AlertDialog messageDialog = adapter.showMessageDialog(R.string.tasks_not_selected);
                        handler = new Handler(Looper.getMainLooper());
                        dismisser = new DialogDismisser(messageDialog, 2);
                    }
                    handler.postDelayed(dismisser, 500L);
                }
            }
            // The toolbar returns to its normal state right after any delete click on either tab,
            // while a confirmation dialog may still be open.
            editLayout.setVisibility(View.GONE);
            houseInformationLayout.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            deselectAllButton.setVisibility(View.GONE);
        } else if (id == R.id.backButtonDeleteIB) {
            // The selection of the current tab is cleared first, and then the toolbar is swapped
            // back.
            if (currentTab == 0) downloadsTab.removeSelectedTasksSafely();
            else otherTab.finishSelection();
            exitContextualMode();
        } else if (id == R.id.deselectAllIB) {
            if (currentTab == 0) {
                DownloadListAdapter adapter = downloadsTab;
                ArrayList<Integer> taskIds = adapter.taskIds;
                FirstActivity activity = adapter.activity;
                adapter.firstActionButton.setVisibility(View.INVISIBLE);
                adapter.secondActionButton.setVisibility(View.INVISIBLE);
                ArrayList<Integer> deselectedIds = new ArrayList<>();
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                ArrayList<Integer> selectedActiveIds = adapter.pendingSelectionIds;
                try {
                    deselectedIds.addAll(selectedIds);
                    deselectedIds.addAll(selectedActiveIds);
                    if (selectedIds.size() > 0) {
                        selectedIds.clear();
                    }
                    if (selectedActiveIds.size() > 0) {
                        selectedActiveIds.clear();
                    }
                } finally {
                    for (Integer taskId : deselectedIds) {
                        adapter.notifyItemChanged(taskIds.indexOf(taskId));
                    }
                    activity.setSelectedCount(0);
                }
            } else {
                CompletedTasksAdapter adapter = otherTab;
                ArrayList<Integer> taskIds = adapter.taskIds;
                FirstActivity activity = adapter.activity;
                adapter.primaryButton.setVisibility(View.INVISIBLE);
                adapter.secondaryButton.setVisibility(View.INVISIBLE);
                ArrayList<Integer> deselectedIds = new ArrayList<>();
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                try {
                    deselectedIds.addAll(selectedIds);
                    if (selectedIds.size() > 0) {
                        selectedIds.clear();
                    }
                } finally {
                    for (Integer taskId : deselectedIds) {
                        adapter.notifyItemChanged(taskIds.indexOf(taskId));
                    }
                    activity.setSelectedCount(0);
                }
            }
            deselectAllButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.selectAllIB) {
            // On the downloads tab, tasks with status 1, 2 or 6 go into selectedIds. Every other
            // status goes into pendingSelectionIds, and the notification whose id equals the task
            // id is cancelled. For example, with ids [9, 8] where 9 has status 2 and 8 has status
            // 3, id 9 is added to selectedIds, and id 8 is added to pendingSelectionIds and has
            // notification 8 cancelled. The contains checks stop an id from being added twice on
            // repeated clicks.
            if (currentTab == 0) {
                DownloadListAdapter adapter = downloadsTab;
                ArrayList<Integer> taskIds = adapter.taskIds;
                int size = taskIds.size();
                ArrayList<Integer> selectedActiveIds = adapter.pendingSelectionIds;
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                Context context = adapter.context;
                View propertiesButton = adapter.firstActionButton;
                FirstActivity activity = adapter.activity;
                View refreshButton = adapter.secondActionButton;
                DownloadManager downloadManager = adapter.taskDatabase;
                if (size > 1) {
                    for (int index = 0; index < size; index++) {
                        int taskId = taskIds.get(index);
                        int status = downloadManager.getTaskStatus(taskId);
                        if (status != 2 && status != 1 && status != 6) {
                            if (!selectedActiveIds.contains(taskId)) {
                                selectedActiveIds.add(taskId);
                                try {
                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    if (notificationManager != null) {
                                        notificationManager.cancel(taskId);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } else if (!selectedIds.contains(taskId)) {
                            selectedIds.add(taskId);
                        }
                    }
                    // With more than one task selected, the single-task properties and refresh
                    // buttons are hidden.
                    propertiesButton.setVisibility(View.INVISIBLE);
                    refreshButton.setVisibility(View.INVISIBLE);
                } else if (size < 1) {
                    adapter.selectionMode = false;
                    activity.exitContextualMode();
                } else {
                    int taskId = taskIds.get(0);
                    int status = downloadManager.getTaskStatus(taskId);
                    if (status != 2 && status != 1 && status != 6) {
                        if (!selectedActiveIds.contains(taskId)) {
                            selectedActiveIds.add(taskId);
                            try {
                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notificationManager != null) {
                                    notificationManager.cancel(taskId);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } else if (!selectedIds.contains(taskId)) {
                        selectedIds.add(taskId);
                    }
                    // With exactly one task, properties is always offered. Refresh is offered only
                    // if DownloadManager reports non-zero resume support for that task, and in
                    // that case expandedPosition is set to 0.
                    propertiesButton.setVisibility(View.VISIBLE);
                    if (DownloadManager.getResumeSupport(taskId) != 0) {
                        refreshButton.setVisibility(View.VISIBLE);
                        adapter.expandedPosition = 0;
                    } else {
                        refreshButton.setVisibility(View.INVISIBLE);
                    }
                }
                // Removing the child views and calling notifyDataSetChanged makes every row bind
                // again with its new selection state. The count shown equals the list size,
                // because every task ends up selected.
                adapter.recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                activity.setSelectedCount(size);
            } else {
                CompletedTasksAdapter adapter = otherTab;
                ArrayList<Integer> taskIds = adapter.taskIds;
                int size = taskIds.size();
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                FirstActivity activity = adapter.activity;
                // The completed tab has no status split, so every id goes into selectedIds.
                if (size > 1) {
                    for (int index = 0; index < size; index++) {
                        int taskId = taskIds.get(index);
                        if (!selectedIds.contains(taskId)) {
                            selectedIds.add(taskId);
                        }
                    }
                    adapter.primaryButton.setVisibility(View.INVISIBLE);
                    adapter.secondaryButton.setVisibility(View.INVISIBLE);
                } else if (size < 1) {
                    adapter.selectionMode = false;
                    activity.exitContextualMode();
                } else {
                    int taskId = taskIds.get(0);
                    if (!selectedIds.contains(taskId)) {
                        selectedIds.add(taskId);
                    }
                    // With a single completed task, only the primary button is shown.
                    adapter.primaryButton.setVisibility(View.VISIBLE);
                    adapter.secondaryButton.setVisibility(View.INVISIBLE);
                }
                adapter.recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                activity.setSelectedCount(size);
            }
            // These run after exitContextualMode in the empty-list case, so they override the
            // button states that method sets.
            selectAllButton.setVisibility(View.GONE);
            deselectAllButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.downloaderSettingsIB) {
            Intent downloaderSettingsIntent = new Intent(this, DownloaderSettingsActivity.class);
            startActivity(downloaderSettingsIntent);
        } else if (id == R.id.addNewTaskIB) {
            try {
                // fromTreeUri on the stored path must yield a document with a name. A null name,
                // or any exception from parsing or resolving the path, leads to the folder dialog.
                if (DocumentFile.fromTreeUri(this, Uri.parse(DownloadManager.getDownloadPath())).getName() == null)
                    throw new Exception();
                // showAddNewTaskPopup catches its own exceptions, so the catch below is reached
                // only through the folder check.
                showAddNewTaskPopup();
            } catch (Exception ignored) {
                final AlertDialog.Builder stAlertBuilder = new AlertDialog.Builder(this);
                View selectStoragePopupView = getLayoutInflater().inflate(R.layout.popup_storage_path_not_choosen, mainContainer, false);
                MaterialButton okButton = selectStoragePopupView.findViewById(R.id.chooseDownloadLocationBtn);
                // The add button uses mode codes 4 and 5. The share and view intent paths in
                // showCFFragment use 0 and 1, and 2 and 3, for the same two buttons.
                okButton.setOnClickListener(new DialogButtonListener(this, 4));
                MaterialButton closeButton = selectStoragePopupView.findViewById(R.id.closeBtn);
                closeButton.setOnClickListener(new DialogButtonListener(this, 5));
                stAlertBuilder.setView(selectStoragePopupView);
                storagePathDialog = stAlertBuilder.create();
                final Window storagePathDialogWindow = storagePathDialog.getWindow();
                if (storagePathDialogWindow != null) {
                    final WindowManager.LayoutParams storagePathDialogLayoutParams = storagePathDialogWindow.getAttributes();
                    if (storagePathDialogLayoutParams != null) {
                        // The small-popup animation style is applied only if both the window and
                        // its attributes exist.
                        storagePathDialogLayoutParams.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
                        storagePathDialogWindow.setAttributes(storagePathDialogLayoutParams);
                    }
                }
                storagePathDialog.show();
            }
        }
    }

    /**
     * Posts the work to the UI thread, so callers on any thread can use it. The previous toast is
     * cancelled first, so rapid calls replace each other instead of queueing.
     */
    public final void showMessage(final int messageResId) {
        runOnUiThread(() -> {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(this, messageResId, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    /**
     * Runs only on API 33 and above, where POST_NOTIFICATIONS exists as a runtime permission;
     * older versions and an already granted permission do nothing. If the system says a rationale
     * should be shown, a custom explanation dialog is shown whose grant button uses
     * ToolbarClickHandler mode 1. Otherwise the system request is launched directly. Any exception
     * ends in a toast suggesting that notifications may be off.
     */
    public final void requestNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                        final AlertDialog.Builder stAlertBuilder = new AlertDialog.Builder(this);
                        final View view = LayoutInflater.from(this).inflate(R.layout.popup_permission_needed, mainContainer, false);
                        ((TextView) view.findViewById(R.id.whyNeededTV)).setText(getString(R.string.why_need_notification_permission));
                        stAlertBuilder.setView(view);
                        final AlertDialog permissionRequiredPopup = stAlertBuilder.create();
                        permissionRequiredPopup.setCanceledOnTouchOutside(true);
                        permissionRequiredPopup.setCancelable(true);
                        MaterialButton closePopupButton = view.findViewById(R.id.close_permission_dialog_button);
                        MaterialButton grantPermissionButton = view.findViewById(R.id.grant_permission_dialog_button);
                        closePopupButton.setOnClickListener(new DialogDismissClickListener(permissionRequiredPopup, 2));
                        grantPermissionButton.setOnClickListener(new ToolbarClickHandler(this, 1, permissionRequiredPopup));
                        permissionRequiredPopup.show();
                    } else {
                        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
            }
        } catch (Exception ignored) {
            showMessage(R.string.maybe_notifications_off);
        }
    }

    /**
     * Counts above 99 show the max_count string resource. For example, 150 shows that string and
     * 42 shows "42".
     */
    public final void setSelectedCount(final int count) {
        if (count > 99) {
            countText.setText(R.string.max_count);
        } else {
            countText.setText(String.valueOf(count));
        }
    }

    /**
     * Badge of tab 1, the completed tab. A negative count is clamped to 0, the number is set only
     * when it differs from the one shown, and any exception is swallowed.
     */
    public final void setCompletedTabBadge(int messageCount) {
        try {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            if (tab != null) {
                BadgeDrawable badge = tab.getOrCreateBadge();
                int newCount = Math.max(0, messageCount);
                if (!badge.hasNumber() || badge.getNumber() != newCount) {
                    badge.setNumber(newCount);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as setCompletedTabBadge but for tab 0, the tab that holds tasks not yet completed.
     */
    public final void setFirstTabBadge(final int messageCount) {
        try {
            final TabLayout.Tab tabAt = tabLayout.getTabAt(0);
            if (tabAt != null) {
                BadgeDrawable badge = tabAt.getOrCreateBadge();
                int newCount = Math.max(0, messageCount);
                if (!badge.hasNumber() || badge.getNumber() != newCount) {
                    badge.setNumber(newCount);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Listens for five action names through LocalBroadcastManager, so only broadcasts sent through
     * that in-process manager reach statusReceiver.
     */
    public final void registerStatusReceiver() {
        final IntentFilter intentFilter = new IntentFilter("dI");
        intentFilter.addAction("dPI");
        intentFilter.addAction("eCI");
        intentFilter.addAction("rI");
        intentFilter.addAction("dCI");
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, intentFilter);
    }

    /**
     * Unregisters before registering, so the receiver is not added a second time.
     */
    public final void reregisterStatusReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        registerStatusReceiver();
    }

    /**
     * Views are looked up before the adapters are built, because both adapters take the toolbar,
     * the header, the container and the two action buttons. The adapters exist before the pager
     * adapter is set, since showDFFragment and showCFFragment attach them to each page's list.
     */
    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        storageManager = DownloadManager.getInstance(this);
        mainContainer = findViewById(R.id.mainContainer);
        viewPager = findViewById(R.id.viewPager);
        editLayout = findViewById(R.id.editLL);
        houseInformationLayout = findViewById(R.id.tabsRL);
        final MaterialButton propertiesMaterialButton = editLayout.findViewById(R.id.propertiesIB);
        final MaterialButton refreshMaterialButton = editLayout.findViewById(R.id.refreshIB);
        propertiesMaterialButton.setOnClickListener(this);
        refreshMaterialButton.setOnClickListener(this);
        selectAllButton = editLayout.findViewById(R.id.selectAllIB);
        deselectAllButton = editLayout.findViewById(R.id.deselectAllIB);
        countText = editLayout.findViewById(R.id.countTV);
        // A limit of 1 keeps one page on each side of the current one alive, so with two tabs both
        // pages stay created.
        viewPager.setOffscreenPageLimit(1);
        // Initialize adapters
        downloadsTab = new DownloadListAdapter(this, editLayout, houseInformationLayout, mainContainer, propertiesMaterialButton, refreshMaterialButton, this);
        otherTab = new CompletedTasksAdapter(FirstActivity.this, editLayout, houseInformationLayout, mainContainer, propertiesMaterialButton, refreshMaterialButton, FirstActivity.this);
        // Stable ids are off for both adapters.
        downloadsTab.setHasStableIds(false);
        otherTab.setHasStableIds(false);
        // Set up ViewPager with adapter
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(FirstActivity.this);
        viewPager.setAdapter(tabPagerAdapter);
        // Attach the tabs to the pager
        tabLayout = findViewById(R.id.tabs);
        final ViewPager2 pager = viewPager;
        // PermissionCallback with mode 1 acts as the mediator's tab configuration strategy.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, pager, new PermissionCallback(this, 1));
        tabLayoutMediator.attach();
        final TabLayout temp = tabLayout;
        // Selecting a tab moves the pager to the same position; unselect and reselect do nothing.
        temp.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The first list load, posted from showCFFragment once both tab pages exist. Tasks with
     * status 7 go to the completed tab and every other task to the downloads tab, newest first
     * (index 0), the same order new and completed tasks are inserted in later.
     */
    public final void loadTasks() {
        try {
            // Reads only the id and status columns, ordered by id with the highest first, so both
            // lists receive ids in descending order.
            final Cursor cursor = DownloadManager.database.query("downloadTasksTBL", new String[]{"dId", "dCurrentStatus"},
                    null, null, null, null, "dId DESC");
            while (cursor.moveToNext()) {
                final int taskId = cursor.getInt(cursor.getColumnIndexOrThrow("dId"));
                if (cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentStatus")) == 7) otherTab.taskIds.add(taskId);
                else downloadsTab.taskIds.add(taskId);
            }
            // Both adapters are notified once, after every row has been read.
            cursor.close();
            downloadsTab.notifyDataSetChanged();
            otherTab.notifyDataSetChanged();
        } finally {
            // The finally runs even if the query throws. The loading text is then still hidden,
            // the badges show whatever was loaded, and the receiver is registered. The exception
            // then propagates, so the optimizations dialog and the permission request below are
            // skipped.
            loadingText.setVisibility(View.GONE);
            setFirstTabBadge(downloadsTab.taskIds.size());
            setCompletedTabBadge(otherTab.taskIds.size());
            registerStatusReceiver();
        }
        // OptimizationsDialog asks for the notification permission when it is dismissed.
        if (DownloadManager.isOptimizationsPopupShown()) {
            new OptimizationsDialog().show(getSupportFragmentManager(), "OptimizationsDialog");
        } else {
            requestNotificationPermission();
        }
    }

    /**
     * Attaches the downloads adapter to the first page's list. An item view cache of 0 makes
     * off-screen rows bind again when they return.
     */
    @Override
    public void showDFFragment(View view) {
        RecyclerView downloaderRecyclerView = view.findViewById(R.id.downloaderRV);
        downloaderRecyclerView.setItemViewCacheSize(0);
        downloadsTab.recyclerView = downloaderRecyclerView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A reverse layout draws adapter position 0 at the bottom, so the newest task, which
        // loadTasks puts at index 0, appears at the bottom of the list.
        layoutManager.setReverseLayout(true);
        downloaderRecyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator animator = (SimpleItemAnimator) downloaderRecyclerView.getItemAnimator();
        if (animator != null) {
            // Turning off change animations keeps notifyItemChanged from cross-fading rows as
            // their state updates.
            animator.setSupportsChangeAnimations(false);
        }
        downloaderRecyclerView.setAdapter(downloadsTab);
    }

    /**
     * Attaches the completed adapter, then does the remaining screen setup: it schedules loadTasks
     * 5 ms later, wires the selection and header buttons to onClick, and handles a launch intent
     * that shares or opens a link.
     */
    @Override
    public void showCFFragment(View view) {
        RecyclerView downloaderRecyclerView = view.findViewById(R.id.downloaderRV);
        otherTab.recyclerView = downloaderRecyclerView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(true);
        downloaderRecyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator animator = (SimpleItemAnimator) downloaderRecyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
        downloaderRecyclerView.setAdapter(otherTab);
        loadingText = findViewById(R.id.loadingMTV);
        // loadTasks is posted instead of called directly, so it runs after this method returns and
        // the completed list has its adapter.
        loadingText.postDelayed(this::loadTasks, 5L);
        ImageButton downloaderSettingsButton = findViewById(R.id.downloaderSettingsIB);
        MaterialButton backButton = editLayout.findViewById(R.id.backButtonDeleteIB);
        MaterialButton deleteButton = editLayout.findViewById(R.id.deleteIB);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deselectAllButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        downloaderSettingsButton.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.addNewTaskIB)).setOnClickListener(this);
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // ACTION_SEND is handled only for the text/plain type, with the link taken from
            // EXTRA_TEXT; other types are ignored. ACTION_VIEW uses the intent's data URI. An
            // empty or missing link shows the malformed_url toast.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    final String url = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // This is the same folder check as the add button. If it fails, the
                            // link is kept in pendingUrl and the folder dialog is shown with mode
                            // codes 0 and 1.
                            if (DocumentFile.fromTreeUri(this, Uri.parse(DownloadManager.getDownloadPath())).getName() == null)
                                throw new Exception();
                            showAddNewTaskPopupForUrl(url);
                        } catch (Exception ignored) {
                            pendingUrl = url;
                            final AlertDialog.Builder stAlertBuilder = new AlertDialog.Builder(this);
                            final View storagePopupView = getLayoutInflater().inflate(R.layout.popup_storage_path_not_choosen, mainContainer, false);
                            MaterialButton okButton = storagePopupView.findViewById(R.id.chooseDownloadLocationBtn);
                            okButton.setOnClickListener(new DialogButtonListener(this, 0));
                            MaterialButton closeButton = storagePopupView.findViewById(R.id.closeBtn);
                            closeButton.setOnClickListener(new DialogButtonListener(this, 1));
                            stAlertBuilder.setView(storagePopupView);
                            storagePathDialog = stAlertBuilder.create();
                            final Window storagePathDialogWindow = storagePathDialog.getWindow();
                            if (storagePathDialogWindow != null) {
                                final WindowManager.LayoutParams storagePathDialogLayoutParams = storagePathDialogWindow.getAttributes();
                                if (storagePathDialogLayoutParams != null) {
                                    storagePathDialogLayoutParams.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
                                    storagePathDialogWindow.setAttributes(storagePathDialogLayoutParams);
                                }
                            }
                            storagePathDialog.show();
                        }
                    } else {
                        showMessage(R.string.malformed_url);
                    }
                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                final Uri data = intent.getData();
                if (data != null) {
                    final String dataString = data.toString();
                    if (!TextUtils.isEmpty(dataString)) {
                        try {
                            if (DocumentFile.fromTreeUri(this, Uri.parse(DownloadManager.getDownloadPath())).getName() == null)
                                throw new Exception();
                            showAddNewTaskPopupForUrl(dataString);
                        } catch (Exception ignored) {
                            // For an opened link the dialog uses mode codes 2 and 3 instead.
                            pendingUrl = dataString;
                            final AlertDialog.Builder stAlertBuilder = new AlertDialog.Builder(this);
                            final View storagePopupView = getLayoutInflater().inflate(R.layout.popup_storage_path_not_choosen, mainContainer, false);
                            MaterialButton okButton = storagePopupView.findViewById(R.id.chooseDownloadLocationBtn);
                            okButton.setOnClickListener(new DialogButtonListener(this, 2));
                            MaterialButton closeButton = storagePopupView.findViewById(R.id.closeBtn);
                            closeButton.setOnClickListener(new DialogButtonListener(this, 3));
                            stAlertBuilder.setView(storagePopupView);
                            storagePathDialog = stAlertBuilder.create();
                            final Window storagePathDialogWindow = storagePathDialog.getWindow();
                            if (storagePathDialogWindow != null) {
                                final WindowManager.LayoutParams storagePathDialogLayoutParams = storagePathDialogWindow.getAttributes();
                                if (storagePathDialogLayoutParams != null) {
                                    storagePathDialogLayoutParams.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
                                    storagePathDialogWindow.setAttributes(storagePathDialogLayoutParams);
                                }
                            }
                            storagePathDialog.show();
                        }
                    } else {
                        showMessage(R.string.malformed_url);
                    }
                } else {
                    showMessage(R.string.malformed_url);
                }
            }
        } catch (Exception unused) {
            showMessage(R.string.malformed_url);
        }
    }

    /**
     * Shows the add-task popup with an empty URL field. Each popup creates its own Volley queue
     * and two single-thread executors, and hands them to UrlSubmitAction, to the paste
     * ClickDispatcher and to the dismiss listener.
     */
    public final void showAddNewTaskPopup() {
        try {
            AlertDialog.Builder stAlertBuilder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.popup_add_new_task_dm, mainContainer, false);
            stAlertBuilder.setView(view);
            addTaskDialog = stAlertBuilder.create();
            URLEditText newTaskPopupUrlEditText = view.findViewById(R.id.urlEditTextRefreshPopup);
            ImageButton pasteButton = view.findViewById(R.id.pasteRLRefreshPopup);
            MaterialTextView statusTextView = view.findViewById(R.id.statusTextViewNewTaskPopup);
            LinearLayout extensionLinearLayout = view.findViewById(R.id.extensionLL);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            ExecutorService mainExecutor = Executors.newSingleThreadExecutor();
            UrlSubmitAction stActionUpOrCancel = new UrlSubmitAction(this, newTaskPopupUrlEditText, mainExecutor, view, pasteButton,
                    statusTextView, extensionLinearLayout, requestQueue, executor);
            try {
                // The submit action is added to the URL field's own listener list, and a
                // NullPointerException from that list is ignored.
                newTaskPopupUrlEditText.listeners.add(stActionUpOrCancel);
            } catch (NullPointerException ignored) {
            }
            pasteButton.setOnClickListener(new ClickDispatcher(this, newTaskPopupUrlEditText, mainExecutor,
                    view, pasteButton, statusTextView, extensionLinearLayout, requestQueue, executor));
            // ShutdownOnDismissListener is given the queue and both executors, with mode 1 here
            // and mode 0 in showAddNewTaskPopupForUrl.
            addTaskDialog.setOnDismissListener(new ShutdownOnDismissListener(this, requestQueue,
                    executor, mainExecutor, 1));
            MaterialButton mainCancelButton = view.findViewById(R.id.mainCancelButtonRefreshPopup);
            mainCancelButton.setOnClickListener(new DialogButtonListener(this, 7));
            addTaskDialog.setCanceledOnTouchOutside(true);
            addTaskDialog.setCancelable(true);
            addTaskDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the add-task popup with the given link already filled in and starts looking the link
     * up at once. A null url ends in the catch at the contains call, so the dialog is never shown.
     */
    public final void showAddNewTaskPopupForUrl(@Nullable final String url) {
        try {
            final AlertDialog.Builder stAlertBuilder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.popup_add_new_task_dm, mainContainer, false);
            stAlertBuilder.setView(view);
            addTaskDialog = stAlertBuilder.create();
            ImageButton pasteImageButton = view.findViewById(R.id.pasteRLRefreshPopup);
            URLEditText urlEditText = view.findViewById(R.id.urlEditTextRefreshPopup);
            MaterialTextView statusTextView = view.findViewById(R.id.statusTextViewNewTaskPopup);
            LinearLayout extensionLinearLayout = view.findViewById(R.id.extensionLL);
            urlEditText.setText(url);
            final RequestQueue requestQueue = Volley.newRequestQueue(this);
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final ExecutorService mainExecutor = Executors.newSingleThreadExecutor();
            if (url.contains("export=download") && url.contains("id=")) {
                String refreshUrl = app.download.TabWebViewClient.driveFilesUrl
                        + url.substring(url.indexOf("id=")).replace("id=", "").split("&")[0]
                        + "?fields=mimeType%2C%20name%2C%20size%2C%20webContentLink&key=YOUR_API_KEY";
                // With no request body, a success is passed to DriveResultCallback with mode 0 and
                // an error to PermissionCallback with mode 2.
                JsonObjectRequest stringRequest = new JsonObjectRequest(
                        refreshUrl, null,
                        new DriveResultCallback(FirstActivity.this, mainExecutor, view,
                                pasteImageButton, statusTextView, extensionLinearLayout, 0),
                        new PermissionCallback(FirstActivity.this, 2)
                );
                // RequestQueue.cancelAll matches requests by this tag.
                stringRequest.setTag("MyTag");
                requestQueue.add(stringRequest);
            } else {
                // Any other link is inspected by DownloadTask2 on the single-thread executor, away
                // from the main thread.
                executor.submit(new DownloadTask2(this, url, view, addTaskDialog,
                        pasteImageButton, statusTextView, extensionLinearLayout));
            }

            addTaskDialog.setOnDismissListener(new ShutdownOnDismissListener(this, requestQueue,
                    executor, mainExecutor, 0));
            final MaterialButton mainCancelButton = view.findViewById(R.id.mainCancelButtonRefreshPopup);
            mainCancelButton.setOnClickListener(new DialogButtonListener(this, 6));
            addTaskDialog.setCanceledOnTouchOutside(true);
            addTaskDialog.setCancelable(true);
            addTaskDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * In selection mode, back clears the current tab's selection and leaves that mode, and the
     * activity stays open. Otherwise back behaves as usual, and it also falls back to the default
     * if anything throws.
     */
    @Override
    public final void onBackPressed() {
        try {
            if (editLayout.getVisibility() == View.VISIBLE) {
                if (viewPager.getCurrentItem() == 0) downloadsTab.removeSelectedTasksSafely();
                else otherTab.finishSelection();
                exitContextualMode();
            } else {
                super.onBackPressed();
            }
        } catch (final Exception ignored) {
            super.onBackPressed();
        }
    }

    /**
     * Changes visibility only. Callers clear the selection lists themselves before or after
     * calling it.
     */
    public final void exitContextualMode() {
        editLayout.setVisibility(View.GONE);
        houseInformationLayout.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        deselectAllButton.setVisibility(View.GONE);
    }

    /**
     * Runs after completed tasks are deleted. It closes the confirmation dialog, leaves selection
     * mode and redraws the rows that were selected. The finally then clears the selection, resets
     * the count, sets the completed badge to the number of remaining tasks and registers the
     * receiver.
     */
    public final void onCompletedTasksDeleted() {
        ArrayList<Integer> allTaskIds = otherTab.taskIds;
        ArrayList<Integer> selectedIds = otherTab.selectedIds;
        FirstActivity activity = otherTab.activity;
        try {
            AlertDialog deleteDialog = otherTab.dialog;
            if (deleteDialog != null) {
                deleteDialog.dismiss();
                otherTab.dialog = null;
            }
            activity.exitContextualMode();
            otherTab.selectionMode = false;
            for (Integer id : selectedIds) {
                otherTab.notifyItemChanged(allTaskIds.indexOf(id));
            }
        } finally {
            if (selectedIds.size() > 0) selectedIds.clear();
            activity.setSelectedCount(0);
            // The nested finally makes sure registerStatusReceiver still runs even if updating the
            // badge throws.
            try {
                activity.setCompletedTabBadge(allTaskIds.size());
            } finally {
                activity.registerStatusReceiver();
            }
        }
    }

    /**
     * Unregisters the receiver so that it no longer holds this activity.
     */
    @Override
    public final void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(FirstActivity.this).unregisterReceiver(statusReceiver);
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing on the first start, since loadTasks makes the first registration. After a stop,
     * the receiver was unregistered, so broadcasts sent meanwhile were not received. The receiver
     * is registered again and the downloads list is rebuilt with clearAndRefresh.
     */
    @Override
    public final void onStart() {
        super.onStart();
        try {
            if (wasStopped == 1) {
                wasStopped = 0;
                // onStop unregistered the receiver, so it is registered again here.
                reregisterStatusReceiver();
                downloadsTab.clearAndRefresh();
            }
        } catch (final Exception ignored) {
        }
    }

    /**
     * Dismissing the add-task dialog also fires its dismiss listener, which was given that popup's
     * queue and executors. Each step has its own try, so a failure in one does not skip the next,
     * and super.onStop always runs.
     */
    @Override
    public final void onStop() {
        try {
            AlertDialog dialog = addTaskDialog;
            if (dialog != null) dialog.dismiss();
        } catch (final Exception ignored) {
        }
        try {
            // The flag is set before unregistering, so onStart still registers again even if the
            // unregister call throws.
            wasStopped = 1;
            LocalBroadcastManager.getInstance(FirstActivity.this).unregisterReceiver(statusReceiver);
        } catch (final Exception ignored) {
        }
        super.onStop();
    }
}
