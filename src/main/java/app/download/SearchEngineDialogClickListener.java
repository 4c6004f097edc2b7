/*
 * Handles every clickable view in a dialog for adding a search engine, told apart by view id. The
 * add button needs text in both the name and URL fields, showing a message and focusing the empty
 * field otherwise. It inserts a row into searchEnginesTBL only when DownloadManager reports the
 * URL as new, then refreshes the adapter. Tapping either text field hides the message, and the
 * paste button replaces the URL field's text with the clipboard.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.URLEditText;
import app.util.StringUtils;
import androidx.appcompat.app.AlertDialog;

public final class SearchEngineDialogClickListener implements View.OnClickListener {

    public final SearchEngineManager host;
    public final URLEditText nameField, urlField;
    public final AlertDialog dialog;
    public final SearchEngineAdapter dbHelper;
    public final MaterialTextView messageView;

    @Override
    public final void onClick(View view) {
        final Context context = host.context;
        if (view.getId() == R.id.addBtn) {
            Editable seName = nameField.getText();
            // The name is checked first, so when both fields are empty only the name message shows
            // and the dialog stays open.
            if (!StringUtils.isNotEmpty(seName)) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.enter_se_name);
                nameField.requestFocus();
                return;
            }
            Editable seUrl = urlField.getText();
            if (!StringUtils.isNotEmpty(seUrl)) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.enter_search_engine_url);
                urlField.requestFocus();
                return;
            }
            String url = seUrl.toString();
            // Only the URL is checked for duplicates: an existing URL under a new name is
            // rejected, and a new URL under an existing name is accepted.
            if (DownloadManager.isNewSearchEngineUrl(url)) {
                String title = seName.toString();
                // New rows are stored with both the default and the current flag set to 0.
                ContentValues values = new ContentValues();
                values.put("sEItemTitle", title);
                values.put("sEIsDefault", 0);
                values.put("sEItemURL", url);
                values.put("sEItemIsCurrent", 0);
                DownloadManager.database.insert("searchEnginesTBL", null, values);
                Toast.makeText(context, "Success!", Toast.LENGTH_SHORT).show();
                // Refreshing after the insert lets the list pick up the new row.
                SearchEngineAdapter.refreshItems(dbHelper);
            } else {
                Toast.makeText(context, "It already contains this item!", Toast.LENGTH_SHORT).show();
            }
            // The dialog closes after every add attempt
            dialog.dismiss();
        } else if (view.getId() == R.id.cancelBtn) dialog.dismiss();
        else if (view.getId() == R.id.seNameET || view.getId() == R.id.seURLeT) messageView.setVisibility(View.GONE);
        else if (view.getId() == R.id.pasteIB) {
            try {
                // An empty or null clipboard text, or any exception while reading, shows the
                // check-URL toast and leaves the field as it was.
                String pastedText = StringUtils.readClipboard(context);
                if (TextUtils.isEmpty(pastedText)) {
                    Toast.makeText(context, R.string.check_url, Toast.LENGTH_SHORT).show();
                } else {
                    // The field is cleared before the append, so the pasted text replaces the old
                    // text instead of being added to it.
                    Editable editable = urlField.getText();
                    if (editable != null) editable.clear();
                    urlField.append(pastedText);
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.check_url, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public SearchEngineDialogClickListener(SearchEngineManager host, URLEditText nameField, URLEditText urlField, SearchEngineAdapter dbHelper, AlertDialog dialog, MaterialTextView messageView) {
        this.host = host;
        this.nameField = nameField;
        this.urlField = urlField;
        this.dbHelper = dbHelper;
        this.dialog = dialog;
        this.messageView = messageView;
    }
}
