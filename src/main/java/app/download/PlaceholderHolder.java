/*
 * RecyclerView view holder that only keeps the given item view and binds nothing.
 */
package app.download;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(final View itemView) {
        super(itemView);
    }
}
