/*
 * Holds the card and check icon of one theme item and routes card clicks to ClickDispatcher kind
 * 15 with this holder.
 */
package app.download;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.card.MaterialCardView;

import talnotro.gbwdm.pro.R;

import androidx.recyclerview.widget.RecyclerView;
import app.listeners.ClickDispatcher;

public final class ImageCardViewHolder extends RecyclerView.ViewHolder {
    public final MaterialCardView card;
    public final ImageView checkedIcon;
    public final ThemeAdapter owner;

    public ImageCardViewHolder(ThemeAdapter themeAdapter, View view) {
        super(view);
        owner = themeAdapter;
        card = (MaterialCardView) view.findViewById(R.id.mcv);
        // Searched inside the card, so the icon must lie within the card's subtree.
        checkedIcon = card.findViewById(R.id.checkedIV);
        card.setOnClickListener(new ClickDispatcher(15, this));
    }
}
