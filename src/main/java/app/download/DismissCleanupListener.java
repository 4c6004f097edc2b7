/*
 * Tears down a search dialog's live state when the dialog is dismissed: it stops listening to the
 * input field, drops any queued delayed work, cancels the dialog's network requests and clears the
 * browser controller's reference to the dialog.
 */
package app.download;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextWatcher;

import talnotro.gbwdm.pro.classes.CustomEditText;

import java.util.Objects;

public final class DismissCleanupListener implements DialogInterface.OnDismissListener {
    public final SearchController presenter;
    public final CustomEditText editText;
    public final TextWatcher watcher;

    public DismissCleanupListener(SearchController controller, CustomEditText inputField, SearchTextWatcher2 listener) {
        this.presenter = controller;
        this.editText = inputField;
        this.watcher = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        SearchController controller = this.presenter;

        // getClass() here only makes a null controller fail at once with a NullPointerException.
        controller.getClass();
        this.editText.removeTextChangedListener(this.watcher);

        // Removing the queued runnable and nulling the field keeps a delayed callback from running
        // after the dialog is gone; any failure here is swallowed so the rest of the cleanup still
        // runs.
        try {
            Runnable runnable = (Runnable) controller.pendingRunnable;
            if (runnable != null) {
                ((Handler) controller.handler).removeCallbacks(runnable);
                controller.pendingRunnable = null;
            }
        } catch (Exception ignored) {
        }

        com.android.volley.RequestQueue pendingTask = controller.requestQueue;
        // Throws if browserController is null. In that case the pending requests are not
        // cancelled and searchDialog is not cleared.
        Objects.requireNonNull(controller.browserController);
        pendingTask.cancelAll(SearchController.REQUEST_TAG);
        controller.browserController.searchDialog = null;
    }
}
