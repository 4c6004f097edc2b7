/*
 * One listener class serves several buttons of FirstActivity's dialogs, and id picks the action.
 * Ids 0, 2 and 4 open the system folder picker through one of two activity launchers. Ids 1, 3 and
 * 5 only close the storage path dialog. The picked folder comes back through the launcher, not
 * through this class.
 */
package app.download;

import android.content.Intent;
import android.view.View;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

public final class DialogButtonListener implements View.OnClickListener
{
    public final int id;
    public final FirstActivity activity;
    
    public DialogButtonListener(final FirstActivity activity, final int id) {
        this.id = id;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        final int id = this.id;
        final FirstActivity activity = this.activity;
        switch (id) {
            case 0:
            case 2: {
                try {
                    // OPEN_DOCUMENT_TREE asks the system to let the user choose a directory.
                    final Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    activity.secondFolderPickerLauncher.launch(intent);
                    // The dialog closes only after launch returns; if launch throws, the dialog
                    // stays open.
                    activity.storagePathDialog.dismiss();
                }
                catch (Exception ex) {
                    // Launch failures are caught and shown as a message instead of ending the
                    // activity.
                    activity.showMessage(R.string.maybe_you_have_disabled);
                }
                break;
            }
            // Same flow as ids 0 and 2, but the result opens the blank new-task popup instead of
            // the pending link.
            case 4: {
                try {
                    final Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    activity.folderPickerLauncher.launch(intent);
                    activity.storagePathDialog.dismiss();
                }
                catch (Exception ex) {
                    activity.showMessage(R.string.maybe_you_have_disabled);
                }
                break;
            }
            case 1:
            case 3:
            case 5: {
                activity.storagePathDialog.dismiss();
                break;
            }
            // Any unlisted id (6 and 7, the new-task popups' cancel buttons) closes addTaskDialog.
            default: {
                activity.addTaskDialog.dismiss();
                break;
            }
        }
    }
}
