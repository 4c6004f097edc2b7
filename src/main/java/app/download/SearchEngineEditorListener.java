/*
 * Handles the keyboard Done action of the add-search-engine dialog. It checks the name, then the
 * URL, and rejects a URL that DownloadManager.isNewSearchEngineUrl reports as not new. Otherwise
 * it inserts a row into searchEnginesTBL and refreshes the SearchEngineAdapter list, then
 * dismisses the dialog. Every path returns true, so the editor action is always consumed.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.URLEditText;
import app.util.StringUtils;

public final class SearchEngineEditorListener implements TextView.OnEditorActionListener {
public final SearchEngineManager owner;
        public final URLEditText nameInput;
public final URLEditText urlInput;
public final SearchEngineAdapter searchEngineList;
public final AlertDialog dialog;
public final MaterialTextView errorView;

public SearchEngineEditorListener(final SearchEngineManager handle, final URLEditText nameEditText,
final URLEditText urlEditText, final SearchEngineAdapter listener,
final AlertDialog dialog, final MaterialTextView tv2) {
        super();
        this.owner = handle;
        this.nameInput = nameEditText;
        this.urlInput = urlEditText;
        this.searchEngineList = listener;
        this.dialog = dialog;
        this.errorView = tv2;
        }

public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
final int id = EditorInfo.IME_ACTION_DONE;
var nameInput = this.nameInput;
final var urlInput = this.urlInput;
final var listener = searchEngineList;
final var dialogHandle = dialog;
final SearchEngineManager holder = owner;
final Object manager = holder.downloads;
final Context context = holder.context;

        // Other IME actions do nothing, yet the final return still consumes them.
        if(actionId == id){
        try {
final Editable name = nameInput.getText();
final var tv = errorView;

        // The name is checked first, so with both fields empty only the name error shows and focus
        // goes to the name field.
        if(!StringUtils.isNotEmpty(name)) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.enter_se_name);
        nameInput.requestFocus();
        // Returning before dismiss keeps the dialog open for correction.
        return true;
        }

final Editable url = urlInput.getText();

        if(!StringUtils.isNotEmpty(url)) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.enter_search_engine_url);
        urlInput.requestFocus();
        return true;
        }

final String surl = url.toString();
        ((DownloadManager) manager).getClass();

        // A duplicate only gets a toast; the dialog is still dismissed below.
        if(!DownloadManager.isNewSearchEngineUrl(surl)) {
        Toast.makeText(context, "It already contains this item!", Toast.LENGTH_SHORT).show();
        } else {
final String stitle = name.toString();

        ((DownloadManager) manager).getClass();

// The new engine is stored neither as default nor as current (both 0).
var cv = new android.content.ContentValues();
        cv.put("sEItemTitle", stitle);
        cv.put("sEIsDefault", 0);
        cv.put("sEItemURL", surl);
        cv.put("sEItemIsCurrent", 0);

        DownloadManager.database.insert("searchEnginesTBL", null, cv);
        Toast.makeText(context, "Success!", Toast.LENGTH_SHORT).show();
        // The refresh follows the insert, so the list picks up the new row.
        SearchEngineAdapter.refreshItems(listener);
        }

        dialogHandle.dismiss();
        } catch (Exception ignored) {
        // An exception before dismiss leaves the dialog open behind this toast.
        Toast.makeText(context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
        }
        }

        return true;
        }
        }
