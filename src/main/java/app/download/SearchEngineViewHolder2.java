/*
 * Binds one list row's icon, title and radio button, found by id in the item view, and keeps the
 * HistoryAdapter that created it.
 */
package app.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;

import app.listeners.ClickDispatcher;

public final class SearchEngineViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final HistoryAdapter adapter;
    public final ImageView icon;
    public final MaterialTextView title;
    public final RadioButton radioButton;

    public SearchEngineViewHolder2(HistoryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        icon = itemView.findViewById(R.id.searchEngineIVInner);
        radioButton = itemView.findViewById(R.id.seRadioBtn);
        title = itemView.findViewById(R.id.seTitleTV);

        // All three views share one ClickDispatcher of kind 10 built with this holder, so a tap on
        // any of them goes to the same dispatcher.
        ClickDispatcher clickListener = new ClickDispatcher(10, this);
        radioButton.setOnClickListener(clickListener);
        icon.setOnClickListener(clickListener);
        title.setOnClickListener(clickListener);
    }
}
