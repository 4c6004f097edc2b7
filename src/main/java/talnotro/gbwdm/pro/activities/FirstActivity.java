package talnotro.gbwdm.pro.activities;

import a1.n1_2;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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

import androidx.activity.result.e_2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import c.c_2;
import c.d_2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

import app.dialogs.DownloadListener2;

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

import app.storage.documents.d0_2;
import app.storage.documents.j0_2;
import app.storage.documents.k_2;
import app.storage.documents.l_2;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.FileNameEditText;
import talnotro.gbwdm.pro.classes.URLEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.FocusChangeListener;

import m1.m_2;

import n1.g_2;

import utils.StringUtils;

/**
 * Main screen with two tabs: index 0 lists downloads (downloadsTab) and index 1 lists completed
 * tasks (otherTab). Most toolbar actions look at viewPager's current item to decide which adapter
 * they act on, so the two adapters must stay in that order.
 */
public class FirstActivity extends ThemedActivity implements View.OnClickListener,
        FragmentCallbacks, CFFragmentHost, DownloadListener2 {
    public static final int DEFAULT_STATE;
    public d0_2 statusReceiver;
    /**
     * The position in this array matches the pager position, and the badge setters below rely on
     * the same order (tab 0 active, tab 1 completed).
     */
    public final int[] tabTitles = {R.string.tab_text_1, R.string.tab_text_2};
    /**
     * These are built as field initialisers, so they exist once construction finishes, before
     * onCreate runs.
     */
    public final e_2 folderPickerLauncher = (e_2) i(new d_2(), new UriResultCallback(this, 0));
    public final e_2 secondFolderPickerLauncher = (e_2) i(new d_2(), new UriResultCallback(this, 1));
    public final e_2 notificationPermissionLauncher = (e_2) i(new c_2(0), new PermissionCallback(this, 0));
    /**
     * Set to 1 in onStop and checked in onStart, so the list is reloaded only when the screen
     * comes back from a stop, not on the first start.
     */
    public int wasStopped = 0;
    public Toast toast = null;
    public DownloadManager storageManager;
    public CompletedTasksAdapter otherTab;
    public DownloadListAdapter downloadsTab;
    /**
     * Holds a shared or opened link while the user is asked to pick a storage location first.
     */
    public String pendingUrl = null;
    public l_2 storagePathDialog;
    public ViewPager2 viewPager;
    public MaterialTextView loadingText;
    public ConstraintLayout mainContainer;
    public LinearLayout editLayout;
    public TabLayout tabLayout;
    public MaterialButton selectAllButton;
    public MaterialButton deselectAllButton;
    public String sharedText = null;
    public RelativeLayout houseInformationLayout;
    public MaterialTextView countText;
    public l_2 addTaskDialog = null;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Fills the metadata part of the new-task popup. Rules for the status line: "state" wins over
     * "tvalue", and only the "tvalue" branch shows the refresh button. presentAndSameLink picks
     * the link-based message, otherwise the message names the existing task "tname". Everything
     * runs inside one try, so a missing view ends the setup without any report.
     */
    public static void setupNewTaskPopup(@NonNull final FirstActivity activity, final String refresh_url, final String path,
                                         final long fileSize, final String fileName, final int ack, final String accepts_range, final String cookie, final String content_disposition,
                                         final String extension, @NonNull final View view, final Dialog dialog, final MaterialTextView statusTextView,
                                         final LinearLayout extensionLinearLayout, final int segmentNumbers, final boolean tvalue,
                                         final boolean state, @Nullable final Integer taskId, final String tname,
                                         final boolean presentAndSameLink, final int Show_Message) {
        try {
            view.findViewById(R.id.metaDataLL).setVisibility(View.VISIBLE);
            if (StringUtils.hasText(extension)) {
                extensionLinearLayout.setVisibility(View.VISIBLE);
                ((MaterialTextView) extensionLinearLayout.findViewById(R.id.extensionTV)).setText(extension);
            }
            final FileNameEditText newTaskPopupFilenameEditText = view.findViewById(R.id.fileNameEditTextNewTaskPopup);
            final TextView newTaskPopupFileSizeTextView = view.findViewById(R.id.fileSizeTextViewNewTaskPopup);
            newTaskPopupFilenameEditText.setOnFocusChangeListener(new FocusChangeListener(2, statusTextView));
            final TextView newTaskPopupPauseResumeSupportedTextView = view.findViewById(R.id.pauseResumeSupportedTextViewNewTaskPopup);
            final MaterialButton newTaskPopupDownloadButton = view.findViewById(R.id.downloadButtonNewTaskPopup);
            final MaterialButton newTaskPopupRefreshButton = view.findViewById(R.id.refreshButtonNewTaskPopup);
            final LinearLayout newTaskPopupSegmentsForDownloadLinearLayout = view.findViewById(R.id.segmentsForDownloadLinearLayoutNewTaskPopup);
            final Slider newTaskPopupSegmentsForDownloadSlider = newTaskPopupSegmentsForDownloadLinearLayout.findViewById(R.id.segmentsForDownloadSliderNewTaskPopup);

            final String download_task_with = activity.getString(R.string.download_task_with);
            final String already_exists = activity.getString(R.string.already_exists);
            final String already_completed = activity.getString(R.string.already_completed);
            final String download_link_is_already_present = activity.getString(R.string.download_link_is_already_present);
            final String same_link_and_complete = activity.getString(R.string.same_link_and_complete);
            final String enter_different_name = activity.getString(R.string.enter_different_name);
            final String resume_it_or_enter_different_name = activity.getString(R.string.resume_it_or_enter_different_name);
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
                    statusTextView.setText(download_task_with + tname + already_completed);
                    newTaskPopupDownloadButton.setText(R.string.use_suggested_name_and_download);
                } else if (tvalue) {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(download_task_with + tname + already_exists);
                    newTaskPopupRefreshButton.setVisibility(View.VISIBLE);
                    newTaskPopupDownloadButton.setText(R.string.use_suggested_name_and_download);
                }
            }
            // When ack is 1 or Show_Message is 0, the segment row is hidden. ack == 1 also shows
            // the size as unknown below.
            if (ack == 1 || Show_Message == 0) {
                newTaskPopupSegmentsForDownloadLinearLayout.setVisibility(View.GONE);
            } else {
                newTaskPopupSegmentsForDownloadSlider.setValue(segmentNumbers);
                final TextView newTaskPopupSegmentsForDownloadTextView = newTaskPopupSegmentsForDownloadLinearLayout.findViewById(R.id.segmentsForDownloadTVNewTaskPopup);
                // The slider position maps to a segment count: 0→1, 1→2, 2→4, 3→6, 4→8, 5→16,
                // 6→32. For example, position 3 shows "6". Any other value leaves the label as the
                // layout set it.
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
                newTaskPopupSegmentsForDownloadSlider.l.add(new SegmentLabelListener(newTaskPopupSegmentsForDownloadTextView, 0));
            }
            // The name is set before the text watcher is added, so this first setText does not
            // reach DownloadButtonWatcher.
            newTaskPopupFilenameEditText.setText(fileName);
            // For example, 1536000 bytes with pattern "0.##" prints at most two decimals and drops
            // trailing zeros.
            newTaskPopupFileSizeTextView.setText(ack == 1 ? activity.getString(R.string.unknown) : StringUtils.formatFileSize(fileSize, new DecimalFormat("0.##")));
            newTaskPopupPauseResumeSupportedTextView.setText(accepts_range);
            newTaskPopupFilenameEditText.addTextChangedListener(new DownloadButtonWatcher(activity, newTaskPopupRefreshButton, statusTextView, newTaskPopupDownloadButton, 0));
            // One listener serves the name field, the download button and the refresh button, so
            // it must tell them apart by the clicked view.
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

    @Override
    public void onClick(@NonNull final View view) {
        // 0 means the downloads tab and anything else the completed tab. Every branch below relies
        // on this split.
        final int currentTab = viewPager.getCurrentItem();
        final int id = view.getId();
        if (id == R.id.propertiesIB) {
            // The downloads tab keeps a single selectedTaskId for properties, while the completed
            // tab uses the first selected id. If nothing is selected, get(0) throws, and the catch
            // turns that into a toast.
            if (currentTab == 0) {
                DownloadListAdapter adapter = downloadsTab;
                Context context = adapter.context;
                try {
                    Intent intent = new Intent(context, FileDetailsActivity.class);
                    intent.putExtra("id", String.valueOf(adapter.selectedTaskId));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            } else {
                CompletedTasksAdapter adapter = otherTab;
                Context context = adapter.context;
                try {
                    Intent intent = new Intent(context, FileDetailsActivity.class);
                    intent.putExtra("id", String.valueOf(adapter.selectedIds.get(0)));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.refreshIB) {
            DownloadListAdapter adapter = downloadsTab;
            FirstActivity activity = adapter.activity;
            // The finally always leaves selection mode and contextual mode, even when the refresh
            // throws.
            try {
                adapter.refreshTask(adapter.selectedTaskId, adapter.refreshType);
            } catch (Exception ex) {
                Toast.makeText(adapter.context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
            } finally {
                adapter.exitSelectionMode();
                activity.exitContextualMode();
            }
        } else if (id == R.id.deleteIB) {
            if (currentTab == 0) {
                DownloadListAdapter adapter = downloadsTab;
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                int selectedCount = selectedIds.size();
                ArrayList<Integer> selectedActiveIds = adapter.selectedActiveIds;
                // With nothing selected in either list, a short message is shown and dismissed
                // after 500 ms. An empty task list and a list with no selection get different
                // texts and different DialogDismisser codes.
                if (selectedCount < 1 && selectedActiveIds.size() < 1) {
                    Handler handler;
                    DialogDismisser dismisser;
                    if (adapter.taskIds.size() == 0) {
                        l_2 messageDialog = adapter.showMessageDialog(R.string.no_tasks_present);
                        adapter.exitSelectionMode();
                        handler = new Handler(Looper.getMainLooper());
                        dismisser = new DialogDismisser(messageDialog, 4);
                    } else {
                        l_2 messageDialog = adapter.showMessageDialog(R.string.tasks_not_selected);
                        adapter.exitSelectionMode();
                        handler = new Handler(Looper.getMainLooper());
                        dismisser = new DialogDismisser(messageDialog, 5);
                    }
                    handler.postDelayed(dismisser, 500L);
                } else {
                    k_2 deleteAlertBuilder = new k_2(adapter.context);
                    View deletePopupView = adapter.inflater.inflate(R.layout.popup_delete_multiple_download_tasks,
                            adapter.container, false);
                    TextView selectedTasksCountTextView = deletePopupView.findViewById(R.id.selectedTasksCountTVDeleteMultiplePopup);
                    adapter.deleteSourceFileCheckBox = deletePopupView.findViewById(R.id.deleteMultipleSourceFileCheckBoxDeleteMultiplePopup);
                    MaterialButton noButton = deletePopupView.findViewById(R.id.noButtonDeleteMultiplePopup);
                    MaterialButton yesButton = deletePopupView.findViewById(R.id.yesButtonDeleteMultiplePopup);
                    int inactiveCount = selectedIds.size();
                    // The count shown is the active selected ids plus the other selected ids. The
                    // two lists are kept apart when selecting, so no id is counted twice.
                    selectedTasksCountTextView.setText(String.valueOf(selectedActiveIds.size() + inactiveCount));
                    deleteAlertBuilder.c(deletePopupView);
                    adapter.deleteDialog = deleteAlertBuilder.b();
                    noButton.setOnClickListener(new DeleteClickListener(adapter, 0));
                    yesButton.setOnClickListener(new DeleteClickListener(adapter, 1));
                    // The dialog cannot be cancelled, so only the yes and no buttons close it, and
                    // each goes through DeleteClickListener with its own code.
                    adapter.deleteDialog.setCanceledOnTouchOutside(false);
                    adapter.deleteDialog.setCancelable(false);
                    adapter.deleteDialog.show();
                }
            } else {
                CompletedTasksAdapter adapter = otherTab;
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                if (selectedIds.size() >= 1) {
                    k_2 deleteAlertBuilder = new k_2(adapter.context);
                    View deletePopupView = adapter.inflater.inflate(R.layout.popup_delete_multiple_download_tasks,
                            adapter.container, false);
                    TextView selectedTasksCountTextView = deletePopupView.findViewById(R.id.selectedTasksCountTVDeleteMultiplePopup);
                    adapter.deleteSourceFileCheckBox = deletePopupView.findViewById(R.id.deleteMultipleSourceFileCheckBoxDeleteMultiplePopup);
                    MaterialButton noButton = deletePopupView.findViewById(R.id.noButtonDeleteMultiplePopup);
                    MaterialButton yesButton = deletePopupView.findViewById(R.id.yesButtonDeleteMultiplePopup);
                    // The view lookups on this tab are null-checked one by one, so a layout
                    // missing a view still opens the dialog.
                    if (selectedTasksCountTextView != null) {
                        selectedTasksCountTextView.setText(String.valueOf(selectedIds.size()));
                    }
                    if (noButton != null) {
                        noButton.setOnClickListener(new DeleteClickListener2(adapter, 0));
                    }
                    if (yesButton != null) {
                        yesButton.setOnClickListener(new DeleteClickListener2(adapter, 1));
                    }
                    deleteAlertBuilder.c(deletePopupView);
                    (adapter.deleteDialog = deleteAlertBuilder.b()).setCanceledOnTouchOutside(false);
                    adapter.deleteDialog.setCancelable(false);
                    adapter.deleteDialog.show();
                } else {
                    int taskCount = adapter.taskIds.size();
                    // Selection mode is left before the message is shown, whether the list is
                    // empty or just has no selection.
                    adapter.exitSelectionMode();
                    Handler handler;
                    DialogDismisser dismisser;
                    if (taskCount == 0) {
                        l_2 messageDialog = adapter.showMessageDialog(R.string.no_tasks_present);
                        handler = new Handler(Looper.getMainLooper());
                        dismisser = new DialogDismisser(messageDialog, 1);
                    } else {
                        l_2 messageDialog = adapter.showMessageDialog(R.string.tasks_not_selected);
                        handler = new Handler(Looper.getMainLooper());
                        dismisser = new DialogDismisser(messageDialog, 2);
                    }
                    handler.postDelayed(dismisser, 500L);
                }
            }
            // This runs after every delete branch, including when the confirm dialog is still
            // open, so the toolbar always goes back to the tab strip.
            editLayout.setVisibility(View.GONE);
            houseInformationLayout.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            deselectAllButton.setVisibility(View.GONE);
        } else if (id == R.id.backButtonDeleteIB) {
            if (currentTab == 0) downloadsTab.exitSelectionMode();
            else otherTab.exitSelectionMode();
            exitContextualMode();
        } else if (id == R.id.deselectAllIB) {
            if (currentTab == 0) {
                DownloadListAdapter adapter = downloadsTab;
                ArrayList<Integer> taskIds = adapter.taskIds;
                FirstActivity activity = adapter.activity;
                adapter.propertiesButton.setVisibility(View.INVISIBLE);
                adapter.refreshButton.setVisibility(View.INVISIBLE);
                ArrayList<Integer> deselectedIds = new ArrayList<>();
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                ArrayList<Integer> selectedActiveIds = adapter.selectedActiveIds;
                try {
                    // The ids are copied before clearing, so the finally block can still redraw
                    // each row that was selected. indexOf gives -1 for an id that is no longer in
                    // taskIds.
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
                        adapter.e(taskIds.indexOf(taskId));
                    }
                    // The counter goes back to 0 even if the copy or the clear throws.
                    activity.setSelectedCount(0);
                }
            } else {
                CompletedTasksAdapter adapter = otherTab;
                ArrayList<Integer> taskIds = adapter.taskIds;
                FirstActivity activity = adapter.activity;
                adapter.propertiesButton.setVisibility(View.INVISIBLE);
                adapter.refreshButton.setVisibility(View.INVISIBLE);
                ArrayList<Integer> deselectedIds = new ArrayList<>();
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                try {
                    deselectedIds.addAll(selectedIds);
                    if (selectedIds.size() > 0) {
                        selectedIds.clear();
                    }
                } finally {
                    for (Integer taskId : deselectedIds) {
                        adapter.e(taskIds.indexOf(taskId));
                    }
                    activity.setSelectedCount(0);
                }
            }
            deselectAllButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.selectAllIB) {
            if (currentTab == 0) {
                DownloadListAdapter adapter = downloadsTab;
                ArrayList<Integer> taskIds = adapter.taskIds;
                int size = taskIds.size();
                ArrayList<Integer> selectedActiveIds = adapter.selectedActiveIds;
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                Context context = adapter.context;
                View propertiesButton = adapter.propertiesButton;
                FirstActivity activity = adapter.activity;
                View refreshButton = adapter.refreshButton;
                DownloadManager downloadManager = adapter.downloadManager;
                // Three cases. With more than one task, everything is selected and the single-task
                // buttons are hidden. With none, selection mode ends. With exactly one, the
                // properties button is shown, and refresh too if the task supports it.
                if (size > 1) {
                    for (int index = 0; index < size; index++) {
                        int taskId = taskIds.get(index);
                        int status = downloadManager.getTaskStatus(taskId);
                        // Tasks whose status is not 1, 2 or 6 go to selectedActiveIds, and their
                        // notification (id equal to taskId) is cancelled. Tasks with those
                        // statuses go to selectedIds. The contains checks keep both lists free of
                        // duplicates when select-all is pressed again.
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
                    propertiesButton.setVisibility(View.VISIBLE);
                    // refreshType is reset to 0 only when refresh is supported. Otherwise it keeps
                    // its earlier value, but the button stays hidden.
                    if (DownloadManager.getRefreshSupport(taskId) != 0) {
                        refreshButton.setVisibility(View.VISIBLE);
                        adapter.refreshType = 0;
                    } else {
                        refreshButton.setVisibility(View.INVISIBLE);
                    }
                }
                // Every attached row view is dropped, so all rows are bound again with their new
                // selection state.
                adapter.recyclerView.removeAllViews();
                adapter.d();
                // The counter shows the full list size, which is 0 when the list is empty.
                activity.setSelectedCount(size);
            } else {
                CompletedTasksAdapter adapter = otherTab;
                ArrayList<Integer> taskIds = adapter.taskIds;
                int size = taskIds.size();
                ArrayList<Integer> selectedIds = adapter.selectedIds;
                FirstActivity activity = adapter.activity;
                if (size > 1) {
                    for (int index = 0; index < size; index++) {
                        int taskId = taskIds.get(index);
                        if (!selectedIds.contains(taskId)) {
                            selectedIds.add(taskId);
                        }
                    }
                    adapter.propertiesButton.setVisibility(View.INVISIBLE);
                    adapter.refreshButton.setVisibility(View.INVISIBLE);
                } else if (size < 1) {
                    adapter.selectionMode = false;
                    activity.exitContextualMode();
                } else {
                    int taskId = taskIds.get(0);
                    if (!selectedIds.contains(taskId)) {
                        selectedIds.add(taskId);
                    }
                    adapter.propertiesButton.setVisibility(View.VISIBLE);
                    // Refresh is never offered on the completed tab, even for a single task.
                    adapter.refreshButton.setVisibility(View.INVISIBLE);
                }
                adapter.recyclerView.removeAllViews();
                adapter.d();
                activity.setSelectedCount(size);
            }
            selectAllButton.setVisibility(View.GONE);
            deselectAllButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.downloaderSettingsIB) {
            Intent downloaderSettingsIntent = new Intent(this, DownloaderSettingsActivity.class);
            startActivity(downloaderSettingsIntent);
        } else if (id == R.id.addNewTaskIB) {
            try {
                // If the storage path does not resolve (q() returns null), an exception is thrown
                // on purpose so the catch shows the "choose a location" popup instead of the
                // new-task popup.
                if (e.c_2.m(this, Uri.parse(storageManager.getSettings().storagePath)).q() == null)
                    throw new Exception();
                showAddNewTaskPopup();
            } catch (Exception ignored) {
                final k_2 stAlertBuilder = new k_2(this);
                View selectStoragePopupView = getLayoutInflater().inflate(R.layout.popup_storage_path_not_choosen, mainContainer, false);
                MaterialButton okButton = selectStoragePopupView.findViewById(R.id.chooseDownloadLocationBtn);
                // Codes 4 and 5 let DialogButtonListener tell this entry point apart from the
                // shared-text (0/1) and view-intent (2/3) cases, which also keep a pendingUrl.
                okButton.setOnClickListener(new DialogButtonListener(this, 4));
                MaterialButton closeButton = selectStoragePopupView.findViewById(R.id.closeBtn);
                closeButton.setOnClickListener(new DialogButtonListener(this, 5));
                stAlertBuilder.c(selectStoragePopupView);
                storagePathDialog = stAlertBuilder.b();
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
        }
    }

    public final void showMessage(final int messageResId) {
        // Posted to the UI thread, so this can be called from worker threads.
        runOnUiThread(new a0.m_2(messageResId, 2, this));
    }

    /**
     * Does anything only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission,
     * and only while it is not yet granted. When the second check is true, an explanation popup
     * comes first and its grant button takes over. Otherwise the system request is launched at
     * once. Any failure is reported as notifications maybe being off.
     */
    public final void requestNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                if (z.d_2.a(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (y.g_2.d(this, Manifest.permission.POST_NOTIFICATIONS)) {
                        final k_2 stAlertBuilder = new k_2(this);
                        final View view = LayoutInflater.from(this).inflate(R.layout.popup_permission_needed, mainContainer, false);
                        ((TextView) view.findViewById(R.id.whyNeededTV)).setText(getString(R.string.why_need_notification_permission));
                        stAlertBuilder.c(view);
                        final l_2 permissionRequiredPopup = stAlertBuilder.b();
                        permissionRequiredPopup.setCanceledOnTouchOutside(true);
                        permissionRequiredPopup.setCancelable(true);
                        MaterialButton closePopupButton = view.findViewById(R.id.close_permission_dialog_button);
                        MaterialButton grantPermissionButton = view.findViewById(R.id.grant_permission_dialog_button);
                        closePopupButton.setOnClickListener(new DialogDismissClickListener(permissionRequiredPopup, 2));
                        grantPermissionButton.setOnClickListener(new ToolbarClickHandler(this, 1, permissionRequiredPopup));
                        permissionRequiredPopup.show();
                    } else {
                        notificationPermissionLauncher.a(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
            }
        } catch (Exception ignored) {
            showMessage(R.string.maybe_notifications_off);
        }
    }

    /**
     * Values above 99 show the max_count text: 150 shows that text, while 99 shows "99". Negative
     * values are printed as given.
     */
    public final void setSelectedCount(final int count) {
        if (count > 99) {
            countText.setText(R.string.max_count);
        } else {
            countText.setText(String.valueOf(count));
        }
    }

    /**
     * Negative counts show as 0. The badge is changed and redrawn only when the count differs from
     * the one it already shows. Any failure is ignored, so the badge may simply stay as it was.
     */
    public final void setCompletedTabBadge(int messageCount) {
        try {
            f3.f_2 tab = tabLayout.e(1);
            if (tab != null) {
                g2.a_2 badge = f3.h_2.a(tab.g);
                int newCount = Math.max(0, messageCount);
                g2.c_2 badgeState = badge.e;
                g2.b_2 state = badgeState.b;
                if (state.j != newCount) {
                    badgeState.a.j = newCount;
                    state.j = newCount;
                    badge.c.d = true;
                    badge.f();
                    badge.h();
                    badge.invalidateSelf();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same rules as setCompletedTabBadge, but for tab 0.
     */
    public final void setActiveTabBadge(final int messageCount) {
        try {
            final f3.f_2 tabAt = tabLayout.e(0);
            if (tabAt != null) {
                g2.a_2 badge = f3.h_2.a(tabAt.g);
                int newCount = Math.max(0, messageCount);
                g2.c_2 badgeState = badge.e;
                g2.b_2 state = badgeState.b;
                if (state.j != newCount) {
                    badgeState.a.j = newCount;
                    state.j = newCount;
                    badge.c.d = true;
                    badge.f();
                    badge.h();
                    badge.invalidateSelf();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * One filter carries all five actions, so a single statusReceiver gets every status broadcast.
     * Calling this twice without unregistering in between registers the receiver twice.
     */
    public final void registerStatusReceiver() {
        final IntentFilter intentFilter = new IntentFilter("dI");
        intentFilter.addAction("dPI");
        intentFilter.addAction("eCI");
        intentFilter.addAction("rI");
        intentFilter.addAction("dCI");
        y0.b_2.a(this).b(statusReceiver, intentFilter);
    }

    /**
     * Unregisters first so the receiver never ends up registered twice.
     */
    public final void reregisterStatusReceiver() {
        y0.b_2.a(this).c(statusReceiver);
        registerStatusReceiver();
    }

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
        // With two pages, a limit of 1 keeps the neighbour page created, so both tab pages and
        // their list views stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(1);
        // Initialize adapters
        downloadsTab = new DownloadListAdapter(this, editLayout, houseInformationLayout, mainContainer, propertiesMaterialButton, refreshMaterialButton, this);
        otherTab = new CompletedTasksAdapter(FirstActivity.this, editLayout, houseInformationLayout, mainContainer, propertiesMaterialButton, refreshMaterialButton, FirstActivity.this);
        downloadsTab.o(false);
        otherTab.o(false);
        // Set up ViewPager with adapter
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(FirstActivity.this);
        viewPager.setAdapter(tabPagerAdapter);
        // Attach the tabs to the pager
        tabLayout = findViewById(R.id.tabs);
        final ViewPager2 pager = viewPager;
        f3.l_2 tabLayoutMediator = new f3.l_2(tabLayout, pager, new PermissionCallback(this, 1));
        // Follows the mediator's attach rules: it may attach only once, and only after the pager
        // has an adapter, which is why setAdapter comes first.
        if (tabLayoutMediator.e) {
            throw new IllegalStateException("TabLayoutMediator is already attached");
        }
        if ((tabLayoutMediator.d = pager.getAdapter()) == null) {
            throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
        }
        tabLayoutMediator.e = true;
        f3.j_2 pageChangeCallback = new f3.j_2(tabLayout);
        ((List) pager.c.b).add(pageChangeCallback);
        f3.k_2 pagerTabSelectedListener = new f3.k_2(pager, true);
        ArrayList selectedListeners = tabLayout.L;
        // The contains check keeps a listener from being added twice if this setup runs again.
        if (!selectedListeners.contains(pagerTabSelectedListener)) {
            selectedListeners.add(pagerTabSelectedListener);
        }
        n1_2 adapterObserver = new n1_2(2, tabLayoutMediator);
        tabLayoutMediator.d.n(adapterObserver);
        tabLayoutMediator.a();
        tabLayout.i(pager.getCurrentItem(), 0.0f, true, true, true);
        final TabLayout temp = tabLayout;
        f3.i_2 tabSelectedListener = new f3.i_2(this);
        ArrayList tabListeners = temp.L;
        if (!tabListeners.contains(tabSelectedListener)) {
            tabListeners.add(tabSelectedListener);
        }
    }

    @Override
    public void showDFFragment(View view) {
        RecyclerView downloaderRecyclerView = view.findViewById(R.id.downloaderRV);
        // No off-screen row views are cached, so every row that comes back into view is bound
        // again with its current state.
        downloaderRecyclerView.setItemViewCacheSize(0);
        // The adapter keeps this list view, and select-all later clears and rebinds it.
        downloadsTab.recyclerView = downloaderRecyclerView;
        a1.d1 layoutManager = new LinearLayoutManager(1);
        layoutManager.B0(true);
        downloaderRecyclerView.setLayoutManager(layoutManager);
        a1.l_2 animator = (a1.l_2) downloaderRecyclerView.getItemAnimator();
        if (animator != null) {
            animator.g = false;
        }
        downloaderRecyclerView.setAdapter(downloadsTab);
    }

    @Override
    public void showCFFragment(View view) {
        RecyclerView downloaderRecyclerView = view.findViewById(R.id.downloaderRV);
        otherTab.recyclerView = downloaderRecyclerView;
        a1.d1 layoutManager = new LinearLayoutManager(1);
        layoutManager.B0(true);
        downloaderRecyclerView.setLayoutManager(layoutManager);
        a1.l_2 animator = (a1.l_2) downloaderRecyclerView.getItemAnimator();
        if (animator != null) {
            animator.g = false;
        }
        downloaderRecyclerView.setAdapter(otherTab);
        // Toolbar buttons and the launch intent are handled here, so they are ready only once the
        // completed-tab page view has been created.
        loadingText = findViewById(R.id.loadingMTV);
        loadingText.postDelayed(new androidx.activity.b_2(11, this), 5L);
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
            // A shared link comes in as plain text in EXTRA_TEXT. Other shared types, and actions
            // other than SEND and VIEW, are ignored without a message.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    final String url = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // Empty shared text is reported as a malformed link.
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // Same storage-path check as the add button: if no usable location is
                            // set, the link is kept in pendingUrl and the location popup is shown.
                            if (e.c_2.m(this, Uri.parse(storageManager.getSettings().storagePath)).q() == null)
                                throw new Exception();
                            showAddNewTaskPopupForUrl(url);
                        } catch (Exception ignored) {
                            pendingUrl = url;
                            final k_2 stAlertBuilder = new k_2(this);
                            final View storagePopupView = getLayoutInflater().inflate(R.layout.popup_storage_path_not_choosen, mainContainer, false);
                            MaterialButton okButton = storagePopupView.findViewById(R.id.chooseDownloadLocationBtn);
                            // Codes 0 and 1 mark the shared-text path for DialogButtonListener.
                            okButton.setOnClickListener(new DialogButtonListener(this, 0));
                            MaterialButton closeButton = storagePopupView.findViewById(R.id.closeBtn);
                            closeButton.setOnClickListener(new DialogButtonListener(this, 1));
                            stAlertBuilder.c(storagePopupView);
                            storagePathDialog = stAlertBuilder.b();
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
                // A VIEW intent carries the link as its data URI. Missing or empty data is
                // reported as a malformed link.
                final Uri data = intent.getData();
                if (data != null) {
                    final String dataString = data.toString();
                    if (!TextUtils.isEmpty(dataString)) {
                        try {
                            if (e.c_2.m(this, Uri.parse(storageManager.getSettings().storagePath)).q() == null)
                                throw new Exception();
                            showAddNewTaskPopupForUrl(dataString);
                        } catch (Exception ignored) {
                            pendingUrl = dataString;
                            final k_2 stAlertBuilder = new k_2(this);
                            final View storagePopupView = getLayoutInflater().inflate(R.layout.popup_storage_path_not_choosen, mainContainer, false);
                            MaterialButton okButton = storagePopupView.findViewById(R.id.chooseDownloadLocationBtn);
                            // Codes 2 and 3 mark the view-intent path.
                            okButton.setOnClickListener(new DialogButtonListener(this, 2));
                            MaterialButton closeButton = storagePopupView.findViewById(R.id.closeBtn);
                            closeButton.setOnClickListener(new DialogButtonListener(this, 3));
                            stAlertBuilder.c(storagePopupView);
                            storagePathDialog = stAlertBuilder.b();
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
            // Any failure while reading the intent is reported as a malformed link.
            showMessage(R.string.malformed_url);
        }
    }

    public final void showAddNewTaskPopup() {
        try {
            k_2 stAlertBuilder = new k_2(this);
            View view = getLayoutInflater().inflate(R.layout.popup_add_new_task_dm, mainContainer, false);
            stAlertBuilder.c(view);
            addTaskDialog = stAlertBuilder.b();
            URLEditText newTaskPopupUrlEditText = view.findViewById(R.id.urlEditTextRefreshPopup);
            ImageButton pasteButton = view.findViewById(R.id.pasteRLRefreshPopup);
            MaterialTextView statusTextView = view.findViewById(R.id.statusTextViewNewTaskPopup);
            LinearLayout extensionLinearLayout = view.findViewById(R.id.extensionLL);
            // Each popup gets its own request queue and two single-thread executors. All three are
            // handed to the dismiss listener, so their lifetime is tied to this dialog.
            m_2 requestQueue = w1.a_2.P(this);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            ExecutorService mainExecutor = Executors.newSingleThreadExecutor();
            UrlSubmitAction stActionUpOrCancel = new UrlSubmitAction(this, newTaskPopupUrlEditText, mainExecutor, view, pasteButton,
                    statusTextView, extensionLinearLayout, requestQueue, executor);
            // If the edit text has no listener list yet, the popup still opens without the submit
            // action.
            try {
                newTaskPopupUrlEditText.listeners.add(stActionUpOrCancel);
            } catch (NullPointerException ignored) {
            }
            pasteButton.setOnClickListener(new ClickDispatcher(this, newTaskPopupUrlEditText, mainExecutor,
                    view, pasteButton, statusTextView, extensionLinearLayout, requestQueue, executor));
            addTaskDialog.setOnDismissListener(new ShutdownOnDismissListener(this, requestQueue,
                    executor, mainExecutor, 1));
            MaterialButton mainCancelButton = view.findViewById(R.id.mainCancelButtonRefreshPopup);
            // Code 7 is this popup's cancel. The link popup uses 6.
            mainCancelButton.setOnClickListener(new DialogButtonListener(this, 7));
            addTaskDialog.setCanceledOnTouchOutside(true);
            addTaskDialog.setCancelable(true);
            addTaskDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the new-task popup already filled with url and starts fetching it at once. A null url
     * throws at url.contains below, and the catch then leaves the popup unshown.
     */
    public final void showAddNewTaskPopupForUrl(@Nullable final String url) {
        try {
            final k_2 stAlertBuilder = new k_2(this);
            final View view = getLayoutInflater().inflate(R.layout.popup_add_new_task_dm, mainContainer, false);
            stAlertBuilder.c(view);
            addTaskDialog = stAlertBuilder.b();
            ImageButton pasteImageButton = view.findViewById(R.id.pasteRLRefreshPopup);
            URLEditText urlEditText = view.findViewById(R.id.urlEditTextRefreshPopup);
            MaterialTextView statusTextView = view.findViewById(R.id.statusTextViewNewTaskPopup);
            LinearLayout extensionLinearLayout = view.findViewById(R.id.extensionLL);
            urlEditText.setText(url);
            final m_2 requestQueue = w1.a_2.P(this);
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final ExecutorService mainExecutor = Executors.newSingleThreadExecutor();
            // Links with both "export=download" and "id=" are looked up through the Drive files
            // endpoint. All other links go to DownloadTask2 on the worker executor.
            if (url.contains("export=download") && url.contains("id=")) {
                // The file id is the text after the first "id=" up to the next "&". For example,
                // "...?export=download&id=AbC12&confirm=t" gives "AbC12". The first "id=" is used
                // even when it sits inside a longer parameter name.
                String refreshUrl = "https://www.googleapis.com/drive/v3/files/"
                        + url.substring(url.indexOf("id=")).replace("id=", "").split("&")[0]
                        + "?fields=mimeType%2C%20name%2C%20size%2C%20webContentLink&key=YOUR_API_KEY";
                g_2 stringRequest = new g_2(
                        refreshUrl,
                        new DriveResultCallback(FirstActivity.this, mainExecutor, view,
                                pasteImageButton, statusTextView, extensionLinearLayout, 0),
                        new PermissionCallback(FirstActivity.this, 2)
                );
                stringRequest.n = "MyTag";
                requestQueue.a(stringRequest);
            } else {
                executor.submit(new DownloadTask2(this, url, view, addTaskDialog,
                        pasteImageButton, statusTextView, extensionLinearLayout));
            }

            // Attached after the work has started, so a dismiss at any later point still reaches
            // the queue and both executors. Code 0 marks the link popup, and 1 the blank one.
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

    @Override
    public final void onBackPressed() {
        try {
            if (editLayout.getVisibility() == View.VISIBLE) {
                if (viewPager.getCurrentItem() == 0) downloadsTab.exitSelectionMode();
                else otherTab.exitSelectionMode();
                exitContextualMode();
            } else {
                super.onBackPressed();
            }
        } catch (final Exception ignored) {
            super.onBackPressed();
        }
    }

    public final void exitContextualMode() {
        editLayout.setVisibility(View.GONE);
        houseInformationLayout.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        deselectAllButton.setVisibility(View.GONE);
    }

    /**
     * Runs after completed tasks are deleted. It closes the dialog and redraws the rows that were
     * selected, and the finally blocks always clear the selection, reset the counter, set the
     * badge to the remaining task count, and register statusReceiver again. The inner finally
     * registers the receiver even when the badge update throws.
     */
    public final void onCompletedTasksDeleted() {
        ArrayList<Integer> allTaskIds = otherTab.taskIds;
        ArrayList<Integer> selectedIds = otherTab.selectedIds;
        FirstActivity activity = otherTab.activity;
        try {
            j0_2 deleteDialog = otherTab.deleteDialog;
            if (deleteDialog != null) {
                deleteDialog.dismiss();
                otherTab.deleteDialog = null;
            }
            activity.exitContextualMode();
            otherTab.selectionMode = false;
            // This uses the ids still in selectedIds, so it must run before the clear in the
            // finally block.
            for (Integer id : selectedIds) {
                otherTab.e(allTaskIds.indexOf(id));
            }
        } finally {
            if (selectedIds.size() > 0) selectedIds.clear();
            activity.setSelectedCount(0);
            try {
                activity.setCompletedTabBadge(allTaskIds.size());
            } finally {
                activity.registerStatusReceiver();
            }
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // The receiver is unregistered before super.onDestroy. Both sit in one try, so a
            // failed unregister also skips the super call.
            y0.b_2.a(FirstActivity.this).c(statusReceiver);
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        try {
            // Reloads only after a real stop (see wasStopped). The first start after creation does
            // not reload.
            if (wasStopped == 1) {
                wasStopped = 0;
                downloadsTab.reloadTasks();
            }
        } catch (final Exception ignored) {
        }
    }

    @Override
    public final void onStop() {
        try {
            // An open add-task dialog is dismissed on stop, which runs its dismiss listener with
            // the popup's queue and executors.
            j0_2 dialog = addTaskDialog;
            if (dialog != null) dialog.dismiss();
        } catch (final Exception ignored) {
        }
        try {
            // The flag is set before unregistering, so the next onStart reloads even if
            // unregistering throws.
            wasStopped = 1;
            y0.b_2.a(FirstActivity.this).c(statusReceiver);
        } catch (final Exception ignored) {
        }
        super.onStop();
    }
}
