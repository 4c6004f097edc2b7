/*
 * Holds one list row and looks up its date text view once, when the holder is created.
 */
package app.download;

import android.view.View;
import android.widget.TextView;

import talnotro.gbwdm.pro.R;

public final class DateViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView dateView;

    public DateViewHolder2(View view) {
        super(view);

        this.dateView = view.findViewById(R.id.hiDate);

    }
}
