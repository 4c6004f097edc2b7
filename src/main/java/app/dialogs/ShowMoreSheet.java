/*
 * Shows an expanded bottom sheet holding the browser's more menu, whose entries ShowMoreMenu wires
 * up. The host is captured as a listener on attach and treated as MainActivity once the view
 * exists. The menu is then configured against either the current page's controller or the
 * activity's own controller.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.download.BrowserController;
import app.download.ShowMoreMenu;

import app.sheets.BaseBottomSheet;


public class ShowMoreSheet extends BaseBottomSheet {

    public static final int DEFAULT_VALUE = 0;
    public BottomSheetListener listener;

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
            // Attaching to a host that does not implement BottomSheetListener fails at once, with
            // a message naming the host.
            listener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BottomSheetListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // This cast sits outside the try below, so a host that is not MainActivity throws here
        // rather than being silently ignored.
        MainActivity mainActivity = (MainActivity) listener;
        // Any failure while configuring the menu, such as a current page whose host is null, is
        // swallowed and leaves the inflated layout unconfigured.
        try {
            // With an active tab, the menu is built from that tab's host state. Otherwise it is
            // built from the activity and its controller, without a tab.
            if (mainActivity.browserController.currentPage != null) {
                BrowserController loadedState = mainActivity.browserController.currentPage.host;
                ShowMoreMenu.setup(view, this, loadedState.activity,
                        mainActivity.browserController.currentPage, loadedState);
            } else {
                ShowMoreMenu.setup(view, this, mainActivity, null,
                        mainActivity.browserController);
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
