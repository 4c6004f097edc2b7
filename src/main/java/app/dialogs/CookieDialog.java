/*
 * Bottom sheet that only opens expanded and inflates the cookie layout; this class sets no
 * listeners on the views in it.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import talnotro.gbwdm.pro.R;

import app.sheets.BaseBottomSheet;

public class CookieDialog extends BaseBottomSheet {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inf, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view to its container
        // itself.
        return inf.inflate(R.layout.popup_cookie_dialog, container, false);
    }

}
