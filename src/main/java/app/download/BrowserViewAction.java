/*
 * Performs one browser-tab action for a BrowserFragment, chosen once by the type given at
 * construction. execute does the work: open the home page or a blank new tab, show the search
 * popup, stop or reload, expand the tab out of the tab overview, shrink it back into the overview,
 * or open the more-options sheet. isSheetExpanded gates on the shared carousel not being busy, and
 * for the expand action also on the host not animating and the tab's toolbar being shown. Expand
 * and shrink work as a pair through isToolbarVisible and the carousel's pendingIndex.
 */
package app.download;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.card.MaterialCardView;

import app.dialogs.ShowMoreSheet;


import talnotro.gbwdm.pro.R;

import app.util.StringUtils;

public final class BrowserViewAction implements PlaceholderListener {
    public final BrowserFragment owner;
    /**
     * 0 home or new tab, 1 search popup, 2 stop or reload, 3 expand from the overview, 4 back to
     * the overview; every other value opens the more-options sheet.
     */
    public final int type;

    public BrowserViewAction(final BrowserFragment browserFragment, final int type) {
        this.type = type;
        owner = browserFragment;
    }

    /**
     * Each type makes the same BrowserFragment.w(owner) call, so the switch has no effect on what
     * runs.
     */
    public void resetState() {
        switch (type) {
            case 0:
                BrowserFragment.w(owner);
                break;
            case 1:
                BrowserFragment.w(owner);
                break;
            case 2:
                BrowserFragment.w(owner);
                break;
            case 4:
                BrowserFragment.w(owner);
                break;
            default:
                BrowserFragment.w(owner);
                break;
        }
    }

    /**
     * Only type 3 adds conditions; its toolbar check holds only while the tab sits in the
     * overview, since type 4 sets isToolbarVisible to true and type 3 sets it back to false.
     */
    public boolean isSheetExpanded() {
        switch (type) {
            case 0:
                return owner.host.carousel.isNotBusy();
            case 1:
                return owner.host.carousel.isNotBusy();
            case 2:
                return owner.host.carousel.isNotBusy();
            case 3: {
                final BrowserController host = owner.host;
                return !host.isAnimating && host.carousel.isNotBusy() && owner.isToolbarVisible;
            }
            case 4:
                return owner.host.carousel.isNotBusy();
            default:
                return owner.host.carousel.isNotBusy();
        }
    }

