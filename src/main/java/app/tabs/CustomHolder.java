package app.tabs;

import app.download.BrowserController;
import app.download.BrowserFragment;
import app.download.CardListener;

/**
 * Ties a tab card (CustomMCV) to its tab, so the card and the carousel can reach the tab from the
 * card view.
 */
public final class CustomHolder implements CardListener {
    public final BrowserFragment fragment;
    public final BrowserController state;
    public final int mode;

    public CustomHolder(BrowserFragment fragment, BrowserController state, int mode) {
        this.fragment = fragment;
        this.state = state;
        this.mode = mode;
    }
}
