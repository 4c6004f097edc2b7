package app.download;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.card.MaterialCardView;

import app.dialogs.ShowMoreSheet;

import callbacks.BrowserRunnable;

import talnotro.gbwdm.pro.R;

import utils.StringUtils;

/**
 * One class for several tab actions, chosen by type. resetState and refreshLayout do the same for
 * every type: show or hide the tab.
 */
public final class BrowserViewAction implements PlaceholderListener {
    public final BrowserFragment owner;
    public final int type;

    public BrowserViewAction(final BrowserFragment browserFragment, final int type) {
        this.type = type;
        owner = browserFragment;
    }

    @Override
    public void resetState() {
        switch (type) {
            case 0:
                BrowserFragment.showTab(owner);
                break;
            case 1:
                BrowserFragment.showTab(owner);
                break;
            case 2:
                BrowserFragment.showTab(owner);
                break;
            case 4:
                BrowserFragment.showTab(owner);
                break;
            default:
                BrowserFragment.showTab(owner);
                break;
        }
    }

    @Override
    public boolean isSheetExpanded() {
        switch (type) {
            case 0:
                return owner.host.tabSwitcher.isClosed();
            case 1:
                return owner.host.tabSwitcher.isClosed();
            case 2:
                return owner.host.tabSwitcher.isClosed();
            // Type 3 also needs no running host animation and a visible toolbar, not just a closed
            // tab switcher.
            case 3: {
                final BrowserHost host = owner.host;
                return !host.isAnimating && host.tabSwitcher.isClosed() && owner.isToolbarVisible;
            }
            case 4:
                return owner.host.tabSwitcher.isClosed();
            default:
                return owner.host.tabSwitcher.isClosed();
        }
    }

    @Override
    public void execute() {
        switch (type) {
            case 0: {
                final String newTabMode = DownloadManager.getHomePage();
                // "NewTab" shows the built-in home layout instead of loading a page. Any other
                // value is loaded as a URL.
                if (newTabMode.equals("NewTab")) {
                    owner.faviconView.setBackground(null);
                    owner.faviconView.setImageBitmap(null);
                    owner.faviconView.setBackgroundResource(R.drawable.earth_background);
                    owner.webView.stopLoading();
                    owner.isDragging = true;
                    owner.webViewContainer.setVisibility(View.INVISIBLE);
                    owner.homePageLayout.setVisibility(View.VISIBLE);
                    owner.isHomepage = true;
                    try {
                        owner.blockedCount.set(0);
                    } catch (final Exception ignored) {}
                    try {
                        owner.hostsCountView.setText(String.valueOf(0));
                    } catch (final Exception ignored) {}
                    // The current URL must be saved in pendingUrl before about:blank replaces it.
                    owner.pendingUrl = owner.webView.getUrl();
                    owner.webView.loadUrl("about:blank");
                    BrowserFragment.resetToolbar(owner);
                    final Animator progressAnimator = owner.progressAnimator;
                    if (progressAnimator != null) progressAnimator.cancel();
                    owner.resetReloadIcon();
                    owner.titleView.setText(R.string.new_tab);
                } else {
                    owner.host.updateTabUrl(owner, newTabMode);
                    owner.homePageLayout.setVisibility(View.INVISIBLE);
                    owner.isHomepage = false;
                    owner.webViewContainer.setVisibility(View.VISIBLE);
                    owner.isDragging = true;
                    owner.webView.loadUrl(newTabMode);
                    // The stop icon is only switched in when a load is not already marked as
                    // running.
                    if (!owner.isLoading) owner.showStopIcon();
                }
                break;
            }
            case 1:
                try {
                    // The editor gets the last URL only if it is valid. Otherwise, or on any
                    // error, it is left empty.
                    if (StringUtils.isValidUrl(owner.lastUrl)) owner.urlEditor.setUrl(owner.lastUrl);
                    else owner.urlEditor.setUrl("");
                } catch (final Exception e) {
                    owner.urlEditor.setUrl("");
                }
                break;
            case 2:
                try {
                    // Reload/stop toggle: does nothing on the home page, stops a running load, and
                    // reloads otherwise.
                    if (!owner.isHomepage) {
                        owner.titleText = " ";
                        owner.urlText = " ";
                        if (owner.isLoading) {
                            final Animator progressAnimator = owner.progressAnimator;
                            if (progressAnimator != null) progressAnimator.cancel();
                            owner.webView.stopLoading();
                            owner.resetReloadIcon();
                        } else owner.reload();
                    }
                } catch (final Exception ignored) {}
                break;
            case 3:
                // Brings the tab back from the tab overview
                if (!owner.host.isBusy) {
                    BrowserFragment.restoreTab(owner);
                    owner.clickOverlay.setVisibility(View.INVISIBLE);
                    owner.isToolbarVisible = false;
                    // Resumes the web view paused by type 4 when the tab was left.
                    owner.webView.onResume();
                    final TabSwitcher tabSwitcher = owner.host.tabSwitcher;
                    final int tabPosition = owner.getTabPosition();
                    // endAction is passed, with tabSwitcher and rootView, to the end of the
                    // animation below.
                    final BrowserRunnable endAction = new BrowserRunnable(4, this);
                    tabSwitcher.tabVisible = true;
                    tabSwitcher.overviewVisible = false;
                    final BottomAppBar bottomAppBar = tabSwitcher.bottomAppBar;
                    bottomAppBar.getBehavior().t(bottomAppBar);
                    tabSwitcher.fab.g(null, true);
                    tabSwitcher.tabPosition = tabPosition;
                    final float cardRadius = tabSwitcher.cardRadius;
                    final MaterialCardView cardView = owner.cardView;
                    cardView.setRadius(cardRadius);
                    cardView.setCardElevation(tabSwitcher.cardElevation);
                    final View rootView = owner.rootView;
                    // Animates the root view back to full scale with no horizontal offset over 175
                    // ms.
                    rootView.animate().scaleX(1.0F).scaleY(1.0F).translationX(0.0F).setDuration(175L)
                            .withEndAction(new androidx.emoji2.text.n_2(tabSwitcher, rootView, endAction, 1)).start();
                }
                break;
            case 4: {
                // Leaves the tab for the tab overview
                owner.isCurrent = false;
                final BrowserHost host = owner.host;
                // The host has no current tab while the overview is open.
                host.currentFragment = null;
                try {
                    // Hides the keyboard so it does not stay up over the overview. A failure here
                    // is ignored.
                    final InputMethodManager inputMethodManager = (InputMethodManager) host.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(owner.rootView.getWindowToken(), 0);
                } catch (final Exception ignored) {}
                owner.clickOverlay.setVisibility(View.VISIBLE);
                owner.isToolbarVisible = true;
                // Paused while in the overview; type 3 resumes it.
                owner.webView.onPause();
                final BrowserRunnable endAction = new BrowserRunnable(5, this);
                host.tabSwitcher.open(endAction);
                break;
            }
            default:
                // Any other type opens the main menu sheet. A failure to show it is ignored.
                try {
                    new ShowMoreSheet().show(owner.host.activity.getSupportFragmentManager(), "mainMenuBottomSheet");
                } catch (final Exception ignored) {}
                break;
        }
    }

    @Override
    public void refreshLayout() {
        switch (type) {
            case 0:
                BrowserFragment.hideTab(owner);
                break;
            case 1:
                BrowserFragment.hideTab(owner);
                break;
            case 2:
                BrowserFragment.hideTab(owner);
                break;
            case 4:
                BrowserFragment.hideTab(owner);
                break;
            default:
                BrowserFragment.hideTab(owner);
                break;
        }
    }
}
