/*
 * Shows completed download tasks in a RecyclerView, one row per integer task id held in taskIds.
 * Each bind reads that id's row from downloadTasksTBL through DownloadManager's database and fills
 * the holder's file name, status and size text. A selection mode tracks checked ids in
 * selectedIds; finishSelection leaves that mode, rebinds the rows that were checked and resets the
 * activity's selected count. The adapter also builds a bottom-anchored message dialog that the
 * user cannot dismiss.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

import java.util.ArrayList;

public final class CompletedTasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Order matches adapter positions, and getItemCount is its size; ids are boxed, so indexOf and
     * contains compare by value.
     */
    public final ArrayList<Integer> taskIds;
    /**
     * Ids checked during selection mode; bind reads this list only while selectionMode is true.
     */
    public final ArrayList<Integer> selectedIds;

    public final LayoutInflater inflater;
    public final DownloadManager database;
    public final Context context;

    public boolean selectionMode = false;
    public final LinearLayout footerLayout;
    public final RelativeLayout headerLayout;
    public final MaterialButton primaryButton, secondaryButton;
    public CheckBox selectAllCheckBox;
    public final ConstraintLayout parentLayout;
    public final FirstActivity activity;
    public AlertDialog dialog;
    public RecyclerView recyclerView;
    public TextView popupMessageView;

    public CompletedTasksAdapter(final Context context, final LinearLayout completedTasksFooterLayout, final RelativeLayout completedHeaderLayout, final ConstraintLayout parentLayout, final MaterialButton primaryConfig_Btn, final MaterialButton secConfig_Btn, final FirstActivity activity) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.activity = activity;
        headerLayout = completedHeaderLayout;
        footerLayout = completedTasksFooterLayout;
        primaryButton = primaryConfig_Btn;
        secondaryButton = secConfig_Btn;
        inflater = LayoutInflater.from(context);
        database = DownloadManager.getInstance(context);
        taskIds = new ArrayList<>();
        selectedIds = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return taskIds.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder, since viewType is ignored; attachToRoot is
        // false because the RecyclerView attaches the view itself.
        final DownloadViewHolder2 downloadViewHolder2 = new DownloadViewHolder2(this, inflater.inflate(R.layout.completed_item_row, parent, false));
        return downloadViewHolder2;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DownloadViewHolder2 downloadViewHolder2 = (DownloadViewHolder2) holder;
        // Every element is an Integer task id; the cast unboxes it.
        final int eachTaskId = (int) taskIds.get(position);

        // Fetches the single row whose dId equals this task id, passed as a bound argument rather
        // than concatenated into the SQL.
        Cursor cursor = DownloadManager.database.query("downloadTasksTBL", new String[] { "dId", "dFileName", "dDownloadSpeed", "dTimeLeft" }, "dId=?", new String[] { String.valueOf(eachTaskId) }, null, null, null, null);
        // The id is expected to have a row here, because the column reads below assume moveToFirst
        // landed on one.
        cursor.moveToFirst();

        String fileName = cursor.getString(cursor.getColumnIndexOrThrow("dFileName"));
        String speed = cursor.getString(cursor.getColumnIndexOrThrow("dDownloadSpeed"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("dTimeLeft"));
        // Closed as soon as the three strings are read, so each bind releases its cursor.
        cursor.close();

        // Set on every bind, not only when checked, so a recycled holder never keeps a previous
        // row's checked state; outside selection mode every card is unchecked.
        downloadViewHolder2.card.setChecked(selectionMode ? selectedIds.contains(eachTaskId) : false);

        downloadViewHolder2.fileName.setText(String.valueOf(fileName));
        downloadViewHolder2.status.setText(status);
        downloadViewHolder2.fileSize.setText(speed);
    }

    /**
     * Builds the dialog from popup_action_message with the given string resource, keeps the text
     * view in popupMessageView, then shows and returns it; because back and outside taps are
     * disabled, the caller has to dismiss it.
     */
    public final AlertDialog showMessageDialog(final int msgRes) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = inflater.inflate(R.layout.popup_action_message, parentLayout, false);
        popupMessageView = (TextView) dialogView.findViewById(R.id.popup_action_message);
        popupMessageView.setText(msgRes);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        final Window window = dialog.getWindow();
        // getWindow can return null, and the animation and bottom gravity must be set before show
        // so the first appearance uses them.
        if (window != null) {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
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
     * Turns selection mode off first so the rebinds it triggers draw unchecked cards. For example,
     * taskIds [7, 3, 9] with selectedIds [9] notifies position 2. The finally block clears the
     * selection and zeroes the activity count even if a notify throws.
     */
    public final void finishSelection() {
        selectionMode = false;
        try {
            for (Integer eachId : selectedIds) notifyItemChanged(taskIds.indexOf(eachId));
        } finally {
            // Cleared only after the loop, since removing elements while iterating selectedIds
            // would throw ConcurrentModificationException.
            if (selectedIds.size() > 0) selectedIds.clear();
            activity.setSelectedCount(0);
        }
    }
}
