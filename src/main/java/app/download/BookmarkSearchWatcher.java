package app.download;

import android.text.Editable;
import android.text.TextWatcher;

import talnotro.gbwdm.pro.activities.ManageBookmarks;

/**
 * Filters the bookmark list of ManageBookmarks as the user types: a non-empty query shows the
 * matching bookmarks, an empty one brings back the full list.
 */
public final class BookmarkSearchWatcher implements TextWatcher {
    public final ManageBookmarks activity;

    public BookmarkSearchWatcher(ManageBookmarks activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void afterTextChanged(Editable s) {
        String query = s.toString().trim();
        if (query.isEmpty()) activity.bookmarkAdapter.reloadItems();
        else activity.bookmarkAdapter.searchItems(query);
    }
}
