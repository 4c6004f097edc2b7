/*
 * Deletes one saved search entry: the row whose sId equals searchId is removed from searchItemTBL,
 * then the same entry leaves the adapter's list and the confirmation dialog closes.
 */
package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public final class DeleteItemClickListener implements View.OnClickListener {
    public final ItemViewHolder owner;
    public final int searchId;
    public final int position;
    public final AlertDialog dialog;

    public DeleteItemClickListener(ItemViewHolder owner, int searchId, int position, AlertDialog dialog) {
        this.owner = owner;
        this.searchId = searchId;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MultiListAdapter multiListAdapter = owner.adapter;
        multiListAdapter.dbHelper.getClass();
        DownloadManager.database.delete("searchItemTBL", "sId=?", new String[]{String.valueOf(searchId)});
        ArrayList<Integer> list = multiListAdapter.items;
        // position is a primitive int, so remove(int) drops the element at that index, not the
        // Integer equal to it.
        list.remove(position);
        multiListAdapter.notifyItemRemoved(position);
        dialog.dismiss();
    }
}
