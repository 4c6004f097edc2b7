/*
 * Runs find-in-page for the browser's WebView. Each edit of the search box clears old highlights
 * and, for a non-empty query, starts an async search. Its results go to a FindResultListener that
 * updates the count label and the previous/next buttons. Only onTextChanged does any work.
 */
package app.download;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.StringUtils;
import talnotro.gbwdm.pro.classes.CustomEditText;

public final class FindTextWatcher implements TextWatcher {

    public final BrowserFragment browserFragment;
    public final CustomEditText searchEditText;
    public final TextView searchResultsCountTextView;
    public final ImageButton previousResultImageButton;
    public final ImageButton nextResultImageButton;

    public FindTextWatcher(BrowserFragment browserFragment, final CustomEditText finderSearchEditText, final TextView finderResultsTextView, final ImageButton finderPreviousButton, final ImageButton finderNextButton){
        this.browserFragment = browserFragment;
        this.searchEditText = finderSearchEditText;
        this.searchResultsCountTextView = finderResultsTextView;
        this.previousResultImageButton=finderPreviousButton;
        this.nextResultImageButton = finderNextButton;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Clearing first means a changed or shorter query never leaves the earlier query's
        // highlights on the page.
        browserFragment.webView.clearMatches();
        Editable text=searchEditText.getText();
        if(StringUtils.isNotEmpty(text)){
            // A fresh listener, built with this watcher and code 1, is set before findAllAsync so
            // this search reports to the current views.
            browserFragment.webView.setFindListener(new FindResultListener(
                    this, searchResultsCountTextView,previousResultImageButton,nextResultImageButton, 1));
            browserFragment.webView.findAllAsync(text.toString());
        }
        else {
            // With empty text the box is cleared and the label reset to 0/0, because no search
            // runs to report a count.
            Editable sText=searchEditText.getText();
            if (sText != null) {
                sText.clear();
            }
            searchResultsCountTextView.setText("0/0");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
