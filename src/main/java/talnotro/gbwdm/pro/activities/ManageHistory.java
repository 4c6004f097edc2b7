/*
 * Shows the browsing history through RowAdapter in a vertical RecyclerView, loaded once in
 * onCreate. The back button finishes the activity, and the delete button builds a dialog from an
 * inflated sheet. The sheet holds both the question and its result views. The yes button hands all
 * of them, plus the dialog, to ClickDispatcher, while no and close only dismiss.
 */
package talnotro.gbwdm.pro.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;

import app.download.ClickDispatcher;
import app.download.DownloadManager;
import app.download.RowAdapter;
import app.download.ThemedActivity;

/**
 * History manager (Settings > History): the history by day, a delete button on every row and a
 * delete-all button that asks first and then clears everything on a FileDeleteTask thread.
 */
public class ManageHistory extends ThemedActivity implements View.OnClickListener {

    public DownloadManager downloadManager;
    public RowAdapter historyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_history);
        downloadManager = DownloadManager.getInstance(this);

        RecyclerView historyRecyclerView = findViewById(R.id.historyRV);
        historyAdapter = new RowAdapter(this);
        // Without stable ids, RowAdapter's rows are not matched by id between updates.
        historyAdapter.setHasStableIds(false);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        historyRecyclerView.setAdapter(historyAdapter);
        // Loaded after the adapter is attached, so the first data reaches the list.
        historyAdapter.loadItems();

        findViewById(R.id.backIB).setOnClickListener(this);
        findViewById(R.id.deleteIB).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backIB) {
            finish();
        } else if (id == R.id.deleteIB) {
            showDeleteAllDialog();
        }
    }

    /** "Delete all history?" — yes runs the deletion in place of the question, then shows done. */
    public void showDeleteAllDialog() {
        // Inflated with the content view only for layout parameters and not attached; the dialog
        // attaches it.
        View sheetView = getLayoutInflater().inflate(R.layout.popup_delete_all_history,
                (ViewGroup) findViewById(android.R.id.content), false);
        MaterialButton yesButton = sheetView.findViewById(R.id.yesButtonDeleteHistory);
        MaterialButton noButton = sheetView.findViewById(R.id.noButtonDeleteHistory);
        TextView heyText = sheetView.findViewById(R.id.heyHTV);
        TextView doYouReallyText = sheetView.findViewById(R.id.doYouReallyHTV);
        ProgressBar progressBar = sheetView.findViewById(R.id.deletingProgressBarH);
        ImageView deletedIcon = sheetView.findViewById(R.id.deletedIVH);
        TextView doneText = sheetView.findViewById(R.id.doneTVH);
        MaterialButton closeButton = sheetView.findViewById(R.id.closeButtonH);
        LinearLayout yesNoRow = sheetView.findViewById(R.id.yesNoButtonsLLH);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(sheetView).create();
        // The yes handler receives the question views, the progress and done views, the close
        // button and the dialog, so it can switch the sheet from question to result.
        yesButton.setOnClickListener(new ClickDispatcher(this, heyText, doYouReallyText, doneText, progressBar, deletedIcon,
                closeButton, yesNoRow, dialog));
        noButton.setOnClickListener(view -> dialog.dismiss());
        closeButton.setOnClickListener(view -> dialog.dismiss());
        // Back and a touch outside also close the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }
}
