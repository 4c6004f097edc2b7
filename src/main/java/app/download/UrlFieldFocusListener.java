/*
 * Turns focus on the tab's URL field into opening the search popup. The popup gets the current
 * URL, or an empty string on the homepage or when no URL is set.
 */
package app.download;

import android.text.TextUtils;
import android.view.View;

import talnotro.gbwdm.pro.classes.CustomEditText;

public final class UrlFieldFocusListener implements View.OnFocusChangeListener {

    public final BrowserFragment browser;
    public final CustomEditText urlField;

    @Override
    public final void onFocusChange(View view, final boolean hasFocus) {
        final SearchController controller = browser.menuHandler;
        if (hasFocus) {
            // clearFocus calls this method again with hasFocus false, which the check skips; since
            // focus is dropped, a later tap focuses the field again and reopens the popup.
            urlField.clearFocus();
            try {
                if (browser.isHomepage || TextUtils.isEmpty(browser.currentUrl)) controller.showSearchPopup("");
                else controller.showSearchPopup(browser.currentUrl);
            } catch (Exception ignored) {
                controller.showSearchPopup("");
            }
        }
    }

    public UrlFieldFocusListener(BrowserFragment browser, CustomEditText urlField) {
        this.browser = browser;
        this.urlField = urlField;
    }
}
