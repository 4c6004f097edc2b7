package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ClickDispatcher;

import talnotro.gbwdm.pro.R;

/**
 * Row holder without a card: the favicon comes straight from the item view, and only the delete
 * button gets a listener, ClickDispatcher mode 6 (HISTORY_ROW: the adapter deletes the row).
 */
public final class HistoryRowHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView searchedURL;
    public final ImageView iconImageView;
    public final RowAdapter owner;

    public HistoryRowHolder(RowAdapter adapter, View itemView) {
        super(itemView);
        this.owner = adapter;
        this.title = (TextView) itemView.findViewById(R.id.hiTitle);
        this.searchedURL = (TextView) itemView.findViewById(R.id.hiURL);
        this.iconImageView = (ImageView) itemView.findViewById(R.id.hiFaviconIV);
        ((ImageButton)itemView.findViewById(R.id.hiDelete)).setOnClickListener(new ClickDispatcher(6, this));
    }
}
