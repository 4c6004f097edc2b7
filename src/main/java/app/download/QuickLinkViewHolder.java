package app.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ClickDispatcher;
import talnotro.gbwdm.pro.R;

/**
 * One quick-link tile on the home page: favicon and title. A tap opens the link
 * (ClickDispatcher QUICK_LINK), a long press opens the options popup (CardLongClickListener kind 1).
 */
public final class QuickLinkViewHolder extends RecyclerView.ViewHolder {
    public static final int defaultViewType = 0;
    public final QuickLinksAdapter adapter;
    public final ImageView iconView;
    public final TextView titleView;
    /**
     * The options popup opened by a long press, while it is shown.
     */
    public PopupWindow popupWindow;

    public QuickLinkViewHolder(QuickLinksAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        iconView = itemView.findViewById(R.id.qlFaviconIV);
        titleView = itemView.findViewById(R.id.qlTitle);
        itemView.setOnClickListener(new ClickDispatcher(ClickDispatcher.QUICK_LINK, this));
        itemView.setOnLongClickListener(new CardLongClickListener(this, 1));
    }

    public final int d() {
        return getAdapterPosition();
    }
}
