/*
 * Handles taps on a search suggestion row. Action 0 opens the tapped suggestion through the tab's
 * menu handler, passing the adapter's dialog. Any other action copies the suggestion into the
 * search field, moves the cursor to its end and hides the suggestion layout. It also shows the
 * search button in place of the clear button.
 */
package app.download;

import android.view.View;

import talnotro.gbwdm.pro.classes.CustomEditText;

import java.util.ArrayList;

public final class HistoryItemClickListener
implements View.OnClickListener {
    public final int action;
    public final SearchSuggestionViewHolder holder;

    @Override
    public final void onClick(View view) {
        int n = this.action;
        SearchSuggestionViewHolder searchSuggestionViewHolder = this.holder;
        switch (n) {
            case 0: {
                // The suggestion is looked up by the holder's current adapter position, so the
                // text matches the tapped row even after the list has shifted.
                searchSuggestionViewHolder.adapter.tab.menuHandler.openSearchResult((String) searchSuggestionViewHolder.adapter.items.get(searchSuggestionViewHolder.getAdapterPosition()), searchSuggestionViewHolder.adapter.dialog);
                break;
            }
            default: {
                try {
                    ArrayList items = searchSuggestionViewHolder.adapter.items;
                    CustomEditText customEditText = searchSuggestionViewHolder.adapter.searchInput;
                    // If the holder is no longer bound, getAdapterPosition() returns -1, items.get
                    // throws, and the catch drops the click without changing the field.
                    n = searchSuggestionViewHolder.getAdapterPosition();
                    String text = (String) items.get(n);
                    customEditText.setText(text);
                    // The cursor goes after the last character: for "cats" the selection is 4.
                    customEditText.setSelection(text.length());
                    searchSuggestionViewHolder.adapter.layout.setVisibility(View.GONE);
                    searchSuggestionViewHolder.adapter.clearButton.setVisibility(View.INVISIBLE);
                    searchSuggestionViewHolder.adapter.searchButton.setVisibility(View.VISIBLE);
                }
                catch (Exception exception) {}
                break;
            }
        }
    }

    public HistoryItemClickListener(SearchSuggestionViewHolder searchSuggestionViewHolder, int n) {
        this.action = n;
        this.holder = searchSuggestionViewHolder;
    }
}
