/*
 * Row holder for search suggestions. It finds the favicon button, title and enter button, and
 * attaches HistoryItemClickListener instances that are given this holder.
 */
package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;

public final class SearchSuggestionViewHolder extends RecyclerView.ViewHolder {
    public final SearchHistoryAdapter adapter;
    public final ImageButton faviconButton;
    public final TextView titleView;


    public SearchSuggestionViewHolder(SearchHistoryAdapter adapter, View itemView) {


        super(itemView);
        this.adapter = adapter;
        faviconButton=itemView.findViewById(R.id.faviconIB);
        titleView=itemView.findViewById(R.id.searchItemTitle);
        ImageButton eSIQIB = itemView.findViewById(R.id.enterSearchItemIB);
        RelativeLayout sIRL = itemView.findViewById(R.id.searchItemRL);
        // The whole row, the title and the favicon share one listener with code 0, so a tap on any
        // of them acts the same. The enter button gets its own listener with code 1.
        final HistoryItemClickListener historyItemClickListener = new HistoryItemClickListener(this,0);
        sIRL.setOnClickListener(historyItemClickListener);
        titleView.setOnClickListener(historyItemClickListener);
        faviconButton.setOnClickListener(historyItemClickListener);
        eSIQIB.setOnClickListener(new HistoryItemClickListener(this,1));
    }
}
