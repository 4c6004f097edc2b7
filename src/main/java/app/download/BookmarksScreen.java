package app.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

/**
 * The bookmarks screen, opened from the main menu (was app.content.ContentInfo). Creating it shows
 * a full-screen dialog with the bookmark list (MultiListAdapter type 3, BookmarkHolder rows): a tap
 * opens the bookmark in a new tab, the delete button asks first.
 */
public final class BookmarksScreen {
    public final Context context;
    public final MainActivity activity;
    public final CoordinatorLayout container;
    public final BrowserController controller;
    /** An icon path equal to this is treated as "no icon", as in the other bookmark lists. */
    public final String noIconPath;
    public final MultiListAdapter adapter;
    public final Dialog dialog;

    public BookmarksScreen(Context context, CoordinatorLayout container, BrowserController controller, MainActivity activity) {
        this.context = context;
        this.container = container;
        this.controller = controller;
        this.activity = activity;
        this.noIconPath = context.getFilesDir().getAbsolutePath() + File.separator + "favicon" + File.separator + "no_file_ABC_XYZ";

        View view = activity.getLayoutInflater().inflate(R.layout.popup_bookmarks, container, false);
        dialog = SearchController.fullScreenDialog(context, view);

        RecyclerView list = view.findViewById(R.id.bookmarksRV);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new MultiListAdapter(this, context, container);
        list.setAdapter(adapter);
        adapter.reloadItems();

        ImageButton backButton = view.findViewById(R.id.backIB);
        backButton.setOnClickListener(v -> dialog.dismiss());

        dialog.setCancelable(true);
        dialog.show();
    }
}
