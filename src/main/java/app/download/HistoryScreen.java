package app.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

/**
 * The browsing history screen, opened from the main menu. Creating it shows a full-screen dialog
 * with the history list; tapping a row opens it in a new tab, its delete button removes it, and the
 * delete-all button asks first (ActionClickListener2 kind 1).
 */
public final class HistoryScreen {
    public final Context context;
    public final MainActivity activity;
    public final DownloadManager downloads;
    public final ViewGroup container;
    public final BrowserController controller;
    public final HistoryListAdapter adapter;
    public final Dialog dialog;
    /** The yes/no row of the delete-all confirmation, set by ActionClickListener2 when it is shown. */
    public View buttonsRow;

    public HistoryScreen(Context context, MainActivity activity, DownloadManager downloads,
                         CoordinatorLayout container, BrowserController controller) {
        this.context = context;
        this.activity = activity;
        this.downloads = downloads;
        this.container = container;
        this.controller = controller;

        View view = activity.getLayoutInflater().inflate(R.layout.popup_history, container, false);
        dialog = SearchController.fullScreenDialog(context, view);

        RecyclerView list = view.findViewById(R.id.historyRV);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new HistoryListAdapter(this, context, downloads, container);
        list.setAdapter(adapter);
        adapter.loadItems();

        ImageButton backButton = view.findViewById(R.id.backIB);
        backButton.setOnClickListener(v -> dialog.dismiss());
        ImageButton deleteAllButton = view.findViewById(R.id.deleteIB);
        deleteAllButton.setOnClickListener(new ActionClickListener2(this, context, container, 1));

        dialog.setCancelable(true);
        dialog.show();
    }
}
