package talnotro.gbwdm.pro.activities;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.card.MaterialCardView;

import holders.CustomHolder;

import app.download.CardListener;
import app.download.TabViewHolder;

public class CustomMCV extends MaterialCardView {

    /**
     * Must be a CustomHolder whose tab is a TabViewHolder. The methods below cast it and fail with
     * ClassCastException otherwise, or NullPointerException if setListener was never called.
     */
    public CardListener listener;

    public CustomMCV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    public final void showPanel() {
        TabViewHolder tab = (TabViewHolder) ((CustomHolder) listener).tab;
        // 0 is View.VISIBLE. The flag is set together with the visibility so the two stay in step.
        tab.titleFrame.setVisibility(0);
        tab.titleFrameShown = true;
    }

    public final void refresh() {
        ((TabViewHolder) ((CustomHolder) listener).tab).updateGridSpan();
    }

    public final void updateElevation() {
        CustomHolder holder = ((CustomHolder) listener);
        // The pending task is cancelled first, then the tab is restored, then the elevation is
        // reset.
        TabViewHolder.cancelPendingTask((TabViewHolder) holder.tab);
        TabViewHolder.restoreTab((TabViewHolder) holder.tab, false);
        TabViewHolder tab = (TabViewHolder) holder.tab;
        // Restores the card's elevation to the configured value
        tab.card.setCardElevation(tab.owner.settings.cardElevation);
    }
}
