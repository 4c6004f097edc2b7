package app.download;

import android.view.View;

import a1.v1_2;

/**
 * Holder with no bound views. It only passes the item view to the base class.
 */
public final class PlaceholderHolder extends v1_2 {

    public PlaceholderHolder(final View itemView) {
        super(itemView);
    }
}
