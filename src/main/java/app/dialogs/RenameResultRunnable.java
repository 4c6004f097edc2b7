package app.dialogs;

import android.content.Context;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;

/**
 * Reports the outcome of a quick-link rename on the UI thread: 0 = renamed, anything else = failed
 * (the sheet stays open so the user can try again).
 */
public final class RenameResultRunnable implements Runnable {
    public final RenameFileDialog owner;
    public final Context context;
    public final int result;

    public RenameResultRunnable(RenameFileDialog owner, Context context, int result) {
        this.owner = owner;
        this.context = context;
        this.result = result;
    }

    @Override
    public final void run() {
        Toast.makeText(context, result == 0 ? R.string.done : R.string.oops_something_went_wrong_try_again,
                Toast.LENGTH_SHORT).show();
    }
}
