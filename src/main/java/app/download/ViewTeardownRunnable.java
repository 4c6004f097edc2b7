package app.download;

import android.view.View;

/**
 * Tears a tab down in steps chained by action. Step 0 disposes the WebView, step 1 returns to the
 * UI thread, and any other value removes and destroys the view and drops the tab.
 */
public final class ViewTeardownRunnable implements Runnable {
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
                TabHost host = (TabHost) holder.owner;
                // dispose gets the next step as its callback, so step 1 runs only after disposal.
                host.tabHolder.webView.dispose(new ViewTeardownRunnable(holder, 1));
                return;
            }
            case 1: {
                TabHost host = (TabHost) holder.owner;
                host.activity.runOnUiThread(new ViewTeardownRunnable(holder, 2));
                return;
            }
            default: {
                TabHost host = (TabHost) holder.owner;
                TabViewHolder tabViewHolder = host.tabHolder;
                tabViewHolder.webViewContainer.removeView(tabViewHolder.webView);
                host = (TabHost) holder.owner;
                tabViewHolder = host.tabHolder;
                tabViewHolder.webView.removeAllViews();
                host = (TabHost) holder.owner;
                tabViewHolder = host.tabHolder;
                tabViewHolder.webView.destroy();
                host = (TabHost) holder.owner;
                AppDrawerHost appDrawerHost = host.drawerHost;
                int position = host.tabHolder.getTabIndex();
                View tabView = ((TabHost) holder.owner).tabHolder.itemView;
                // The tab lists are changed under the drawer host's lock. tabs, tabInfos and
                // tabStates lose the same index, which keeps them aligned.
                synchronized (appDrawerHost) {
                    try {
                        appDrawerHost.tabs.remove(position);
                        appDrawerHost.tabInfos.remove(position);
                        appDrawerHost.tabStates.remove(position);
                    } catch (Throwable e) {
                        try {
                            appDrawerHost.config.lastAction = 9;
                            int tabCount = appDrawerHost.getTabCount();
                            if (tabCount != 0) {
                                CarouselLayoutManager config = appDrawerHost.config;
                                int current = config.currentIndex;
                                if (current > tabCount - 1) {
                                    config.currentIndex = tabCount - 1;
                                }
                            } else {
                                CarouselLayoutManager config = appDrawerHost.config;
                                config.currentIndex = -1;
                                appDrawerHost.selectedTab = null;
                            }
                        } finally {
                            appDrawerHost.tabContainer.removeView(tabView);
                            appDrawerHost.onTabRemoved(position);
                        }
                        throw e;
                    }
                    try {
                        // currentIndex is clamped to the last tab. For example, index 2 with 2
                        // tabs left becomes 1. With no tabs it becomes -1 and selectedTab is
                        // cleared.
                        appDrawerHost.config.lastAction = 9;
                        int redrawRunnable = appDrawerHost.getTabCount();
                        if (redrawRunnable != 0) {
                            CarouselLayoutManager listSeekRunnable = appDrawerHost.config;
                            int restoreOffsetRunnable = listSeekRunnable.currentIndex;
                            if (restoreOffsetRunnable > redrawRunnable - 1) {
                                listSeekRunnable.currentIndex = redrawRunnable - 1;
                            }
                        } else {
                            CarouselLayoutManager listSeekRunnable = appDrawerHost.config;
                            listSeekRunnable.currentIndex = -1;
                            appDrawerHost.selectedTab = null;
                        }
                    } finally {
                        appDrawerHost.tabContainer.removeView(tabView);
                        appDrawerHost.onTabRemoved(position);
                    }
                }
            }
        }
    }
}
