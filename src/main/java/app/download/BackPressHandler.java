/*
 * Handles the system back press for an open browser page, undoing one layer of UI state per press
 * and stopping at the first layer that applies. In order, it checks the preview state, a custom
 * view, the find-in-page box, hidden toolbars and WebView history. When none applies, it compares
 * the value from DownloadManager.getHomePageUrl() with the page. That leads to the new-tab layout,
 * a load of that value as a URL, or closing the page back into the carousel. Every step reads and
 * writes fields shared with BrowserFragment and its BrowserController host, and any exception ends
 * the press silently.
 */
package app.download;

import android.animation.Animator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;


public final class BackPressHandler extends OnBackPressedCallback {
    public final View rootView;
    public final BrowserFragment browser;

    public BackPressHandler(BrowserFragment browserFragment, View view) {
        // Passing true registers the callback already enabled, so it receives every back press for
        // as long as it stays attached.
        super(true);
        this.browser = browserFragment;
        this.rootView = view;
    }

    @Override
    public final void handleOnBackPressed() {
        BrowserFragment browserFragment = browser;
        BrowserController parser = browser.host;
        ImageView imageView = browser.faviconView;
        BrowserController bPE = browserFragment.host;
        // While the carousel reports itself busy, the press is consumed and nothing changes.
        if(parser.carousel.isNotBusy()) {
            AdblockWebView webView;
            String currentWindow;
            boolean z;
            try {
                if(bPE.currentPage != null) {
                    webView = browser.webView;
                    // While previewHidden is false the page is not opened fully, so back leaves
                    // the browser instead of navigating.
                    if(!browser.previewHidden) {
                        bPE.activity.exitBrowser();
                        return;
                    }
                    // Read once here and used after the try block, both for the "NewTab" test and
                    // as the URL to load.
                    currentWindow = DownloadManager.getHomePageUrl();
                    if(bPE.customView != null) {
                        // Hands the custom view back through its callback; this press does nothing
                        // else.
                        bPE.customViewCallback.onCustomViewHidden();
                        return;
                    }
                    View rL = browser.findBox;
                    // An open find box takes priority over navigation: clear the query, hide the
                    // box, remove highlighted matches from the WebView, then drop the keyboard.
                    if(rL != null && rL.getVisibility() == View.VISIBLE) {
                        CustomEditText cET = (CustomEditText)browser.findBox.findViewById(R.id.findEditTextFBLL);
                        Editable editable = cET.getText();
                        if(editable != null) {
                            editable.clear();
                        }
                        browser.findBox.setVisibility(View.INVISIBLE);
                        webView.clearMatches();
                        InputMethodManager imp = (InputMethodManager)bPE.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imp != null) {
                            imp.hideSoftInputFromWindow(cET.getWindowToken(), 0);
                        }
                        return;
                    }
                    if(browser.isToolbarHidden) {
                        browser.showToolbars();
                        return;
                    }
                    // isFullscreen is set before goBack, so the previous page starts loading with
                    // that flag already on.
                    if(webView.canGoBack()) {
                        browser.isFullscreen = true;
                        webView.goBack();
                        return;
                    }
                    // Reached only when no layer above consumed the press; z is true only for the
                    // exact string "NewTab".
                    z = currentWindow.equals("NewTab");
                }
                else {
                    bPE.activity.exitBrowser();
                    return;
                }
            } catch (Exception e) {
                // Any exception before this point consumes the press without acting, and z and
                // webView are never read after it.
                return;
            }
            View frameLayout = browser.webViewContainer;
            CoordinatorLayout coordinatorLayout = browser.homePageLayout;
            try {
                // Example: the value is "NewTab" and a site is showing. The favicon resets to the
                // earth background, loading stops, the progress animation is cancelled, the web
                // container is hidden and the home layout shown. The blocked counters also drop to
                // 0.
                if(z && !browser.isHomepage) {
                    imageView.setBackground(null);
                    imageView.setImageBitmap(null);
                    imageView.setBackgroundResource(R.drawable.earth_background);
                    webView.stopLoading();
                    browser.isDragging = true;
                    frameLayout.setVisibility(View.INVISIBLE);
                    Animator animator = browser.progressAnimator;
                    if(animator != null) {
                        animator.cancel();
                    }
                    browser.hideStopIcon();
                    coordinatorLayout.setVisibility(View.VISIBLE);
                    browser.isHomepage = true;
                    try{browser.blockedCount.set(0);} catch (Exception e) {}
                    try{browser.hostsCountView.setText(String.valueOf(0));} catch (Exception e) {}
                    // The current URL is saved in pendingUrl before about:blank replaces it in the
                    // WebView.
                    browser.pendingUrl = webView.getUrl();
                    webView.loadUrl("about:blank");
                    BrowserFragment.v(browser);
                    browser.titleView.setText(R.string.new_tab);
                }
                else if(!currentWindow.equals("NewTab") && !TextUtils.isEmpty(browser.currentUrl) && !browser.currentUrl.equals(currentWindow)) {
                    bPE.updateUrl(browser, currentWindow);
                    coordinatorLayout.setVisibility(View.INVISIBLE);
                    browser.isHomepage = false;
                    frameLayout.setVisibility(View.VISIBLE);
                    browser.isDragging = true;
                    webView.loadUrl(currentWindow);
                    // The stop icon is shown only when the fragment is not already in its loading
                    // state.
                    if(!browser.isLoading) {
                        browser.showStopIcon();
                    }
                }
                else if(bPE.carousel.isNotBusy()) {
                    browser.previewHidden = false;
                    bPE.currentPage = null;
                    try{
                        InputMethodManager imp = (InputMethodManager)bPE.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imp != null) {
                            imp.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                    }catch(Exception e){}
                    browser.titleFrame.setVisibility(View.VISIBLE);
                    browser.isToolbarVisible = true;
                    browser.previewFrame.setVisibility(View.VISIBLE);
                    webView.onPause();
                    // The page's adapter position is stored in pendingIndex before dismissCurrent
                    // is called with this fragment.
                    bPE.carousel.pendingIndex = browser.getBindingAdapterPosition();
                    bPE.carousel.dismissCurrent(browser);
                }
            } catch (Exception e) {}
        }
    }
}
