package app.sheets;

import android.app.Dialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom sheets. Subclasses inflate their own layout and cast their host
 * activity to the listener interface they need.
 */
public class BaseBottomSheet extends BottomSheetDialogFragment {

    /**
     * Opens the sheet fully expanded once it is shown, so tall content is not cut at the peek
     * height. Subclasses call this on the dialog they get from super.onCreateDialog.
     */
    public static void expandOnShow(Dialog dialog) {
        dialog.setOnShowListener(d -> {
            if (d instanceof BottomSheetDialog) {
                BottomSheetBehavior<?> behavior = ((BottomSheetDialog) d).getBehavior();
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    /** Closes the sheet; shared name for click listeners that hold the sheet. */
    public void dismissDialog() {
        dismiss();
    }
}
