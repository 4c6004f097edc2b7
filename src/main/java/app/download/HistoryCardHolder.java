/*
 * Holds the views of one history row shown as a card and wires its clicks. The title, URL and card
 * share a single listener in mode 0, while the delete button gets its own listener in mode 1. Both
 * listeners keep a reference to this holder, which keeps the owning adapter.
 */
package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import talnotro.gbwdm.pro.R;

public final class HistoryCardHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView searchedURL;
    public final ImageView iconImageView;
    public final HistoryListAdapter owner;

    public HistoryCardHolder(HistoryListAdapter adapter, View itemView) {
        super(itemView);
        this.owner = adapter;
        this.title = (TextView) itemView.findViewById(R.id.hiTitle);
        this.searchedURL = (TextView) itemView.findViewById(R.id.hiURL);
        MaterialCardView layout = (MaterialCardView)itemView.findViewById(R.id.hiRL);
        // The favicon is looked up inside the card, not the whole item view.
        this.iconImageView = (ImageView) layout.findViewById(R.id.hiFaviconIV);
        ImageButton button = (ImageButton) itemView.findViewById(R.id.hiDelete);
        HistoryItemClickListener2 listener = new HistoryItemClickListener2(this, 0);
        this.title.setOnClickListener(listener);
        this.searchedURL.setOnClickListener(listener);
        layout.setOnClickListener(listener);

        button.setOnClickListener(new HistoryItemClickListener2(this, 1));
    }
}
