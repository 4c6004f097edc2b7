/*
 * Runs a search when the keyboard's go action is pressed in the search input, passing the typed
 * text and the browser controller's current search dialog to SearchController.openSearchResult().
 */
package app.download;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;

import app.util.StringUtils;

public final class SearchActionListener implements TextView.OnEditorActionListener {

    public final SearchController presenter;
    public final CustomEditText editText;

    public SearchActionListener(SearchController presenter, CustomEditText editText) {
        this.presenter = presenter;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        SearchController controller = this.presenter;
        CustomEditText editText = this.editText;

        controller.getClass();
        // Other actions than "go" do nothing, but they are still consumed below.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            try {
                Editable text = editText.getText();

                // Empty input does nothing; a failure while opening the result shows a short
                // generic error toast.
                if (StringUtils.isNotEmpty(text)) {
                    controller.openSearchResult(text.toString(), controller.browserController.searchDialog);
                }
            } catch (Exception ignored) {
                Toast.makeText((Context) controller.context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }

        // Returning true marks the action handled for every action id, so the keyboard skips its
        // default handling.
        return true;
    }
}
