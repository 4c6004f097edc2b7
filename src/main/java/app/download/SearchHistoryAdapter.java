/*
 * RecyclerView adapter for a list of past search strings. loadSearchHistory fills items from the
 * searchItemTBL table and clears searchQuery; onBindViewHolder shows each string, bolds each
 * occurrence of searchQuery in it, and sets an icon by whether the string looks like a web address
 * or a search term. The dialog, input and buttons passed to the constructor are only stored in
 * this class.
 */
package app.download;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;

import app.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

public final class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Search strings in row order; rows are bound from it by index.
     */
    public final ArrayList items;
    public final LayoutInflater inflater;

    /**
     * Text to bold in each row; loadSearchHistory resets it to null.
     */
    public String searchQuery = null;

    public final CustomEditText searchInput;
    public final Dialog dialog;
    public final ConstraintLayout layout;
    public final ImageButton clearButton;
    public final ImageButton searchButton;

    public final BrowserController controller;

    public final DownloadManager database;
    public final BrowserFragment tab;

    public SearchHistoryAdapter(CustomEditText searchInput, Dialog dialog, ConstraintLayout layout, ImageButton clearButton, ImageButton searchButton, DownloadManager database, BrowserFragment tab, BrowserController controller) {

        this.searchInput = searchInput;
        this.dialog = dialog;
        this.layout = layout;
        this.clearButton = clearButton;
        this.searchButton = searchButton;
        this.database = database;
        this.tab = tab;
        this.controller = controller;

        this.items = new ArrayList<>();
        // The inflater is taken from the controller, so the controller must already hold one when
        // this adapter is built.
        this.inflater = controller.inflater;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        return new SearchSuggestionViewHolder(this, this.inflater.inflate(R.layout.search_item_row, recyclerView, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolderBase, int i) {
        final SearchSuggestionViewHolder viewHolder = (SearchSuggestionViewHolder) viewHolderBase;

        TextView titleView = viewHolder.titleView;

        // Any exception while binding, such as a non-String item, is swallowed and leaves the row
        // partly bound.
        try {
            String url = (String) items.get(i);
            titleView.setText(url);

            highlightMatch(titleView, searchQuery);

            setFavicon(viewHolder.faviconButton, url);

        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds items from searchItemTBL ordered by sId descending, so rows with ids 3, 7 and 5 are
     * listed as 7, 5, 3.
     */
    public final void loadSearchHistory() {
        try {
            searchQuery = null;
            if (!items.isEmpty()) {
                items.clear();
            }
            // Rows are collected in a separate list and added in one step after the cursor is
            // closed, followed by a single full refresh.
            ArrayList list = new ArrayList<>();
            Cursor cursor = DownloadManager.database.query("searchItemTBL", new String[]{"sItemTitle"}, null, null, null, null, "sId DESC");
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndexOrThrow("sItemTitle")));
            }
            cursor.close();
            items.addAll(list);
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the row icon: the web icon for strings that look like addresses, the search icon for
     * everything else.
     */
    public final void setFavicon(ImageButton faviconButton, String str) {
        try {

            // Clears the previous icon first, since a recycled row may still show another row's
            // icon.
            faviconButton.setImageResource(0);

            // Building a URL only checks syntax; a string with no scheme such as "example.com"
            // throws here and goes to the catch branch.
            new URL(str);

            // A parsable URL gets the web icon only if isWebUrl also accepts it.
            if (StringUtils.isWebUrl(str)) {
                faviconButton.setImageResource(R.drawable.public_background);
            } else {
                faviconButton.setImageResource(R.drawable.search_background_search_popup);
            }

        } catch (Exception ignored) {
            // Not a well-formed URL: decide whether it still looks like an address or a search query.
            try {
                // Strings UrlValidator accepts get the web icon straight away; others are split by
                // UrlParser.
                if (!UrlValidator.INSTANCE.isValid(str)) {
                    UrlParser swiftParser = new UrlParser(Objects.requireNonNull(str));

                    boolean z;
                    if (swiftParser.publicSuffixIndex != -1) {
                        z = true;
                    } else {
                        z = false;
                    }

                    // The search icon is chosen unless the parser found a public suffix and more
                    // than one part, or the suffix index is exactly 1.
                    if ((!z || !(swiftParser.parts.size() > 1)) && swiftParser.publicSuffixIndex != 1) {
                        faviconButton.setImageResource(R.drawable.search_background_search_popup);
                        return;
                    }
                }
                faviconButton.setImageResource(R.drawable.public_background);
            } catch (Exception ignored2) {
                // Any failure while parsing falls back to the search icon.
                try {
                    faviconButton.setImageResource(R.drawable.search_background_search_popup);
                } catch (Exception ignored3) {
                }
            }
        }
    }

    /**
     * Bolds each occurrence of query in the view's text, case-sensitively. Each search starts one
     * past the previous match start, so overlapping matches count: "aa" in "aaa" is bolded at 0 to
     * 2 and 1 to 3.
     */
    public final void highlightMatch(TextView textView, String query) {
        try {
            if (StringUtils.isNotEmpty(query)) {

                StyleSpan style = new StyleSpan(Typeface.BOLD);
                String text = textView.getText().toString();
                int index = text.indexOf(query);

                // Spans go onto a copy of the current text, and the view is set again with that
                // copy after each span is added.
                Spannable span = new SpannableString(textView.getText());
                for (int ix = 0; ix < text.length() && index != -1; ix = index + 1) {

                    index = text.indexOf(query, ix);

                    if (index == -1)
                        break;
                    else {
                        span.setSpan(new StyleSpan(Typeface.BOLD), index, index + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(span, TextView.BufferType.SPANNABLE);
                    }
                }

                index = text.indexOf(query);
                for (int ix = 0; ix < text.length() && index != -1; ix = index + 1) {

                    index = text.indexOf(query, ix);

                    if (index == -1)
                        break;
                    else {
                        span.setSpan(new StyleSpan(Typeface.BOLD), index, index + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(span, TextView.BufferType.SPANNABLE);
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }
}
