/*
 * Bottom sheet that shows license text passed in the fragment arguments under licenseText. When
 * the text is missing, empty or unreadable, it shows an error toast instead.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import talnotro.gbwdm.pro.R;

import app.sheets.BaseBottomSheet;

public class LicenseSheet extends BaseBottomSheet {
    public static final int code = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.popup_view_license, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        try {
            TextView licenseTV = v.findViewById(R.id.licenseTV);
            // With no arguments set this is null, the next call throws, and the catch shows the
            // same toast.
            Bundle args = getArguments();
            String license = args.getString("licenseText");
            // Null and empty strings both count as missing, leaving the text view as inflated.
            if (!TextUtils.isEmpty(license)) licenseTV.setText(license);
            else
                Toast.makeText(v.getContext(), R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Wrapped again so a failure while showing the toast cannot escape onViewCreated.
            try {
                Toast.makeText(v.getContext(), R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }
    }

}
