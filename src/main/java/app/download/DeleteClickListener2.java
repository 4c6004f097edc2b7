/*
 * Handles the two buttons of the adapter's delete confirmation dialog, chosen by mode. Mode 0
 * dismisses the confirmation and ends selection on the adapter. Any other mode swaps the
 * confirmation for a non-cancellable "deleting" popup at the bottom of the screen. It then starts
 * a NotificationCancelThread2, giving it the adapter, the select-all state and that popup.
 */
package app.download;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import talnotro.gbwdm.pro.R;

public final class DeleteClickListener2 implements View.OnClickListener {
    public final CompletedTasksAdapter owner;
    public final int mode;

    public DeleteClickListener2(CompletedTasksAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                AlertDialog dialog = owner.dialog;
                dialog.dismiss();
                owner.finishSelection();
                break;
            default:
                CompletedTasksAdapter cta = owner;
                AlertDialog.Builder builder = new AlertDialog.Builder(cta.context);
                View popupView = cta.inflater.inflate(R.layout.popup_action_message, cta.parentLayout, false);
                // The message view is stored on the adapter rather than in a local, so code that
                // holds the adapter can reach the popup's text later.
                cta.popupMessageView = popupView.findViewById(R.id.popup_action_message);
                cta.popupMessageView.setText(R.string.deleting);
                builder.setView(popupView);
                AlertDialog dialog2 = builder.create();
                Window window = dialog2.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    if (layoutParams != null) {
                        layoutParams.windowAnimations = R.style.DialogStyle2;
                        layoutParams.gravity = Gravity.BOTTOM;
                        window.setAttributes(layoutParams);
                    }
                }
                dialog2.setOnDismissListener(new DialogDismissListener2(0, cta));
                // With both cancel paths turned off, the popup closes only through an explicit
                // dismiss, and that dismiss then fires DialogDismissListener2.
                dialog2.setCanceledOnTouchOutside(false);
                dialog2.setCancelable(false);
                dialog2.show();
                // The progress popup is shown before the confirmation is closed.
                AlertDialog dialog3 = cta.dialog;
                dialog3.dismiss();
                // This is read after the dismiss, since the checkbox keeps its state; the thread
                // gets only this boolean, not the checkbox.
                boolean selected = cta.selectAllCheckBox.isChecked();
                NotificationCancelThread2 thread2 = new NotificationCancelThread2(cta, selected, dialog2);
                thread2.start();
                break;
        }
    }
}
