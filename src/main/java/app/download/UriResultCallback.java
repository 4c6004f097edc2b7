/*
 * Receives the result of a folder-picker activity for FirstActivity. onActivityResult passes every
 * result to handleResult. On RESULT_OK with a data URI, handleResult saves the URI string as the
 * download path and takes persistable read and write access. Then mode 0 opens the add-task popup,
 * and any other mode opens the popup for the activity's pendingUrl. A cancelled pick or a missing
 * URI does nothing, and an exception shows a retry toast.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

public final class UriResultCallback implements ActivityResultCallback {
    public final int mode;
    public final FirstActivity activity;

    public UriResultCallback(FirstActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Both cases make the same call; handleResult splits on mode itself.
        switch (mode) {
            case 0:
                handleResult((ActivityResult) result);
                return;
            default:
                handleResult((ActivityResult) result);
                return;
        }
    }

    // Stores the picked storage folder, then continues with the pending action for this mode.
    public final void handleResult(ActivityResult result) {
        FirstActivity context = activity;
        switch (mode) {
            case 0:
                try {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri uri = intent.getData();
                            if (uri != null) {
                                String storagePath = uri.toString();
                                DownloadManager.saveDownloadPath(storagePath);
                                // The persistable grant keeps access to the folder after the app
                                // restarts. The path is saved before this call, so it stays stored
                                // even if the call throws and the toast is shown.
                                context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                context.showAddNewTaskPopup();
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.oops_something_went_wrong_try_again), Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                try {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri uri = intent.getData();
                            if (uri != null) {
                                String storagePath = uri.toString();
                                DownloadManager.saveDownloadPath(storagePath);
                                context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // A null or empty pendingUrl means there is no link to add, so the
                                // malformed-URL message is shown instead of the popup.
                                if (!TextUtils.isEmpty(context.pendingUrl)) {
                                    context.showAddNewTaskPopupForUrl(context.pendingUrl);
                                } else {
                                    context.showMessage(R.string.malformed_url);
                                }
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.oops_something_went_wrong_try_again), Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
