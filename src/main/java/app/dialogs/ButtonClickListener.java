/*
 * Handles a click in a bottom sheet by dismissing it; kind 0 stops there, while any other kind
 * also asks the owner's host activity to recreate itself.
 */
package app.dialogs;

import android.view.View;

import talnotro.gbwdm.pro.activities.MainActivity;

import app.sheets.BaseBottomSheet;

public final class ButtonClickListener implements View.OnClickListener {

    public final BaseBottomSheet owner;

    public final int kind;


    public ButtonClickListener(BaseBottomSheet owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        BaseBottomSheet owner = this.owner;

        switch(kind) {
            case 0:

                owner.dismiss();

                break;
            default:

                owner.dismiss();

                MainActivity mainActivity = (MainActivity) owner.getActivity();
                try {
                    // isRecreating is set before recreate() so it is already true while the
                    // restart runs; any exception here, such as a null activity after dismissal,
                    // is swallowed, leaving only the dismissal.
                    mainActivity.isRecreating = true;
                    mainActivity.recreate();
                } catch (Exception ignored) {}

        }
    }
}
