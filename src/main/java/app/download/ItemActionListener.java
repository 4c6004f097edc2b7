/*
 * Click handler that deletes one entry from a MultiListAdapter list and closes the given dialog.
 * Mode 0 treats the holder as a BookmarkHolder with a bookmark, mode 1 as a BookmarkViewHolder
 * with a bookmark, and any other mode as a HistoryViewHolder with a home page entry. Each branch
 * starts a DispatchTask for the entry on a new thread, deletes its database row by id, removes it
 * from the adapter list at the stored position, notifies the adapter and dismisses the dialog.
 */
package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BookmarkEntry;
import app.model.HomePageEntry;
import app.storage.documents.DispatchTask;

public final class ItemActionListener implements View.OnClickListener {
    public final Object item;
    public final RecyclerView.ViewHolder holder;
    public final AlertDialog dialog;
    /**
     * id is the entry's database key; position is its index in adapter.items, fixed when the
     * listener was made.
     */
    public final int id, position;
    public final int mode;

    public ItemActionListener(RecyclerView.ViewHolder holder, Object item, int id, int position, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.item = item;
        this.id = id;
        this.position = position;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View v) {

        switch (mode) {
            case 0: {
                BookmarkHolder bookmarkHolder = (BookmarkHolder) holder;
                BookmarkEntry bookmark = (BookmarkEntry) item;

                // The DispatchTask runs on its own thread, so it is not ordered with the database
                // delete below.
                new Thread(new DispatchTask(bookmarkHolder, 3, bookmark)).start();

                MultiListAdapter adapter = bookmarkHolder.adapter;
                adapter.dbHelper.deleteBookmark(id);
                // Removal uses the stored position, so the list must not have shifted since the
                // listener was built, or a different row is removed.
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);
                dialog.dismiss();
            }
            break;
            case 1: {
                BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;
                BookmarkEntry bookmark = (BookmarkEntry) item;

                new Thread(new DispatchTask(viewHolder, 7, bookmark)).start();

                MultiListAdapter adapter = viewHolder.adapter;
                adapter.dbHelper.deleteBookmark(id);
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);
                dialog.dismiss();
            }
            break;
            default: {
                HistoryViewHolder yahooHolder = (HistoryViewHolder) holder;
                HomePageEntry airQuality = (HomePageEntry) item;

                new Thread(new DispatchTask(yahooHolder, 8, airQuality)).start();

                MultiListAdapter adapter = yahooHolder.adapter;
                // Home page entries are deleted through the static database handle by their hPId
                // column, not through dbHelper.
                DownloadManager.database.delete("homePagesTBL", "hPId=?", new String[]{String.valueOf(id)});

                // Fall back to the new tab page when the deleted entry was the home page.
                if (adapter.dbHelper.getHomePageUrl().equals(airQuality.url)) {
                    adapter.dbHelper.setHomePage("NewTab");
                }

                adapter.items.remove(position);
                // This branch notifies the whole list instead of the single-item removal used for
                // bookmarks.
                adapter.notifyDataSetChanged();
                dialog.dismiss();

            }
            break;
        }
    }
}
