/*
 * Holds the views of one history row in a MultiListAdapter list and wires its two controls when
 * the holder is built. The radio button goes to a ClickDispatcher in mode 7. The delete button
 * goes to a ToolbarClickHandler in mode 6, which also receives the row view. Each handler is given
 * this holder.
 */
package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.listeners.ClickDispatcher;
import androidx.recyclerview.widget.RecyclerView;
import talnotro.gbwdm.pro.R;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public static final int defaultType = 0;
    public final TextView titleView;
    public final TextView urlView;
    public final ImageView faviconView;
    public final ImageButton deleteButton;
    public final RadioButton radioButton;
    public final MultiListAdapter adapter;

    public HistoryViewHolder(MultiListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.titleView = view.findViewById(R.id.hpTitle);
        this.urlView = view.findViewById(R.id.hpURL);
        this.faviconView = view.findViewById(R.id.hpFaviconIV);
        this.deleteButton = view.findViewById(R.id.hpDeleteIB);
        this.radioButton = view.findViewById(R.id.hpRadioButton);
        radioButton.setOnClickListener(new ClickDispatcher(7, this));
        deleteButton.setOnClickListener(new ToolbarClickHandler(this, 6, view));
    }
}
