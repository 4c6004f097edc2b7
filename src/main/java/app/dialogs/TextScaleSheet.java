/*
 * Shows an expanded bottom sheet for text scaling whose contents are set up entirely by the host
 * activity. The host is captured as a TextScaleListener on attach, and once the layout is inflated
 * the view is passed back to it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talnotro.gbwdm.pro.R;

import app.sheets.BaseBottomSheet;


public class TextScaleSheet extends BaseBottomSheet {

    public static final int DEFAULT_VALUE = 0;
    public TextScaleListener listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement TextScaleListener fails on attach, before any view
            // exists.
            listener = (TextScaleListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_text_scale, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // onAttach runs before this, so listener is already set.
        listener.showTextScalingPopup(view);
    }
}
