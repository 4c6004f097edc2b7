package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.IndexedClickListener;

import talnotro.gbwdm.pro.R;

/**
 * Row holder without a card: the favicon comes straight from the item view, and only the delete
 * button gets a listener, IndexedClickListener mode 6.
 */
public final class HistoryRowHolder extends a1.v1_2 {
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
        ((ImageButton)itemView.findViewById(R.id.hiDelete)).setOnClickListener(new IndexedClickListener(6, this));
    }
}
