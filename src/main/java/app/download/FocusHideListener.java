/*
 * Hides a hint view as soon as the view it watches gains focus. Nothing happens when focus is
 * lost, so the hint stays hidden afterwards. Every mode performs the same check, and any exception
 * while changing visibility is swallowed.
 */
package app.download;

import android.view.View;
import android.widget.TextView;

import app.dialogs.DownloadController;

public final class FocusHideListener
implements View.OnFocusChangeListener {
    /**
     * 0, 1 or any other value; each branch hides the hint on focus gain.
     */
    public final int mode;
    public final TextView hintView;

    @Override
    public final void onFocusChange(View view, boolean bl) {
        int n = this.mode;
        TextView textView = this.hintView;
        switch (n) {
            case 0: {
                try {
                    // The hint is only changed while it is visible.
                    if (bl && textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                    }
                }
                catch (Exception exception) {}
                return;
            }
            case 1: {
                n = DownloadController.state;
                if (bl) {
                    try {
                        if (textView.getVisibility() == View.VISIBLE) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception exception) {}
                }
                return;
            }
            default: {
                // A hint that is already GONE or INVISIBLE is left as it is.
                if (bl) {
                    try {
                        if (textView.getVisibility() == View.VISIBLE) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception exception) {}
                }
                return;
            }
        }
    }

    public FocusHideListener(TextView textView, int n) {
        this.mode = n;
        this.hintView = textView;
    }
}
