/*
 * Bottom sheet that shows the privacy policy layout with two underlined links and a close button,
 * all handled by one ToolbarClickHandler created with kind 17. The host must implement
 * ActivityHolder, and dismissing the sheet calls back into it as a MainActivity through
 * onPrivacyPolicyDismissed.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.download.ToolbarClickHandler;
import app.sheets.BaseBottomSheet;

public class PrivacyPolicyDialog extends BaseBottomSheet {

    public ActivityHolder listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that is not an ActivityHolder fails here, at attach time, with a
            // ClassCastException.
            listener=(ActivityHolder)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

        ((MainActivity) listener).onPrivacyPolicyDismissed();
        // The host is notified before the superclass finishes the dismissal; the listener must
        // also be a MainActivity, or the cast above throws.
        super.onDismiss(dialog);

    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inf, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {

        View v=inf.inflate(R.layout.popup_privacy_policy, container, false);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View parentView, @Nullable Bundle savedInstanceState){

        TextView viewPrivacyPolicyTV=parentView.findViewById(R.id.viewPrivacyPolicyTV);
        TextView viewTermsAndConditions=parentView.findViewById(R.id.viewTermsAndConditions);
        MaterialButton close=parentView.findViewById(R.id.close);

        // OR-ing UNDERLINE_TEXT_FLAG into the current flags keeps any paint flags already set on
        // the view.
        viewPrivacyPolicyTV.setPaintFlags(viewPrivacyPolicyTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        viewTermsAndConditions.setPaintFlags(viewTermsAndConditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The handler is given this sheet and the root view; all three clickables share it, so it
        // tells them apart by the clicked view.
        ToolbarClickHandler toolbarClickHandler=new ToolbarClickHandler(this, 17, parentView);
        viewPrivacyPolicyTV.setOnClickListener(toolbarClickHandler);
        viewTermsAndConditions.setOnClickListener(toolbarClickHandler);
        close.setOnClickListener(toolbarClickHandler);

    }

}
