package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.recycler.RecyclerViewHolderBase;
import talnotro.gbwdm.pro.R;

/**
 * Holder for a search suggestion row.
 */
public final class SearchSuggestionViewHolder extends RecyclerViewHolderBase {
    public final SearchHistoryAdapter mAdapter;
    public final ImageButton fIB;
    public final TextView searchItemTitle;


    public SearchSuggestionViewHolder(SearchHistoryAdapter adapter, View itemView) {


        super(itemView);
        this.mAdapter = adapter;
        fIB=itemView.findViewById(R.id.faviconIB);
        searchItemTitle=itemView.findViewById(R.id.searchItemTitle);
        ImageButton eSIQIB = itemView.findViewById(R.id.enterSearchItemIB);
        RelativeLayout sIRL = itemView.findViewById(R.id.searchItemRL);
        // The row, the title and the favicon button share one listener in mode 0. The enter button
        // has its own listener in mode 1, so tapping it can act differently from tapping the rest
        // of the row.
        final HistoryItemClickListener historyItemClickListener = new HistoryItemClickListener(this,0);
        sIRL.setOnClickListener(historyItemClickListener);
        searchItemTitle.setOnClickListener(historyItemClickListener);
        fIB.setOnClickListener(historyItemClickListener);
        eSIQIB.setOnClickListener(new HistoryItemClickListener(this,1));
    }
}
