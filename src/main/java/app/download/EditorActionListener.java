/*
 * Handles editor actions in one of two roles, chosen by mode. Mode 0 drives an in-page find bar:
 * on the search action it hides the keyboard and starts an asynchronous find in the fragment's
 * WebView, with results going to a FindResultListener. Any other mode drives an HTTP
 * authentication dialog: on the done action it checks both fields and, when both are filled,
 * dismisses the dialog and passes the credentials to the HttpAuthHandler. The generic fields are
 * cast per mode outside any try block, so constructor arguments that don't match the mode's types
 * throw ClassCastException.
 */
package app.download;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputEditText;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;

import androidx.appcompat.app.AlertDialog;
import app.util.StringUtils;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final Object obSelf;
    public final AppCompatEditText obThat;
    public final TextView tvThat;
    public final KeyEvent.Callback obOther;
    public final Object obOther1;

    public EditorActionListener(Object i0, AppCompatEditText i1, TextView i2, KeyEvent.Callback i3, Object i4, int mode) {
        this.mode = mode;
        obSelf = i0;
        obThat = i1;
        tvThat = i2;
        obOther = i3;
        obOther1 = i4;
    }

    @Override
    public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
        switch (this.mode) {
            case 0: {
                final var fragment = (BrowserFragment) obSelf;
                final var searchInput = (CustomEditText) obThat;
                final var resultCount = tvThat;
                final var previousButton = (ImageButton) obOther;
                final var nextButton = (ImageButton) obOther1;
                // Only IME_ACTION_SEARCH is consumed; any other action returns false, so the
                // default editor handling still runs.
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        // Hiding the keyboard is best effort; a failure here is swallowed so the
                        // search still runs.
                        var inputManager = (InputMethodManager) fragment.host.context.getSystemService("input_method");
                        if (inputManager != null)
                            inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    } catch (Exception ignored) {
                    }
                    Editable query = searchInput.getText();
                    // An empty query skips the WebView and shows "0/0". The find listener is set
                    // before findAllAsync so that it gets this search's results.
                    if (StringUtils.isNotEmpty(query)) {
                        var findListener = new FindResultListener(fragment, resultCount, previousButton, nextButton, 0);
                        WebView webView = fragment.webView;
                        webView.setFindListener(findListener);
                        webView.findAllAsync(query.toString());
                    } else {
                        resultCount.setText("0/0");
                    }
                    return true;
                }
                return false;
            }
            default: {
                final TextInputEditText usernameInput = (TextInputEditText) obThat;
                final TextInputEditText passwordInput = (TextInputEditText) tvThat;
                final var dialog = (AlertDialog) obOther;
                final var handler = (HttpAuthHandler) obOther1;
                var context = (TabWebViewClient) obSelf;
                // Unlike mode 0, this branch returns true for every action, so even actions other
                // than done are consumed.
                if (arg1 == EditorInfo.IME_ACTION_DONE) {
                    try {
                        var username = usernameInput.getText();
                        var password = passwordInput.getText();
                        // The username is checked first, so when both fields are empty only the
                        // username shows an error. proceed runs only when both fields are
                        // non-empty.
                        if (!StringUtils.isNotEmpty(username))
                            usernameInput.setError("Enter username");
                        else if (!StringUtils.isNotEmpty(password))
                            passwordInput.setError("Enter password");
                        else {
                            dialog.dismiss();
                            handler.proceed(username.toString(), password.toString());
                        }
                    } catch (Exception ex) {
                        // Any exception while reading the fields, dismissing or proceeding becomes
                        // a generic error message instead of propagating.
                        context.tab.host.showMessage(R.string.oops_something_went_wrong);
                    }
                }
                return true;
            }
        }
    }
}