    public void execute() {
        switch (type) {
            case 0: {
                // The stored home page is either the literal "NewTab", which shows the built-in
                // home layout, or a URL that is loaded directly.
                final String newTabMode = DownloadManager.getHomePageUrl();
                if (newTabMode.equals("NewTab")) {
                    owner.faviconView.setBackground(null);
                    owner.faviconView.setImageBitmap(null);
                    owner.faviconView.setBackgroundResource(R.drawable.earth_background);
                    owner.webView.stopLoading();
                    owner.isDragging = true;
                    owner.webViewContainer.setVisibility(View.INVISIBLE);
                    owner.homePageLayout.setVisibility(View.VISIBLE);
                    owner.isHomepage = true;
                    // A failure resetting the blocked counter or its label is swallowed so the
                    // rest of the home-page switch still runs.
                    try {
                        owner.blockedCount.set(0);
                    } catch (final Exception ignored) {}
                    try {
                        owner.hostsCountView.setText(String.valueOf(0));
                    } catch (final Exception ignored) {}
                    // The URL on screen is kept in pendingUrl before the web view is blanked with
                    // about:blank.
                    owner.pendingUrl = owner.webView.getUrl();
                    owner.webView.loadUrl("about:blank");
                    BrowserFragment.v(owner);
                    final Animator progressAnimator = owner.progressAnimator;
                    if (progressAnimator != null) progressAnimator.cancel();
                    owner.hideStopIcon();
                    owner.titleView.setText(R.string.new_tab);
                } else {
                    // The host is told the new URL before loading; the stop icon is shown here
                    // only when isLoading is still false.
                    owner.host.updateUrl(owner, newTabMode);
                    owner.homePageLayout.setVisibility(View.INVISIBLE);
                    owner.isHomepage = false;
                    owner.webViewContainer.setVisibility(View.VISIBLE);
                    owner.isDragging = true;
                    owner.webView.loadUrl(newTabMode);
                    if (!owner.isLoading) owner.showStopIcon();
                }
                break;
            }
            case 1:
                try {
                    // The popup is prefilled with the current URL only off the home page and when
                    // isWebUrl accepts it; otherwise, or on any exception, it opens empty.
                    if (!owner.isHomepage && StringUtils.isWebUrl(owner.currentUrl)) owner.menuHandler.showSearchPopup(owner.currentUrl);
                    else owner.menuHandler.showSearchPopup("");
                } catch (final Exception e) {
                    owner.menuHandler.showSearchPopup("");
                }
                break;
            case 2:
                try {
                    // On the home page the button does nothing; on a page it acts as stop while
                    // loading, cancelling the progress animation and hiding the stop icon, and as
                    // reload otherwise.
                    if (!owner.isHomepage) {
                        owner.fallbackTitle = " ";
                        owner.fallbackUrl = " ";
                        if (owner.isLoading) {
                            final Animator progressAnimator = owner.progressAnimator;
                            if (progressAnimator != null) progressAnimator.cancel();
                            owner.webView.stopLoading();
                            owner.hideStopIcon();
                        } else owner.reloadPage();
                    }
                } catch (final Exception ignored) {}
                break;
            case 3:
                // Brings the tab back from the tab overview
                if (!owner.host.isBusy) {
                    BrowserFragment.s(owner);
                    owner.titleFrame.setVisibility(View.INVISIBLE);
                    owner.isToolbarVisible = false;
                    owner.webView.onResume();
                    final CarouselLayoutManager tabSwitcher = owner.host.carousel;
                    // This tab's adapter position is stored as the carousel's pendingIndex before
                    // the animation starts.
                    final int tabPosition = owner.getBindingAdapterPosition();
                    // The carousel is busy until completeExpand, at the end of the animation
                    // below, makes this card the selected full-size tab.
                    tabSwitcher.busy = true;
                    tabSwitcher.settled = false;
                    final BottomAppBar bottomAppBar = tabSwitcher.bottomBar;
                    bottomAppBar.getBehavior().slideDown(bottomAppBar);
                    tabSwitcher.fab.hide();
                    tabSwitcher.pendingIndex = tabPosition;
                    // The card takes the carousel's rest radius and raised elevation, then the row
                    // scales back to 1 and slides to x 0 over 175 ms.
                    final float cardRadius = tabSwitcher.restRadius;
                    final talnotro.gbwdm.pro.activities.CustomMCV cardView = owner.tabCard;
                    cardView.setRadius(cardRadius);
                    cardView.setCardElevation(tabSwitcher.raisedElevation);
                    final View rootView = owner.itemView;
                    rootView.animate().scaleX(1.0F).scaleY(1.0F).translationX(0.0F).setDuration(175L)
                            .withEndAction(() -> CarouselLayoutManager.completeExpand(rootView, tabSwitcher, cardView)).start();
                }
                break;
            case 4: {
                // Leaves the tab for the tab overview
                owner.previewHidden = false;
                // host.currentPage is cleared and the keyboard hidden from this tab's window
                // before the overview frames are shown; a keyboard failure is ignored.
                final BrowserController host = owner.host;
                host.currentPage = null;
                try {
                    final InputMethodManager inputMethodManager = (InputMethodManager) host.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(owner.itemView.getWindowToken(), 0);
                } catch (final Exception ignored) {}
                owner.titleFrame.setVisibility(View.VISIBLE);
                owner.previewFrame.setVisibility(View.VISIBLE);
                owner.isToolbarVisible = true;
                // The web view is paused while in the overview and resumed by type 3; pendingIndex
                // is set before dismissCurrent is handed this tab.
                owner.webView.onPause();
                host.carousel.pendingIndex = owner.getBindingAdapterPosition();
                host.carousel.dismissCurrent(owner);
                break;
            }
            default:
                try {
                    // Any other type shows ShowMoreSheet under the tag "mainMenuBottomSheet"; a
                    // failure to show it is ignored.
                    new ShowMoreSheet().show(owner.host.activity.getSupportFragmentManager(), "mainMenuBottomSheet");
                } catch (final Exception ignored) {}
                break;
        }
    }

    /**
     * As in resetState, every type makes the same call.
     */
    public void refreshLayout() {
        switch (type) {
            case 0:
                BrowserFragment.w(owner);
                break;
            case 1:
                BrowserFragment.w(owner);
                break;
            case 2:
                BrowserFragment.w(owner);
                break;
            case 4:
                BrowserFragment.w(owner);
                break;
            default:
                BrowserFragment.w(owner);
                break;
        }
    }
}
