/*
 * Holds one list row for the multi-list adapter, keeping its title view and wiring the row's
 * delete button.
 */
package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 0;
    public final TextView titleView;

    public final MultiListAdapter adapter;

    public ItemViewHolder(MultiListAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;

        titleView = itemView.findViewById(R.id.siTitle);

        ImageButton deleteIB = itemView.findViewById(R.id.siDeleteIB);
        // A delete click goes to a ToolbarClickHandler built with this holder, action code 7 and
        // the row view.
        deleteIB.setOnClickListener(new ToolbarClickHandler(this, 7, itemView));
    }
}
