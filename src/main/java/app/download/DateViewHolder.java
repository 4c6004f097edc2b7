/*
 * Row holder that looks up the hiDate label once, so a bind can set the date text without another
 * view search.
 */
package app.download;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import talnotro.gbwdm.pro.R;

public final class DateViewHolder extends RecyclerView.ViewHolder {
    public final TextView dateTextView;

    public DateViewHolder(View itemView) {
        super(itemView);
        dateTextView=itemView.findViewById(R.id.hiDate);
    }
}
