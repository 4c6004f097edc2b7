/*
 * Closes the current browser tab in three steps chained through this class. Action 0 disposes the
 * web view and passes step 1 as its callback. Step 1 posts step 2 to the UI thread. Any other
 * action removes and destroys the view, drops the tab's entries from three parallel lists under
 * the controller's lock, adjusts the carousel and removes the tab's item view. Each step is
 * created only by the step before it.
 */
package app.download;

import android.view.View;

public final class ViewTeardownRunnable implements Runnable {
    /**
     * 0 is the first step and 1 the callback step. Any other value performs the teardown.
     */
    public final int action;
    public final MenuViewHolder owner;

    public ViewTeardownRunnable(MenuViewHolder holder, int action) {
        this.action = action;
        owner = holder;
    }

    @Override
    public final void run() {
        MenuViewHolder holder = owner;
        switch (action) {
            case 0: {
                BrowserController host = (BrowserController) holder.owner;
                // dispose is given step 1 as its callback. Step 1 only posts step 2 to the UI
                // thread, so the view work always runs there, whatever thread the callback arrives
                // on.
                host.currentPage.webView.dispose(new ViewTeardownRunnable(holder, 1));
                return;
            }
            case 1: {
                BrowserController host = (BrowserController) holder.owner;
                host.activity.runOnUiThread(new ViewTeardownRunnable(holder, 2));
                return;
            }
            default: {
                BrowserController host = (BrowserController) holder.owner;
                BrowserFragment tabViewHolder = host.currentPage;
                // The view is taken out of its container and emptied before destroy() is called on
                // it.
                tabViewHolder.webViewContainer.removeView(tabViewHolder.webView);
                host = (BrowserController) holder.owner;
                tabViewHolder = host.currentPage;
                tabViewHolder.webView.removeAllViews();
                host = (BrowserController) holder.owner;
                tabViewHolder = host.currentPage;
                tabViewHolder.webView.destroy();
                host = (BrowserController) holder.owner;
                BrowserController appDrawerHost = host;
                // The position and item view are read before the lists change, because an empty
                // list later sets currentPage to null. The finally blocks still need both values.
                int position = host.currentPage.getBindingAdapterPosition();
                View tabView = ((BrowserController) holder.owner).currentPage.itemView;
                // The tab lists are changed under the controller's lock. tabs, tabKeys and
                // tabStates lose the same index, which keeps them aligned.
                synchronized (appDrawerHost) {
                    try {
                        appDrawerHost.tabs.remove(position);
                        appDrawerHost.tabKeys.remove(position);
                        appDrawerHost.tabStates.remove(position);
                    } catch (Throwable e) {
                        try {
                            // Even if a removal throws, the carousel is adjusted and the item view
                            // removed in finally, and then the error is rethrown.
                            appDrawerHost.carousel.action = 9;
                            int tabCount = appDrawerHost.getTabCount();
                            if (tabCount != 0) {
                                CarouselLayoutManager config = appDrawerHost.carousel;
                                int current = config.pendingIndex;
                                if (current > tabCount - 1) {
                                    config.pendingIndex = tabCount - 1;
                                }
                            } else {
                                CarouselLayoutManager config = appDrawerHost.carousel;
                                config.pendingIndex = -1;
                                appDrawerHost.currentPage = null;
                            }
                        } finally {
                            appDrawerHost.recyclerView.removeView(tabView);
                            appDrawerHost.notifyItemRemoved(position);
                        }
                        throw e;
                    }
                    try {
                        // pendingIndex is clamped to the last tab. For example, index 2 with 2
                        // tabs left becomes 1. With no tabs it becomes -1 and the current tab is
                        // cleared.
                        appDrawerHost.carousel.action = 9;
                        int redrawRunnable = appDrawerHost.getTabCount();
                        if (redrawRunnable != 0) {
                            CarouselLayoutManager listSeekRunnable = appDrawerHost.carousel;
                            int restoreOffsetRunnable = listSeekRunnable.pendingIndex;
                            if (restoreOffsetRunnable > redrawRunnable - 1) {
                                listSeekRunnable.pendingIndex = redrawRunnable - 1;
                            }
                        } else {
                            CarouselLayoutManager listSeekRunnable = appDrawerHost.carousel;
                            listSeekRunnable.pendingIndex = -1;
                            appDrawerHost.currentPage = null;
                        }
                    } finally {
                        // The item view is removed first, and the adapter is then told about the
                        // removal at the saved position.
                        appDrawerHost.recyclerView.removeView(tabView);
                        appDrawerHost.notifyItemRemoved(position);
                    }
                }
            }
        }
    }
}
