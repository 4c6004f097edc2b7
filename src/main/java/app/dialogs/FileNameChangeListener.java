/*
 * Renames a quick-link entry when the change-name button is clicked: it validates the typed name,
 * writes it into quickLinksTBL through DownloadManager's shared database, refreshes that row in
 * the current page's adapter, and reports the outcome on the UI thread. Clicks on any other view
 * do nothing.
 */
package app.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.classes.FileNameEditText;

import androidx.fragment.app.FragmentActivity;
import app.download.DownloadManager;
import app.util.StringUtils;

public final class FileNameChangeListener implements View.OnClickListener {

    public final RenameFileDialog owner;

    public final FileNameEditText nameField;

    public final String originalName;

    public final TextView statusText;

    public final Context context;

    /**
     * Row key matched against qLId in the update.
     */
    public final int itemId;

    /**
     * Adapter position of the same item, used only to refresh that one row.
     */
    public final int position;

    public final FragmentActivity activity;

    public FileNameChangeListener(RenameFileDialog owner, FileNameEditText nameField, String originalName, TextView statusView, Context context, int itemId, int position, FragmentActivity activity) {
        this.owner = owner;
        this.nameField = nameField;
        this.originalName = originalName;
        this.statusText = statusView;
        this.context = context;
        this.itemId = itemId;
        this.position = position;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FileNameEditText nameField = this.nameField;
        String originalName = this.originalName;
        TextView statusText = this.statusText;
        Context context = this.context;
        int itemId = this.itemId;
        int position = this.position;
        FragmentActivity activity = this.activity;
        RenameFileDialog owner = this.owner;
        if (view.getId() == R.id.changeNameBtn) {
            try {
                Editable text = nameField.getText();
                // An empty field shows the enter-file-name status line and leaves the dialog open.
                boolean hasText = StringUtils.isNotEmpty(text);
                if (!hasText) {
                    statusText.setText(R.string.enter_file_name);
                    statusText.setVisibility(View.VISIBLE);
                    return;
                }

                String newName = text.toString();
                try {
                    // The comparison is exact, so a change of letter case alone counts as a new
                    // name.
                    if (originalName.equals(newName)) {
                        statusText.setText(R.string.ql_already_has_this_name);
                        statusText.setVisibility(View.VISIBLE);
                        return;
                    }

                    // The returned instance is discarded; the update below goes through the static
                    // DownloadManager.database field.
                    DownloadManager.getInstance(context);
                    String whereClause = "qLId=?";
                    // The id is bound to the single placeholder, so for itemId 12 the update runs
                    // with qLId=? and the argument "12".
                    String[] whereArgs = new String[]{String.valueOf(itemId)};
                    ContentValues values = new ContentValues();
                    values.put("qLItemTitle", newName);
                    DownloadManager.database.update("quickLinksTBL", values, whereClause, whereArgs);

                    MainActivity mainActivity = (MainActivity) owner.hostActivity;
                    try {
                        // A missing page or adapter is ignored, so the rename still counts as done
                        // even if the list is not refreshed.
                        mainActivity.browserController.currentPage.quickLinksAdapter.notifyItemChanged(position);
                    } catch (Exception ignored) {}

                    // RenameResultRunnable gets 0 on success and 1 on failure. The dialog is dismissed
                    // only on success, so the user can try again after a failure.
                    activity.runOnUiThread(new RenameResultRunnable(owner, context, 0));
                    owner.dismiss();
                } catch (Exception e) {
                    activity.runOnUiThread(new RenameResultRunnable(owner, context, 1));
                }
            } catch (Exception e) {
                // Covers failures before the inner try, such as reading the field, and shows a
                // toast directly rather than through RenameResultRunnable.
                Toast.makeText(context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
