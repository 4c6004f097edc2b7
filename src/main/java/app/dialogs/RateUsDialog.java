/*
 * Bottom sheet for the rate-us layout whose positive, neutral and negative buttons all go to one
 * ToolbarClickHandler created with kind 18 and the context. If wiring the buttons throws, it
 * stores false for android_rate_is_agree_show_dialog and dismisses itself.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;

import app.download.ToolbarClickHandler;
import app.sheets.BaseBottomSheet;

public class RateUsDialog extends BaseBottomSheet {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;

    }

    @Override
    public void onViewCreated(@NonNull View parentView, @Nullable Bundle savedInstanceState){

        Context context=parentView.getContext();
        try {

            MaterialButton positiveBtn=parentView.findViewById(R.id.positiveBtn);
            MaterialButton neutralBtn=parentView.findViewById(R.id.neutralBtn);
            MaterialButton negativeBtn=parentView.findViewById(R.id.negativeBtn);
            ToolbarClickHandler toolbarClickHandler=new ToolbarClickHandler(this, 18, context);
            positiveBtn.setOnClickListener(toolbarClickHandler);
            neutralBtn.setOnClickListener(toolbarClickHandler);
            negativeBtn.setOnClickListener(toolbarClickHandler);

        } catch (Exception e) {
            try {
                // Mode 0 is Context.MODE_PRIVATE; apply() saves the change in the background
                // without blocking this call.
                SharedPreferences.Editor editor = context.getSharedPreferences("android_rate_pref_file", 0).edit();
                editor.putBoolean("android_rate_is_agree_show_dialog", false);
                editor.apply();
                // Failures in this fallback are swallowed too, so errors here do not propagate out
                // of onViewCreated.
                dismiss();
            } catch (Exception ignored) {}
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inf, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inf.inflate(R.layout.popup_rate_us, container, false);

    }

}
