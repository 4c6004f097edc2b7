/*
 * Shows the list of unfinished download tasks in a RecyclerView. It keeps the task ids in display
 * order and picks each row's layout by the task's segment count. A row is bound from
 * DownloadManager.getTaskItem for its text and start/pause background, then from a direct query on
 * downloadTasksTBL for its status and per-segment progress. Selection lives in selectionMode plus
 * two id lists. The clear and remove methods reset the selection, rebind the affected rows and
 * report to FirstActivity. Two of them then move tasks whose stored status is 7 to the other tab's
 * adapter and refresh the first tab badge. showRefreshDialog keeps its dialog in refreshDialog so
 * those reset methods can dismiss it.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import androidx.appcompat.app.AlertDialog;

import app.model.DownloadInfo;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.classes.URLEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Host activity. It receives the selected count, the first tab badge and the exit from
	 * contextual mode, and its otherTab adapter receives the tasks moved out of this list.
	 */
	public final FirstActivity activity;
	public final Context context;
	/**
	 * Holds the dialog built by showRefreshDialog. clearAndRefresh and removeSelectedTasks dismiss
	 * it and set it back to null, so null means no refresh dialog is tracked.
	 */
	public AlertDialog refreshDialog = null;
	public final ConstraintLayout rootLayout;
	public final RelativeLayout footerLayout;
	public final LinearLayout containerLayout;
	public final MaterialButton firstActionButton, secondActionButton;
	public final LayoutInflater layoutInflater;
	/**
	 * Obtained from DownloadManager.getInstance, but every query in this class goes through the
	 * static DownloadManager.database instead.
	 */
	public final DownloadManager taskDatabase;
	/**
	 * taskIds gives the row order: position i shows task taskIds.get(i), and getItemCount is its
	 * size. In selection mode a card is drawn checked when its id is in selectedIds or in
	 * pendingSelectionIds. Both lists are always cleared together.
	 */
	public final ArrayList<Integer> taskIds, selectedIds, pendingSelectionIds;
	public Thread actionListener = null;
	/**
	 * The constructor does not set this field. It must be assigned before clearAndRefresh runs,
	 * because that method calls removeAllViews on it.
	 */
	public RecyclerView recyclerView;
	/**
	 * When false, every card is bound unchecked, whatever the two id lists contain. The reset
	 * methods set it to false before asking for rebinds.
	 */
	public boolean selectionMode = false;
	public int expandedPosition = -1, selectedPosition = -1;
	/**
	 * Message view of the most recent showActionMessage dialog. It is replaced on each call.
	 */
	public TextView popupMessageView;
	public CheckBox selectAllCheckBox;
	
	/**
	 * Moves each task whose dCurrentStatus is 7 from this list to the front of the other tab's
	 * list, notifying both adapters. Tasks with any other status stay where they are.
	 */
	public final void moveCompletedTasks() {
		ArrayList<Integer> taskIds = this.taskIds;
		// Iterates over a copy because the loop removes from taskIds. Removing while iterating
		// taskIds itself would throw ConcurrentModificationException.
		for (Integer taskId : new ArrayList<>(taskIds)) {
			int id = taskId;
			// One query per task. A row must exist for every id: the result of moveToFirst is not
			// checked, so a missing row makes getInt throw, and that exception leaves this method.
			SQLiteDatabase database = DownloadManager.database;
			Cursor cursor = database.query("downloadTasksTBL", new String[] {"dCurrentStatus"}, "dId=?",
					new String[] {String.valueOf(id)}, null, null, null, null);
			cursor.moveToFirst();
			int status = cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentStatus"));
			cursor.close();
			// 7 is the only status value this method treats as completed.
			boolean completed = status == 7;
			if (completed) {
				// The position is read before removal so notifyItemRemoved gets the old index.
				// Example: taskIds [5, 9, 12] with task 9 at status 7 gives index 1, leaving [5,
				// 12].
				int index = taskIds.indexOf(taskId);
				// taskId is an Integer, so this calls remove(Object) and removes by value. Passing
				// the unboxed int id would call remove(int) and drop whatever sits at that
				// position instead.
				taskIds.remove(taskId);
				notifyItemRemoved(index);
				CompletedTasksAdapter completedTasksAdapter = activity.otherTab;
				// Each completed task is inserted at position 0, so when several complete in one
				// pass the last one found ends up on top. The scroll keeps that newest entry in
				// view.
				completedTasksAdapter.taskIds.add(0, taskId);
				completedTasksAdapter.notifyItemRangeInserted(0, 1);
				completedTasksAdapter.recyclerView.scrollToPosition(0);
			}
		}
	}
	
	/**
	 * Resets the whole list view. It dismisses any refresh dialog, leaves selection mode, rebinds
	 * every row, clears both id lists and the selected count, moves completed tasks, then updates
	 * the badge and exits contextual mode.
	 */
	public final void clearAndRefresh() {
		ArrayList<Integer> taskIds = this.taskIds, pendingSelectionIds = this.pendingSelectionIds,
				selectedIds = this.selectedIds;
		FirstActivity activity = this.activity;
		try {
			AlertDialog refreshDialog = this.refreshDialog;
			if (refreshDialog != null) {
				refreshDialog.dismiss();
				this.refreshDialog = null;
			}
			// selectionMode is cleared before notifyDataSetChanged, so the full rebind that
			// follows draws every card unchecked.
			selectionMode = false;
			// Removes the current child views. The data set change notified next then has the
			// adapter bind all rows again.
			recyclerView.removeAllViews();
			notifyDataSetChanged();
		} finally {
			// This sits in a finally block, so the id lists and the selected count are reset even
			// if dismissing the dialog or refreshing the view throws.
			if (selectedIds.size() > 0) {
				selectedIds.clear();
			}
			if (pendingSelectionIds.size() > 0) {
				pendingSelectionIds.clear();
			}
			activity.setSelectedCount(0);
			// The inner finally makes the badge update and the exit from contextual mode happen
			// even if a database read inside moveCompletedTasks throws.
			try {
				moveCompletedTasks();
			} finally {
				// The badge is taken after completed tasks were moved out. Example: 5 tasks, 2 of
				// them at status 7, gives a badge of 3.
				activity.setFirstTabBadge(taskIds.size());
				activity.exitContextualMode();
			}
		}
	}
	
	/**
	 * Ends selection mode and rebinds only the rows whose ids were selected or pending, then
	 * empties both lists and sets the count to 0. Unlike removeSelectedTasks, it does not dismiss
	 * the refresh dialog, move completed tasks, update the badge or exit contextual mode.
	 */
	public final void removeSelectedTasksSafely() {
		final ArrayList<Integer> taskIds = this.taskIds, selectedIds = this.selectedIds,
				pendingSelectionIds = this.pendingSelectionIds;
		final FirstActivity activity = this.activity;
		
		// Cleared before the notifications so each rebind sees selectionMode false and draws its
		// card unchecked.
		selectionMode = false;
		try {
			// The nested try/finally makes the pending rows get their change notifications even if
			// the loop over selected rows throws.
			try {
				Iterator<Integer> selectedIterator = selectedIds.iterator();
				while (selectedIterator.hasNext()) {
					Integer next = selectedIterator.next();
					// The position is found by looking the id up in taskIds, since the selection
					// lists hold task ids, not adapter positions.
					int index = taskIds.indexOf(next);
					notifyItemChanged(index);
				}
			} finally {
				Iterator<Integer> pendingIterator = pendingSelectionIds.iterator();
				while (pendingIterator.hasNext()) {
					Integer next = pendingIterator.next();
					int index = taskIds.indexOf(next);
					notifyItemChanged(index);
				}
			}
		} finally {
			// The lists are emptied only after both loops finish, because those loops iterate
			// these same lists.
			if (selectedIds.size() > 0) {
				selectedIds.clear();
			}
			if (pendingSelectionIds.size() > 0) {
				pendingSelectionIds.clear();
			}
			activity.setSelectedCount(0);
		}
	}
	
	/**
	 * Same reset as removeSelectedTasksSafely, plus the clearAndRefresh steps before and after it:
	 * dismiss the refresh dialog first, and finish by moving completed tasks, updating the badge
	 * and leaving contextual mode.
	 */
	public final void removeSelectedTasks() {
		final ArrayList<Integer> pendingSelectionIds = this.pendingSelectionIds, selectedIds = this.selectedIds,
				taskIds = this.taskIds;
		final FirstActivity activity = this.activity;
		
		try {
			// The dialog is dismissed and the field cleared first, so no refresh dialog stays tied
			// to rows that are about to be rebound.
			AlertDialog refreshDialog = this.refreshDialog;
			if (refreshDialog != null) {
				refreshDialog.dismiss();
				this.refreshDialog = null;
			}
			selectionMode = false;
			// Both loops share one try. If the selected loop throws, the pending rows are not
			// notified, but the finally block below still clears both lists.
			Iterator<Integer> selectedIterator = selectedIds.iterator();
			while (selectedIterator.hasNext()) {
				Integer next = selectedIterator.next();
				int index = taskIds.indexOf(next);
				notifyItemChanged(index);
			}
			Iterator<Integer> pendingIterator = pendingSelectionIds.iterator();
			while (pendingIterator.hasNext()) {
				Integer next = pendingIterator.next();
				int index = taskIds.indexOf(next);
				notifyItemChanged(index);
			}
		} finally {
			// Everything in this finally block runs whether or not the notification loops succeed.
			// The nested finally further down guarantees the badge and contextual mode steps even
			// if moveCompletedTasks fails.
			if (selectedIds.size() > 0) {
				selectedIds.clear();
			}
			if (pendingSelectionIds.size() > 0) {
				pendingSelectionIds.clear();
			}
			activity.setSelectedCount(0);
			try {
				moveCompletedTasks();
			} finally {
				activity.setFirstTabBadge(taskIds.size());
				activity.exitContextualMode();
			}
		}
	}
	
	// The number of download segments of a task doubles as its view type.
	@Override
	public final int getItemViewType(int position) {
		// The result is the task's dSegmentsForDownloadTask value. Any exception, such as a
		// position outside taskIds or a missing row, gives -1, which onCreateViewHolder maps to
		// the empty_row placeholder. Example: a task stored with 8 segments gets type 8 and the
		// list_row_eight layout.
		try {
			int taskId = taskIds.get(position);
			SQLiteDatabase database = DownloadManager.database;
			Cursor cursor = database.query("downloadTasksTBL", new String[] {"dSegmentsForDownloadTask"},
					"dId=?", new String[] {String.valueOf(taskId)}, null, null, null, null);
			int segments;
			try {
				cursor.moveToFirst();
				segments = cursor.getInt(cursor.getColumnIndexOrThrow("dSegmentsForDownloadTask"));
			} finally {
				cursor.close();
			}
			return segments;
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Shows the given string resource in a dialog anchored to the bottom of the window and returns
	 * that dialog. Back press and outside touches are both disabled, so the caller must keep the
	 * returned dialog and dismiss it.
	 */
	public final AlertDialog showActionMessage(int messageResId) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		// Inflated with rootLayout as parent but attachToRoot false. Layout params are resolved
		// against rootLayout, but the view is only placed in the dialog.
		View messageView = layoutInflater.inflate(R.layout.popup_action_message, rootLayout, false);
		// Stored in the field, so the message view stays reachable after this method returns.
		popupMessageView = (TextView) messageView.findViewById(R.id.popup_action_message);
		popupMessageView.setText(messageResId);
		alertBuilder.setView(messageView);
		AlertDialog dialog = alertBuilder.create();
		Window window = dialog.getWindow();
		// Window attributes are changed before show, so the animation style and the bottom gravity
		// apply on the first display.
		if (window != null) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			if (layoutParams != null) {
				layoutParams.windowAnimations = R.style.DialogStyle2;
				layoutParams.gravity = Gravity.BOTTOM;
				window.setAttributes(layoutParams);
			}
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Builds and shows the dialog for entering a new address for task taskId. The adapter position
	 * is passed on to both URL handlers. Everything runs inside a try whose catch swallows any
	 * Exception, so a failure while building or showing leaves no dialog on screen and nothing is
	 * reported.
	 */
	public final void showRefreshDialog(int taskId, int position) {
		try {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			View inflate = layoutInflater.inflate(R.layout.popup_refresh_download_address, rootLayout, false);
			alertBuilder.setView(inflate);
			// Kept in the field before the rest is wired, so clearAndRefresh and
			// removeSelectedTasks can dismiss this dialog later.
			refreshDialog = alertBuilder.create();
			NestedScrollView refreshControlsNSV = (NestedScrollView) inflate.findViewById(R.id.mainRefreshControlsNSV);
			final NestedScrollView refreshNotesNSV = (NestedScrollView) inflate.findViewById(R.id.refreshNotesNSV);
			((MaterialButton) refreshNotesNSV.findViewById(R.id.enterLinkManuallyBtn)).setOnClickListener(
				new ToolbarClickHandler(refreshNotesNSV, 14, refreshControlsNSV));
			ExecutorService singleThreadExecutor;
			URLEditText fileAddressInputField = (URLEditText) inflate.findViewById(R.id.urlEditTextRefreshPopup);
			MaterialTextView errorMessageTextView = (MaterialTextView) inflate.findViewById(R.id.errorTextViewRefreshPopup);
			MaterialTextView pauseResumeSupportedTextView = (MaterialTextView) inflate.findViewById(R.id.pauseResumeSupportedTextViewRefreshPopup);
			MaterialTextView interlinkedFileTextView = (MaterialTextView) inflate.findViewById(R.id.statusTextViewRefreshPopup);
			TextView fileNameTextView = (TextView) inflate.findViewById(R.id.fileNameTVRefreshPopup);
			MaterialButton refreshAndResumeHereBtn = (MaterialButton) inflate.findViewById(R.id.refreshAndResumeButtonRefreshPopup);
			MaterialButton refreshAndResumeButton = (MaterialButton) inflate.findViewById(R.id.startFromBeginningButtonRefreshPopup);
			MaterialButton refreshAndDiscardButton = (MaterialButton) inflate.findViewById(R.id.okButtonRefreshPopup);
			MaterialButton downloadInBackgroundButton = (MaterialButton) inflate.findViewById(R.id.cancelButtonRefreshPopup);
			ImageButton pasteAddressButton = (ImageButton) inflate.findViewById(R.id.pasteRLRefreshPopup);
			ProgressBar refreshProgressBar = (ProgressBar) inflate.findViewById(R.id.myProgressbarRefreshPopup);
			// One DownloadInfo is loaded here and shared by both handlers built below, so they
			// work on the same task object.
			DownloadInfo downloadInfo = DownloadManager.getTask(taskId);
			String label = downloadInfo.fileName;
			fileNameTextView.setText(label);
			// One single-thread executor per dialog, shared by the text field action and the paste
			// button handler. It is also handed to the dismiss listener.
			singleThreadExecutor = Executors.newSingleThreadExecutor();
			UrlSubmitAction2 urlSubmitAction = new UrlSubmitAction2(this, fileAddressInputField, singleThreadExecutor,
				downloadInfo, pasteAddressButton, refreshProgressBar, refreshAndResumeHereBtn,
				refreshAndResumeButton, refreshAndDiscardButton, downloadInBackgroundButton,
				errorMessageTextView, pauseResumeSupportedTextView, interlinkedFileTextView, position);
			try {
				// A NullPointerException here, for example when the field has no listeners list,
				// is ignored. The paste button below is still wired.
				fileAddressInputField.listeners.add(urlSubmitAction);
			} catch (NullPointerException ignored) {}
			pasteAddressButton.setOnClickListener(
				new UrlSubmitClickListener(this, fileAddressInputField, singleThreadExecutor, downloadInfo,
					pasteAddressButton, refreshProgressBar, refreshAndResumeHereBtn, refreshAndResumeButton,
					refreshAndDiscardButton, downloadInBackgroundButton, errorMessageTextView,
					pauseResumeSupportedTextView, interlinkedFileTextView, position));
			// The dismiss listener gets the same executor, so the executor's use is tied to this
			// dialog's lifetime.
			refreshDialog.setOnDismissListener(new DismissListener(this, singleThreadExecutor));
			// Unlike showActionMessage, this dialog can be closed by back press or an outside
			// touch, and either path runs the dismiss listener.
			refreshDialog.setCanceledOnTouchOutside(true);
			refreshDialog.setCancelable(true);
			refreshDialog.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Stores the views, the activity and the context, builds the inflater and starts with empty id
	 * lists. recyclerView is not set here and must be assigned separately.
	 */
	public DownloadListAdapter(
		Context context, LinearLayout containerLayout, RelativeLayout footerLayout, ConstraintLayout rootLayout,
		MaterialButton firstActionButton, MaterialButton secondActionButton, FirstActivity activity) {
		this.context = context;
		this.activity = activity;
		this.rootLayout = rootLayout;
		this.footerLayout = footerLayout;
		this.containerLayout = containerLayout;
		this.firstActionButton = firstActionButton;
		this.secondActionButton = secondActionButton;
		// One inflater is created here and reused for every row layout and popup this adapter
		// inflates.
		layoutInflater = LayoutInflater.from(context);
		taskDatabase = DownloadManager.getInstance(context);
		taskIds = new ArrayList<>();
		selectedIds = new ArrayList<>();
		pendingSelectionIds = new ArrayList<>();
	}
	
	@Override
	public final int getItemCount() {
		// The row count follows taskIds alone. Any change to that list must be paired with a
		// notify call, as moveCompletedTasks does.
		return taskIds.size();
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = layoutInflater;
		// Maps each supported segment count (1, 2, 4, 6, 8, 16 or 32) to its own row layout and
		// holder class. Any other type gets the empty_row PlaceholderHolder, and onBindViewHolder
		// binds nothing into it. That includes -1 from a failed lookup and unsupported counts such
		// as 3.
		if (viewType != 1) {
			if (viewType != 2) {
				if (viewType != 4) {
					if (viewType != 6) {
						if (viewType != 8) {
							if (viewType != 16) {
								if (viewType != 32) {
									View view = inflater.inflate(R.layout.empty_row, parent, false);
									return new PlaceholderHolder(view);
								}
								View view = inflater.inflate(R.layout.list_row_thirty_two, parent, false);
								return new ProgressBarViewHolder(this, view);
							}
							View view = inflater.inflate(R.layout.list_row_sixteen, parent, false);
							return new ProgressBarHolder(this, view);
						}
						View view = inflater.inflate(R.layout.list_row_eight, parent, false);
						return new ProgressViewHolder(this, view);
					}
					View view = inflater.inflate(R.layout.list_row_six, parent, false);
					return new ProgressViewHolder3(this, view);
				}
				View view = inflater.inflate(R.layout.list_row_four, parent, false);
				return new ProgressBarsHolder(this, view);
			}
			View view = inflater.inflate(R.layout.list_row_two, parent, false);
			return new ProgressBarPairHolder(this, view);
		}
		View view = inflater.inflate(R.layout.list_row_one, parent, false);
		return new ProgressViewHolder2(this, view);
	}
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, int position) {
		// The branch is chosen by the holder's own view type, so each cast below matches the
		// holder class onCreateViewHolder built for that type. Every branch binds the checked
		// state, file name, time left, speed and resume label, and the start/pause background. It
		// then queries the table for the current status and that layout's progress columns.
		int viewType = viewHolderBase.getItemViewType();
		
		if (viewType == 1) {
			// taskItem supplies the text and the status for the button. The bars are filled from a
			// separate query below, so the two may reflect slightly different moments.
			int taskId = taskIds.get(position);
			DownloadInfo taskItem = DownloadManager.getTaskItem(taskId);
			ProgressViewHolder2 holder = (ProgressViewHolder2) viewHolderBase;
			final MaterialCardView card = holder.card;
			// Cards are checked only in selection mode and only for ids in either selection list.
			// Outside selection mode they are forced unchecked, so a recycled card never keeps an
			// old check.
			if (selectionMode) {
				card.setChecked(selectedIds.contains(taskItem.id) || pendingSelectionIds.contains(taskItem.id));
			} else {
				card.setChecked(false);
			}
			
			// String.valueOf turns a null file name into the text "null" instead of throwing.
			holder.fileName.setText(String.valueOf(taskItem.fileName));
			holder.timeLeft.setText(taskItem.timeLeft);
			holder.downloadSpeed.setText(taskItem.speed);
			holder.resumableText.setText(taskItem.resumeLabel);
			// Statuses 0, 1, 2, 3 and 6 show the pause background, 4 shows start and 5 shows the
			// error background. Any other value, for example 7, leaves the background the view
			// already has.
			switch (taskItem.status) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 6:
					holder.startPauseButton.setBackgroundResource(R.drawable.pause_background_light);
					break;
				case 4:
					holder.startPauseButton.setBackgroundResource(R.drawable.start_background_light);
					break;
				case 5:
					holder.startPauseButton.setBackgroundResource(R.drawable.error_background);
					break;
				default:
					break;
			}
			SQLiteDatabase database = DownloadManager.database;
			// Chunk mode, status and overall progress come straight from the stored row at bind
			// time, not from taskItem. As elsewhere, a row must exist, since moveToFirst is not
			// checked.
			Cursor cursor = database.query("downloadTasksTBL",
					new String[] {"dChunkMode", "dCurrentStatus", "dCurrentProgress"}, "dId=?", new String[] {String.valueOf(taskItem.id)}, null, null, null, null);
			cursor.moveToFirst();
			Integer chunkMode = cursor.getInt(cursor.getColumnIndexOrThrow("dChunkMode"));
			Integer currentStatus = cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentStatus"));
			Integer currentProgress = cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentProgress"));
			cursor.close();
			int mode = chunkMode;
			ProgressBar progressBar = holder.progressBar;
			// Mode 0 shows a determinate bar with dCurrentProgress. Mode 1 shows an indeterminate
			// bar only while status is 2, otherwise a bar reset to 0. Any other mode leaves the
			// bar as the recycled view had it.
			if (mode != 0) {
				if (mode == 1) {
					if (currentStatus == 2) {
						progressBar.setIndeterminate(true);
					} else {
						progressBar.setIndeterminate(false);
						progressBar.setProgress(0);
					}
				}
			} else {
				progressBar.setIndeterminate(false);
				// The boolean argument of setProgress sets animation. Only status 2 animates.
				// Example: progress 40 with status 2 animates the bar to 40, while status 4 sets
				// it to 40 at once.
				if (currentStatus != 2)
					progressBar.setProgress(currentProgress, false);
				else
					progressBar.setProgress(currentProgress, true);
			}
		} else if (viewType == 2) {
			// Two-segment rows: same header binding as type 1. dTPB1 and dTPB2 then feed
			// progressBar1 and progressBar2 in order.
			int taskId = taskIds.get(position);
			DownloadInfo taskItem = DownloadManager.getTaskItem(taskId);
			ProgressBarPairHolder holder = (ProgressBarPairHolder) viewHolderBase;
			final MaterialCardView card = holder.card;
			if (selectionMode) {
				card.setChecked(selectedIds.contains(taskItem.id) || pendingSelectionIds.contains(taskItem.id));
			} else {
				card.setChecked(false);
			}
			
			holder.fileName.setText(String.valueOf(taskItem.fileName));
			holder.timeLeft.setText(taskItem.timeLeft);
			holder.downloadSpeed.setText(taskItem.speed);
			holder.resumableText.setText(taskItem.resumeLabel);
			switch (taskItem.status) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 6:
					holder.startPauseButton.setBackgroundResource(R.drawable.pause_background_light);
					break;
				case 4:
					holder.startPauseButton.setBackgroundResource(R.drawable.start_background_light);
					break;
				case 5:
					holder.startPauseButton.setBackgroundResource(R.drawable.error_background);
					break;
				default:
					break;
			}
			SQLiteDatabase database = DownloadManager.database;
			Cursor cursor = database.query("downloadTasksTBL",
					new String[] {"dCurrentStatus", "dTPB1", "dTPB2"}, "dId=?", new String[] {String.valueOf(taskItem.id)}, null, null, null, null);
			cursor.moveToFirst();
			Integer currentStatus = cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentStatus"));
			Integer segmentProgress1 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB1"));
			Integer segmentProgress2 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB2"));
			cursor.close();
			int status = currentStatus;
			ProgressBar progress2 = holder.progressBar2;
			ProgressBar progress1 = holder.progressBar1;
			// As in every segmented branch, status 2 animates all bars together and any other
			// status sets them at once.
			if (status != 2) {
				progress1.setProgress(segmentProgress1, false);
				progress2.setProgress(segmentProgress2, false);
			} else {
				progress1.setProgress(segmentProgress1, true);
				progress2.setProgress(segmentProgress2, true);
			}
		} else if (viewType == 4) {
			// Four-segment rows read dTPB1 to dTPB4. Example: stored values 10, 50, 80 and 100
			// with status 2 animate the four bars to exactly those values.
			int taskId = taskIds.get(position);
			DownloadInfo taskItem = DownloadManager.getTaskItem(taskId);
			ProgressBarsHolder holder = (ProgressBarsHolder) viewHolderBase;
			final MaterialCardView card = holder.card;
			if (selectionMode) {
				card.setChecked(selectedIds.contains(taskItem.id) || pendingSelectionIds.contains(taskItem.id));
			} else {
				card.setChecked(false);
			}
			
			holder.fileName.setText(String.valueOf(taskItem.fileName));
			holder.timeLeft.setText(taskItem.timeLeft);
			holder.downloadSpeed.setText(taskItem.speed);
			holder.resumableText.setText(taskItem.resumeLabel);
			switch (taskItem.status) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 6:
					holder.startPauseButton.setBackgroundResource(R.drawable.pause_background_light);
					break;
				case 4:
					holder.startPauseButton.setBackgroundResource(R.drawable.start_background_light);
					break;
				case 5:
					holder.startPauseButton.setBackgroundResource(R.drawable.error_background);
					break;
				default:
					break;
			}
			SQLiteDatabase database = DownloadManager.database;
			Cursor cursor = database.query("downloadTasksTBL",
					new String[] {
						"dCurrentStatus", "dTPB1", "dTPB2", "dTPB3", "dTPB4"
					}, "dId=?", new String[] {String.valueOf(taskItem.id)}, null, null, null, null);
			cursor.moveToFirst();
			Integer currentStatus = cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentStatus"));
			Integer segmentProgress1 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB1"));
			Integer segmentProgress2 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB2"));
			Integer segmentProgress3 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB3"));
			Integer segmentProgress4 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB4"));
			cursor.close();
			int status = currentStatus;
			ProgressBar progress4 = holder.progressBar4;
			ProgressBar progress3 = holder.progressBar3;
			ProgressBar progress2 = holder.progressBar2;
			ProgressBar progress1 = holder.progressBar1;
			// All four bars are set in one pass, either all animated or all immediate, so the
			// segments always move together.
			if (status != 2) {
				progress1.setProgress(segmentProgress1, false);
				progress2.setProgress(segmentProgress2, false);
				progress3.setProgress(segmentProgress3, false);
				progress4.setProgress(segmentProgress4, false);
			} else {
				progress1.setProgress(segmentProgress1, true);
				progress2.setProgress(segmentProgress2, true);
				progress3.setProgress(segmentProgress3, true);
				progress4.setProgress(segmentProgress4, true);
			}
		} else if (viewType == 6) {
			// Six-segment rows read dTPB1 to dTPB6 into progressBar1 to progressBar6. The header
			// binding is the same as in the other branches.
			int taskId = taskIds.get(position);
			DownloadInfo taskItem = DownloadManager.getTaskItem(taskId);
			ProgressViewHolder3 holder = (ProgressViewHolder3) viewHolderBase;
			final MaterialCardView card = holder.card;
			if (selectionMode) {
				card.setChecked(selectedIds.contains(taskItem.id) || pendingSelectionIds.contains(taskItem.id));
			} else {
				card.setChecked(false);
			}
			
			holder.fileName.setText(String.valueOf(taskItem.fileName));
			holder.timeLeft.setText(taskItem.timeLeft);
			holder.downloadSpeed.setText(taskItem.speed);
			holder.resumableText.setText(taskItem.resumeLabel);
			switch (taskItem.status) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 6:
					holder.startPauseButton.setBackgroundResource(R.drawable.pause_background_light);
					break;
				case 4:
					holder.startPauseButton.setBackgroundResource(R.drawable.start_background_light);
					break;
				case 5:
					holder.startPauseButton.setBackgroundResource(R.drawable.error_background);
					break;
				default:
					break;
			}
			SQLiteDatabase database = DownloadManager.database;
			Cursor cursor = database.query("downloadTasksTBL", new String[] {
				"dCurrentStatus", "dTPB1", "dTPB2", "dTPB3", "dTPB4", "dTPB5", "dTPB6"
			}, "dId=?", new String[] {String.valueOf(taskItem.id)}, null, null, null, null);
			// The row must exist for this task id. getInt on an empty cursor throws, and nothing
			// in onBindViewHolder catches it.
			cursor.moveToFirst();
			Integer currentStatus = cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentStatus"));
			Integer segmentProgress1 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB1"));
			Integer segmentProgress2 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB2"));
			Integer segmentProgress3 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB3"));
			Integer segmentProgress4 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB4"));
			Integer segmentProgress5 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB5"));
			Integer segmentProgress6 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB6"));
			cursor.close();
			int status = currentStatus;
			ProgressBar progress6 = holder.progressBar6;
			ProgressBar progress5 = holder.progressBar5;
			ProgressBar progress4 = holder.progressBar4;
			ProgressBar progress3 = holder.progressBar3;
			ProgressBar progress2 = holder.progressBar2;
			ProgressBar progress1 = holder.progressBar1;
			if (status != 2) {
				progress1.setProgress(segmentProgress1, false);
				progress2.setProgress(segmentProgress2, false);
				progress3.setProgress(segmentProgress3, false);
				progress4.setProgress(segmentProgress4, false);
				progress5.setProgress(segmentProgress5, false);
				progress6.setProgress(segmentProgress6, false);
			} else {
				progress1.setProgress(segmentProgress1, true);
				progress2.setProgress(segmentProgress2, true);
				progress3.setProgress(segmentProgress3, true);
				progress4.setProgress(segmentProgress4, true);
				progress5.setProgress(segmentProgress5, true);
				progress6.setProgress(segmentProgress6, true);
			}
		} else if (viewType == 8) {
			// Eight-segment rows. The local is named bookmarkItem, but it holds the same
			// DownloadInfo from getTaskItem as the other branches.
			int taskId = taskIds.get(position);
			DownloadInfo bookmarkItem = DownloadManager.getTaskItem(taskId);
			ProgressViewHolder holder = (ProgressViewHolder) viewHolderBase;
			final MaterialCardView card = holder.card;
			// The condition is reversed here compared with other branches, but the result is the
			// same: unchecked outside selection mode, otherwise checked when the id is in either
			// list.
			if (!selectionMode) {
				card.setChecked(false);
			} else {
				card.setChecked(selectedIds.contains(bookmarkItem.id) || pendingSelectionIds.contains(bookmarkItem.id));
			}
			
			holder.fileName.setText(String.valueOf(bookmarkItem.fileName));
			holder.timeLeft.setText(bookmarkItem.timeLeft);
			holder.downloadSpeed.setText(bookmarkItem.speed);
			holder.resumableText.setText(bookmarkItem.resumeLabel);
			switch (bookmarkItem.status) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 6:
					holder.startPauseButton.setBackgroundResource(R.drawable.pause_background_light);
					break;
				case 4:
					holder.startPauseButton.setBackgroundResource(R.drawable.start_background_light);
					break;
				case 5:
					holder.startPauseButton.setBackgroundResource(R.drawable.error_background);
					break;
				default:
					break;
			}
			SQLiteDatabase database = DownloadManager.database;
			// Columns dTPB1 to dTPB8 are read in the same order as progressBar1 to progressBar8
			// below.
			Cursor cursor = database.query("downloadTasksTBL", new String[] {
				"dCurrentStatus", "dTPB1", "dTPB2", "dTPB3", "dTPB4", "dTPB5", "dTPB6", "dTPB7", "dTPB8"
			}, "dId=?", new String[] {String.valueOf(bookmarkItem.id)}, null, null, null, null);
			cursor.moveToFirst();
			Integer currentStatus = cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentStatus"));
			Integer segmentProgress1 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB1"));
			Integer segmentProgress2 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB2"));
			Integer segmentProgress3 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB3"));
			Integer segmentProgress4 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB4"));
			Integer segmentProgress5 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB5"));
			Integer segmentProgress6 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB6"));
			Integer segmentProgress7 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB7"));
			Integer segmentProgress8 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB8"));
			cursor.close();
			int status = currentStatus;
			ProgressBar progress8 = holder.progressBar8;
			ProgressBar progress7 = holder.progressBar7;
			ProgressBar progress6 = holder.progressBar6;
			ProgressBar progress5 = holder.progressBar5;
			ProgressBar progress4 = holder.progressBar4;
			ProgressBar progress3 = holder.progressBar3;
			ProgressBar progress2 = holder.progressBar2;
			ProgressBar progress1 = holder.progressBar1;
			if (status != 2) {
				progress1.setProgress(segmentProgress1, false);
				progress2.setProgress(segmentProgress2, false);
				progress3.setProgress(segmentProgress3, false);
				progress4.setProgress(segmentProgress4, false);
				progress5.setProgress(segmentProgress5, false);
				progress6.setProgress(segmentProgress6, false);
				progress7.setProgress(segmentProgress7, false);
				progress8.setProgress(segmentProgress8, false);
			} else {
				progress1.setProgress(segmentProgress1, true);
				progress2.setProgress(segmentProgress2, true);
				progress3.setProgress(segmentProgress3, true);
				progress4.setProgress(segmentProgress4, true);
				progress5.setProgress(segmentProgress5, true);
				progress6.setProgress(segmentProgress6, true);
				progress7.setProgress(segmentProgress7, true);
				progress8.setProgress(segmentProgress8, true);
			}
		} else if (viewType == 16) {
			// Sixteen-segment rows read dTPB1 to dTPB16 into the sixteen bars with matching
			// numbers.
			int taskId = taskIds.get(position);
			DownloadInfo taskItem = DownloadManager.getTaskItem(taskId);
			ProgressBarHolder holder = (ProgressBarHolder) viewHolderBase;
			final MaterialCardView card = holder.card;
			if (!selectionMode) {
				card.setChecked(false);
			} else {
				card.setChecked(selectedIds.contains(taskItem.id) || pendingSelectionIds.contains(taskItem.id));
			}
			
			holder.fileName.setText(String.valueOf(taskItem.fileName));
			holder.timeLeft.setText(taskItem.timeLeft);
			holder.downloadSpeed.setText(taskItem.speed);
			holder.resumableText.setText(taskItem.resumeLabel);
			switch (taskItem.status) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 6:
					holder.startPauseButton.setBackgroundResource(R.drawable.pause_background_light);
					break;
				case 4:
					holder.startPauseButton.setBackgroundResource(R.drawable.start_background_light);
					break;
				case 5:
					holder.startPauseButton.setBackgroundResource(R.drawable.error_background);
					break;
				default:
					break;
			}
			SQLiteDatabase database = DownloadManager.database;
			// Seventeen columns are requested in one query: the status plus one progress value per
			// segment.
			Cursor cursor = database.query("downloadTasksTBL", new String[] {
				"dCurrentStatus",
				"dTPB1",
				"dTPB2",
				"dTPB3",
				"dTPB4",
				"dTPB5",
				"dTPB6",
				"dTPB7",
				"dTPB8",
				"dTPB9",
				"dTPB10",
				"dTPB11",
				"dTPB12",
				"dTPB13",
				"dTPB14",
				"dTPB15",
				"dTPB16"
			}, "dId=?", new String[] {String.valueOf(taskItem.id)}, null, null, null, null);
			cursor.moveToFirst();
			Integer currentStatus = cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentStatus"));
			Integer segmentProgress1 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB1"));
			Integer segmentProgress2 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB2"));
			Integer segmentProgress3 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB3"));
			Integer segmentProgress4 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB4"));
			Integer segmentProgress5 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB5"));
			Integer segmentProgress6 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB6"));
			Integer segmentProgress7 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB7"));
			Integer segmentProgress8 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB8"));
			Integer segmentProgress9 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB9"));
			Integer segmentProgress10 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB10"));
			Integer segmentProgress11 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB11"));
			Integer segmentProgress12 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB12"));
			Integer segmentProgress13 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB13"));
			Integer segmentProgress14 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB14"));
			Integer segmentProgress15 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB15"));
			Integer segmentProgress16 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB16"));
			cursor.close();
			int status = currentStatus;
			ProgressBar progress16 = holder.progressBar16;
			ProgressBar progress15 = holder.progressBar15;
			ProgressBar progress14 = holder.progressBar14;
			ProgressBar progress13 = holder.progressBar13;
			ProgressBar progress12 = holder.progressBar12;
			ProgressBar progress11 = holder.progressBar11;
			ProgressBar progress10 = holder.progressBar10;
			ProgressBar progress9 = holder.progressBar9;
			ProgressBar progress8 = holder.progressBar8;
			ProgressBar progress7 = holder.progressBar7;
			ProgressBar progress6 = holder.progressBar6;
			ProgressBar progress5 = holder.progressBar5;
			ProgressBar progress4 = holder.progressBar4;
			ProgressBar progress3 = holder.progressBar3;
			ProgressBar progress2 = holder.progressBar2;
			ProgressBar progress1 = holder.progressBar1;
			// Status 2 animates all sixteen bars. Any other status sets them immediately.
			if (status != 2) {
				progress1.setProgress(segmentProgress1, false);
				progress2.setProgress(segmentProgress2, false);
				progress3.setProgress(segmentProgress3, false);
				progress4.setProgress(segmentProgress4, false);
				progress5.setProgress(segmentProgress5, false);
				progress6.setProgress(segmentProgress6, false);
				progress7.setProgress(segmentProgress7, false);
				progress8.setProgress(segmentProgress8, false);
				progress9.setProgress(segmentProgress9, false);
				progress10.setProgress(segmentProgress10, false);
				progress11.setProgress(segmentProgress11, false);
				progress12.setProgress(segmentProgress12, false);
				progress13.setProgress(segmentProgress13, false);
				progress14.setProgress(segmentProgress14, false);
				progress15.setProgress(segmentProgress15, false);
				progress16.setProgress(segmentProgress16, false);
			} else {
				progress1.setProgress(segmentProgress1, true);
				progress2.setProgress(segmentProgress2, true);
				progress3.setProgress(segmentProgress3, true);
				progress4.setProgress(segmentProgress4, true);
				progress5.setProgress(segmentProgress5, true);
				progress6.setProgress(segmentProgress6, true);
				progress7.setProgress(segmentProgress7, true);
				progress8.setProgress(segmentProgress8, true);
				progress9.setProgress(segmentProgress9, true);
				progress10.setProgress(segmentProgress10, true);
				progress11.setProgress(segmentProgress11, true);
				progress12.setProgress(segmentProgress12, true);
				progress13.setProgress(segmentProgress13, true);
				progress14.setProgress(segmentProgress14, true);
				progress15.setProgress(segmentProgress15, true);
				progress16.setProgress(segmentProgress16, true);
			}
		} else if (viewType == 32) {
			// Thirty-two-segment rows, the largest layout. dTPB1 to dTPB32 feed progressBar1 to
			// progressBar32 in order.
			int taskId = taskIds.get(position);
			DownloadInfo taskItem = DownloadManager.getTaskItem(taskId);
			ProgressBarViewHolder holder = (ProgressBarViewHolder) viewHolderBase;
			final MaterialCardView card = holder.card;
			if (selectionMode) {
				card.setChecked(selectedIds.contains(taskItem.id) || pendingSelectionIds.contains(taskItem.id));
			} else {
				card.setChecked(false);
			}
			
			holder.fileName.setText(String.valueOf(taskItem.fileName));
			holder.timeLeft.setText(taskItem.timeLeft);
			holder.downloadSpeed.setText(taskItem.speed);
			holder.resumableText.setText(taskItem.resumeLabel);
			switch (taskItem.status) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 6:
					holder.startPauseButton.setBackgroundResource(R.drawable.pause_background_light);
					break;
				case 4:
					holder.startPauseButton.setBackgroundResource(R.drawable.start_background_light);
					break;
				case 5:
					holder.startPauseButton.setBackgroundResource(R.drawable.error_background);
					break;
				default:
					break;
			}
			SQLiteDatabase database = DownloadManager.database;
			// The projection lists every segment column by name. Adding a layout for another
			// segment count needs a matching branch in onCreateViewHolder and here, with its own
			// column list.
			Cursor cursor = database.query("downloadTasksTBL", new String[] {
				"dCurrentStatus",
				"dTPB1",
				"dTPB2",
				"dTPB3",
				"dTPB4",
				"dTPB5",
				"dTPB6",
				"dTPB7",
				"dTPB8",
				"dTPB9",
				"dTPB10",
				"dTPB11",
				"dTPB12",
				"dTPB13",
				"dTPB14",
				"dTPB15",
				"dTPB16",
				"dTPB17",
				"dTPB18",
				"dTPB19",
				"dTPB20",
				"dTPB21",
				"dTPB22",
				"dTPB23",
				"dTPB24",
				"dTPB25",
				"dTPB26",
				"dTPB27",
				"dTPB28",
				"dTPB29",
				"dTPB30",
				"dTPB31",
				"dTPB32"
			}, "dId=?", new String[] {String.valueOf(taskItem.id)}, null, null, null, null);
			// Only the first row is read. The query filters on dId, so one row per task id is
			// expected.
			cursor.moveToFirst();
			Integer currentStatus = cursor.getInt(cursor.getColumnIndexOrThrow("dCurrentStatus"));
			Integer segmentProgress1 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB1"));
			Integer segmentProgress2 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB2"));
			Integer segmentProgress3 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB3"));
			Integer segmentProgress4 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB4"));
			Integer segmentProgress5 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB5"));
			Integer segmentProgress6 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB6"));
			Integer segmentProgress7 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB7"));
			Integer segmentProgress8 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB8"));
			Integer segmentProgress9 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB9"));
			Integer segmentProgress10 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB10"));
			Integer segmentProgress11 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB11"));
			Integer segmentProgress12 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB12"));
			Integer segmentProgress13 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB13"));
			Integer segmentProgress14 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB14"));
			Integer segmentProgress15 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB15"));
			Integer segmentProgress16 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB16"));
			Integer segmentProgress17 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB17"));
			Integer segmentProgress18 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB18"));
			Integer segmentProgress19 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB19"));
			Integer segmentProgress20 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB20"));
			Integer segmentProgress21 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB21"));
			Integer segmentProgress22 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB22"));
			Integer segmentProgress23 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB23"));
			Integer segmentProgress24 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB24"));
			Integer segmentProgress25 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB25"));
			Integer segmentProgress26 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB26"));
			Integer segmentProgress27 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB27"));
			Integer segmentProgress28 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB28"));
			Integer segmentProgress29 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB29"));
			Integer segmentProgress30 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB30"));
			Integer segmentProgress31 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB31"));
			Integer segmentProgress32 = cursor.getInt(cursor.getColumnIndexOrThrow("dTPB32"));
			cursor.close();
			
			int status = currentStatus;
			ProgressBar progress32 = holder.progressBar32;
			ProgressBar progress31 = holder.progressBar31;
			ProgressBar progress30 = holder.progressBar30;
			ProgressBar progress29 = holder.progressBar29;
			ProgressBar progress28 = holder.progressBar28;
			ProgressBar progress27 = holder.progressBar27;
			ProgressBar progress26 = holder.progressBar26;
			ProgressBar progress25 = holder.progressBar25;
			ProgressBar progress24 = holder.progressBar24;
			ProgressBar progress23 = holder.progressBar23;
			ProgressBar progress22 = holder.progressBar22;
			ProgressBar progress21 = holder.progressBar21;
			ProgressBar progress20 = holder.progressBar20;
			ProgressBar progress19 = holder.progressBar19;
			ProgressBar progress18 = holder.progressBar18;
			ProgressBar progress17 = holder.progressBar17;
			ProgressBar progress16 = holder.progressBar16;
			ProgressBar progress15 = holder.progressBar15;
			ProgressBar progress14 = holder.progressBar14;
			ProgressBar progress13 = holder.progressBar13;
			ProgressBar progress12 = holder.progressBar12;
			ProgressBar progress11 = holder.progressBar11;
			ProgressBar progress10 = holder.progressBar10;
			ProgressBar progress9 = holder.progressBar9;
			ProgressBar progress8 = holder.progressBar8;
			ProgressBar progress7 = holder.progressBar7;
			ProgressBar progress6 = holder.progressBar6;
			ProgressBar progress5 = holder.progressBar5;
			ProgressBar progress4 = holder.progressBar4;
			ProgressBar progress3 = holder.progressBar3;
			ProgressBar progress2 = holder.progressBar2;
			ProgressBar progress1 = holder.progressBar1;
			// Example: status 2 with dTPB17 at 25 animates progressBar17 to 25. The same value
			// with status 4 sets it at once.
			if (status != 2) {
				progress1.setProgress(segmentProgress1, false);
				progress2.setProgress(segmentProgress2, false);
				progress3.setProgress(segmentProgress3, false);
				progress4.setProgress(segmentProgress4, false);
				progress5.setProgress(segmentProgress5, false);
				progress6.setProgress(segmentProgress6, false);
				progress7.setProgress(segmentProgress7, false);
				progress8.setProgress(segmentProgress8, false);
				progress9.setProgress(segmentProgress9, false);
				progress10.setProgress(segmentProgress10, false);
				progress11.setProgress(segmentProgress11, false);
				progress12.setProgress(segmentProgress12, false);
				progress13.setProgress(segmentProgress13, false);
				progress14.setProgress(segmentProgress14, false);
				progress15.setProgress(segmentProgress15, false);
				progress16.setProgress(segmentProgress16, false);
				progress17.setProgress(segmentProgress17, false);
				progress18.setProgress(segmentProgress18, false);
				progress19.setProgress(segmentProgress19, false);
				progress20.setProgress(segmentProgress20, false);
				progress21.setProgress(segmentProgress21, false);
				progress22.setProgress(segmentProgress22, false);
				progress23.setProgress(segmentProgress23, false);
				progress24.setProgress(segmentProgress24, false);
				progress25.setProgress(segmentProgress25, false);
				progress26.setProgress(segmentProgress26, false);
				progress27.setProgress(segmentProgress27, false);
				progress28.setProgress(segmentProgress28, false);
				progress29.setProgress(segmentProgress29, false);
				progress30.setProgress(segmentProgress30, false);
				progress31.setProgress(segmentProgress31, false);
				progress32.setProgress(segmentProgress32, false);
			} else {
				progress1.setProgress(segmentProgress1, true);
				progress2.setProgress(segmentProgress2, true);
				progress3.setProgress(segmentProgress3, true);
				progress4.setProgress(segmentProgress4, true);
				progress5.setProgress(segmentProgress5, true);
				progress6.setProgress(segmentProgress6, true);
				progress7.setProgress(segmentProgress7, true);
				progress8.setProgress(segmentProgress8, true);
				progress9.setProgress(segmentProgress9, true);
				progress10.setProgress(segmentProgress10, true);
				progress11.setProgress(segmentProgress11, true);
				progress12.setProgress(segmentProgress12, true);
				progress13.setProgress(segmentProgress13, true);
				progress14.setProgress(segmentProgress14, true);
				progress15.setProgress(segmentProgress15, true);
				progress16.setProgress(segmentProgress16, true);
				progress17.setProgress(segmentProgress17, true);
				progress18.setProgress(segmentProgress18, true);
				progress19.setProgress(segmentProgress19, true);
				progress20.setProgress(segmentProgress20, true);
				progress21.setProgress(segmentProgress21, true);
				progress22.setProgress(segmentProgress22, true);
				progress23.setProgress(segmentProgress23, true);
				progress24.setProgress(segmentProgress24, true);
				progress25.setProgress(segmentProgress25, true);
				progress26.setProgress(segmentProgress26, true);
				progress27.setProgress(segmentProgress27, true);
				progress28.setProgress(segmentProgress28, true);
				progress29.setProgress(segmentProgress29, true);
				progress30.setProgress(segmentProgress30, true);
				progress31.setProgress(segmentProgress31, true);
				progress32.setProgress(segmentProgress32, true);
			}
		}
	}
}
