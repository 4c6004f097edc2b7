/*
 * Bottom sheet that opens expanded, inflates the connection information layout and hands the new
 * view to the host activity, which must implement ConnectionInfoListener, to fill in.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import talnotro.gbwdm.pro.R;

import app.sheets.BaseBottomSheet;

public class ConnectionInfoDialog extends BaseBottomSheet {

    public ConnectionInfoListener listener;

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
            // Attaching to a context that is not a ConnectionInfoListener fails here at once with
            // a ClassCastException, before any view exists.
            listener=(ConnectionInfoListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inf, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inf.inflate(R.layout.popup_connection_information, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState){
        // onAttach runs before onViewCreated in the fragment lifecycle, so listener is already set
        // here.
        listener.showConnectionInformationDialog(v);
    }

}
