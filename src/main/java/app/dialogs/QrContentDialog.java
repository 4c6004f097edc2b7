/*
 * Bottom sheet that shows the text passed in the content argument and offers share, copy and load
 * buttons for it through one ContentActionListener. The host must implement ShareListener;
 * showToast keeps a single live toast so repeated messages replace each other instead of queueing.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;

import app.sheets.BaseBottomSheet;
import app.util.StringUtils;

public class QrContentDialog extends BaseBottomSheet {

    public ShareListener listener;
    /**
     * The last toast shown by showToast, kept so the next call can cancel it; null until the first
     * message.
     */
    public Toast toast=null;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState){

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener=(ShareListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }

    public final void showToast(Context context, int msgRes) {

        if (toast!=null) {
            // Cancelling first means that tapping copy several times shows one toast at a time.
            toast.cancel();
        }
        toast = Toast.makeText(context, msgRes, Toast.LENGTH_SHORT);
        toast.show();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inf, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inf.inflate(R.layout.popup_qr_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View parentView, @Nullable Bundle savedInstanceState){

        Bundle bundle=this.getArguments();
        // The sheet must be created with an arguments bundle, or getString fails; a missing
        // content entry leaves hasContent false and the text view unchanged.
        String argv=bundle.getString("content");

        boolean hasContent=false;
        TextView contentTV=parentView.findViewById(R.id.contentTV);
        if (StringUtils.isNotEmpty(argv)) {
            contentTV.setText(argv);
            hasContent=true;
        }
        MaterialButton shareBtn=parentView.findViewById(R.id.shareBtn);
        MaterialButton copyBtn=parentView.findViewById(R.id.copyBtn);
        MaterialButton loadBtn=parentView.findViewById(R.id.loadBtn);

        // argv is passed even when null or empty; the listener decides whether to act by
        // hasContent, not by argv.
        ContentActionListener contentActionListener=new ContentActionListener(this, hasContent, argv, parentView);
        shareBtn.setOnClickListener(contentActionListener);
        copyBtn.setOnClickListener(contentActionListener);
        loadBtn.setOnClickListener(contentActionListener);

    }

}
