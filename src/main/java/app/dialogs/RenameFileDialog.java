/*
 * A rename sheet for a quick link. newInstance stores its three values in the fragment arguments,
 * and onViewCreated reads them back, fills the name field with the cursor at the end, and gives
 * FileNameChangeListener everything it needs, including the host activity captured in onAttach.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.FileNameEditText;

import app.sheets.BaseBottomSheet;

/**
 * Sheet for renaming a quick link. Arguments: "itemId" (qLId), "position" (adapter position) and
 * "name" (current title). The rename itself is FileNameChangeListener on changeNameBtn.
 */
public class RenameFileDialog extends BaseBottomSheet {
    /** The host activity (MainActivity), whose current tab's quick links are refreshed. */
    public FragmentActivity hostActivity;

    /**
     * Create the sheet through this method: onViewCreated reads the values with requireArguments,
     * which throws if no arguments were set, and arguments survive the sheet being recreated.
     */
    public static RenameFileDialog newInstance(int itemId, int position, String name) {
        RenameFileDialog dialog = new RenameFileDialog();
        Bundle args = new Bundle();
        args.putInt("itemId", itemId);
        args.putInt("position", position);
        args.putString("name", name);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails for a host that is not a FragmentActivity; the reference is kept so the
        // listener can reach the host.
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_rename_quick_link, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String name = args.getString("name");
        FileNameEditText nameField = view.findViewById(R.id.qlNameET);
        TextView statusView = view.findViewById(R.id.renameStatusTV);
        MaterialButton changeNameBtn = view.findViewById(R.id.changeNameBtn);
        nameField.setText(name);
        // Puts the cursor after the last character; a null name skips this, because its length
        // cannot be read.
        if (name != null) nameField.setSelection(name.length());
        changeNameBtn.setOnClickListener(new FileNameChangeListener(this, nameField, name, statusView, view.getContext(),
                args.getInt("itemId"), args.getInt("position"), hostActivity));
    }
}
