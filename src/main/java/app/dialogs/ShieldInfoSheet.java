/*
 * Bottom sheet for the browser's blocking controls. It labels the ad-blocker button from the
 * current AdblockUtils setting, and clicks on the ad-blocker, popup-blocker and manage-filters
 * buttons all go to one ActionClickListener2. It also hides the soft keyboard once the view
 * exists. The host must implement ShieldListener. showToast keeps only its latest toast visible by
 * cancelling the one before.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;

import app.download.ActionClickListener2;
import app.download.AdblockUtils;
import app.sheets.BaseBottomSheet;

public class ShieldInfoSheet extends BaseBottomSheet {
    public static final int code = 0;
    public ShieldListener listener;
    /**
     * The last toast shown by showToast; null until its first call.
     */
    @Nullable
    public Toast toast = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (ShieldListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final MaterialButton manageFiltersBtn = view.findViewById(R.id.manageFiltersBtn);
        final MaterialButton adBlockerBtn = view.findViewById(R.id.adBlockerBtn);
        final MaterialButton popupBlockerBtn = view.findViewById(R.id.popupBlockerBtn);
        final Context context = view.getContext();
        Drawable adBlockerDrawable;
        int adBlockerStringId;
        // Enabled picks the on icon and string, disabled the off pair; the setting is read once,
        // so the label reflects it as of view creation.
        if (AdblockUtils.isAdblockEnabled(context)){
            adBlockerDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ad_blocker_on);
            adBlockerStringId = R.string.ad_blocker_on;
        } else {
            adBlockerDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ad_blocker_off);
            adBlockerStringId = R.string.ad_blocker_off;
        }

        adBlockerBtn.setText(adBlockerStringId);
        adBlockerBtn.setIcon(adBlockerDrawable);

        // One instance, given code 9 and the ad-blocker button, serves all three buttons.
        ActionClickListener2 clickListener = new ActionClickListener2(this, context, adBlockerBtn, 9);
        adBlockerBtn.setOnClickListener(clickListener);
        popupBlockerBtn.setOnClickListener(clickListener);
        manageFiltersBtn.setOnClickListener(clickListener);

        try {
            // Hides the keyboard for this view's window; a missing service or failure is ignored
            // and the sheet still shows.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ignored){
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_shield_info_bottom, container, false);
    }

    public void showToast(@NonNull Context context, int id){
        // Cancelling the earlier toast makes a quick second call replace it instead of queueing
        // behind it.
        if (null != toast) toast.cancel();
        toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        toast.show();
    }


}
