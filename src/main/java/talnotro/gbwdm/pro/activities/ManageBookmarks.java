/*
 * Lists bookmarks and offers a search mode that swaps between two layouts. The list layout and the
 * search layout are never visible together. Leaving search hides the search layout, reloads the
 * full list and clears the query. Typed text goes to a BookmarkSearchWatcher built with this
 * activity. Back first leaves search and only then closes the screen.
 */
package talnotro.gbwdm.pro.activities;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;

import app.download.BookmarkSearchWatcher;
import app.download.MultiListAdapter;
import app.download.ThemedActivity;

public class ManageBookmarks extends ThemedActivity implements View.OnClickListener {

    public MultiListAdapter bookmarkAdapter;

    public RelativeLayout bookmarksLayout;
    public RelativeLayout searchLayout;
    public CustomEditText searchEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_bookmarks);

        RecyclerView bookmarksRecyclerView = findViewById(R.id.bookmarksRV);
        // The adapter receives the activity both as a context and as a second argument, together
        // with 0.
        bookmarkAdapter = new MultiListAdapter(this, this, 0);
        // Set before the adapter is attached to the RecyclerView, as RecyclerView requires.
        bookmarkAdapter.setHasStableIds(false);

        ImageButton searchButton, backButton, backButton2;
        searchButton = findViewById(R.id.searchBookmarksIBRL);
        backButton = findViewById(R.id.backIB);
        backButton2 = findViewById(R.id.backButtonSearchLL);
        bookmarksLayout = findViewById(R.id.bookmarksLL);
        searchLayout = findViewById(R.id.searchBookmarksLL);
        searchEditText = findViewById(R.id.searchBookmarksEditText);

        // The watcher is attached before any text can be typed, so every change in the query
        // reaches it.
        searchEditText.addTextChangedListener(new BookmarkSearchWatcher(this));

        searchButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        backButton.setOnClickListener(this);
        bookmarksRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bookmarksRecyclerView.setAdapter(bookmarkAdapter);

        // The list is filled only after the adapter is attached, so the first load shows at once.
        bookmarkAdapter.reloadItems();
    }

    @Override
    public void onBackPressed() {
        // While search is open, back reuses the search back button's click path, so both exits
        // reset the screen the same way.
        if (searchLayout.getVisibility() == View.VISIBLE)
            searchLayout.findViewById(R.id.backButtonSearchLL).callOnClick();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.backIB)
            finish();
        else if (viewId == R.id.backButtonSearchLL) {
            searchLayout.setVisibility(View.GONE);
            bookmarksLayout.setVisibility(View.VISIBLE);
            // The full list is reloaded before the query is cleared. Clearing the Editable also
            // triggers the text watcher.
            bookmarkAdapter.reloadItems();
            Editable et = searchEditText.getText();
            if(et!=null) et.clear();
        } else if (viewId == R.id.searchBookmarksIBRL) {
            // Entering search only swaps visibility. The list changes once the user types.
            searchLayout.setVisibility(View.VISIBLE);
            bookmarksLayout.setVisibility(View.GONE);
        }
    }
}
