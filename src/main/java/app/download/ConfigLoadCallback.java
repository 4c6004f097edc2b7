/*
 * Receives the result of a suggestion request for one keyword and refills a search adapter. On
 * success it takes up to seven remote suggestions, drops a fixed marker entry and partly shuffles
 * them. It then lists the saved history for the keyword followed by those suggestions. On a
 * network error, a parse failure or an empty result, only the saved history is shown. Both
 * callbacks leave the adapter untouched while the layout is VISIBLE.
 */
package app.download;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public final class ConfigLoadCallback implements Response.Listener<JSONArray>, Response.ErrorListener {
    /**
     * Its visibility is checked at the start of both callbacks. VISIBLE means no update.
     */
    public final ConstraintLayout layout;
    public final SearchHistoryAdapter owner;
    /**
     * The query this request was made for. It is copied into adapter.searchQuery and used to look
     * up saved history, so a late response rewrites the adapter for its own keyword.
     */
    public final String keyword;

    @Override
    public final void onErrorResponse(VolleyError error) {
        ConstraintLayout searchLayout = layout;
        SearchHistoryAdapter adapter = owner;
        String keyword = this.keyword;
        try {
            // On error the adapter is rebuilt from local history alone, with no remote entries.
            if (searchLayout.getVisibility() != View.VISIBLE) {
                adapter.searchQuery = keyword;
                if (adapter.items.size() > 0) {
                    adapter.items.clear();
                }
                DownloadManager configManager1 = adapter.database;
                ArrayList<String> suggestions = configManager1.getSearchHistory(keyword);
                adapter.items.addAll(suggestions);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onResponse(JSONArray obj) {
        ConstraintLayout searchLayout = layout;
        JSONArray jsonArray = (JSONArray) obj;
        ArrayList<String> combinedSuggestions;
        int totalCount;
        try {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            // The response text is parsed again, and element 1 is read as a string and parsed as
            // an array. A nested array at index 1 therefore works, because getString gives back
            // its JSON text.
            JSONArray mainArray = new JSONArray(jsonArray.toString());
            JSONArray autocompleteArray = new JSONArray(mainArray.getString(1));
            combinedSuggestions = new ArrayList<>();
            // Reads at most the first 7 entries. An entry that fails to read is skipped, and the
            // loop goes on.
            int maxSuggestions = Math.min(autocompleteArray.length(), 7);
            for (int i = 0; i < maxSuggestions; i++) {
                try {
                    String suggestion = autocompleteArray.getString(i);
                    // This fixed marker is not a suggestion, so it is dropped. As a result fewer
                    // than 7 entries may remain.
                    if (!suggestion.equals("googlefieldtrialtriggeredtrue")) {
                        combinedSuggestions.add(suggestion);
                    }
                } catch (Exception ignored) {
                }
            }
            totalCount = combinedSuggestions.size();
        } catch (Exception ignored) {
            // Any parse failure, such as a response with no element 1, gives a count of 0 and
            // leads to the history-only branch.
            combinedSuggestions = new ArrayList<>();
            totalCount = 0;
        }
        SearchHistoryAdapter adapter = owner;
        String keyword = this.keyword;
        try {
            if (totalCount > 0) {
                // With more than 4 suggestions, entries 0–1 keep their place. Entries 2–3 are
                // shuffled between themselves and entries 4 onward among themselves, so
                // [a,b,c,d,e,f] may become [a,b,d,c,f,e]. The old list is not changed after this,
                // so the subList views still read its original entries.
                if (totalCount > 4) {
                    List<String> topSuggestions = combinedSuggestions.subList(0, 2);
                    List<String> mostRelevantSuggestions = combinedSuggestions.subList(2, 4);
                    List<String> remainingSuggestions = combinedSuggestions.subList(4, totalCount);
                    ArrayList<String> shuffledMostRelevant = new ArrayList<>(mostRelevantSuggestions);
                    ArrayList<String> shuffledRemaining = new ArrayList<>(remainingSuggestions);
                    Collections.shuffle(shuffledMostRelevant);
                    Collections.shuffle(shuffledRemaining);
                    combinedSuggestions = new ArrayList<>();
                    combinedSuggestions.addAll(topSuggestions);
                    combinedSuggestions.addAll(shuffledMostRelevant);
                    combinedSuggestions.addAll(shuffledRemaining);
                }
                // Saved history for the keyword comes first, then the remote suggestions.
                if (adapter.items.size() > 0) {
                    adapter.items.clear();
                }
                adapter.searchQuery = keyword;
                DownloadManager configManager = adapter.database;
                ArrayList<String> suggestions = configManager.getSearchHistory(keyword);
                adapter.items.addAll(suggestions);
                adapter.items.addAll(combinedSuggestions);
                adapter.notifyDataSetChanged();
            } else {
                // Same history-only refill as the error path, reached when every entry was
                // filtered out or parsing failed.
                adapter.searchQuery = keyword;
                if (adapter.items.size() > 0) {
                    adapter.items.clear();
                }
                DownloadManager configManager2 = adapter.database;
                ArrayList<String> suggestions = configManager2.getSearchHistory(keyword);
                adapter.items.addAll(suggestions);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    public ConfigLoadCallback(ConstraintLayout layout, SearchHistoryAdapter searchHistoryAdapter, String keyword) {
        this.layout = layout;
        owner = searchHistoryAdapter;
        this.keyword = keyword;
    }
}
