/*
 * Handles taps on the browser's more-options sheet for forward, settings, exit and fullscreen. It
 * reads and changes the BrowserFragment's page state directly and reports results through
 * BrowserController.showMessage(). Only settings, exit, a successful forward from the homepage and
 * fullscreen on a web page dismiss the sheet; ids it does not know do nothing.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.activities.SettingsActivity;

import app.dialogs.ShowMoreSheet;
import app.sheets.BaseBottomSheet;
import app.util.StringUtils;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

public final class NavigationClickListener implements View.OnClickListener {

    public final BrowserController navigator;
    public final ShowMoreSheet menu;
    public final MainActivity activity;
    public final Context context;
    public final BrowserFragment browser;

    public NavigationClickListener(BrowserFragment browserFragment, BrowserController browserController,
                                   ShowMoreSheet showMoreSheet, MainActivity mainActivity, Context context) {
        this.browser = browserFragment;
        this.navigator = browserController;
        this.menu = showMoreSheet;
        this.activity = mainActivity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        BrowserController browserController = this.navigator;
        BrowserFragment browserFragment = this.browser;
        BaseBottomSheet baseBottomSheet = this.menu;

        // On the homepage, forward loads the URL saved in pendingUrl; on a web page it uses the
        // WebView's own history.
        if (id == R.id.forwardBtn) {
            try {
                if (browserFragment.isHomepage) {
                    String str = browserFragment.pendingUrl;
                    // An empty pendingUrl or about:blank counts as nothing to go forward to and
                    // falls through to the cannot-go-forward message.
                    if (StringUtils.isNotEmpty(str) && !str.equals("about:blank")) {
                        AdblockWebView adblockWebView = browserFragment.webView;

                        // The current document is emptied through JavaScript before the WebView
                        // container is shown, and only then is the stored URL loaded.
                        adblockWebView.evaluateJavascript("javascript:document.open();document.close();", null);
                        browserFragment.homePageLayout.setVisibility(View.INVISIBLE);
                        browserFragment.isHomepage = false;

                        browserFragment.webViewContainer.setVisibility(View.VISIBLE);
                        browserFragment.isDragging = true;
                        adblockWebView.loadUrl(str);

                        // The stop icon is shown only when the fragment is not already loading.
                        if (!browserFragment.isLoading) {
                            browserFragment.showStopIcon();
                        }

                        // pendingUrl is handed to navigateTo before it is cleared, so a second
                        // forward tap from the homepage has nothing to load.
                        browserController.navigateTo(browserFragment, browserFragment.pendingUrl);
                        browserFragment.pendingUrl = null;
                        baseBottomSheet.dismiss();
                        return;
                    }
                } else {
                    AdblockWebView adblockWebView = browserFragment.webView;
                    if (adblockWebView.canGoForward()) {
                        adblockWebView.goForward();
                        return;
                    }
                }
                browserController.showMessage(R.string.cannot_go_forward);
                return;
            } catch (Exception ignored) {
                return;
            }
        }

        MainActivity activity = this.activity;

        if (id == R.id.settingsBtn) {
            baseBottomSheet.dismiss();
            activity.startActivity(new Intent(this.context, SettingsActivity.class));
        } else if (id == R.id.exitBtn) {
            baseBottomSheet.dismiss();
            activity.exitBrowser();
        } else if (id == R.id.fullScreenBtn) {
            int message;
            // Fullscreen applies only to web pages; on the homepage a message is shown and the
            // sheet stays open.
            if (browserFragment.isHomepage) {
                message = R.string.fullscreen_mode_is_only_for_web_pages;
            } else {
                baseBottomSheet.dismiss();
                browserFragment.isToolbarHidden = true;
                browserFragment.bottomToolbar.setVisibility(View.GONE);
                browserFragment.fullscreenControls.setVisibility(View.GONE);
                browserFragment.dividerView.setVisibility(View.GONE);

                // Setting guideBegin to 0 moves the guideline to the top edge, so views
                // constrained to it take the space the hidden bars left.
                View guideline = browserFragment.guideline;
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams layoutParams = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) guideline.getLayoutParams();
                layoutParams.guideBegin = 0;
                guideline.setLayoutParams(layoutParams);

                // On success the message tells the user how to leave fullscreen.
                message = R.string.exit_fullscreen_mode;
            }
            browserController.showMessage(message);
        }
    }
}
