/*
 * Holds the views of one search engine row. Its radio button and delete button are bound to
 * QuickLinkClickListener with actions 0 and 1, and each listener receives this holder, which
 * carries the owning adapter.
 */
package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;

public final class SearchEngineViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
    public final SearchEngineAdapter adapter;
    public final ImageView icon;
    public final RadioButton radio;
    public final MaterialTextView titleView;
    public final MaterialTextView urlView;
    public final ImageButton deleteButton;
    
    public SearchEngineViewHolder(final SearchEngineAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        // Every lookup expects its id in the row layout; a missing radio or delete view is null
        // and would fail at setOnClickListener below.
        this.icon = (ImageView)view.findViewById(R.id.searchEngineIVInner);
        this.radio = (RadioButton)view.findViewById(R.id.seRadioBtn);
        this.deleteButton = (ImageButton)view.findViewById(R.id.seDeleteIB);
        this.titleView = (MaterialTextView)view.findViewById(R.id.seTitleTV);
        this.urlView = (MaterialTextView)view.findViewById(R.id.seURLTv);
        this.radio.setOnClickListener(new QuickLinkClickListener(this, 0));
        this.deleteButton.setOnClickListener(new QuickLinkClickListener(this, 1));
    }
}
