/*
 * Keeps one flat list that mixes String date headers with Integer history values.
 * HistoryListAdapter.fillItems fills this list in place when loadItems runs, and until then
 * nothing shows. Each position's view type comes from the class of its value, so headers and rows
 * get separate holders and layouts. Binding a row and deleting one are both handed to static
 * helpers of HistoryListAdapter.
 */
package app.download;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.ManageHistory;

/**
 * History list of the ManageHistory screen: card-less rows (HistoryRowHolder) under date headers
 * (DateViewHolder), newest first. The only row action is delete.
 */
public final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_DATE = 0;
    public static final int TYPE_ITEM = 1;

    public final ManageHistory activity;
    public final ArrayList<Object> items = new ArrayList<>();
    public final LayoutInflater inflater;

    public RowAdapter(ManageHistory activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void loadItems() {
        HistoryListAdapter.fillItems(items);
        notifyDataSetChanged();
    }

    /** Deletes the history entry at position (and its favicon when nothing else uses it). */
    public void deleteItem(int position) {
        HistoryListAdapter.removeEntry(this, items, position);
    }

    @Override
    public int getItemViewType(int position) {
        // A String value is a date header; every other value is treated as a history row and cast
        // to Integer when bound.
        return items.get(position) instanceof String ? TYPE_DATE : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DATE)
            return new DateViewHolder(inflater.inflate(R.layout.history_date_row, parent, false));
        return new HistoryRowHolder(this, inflater.inflate(R.layout.manage_history_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object value = items.get(position);
        // The branch follows the holder's class, which onCreateViewHolder chose from this
        // position's view type, so the cast below matches the layout.
        if (holder instanceof DateViewHolder) {
            ((DateViewHolder) holder).dateTextView.setText((String) value);
            return;
        }
        HistoryRowHolder row = (HistoryRowHolder) holder;
        HistoryListAdapter.bindRow((Integer) value, row.title, row.searchedURL, row.iconImageView);
    }
}
