package talnotro.gbwdm.pro.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.card.MaterialCardView;

import app.tabs.CustomHolder;

import app.download.CardListener;
import app.download.BrowserFragment;

public class CustomMCV extends MaterialCardView {

    /**
     * Must be a CustomHolder (app.tabs) holding the card's tab. The methods below cast it and fail with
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
        BrowserFragment tab = ((CustomHolder) listener).fragment;
        // The flag is set together with the visibility so the two stay in step.
        tab.titleFrame.setVisibility(View.VISIBLE);
        tab.isToolbarVisible = true;
    }

    public final void refresh() {
        ((CustomHolder) listener).fragment.updateGridSpan();
    }

    public final void updateElevation() {
        CustomHolder holder = ((CustomHolder) listener);
        // The pending task is cancelled first, then the tab is restored, then the elevation is
        // reset.
        BrowserFragment.s(holder.fragment);
        BrowserFragment.t(holder.fragment, false);
        BrowserFragment tab = holder.fragment;
        // Restores the card's elevation to the configured value
        tab.tabCard.setCardElevation(tab.host.cardElevation);
    }
}
