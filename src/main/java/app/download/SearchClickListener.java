/*
 * Handles taps on the search panel's controls, told apart by view id. The engine icon opens the
 * engine menu, the voice button starts voice search and the close button clears the query. The two
 * clipboard buttons either copy the text shown in clipboardText into the query field or search for
 * it at once. The close and edit buttons are kept in opposite visibility to show whether the field
 * holds text.
 */
package app.download;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.StringUtils;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;

public final class SearchClickListener implements View.OnClickListener {
    public final ConstraintLayout panel;
    public final SearchController owner;
    public final ImageView engineIcon;
    public final CustomEditText searchEdit;
    public final ImageButton closeButton;
    public final ImageButton editButton;
    public final TextView clipboardText;

    public SearchClickListener(SearchController owner, ImageView engineIcon, CustomEditText searchEdit, ImageButton closeButton, ImageButton editButton, TextView clipboardText, ConstraintLayout panel) {
        this.owner = owner;
        this.engineIcon = engineIcon;
        this.searchEdit = searchEdit;
        this.closeButton = closeButton;
        this.editButton = editButton;
        this.clipboardText = clipboardText;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        SearchController sc = owner;
        // getClass() serves only to fail at once with a NullPointerException if owner is null.
        sc.getClass();
        int id = view.getId();
        if (id == R.id.innerSearchEngineIV) {
            sc.showSearchEnginesMenu(engineIcon, view);
        } else if (id == R.id.voiceLauncherIB) {
            sc.startVoiceSearch();
        } else if (id == R.id.closeSearchETHP) {
            Editable editable = searchEdit.getText();
            if (editable != null) {
                editable.clear();
            }
            // Once the field is empty, the close button is hidden and the edit button is shown
            // again.
            closeButton.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            // Only the clipboard branches are guarded; a failure while reading or setting text
            // shows a generic toast instead of ending the tap with an exception.
            try {
                if (id != R.id.editCBIB) {
                    if (id == R.id.loadCBIB) {
                        String query = clipboardText.getText().toString();
                        if (StringUtils.isNotEmpty(query)) {
                            // The text and the controller's search dialog go to openSearchResult,
                            // and the early return skips the empty-clipboard toast.
                            sc.openSearchResult(query, sc.browserController.searchDialog);
                            return;
                        }
                        Toast.makeText((Context) sc.context, "Empty clipboard", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any id not matched above is ignored.
                    return;
                }
                String query = clipboardText.getText().toString();
                if (StringUtils.isNotEmpty(query)) {
                    searchEdit.setText(query);
                    // The cursor goes to the end of the pasted text. The panel then hides and the
                    // close button replaces the edit button, the reverse of the close branch.
                    searchEdit.setSelection(query.length());
                    panel.setVisibility(View.GONE);
                    editButton.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText((Context) sc.context, "Empty clipboard", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText((Context) sc.context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
