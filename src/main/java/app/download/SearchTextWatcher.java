/*
 * Listens to text edits and does one of two jobs, picked by mode; only onTextChanged acts. In mode
 * 0 the watched view is a message and the target is a MaterialButton. In any other mode the
 * watched view is the search engine field and the target is its SearchEngineAdapter. That
 * adapter's id list is rebuilt from searchEnginesTBL on each change.
 */
package app.download;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.util.StringUtils;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;

import java.util.ArrayList;

public final class SearchTextWatcher implements TextWatcher {
    public final int mode;
    public final Object owner;
    public final TextView view;
    public final Object target;

    public SearchTextWatcher(Object owner, TextView view, Object target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Mode 0 restores the download button; any other mode filters the search engine list by title.
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        Object obj = this.target;
        TextView textView = this.view;
        switch (mode) {
            case 0:
                // Work happens only while the message is visible, so only the first edit after it
                // appears resets the button label and hides the message.
                if (textView.getVisibility() == View.VISIBLE) {
                    ((MaterialButton) obj).setText(R.string.download);
                    textView.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                Editable text = ((CustomEditText) textView).getText();
                // Empty text falls through to SearchEngineAdapter.refreshItems instead of a
                // filtered query.
                if (StringUtils.isNotEmpty(text)) {
                    String query = text.toString();
                    SearchEngineAdapter adapter = (SearchEngineAdapter) obj;
                    ArrayList<Integer> list = adapter.items;
                    if (list.size() > 0) {
                        list.clear();
                    }
                    adapter.host.downloads.getClass();
                    ArrayList<Integer> tempList = new ArrayList<>();
                    // The text is passed as a bound argument wrapped in %…%, so typing "duck"
                    // matches any title containing "duck". A % or _ typed by the user still acts
                    // as a LIKE wildcard. Ids come back in descending sEId order.
                    Cursor cursor = DownloadManager.database.query("searchEnginesTBL", new String[]{"sEId"}, "sEItemTitle LIKE ?", new String[]{"%" + query + "%"}, null, null, "sEId DESC");
                    while (cursor.moveToNext()) {
                        tempList.add(cursor.getInt(cursor.getColumnIndexOrThrow("sEId")));
                    }
                    cursor.close();
                    // The ids are gathered and the cursor closed before the adapter's list is
                    // refilled, and the list is then redrawn with one notify.
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    return;
                }
                SearchEngineAdapter.refreshItems((SearchEngineAdapter) obj);
                return;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
