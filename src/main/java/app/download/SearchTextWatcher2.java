/*
 * Debounces typing in the search field. Each change first cancels the query still waiting on the
 * controller's handler. Non-empty text then schedules a new DispatchTask kind 5 with the query and
 * hides the suggestion layout. Empty text reloads search history and offers clipboard text as a
 * suggestion. The pending runnable lives on SearchController, so every watcher using that
 * controller shares it.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import talnotro.gbwdm.pro.classes.CustomEditText;

import app.util.StringUtils;
import app.storage.documents.DispatchTask;

public final class SearchTextWatcher2 implements TextWatcher {

    public final CustomEditText searchField;
    public final ConstraintLayout layout;
    public final ImageButton clearButton;
    public final ImageButton voiceButton;
    public final SearchHistoryAdapter helper;
    public final TextView resultText;
    public final SearchController owner;

    public SearchTextWatcher2(SearchController searchController, CustomEditText search, ImageButton clear, ImageButton voice, ConstraintLayout container, SearchHistoryAdapter historyAdapter, TextView ta) {
        owner = searchController;
        searchField = search;
        clearButton = clear;
        voiceButton = voice;
        layout = container;
        helper = historyAdapter;
        resultText = ta;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        SearchController ctx = owner;
        try {
            // Cancelling before posting means only the last edit inside the window runs. For
            // example, typing "a" then "b" 100 ms apart cancels the "a" task, and only "ab" runs,
            // 175 ms after the second key.
            if (ctx.pendingRunnable != null) {
                ((Handler) ctx.handler).removeCallbacks((Runnable) ctx.pendingRunnable);
                ctx.pendingRunnable = null;
            }
        } catch (Exception ignored) { }

        try {
            Editable editable = searchField.getText();
            if (StringUtils.isNotEmpty(editable)) {
                String query = editable.toString();
                clearButton.setVisibility(View.INVISIBLE);
                voiceButton.setVisibility(View.VISIBLE);
                ctx.pendingRunnable = new DispatchTask(this, 5, query);
                ((Handler) ctx.handler).postDelayed((Runnable) ctx.pendingRunnable, 175);
                layout.setVisibility(View.GONE);
            } else {
                voiceButton.setVisibility(View.INVISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                helper.loadSearchHistory();
                boolean shouldShowSuggestion = false;
                try {
                    // The suggestion comes from the clipboard each time the field becomes empty.
                    // Any failure while reading it leaves shouldShowSuggestion false, so the
                    // layout stays hidden.
                    String text = StringUtils.readClipboard((Context) ctx.context);
                    if (StringUtils.isNotEmpty(text)) {
                        // Replaces the platform line separator with spaces so multi-line clipboard
                        // text fits on one line. For example, "a\nb" becomes "a b" where the
                        // separator is "\n".
                        String suggestion = text.replaceAll(System.lineSeparator(), " ");
                        resultText.setText(suggestion);
                        shouldShowSuggestion = true;
                    }
                } catch (Exception ignored) { }
                layout.setVisibility(shouldShowSuggestion ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void afterTextChanged(Editable s) { }
}
