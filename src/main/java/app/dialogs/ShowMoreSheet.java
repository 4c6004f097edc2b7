package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.download.ActivityState;

import app.sheets.BaseBottomSheet;

import androidx.appcompat.widget.a0_2;

import app.utils.StringUtils;

/**
 * Bottom sheet for the "show more" menu. The host must implement BottomSheetListener, and
 * onViewCreated also needs it to be a MainActivity.
 */
public class ShowMoreSheet extends BaseBottomSheet {

    public static final int DEFAULT_VALUE = 0;
    public BottomSheetListener listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        a0_2.m(10, dialog);
        return dialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Failing here catches a host without BottomSheetListener at attach time, before any
            // view is built.
            listener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(a0_2.h(context, " must implement BottomSheetListener"));
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // This cast is outside the try block, so a BottomSheetListener host that is not a
        // MainActivity throws here.
        MainActivity mainActivity = (MainActivity) listener;
        try {
            // With an active tab, the menu is built from that tab's host state. Otherwise it is
            // built from the activity itself, with the flag passed as true.
            if (mainActivity.activityState.activeTab != null) {
                ActivityState loadedState = mainActivity.activityState.activeTab.host;
                StringUtils.setupShowMoreMenu(view, this, loadedState.activity,
                        mainActivity.activityState.activeTab, loadedState.downloadManager, loadedState.callbacks,
                        loadedState.themeHelper, loadedState, loadedState.popupHandler, false, loadedState.menuState);
            } else {
                StringUtils.setupShowMoreMenu(view, this, mainActivity, null,
                        mainActivity.downloadManager, mainActivity,
                        mainActivity.themeHelper, mainActivity.activityState, mainActivity.popupHandler, true,
                        mainActivity.activityState.menuState);
            }
        } catch (Exception e) {
            // Do Nothing...
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_more_layout_wp, container, false);
    }
}
