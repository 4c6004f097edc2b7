/*
 * Holds one bookmark row's views for MultiListAdapter to fill and wires its clicks: the delete
 * button gets a ToolbarClickHandler of type 5, and one shared listener on the row layout, title
 * and URL opens the same bookmark from any of them.
 */
package app.download;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import talnotro.gbwdm.pro.R;

import androidx.recyclerview.widget.RecyclerView;

public final class BookmarkViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE = 0;
    public final MultiListAdapter adapter;
    public final TextView titleView;
    public final TextView urlView;
    public final ImageView faviconView;

    public BookmarkViewHolder(final MultiListAdapter adapterInstance, final View v) {
        super(v);
        adapter = adapterInstance;
        titleView = v.findViewById(R.id.bTitle);
        urlView = v.findViewById(R.id.bURL);
        faviconView = v.findViewById(R.id.bFaviconIV);
        ((ImageButton) v.findViewById(R.id.bDeleteIB)).setOnClickListener(new ToolbarClickHandler(
                this,
                5,
                v));
        // A tap on the row opens the bookmark in the browser (MainActivity takes VIEW intents).
        View.OnClickListener open = view -> {
            // NO_POSITION comes back while the row is being removed or not yet laid out; indexing
            // items with it would fail, so the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // items holds bookmark ids as Integer; the id at this position is looked up in
            // DownloadManager and its url parsed into the intent.
            adapter.context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(DownloadManager.getBookmark((Integer) adapter.items.get(position)).url),
                adapter.context, talnotro.gbwdm.pro.activities.MainActivity.class));
        };
        v.findViewById(R.id.bookmarkRL).setOnClickListener(open);
        titleView.setOnClickListener(open);
        urlView.setOnClickListener(open);
    }
}
