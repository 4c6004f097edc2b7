/*
 * Bottom sheet that only inflates the static popup_tips layout and passes its dialog to
 * BaseBottomSheet.expandOnShow when created. It has no listener, arguments or click handling of
 * its own.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talnotro.gbwdm.pro.R;
import app.sheets.BaseBottomSheet;

public class TipsDialog extends BaseBottomSheet {
    public static final int FLAGS = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_tips, container, false);
    }
}
