/*
 * Shows a bottom sheet of seven data-clearing options, all checked by default, and routes every
 * option, the clear button and the close button through one shared ClearDataClickListener that
 * also receives the progress, done and layout views. The sheet opens expanded, onCreateView
 * inflates the layout and onViewCreated wires the views. onDismiss shuts down any executor stored
 * in the public executor field, which this class itself only ever resets to null.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;

import java.util.concurrent.ExecutorService;

import app.sheets.BaseBottomSheet;

public class ClearRecordsDialog extends BaseBottomSheet {

    /**
     * Null until code outside this class stores an executor; onDismiss shuts it down and resets it
     * to null.
     */
    public ExecutorService executor=null;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Like every sheet, it opens fully expanded.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseBottomSheet.expandOnShow(dialog);
        return dialog ;

    }

    @Override
    public void onViewCreated(@NonNull View parentView, @Nullable Bundle savedInstanceState){

        // All views come from the layout inflated in onCreateView; if an id were missing,
        // findViewById would return null and the first setChecked or setOnClickListener call on it
        // would throw.
        MaterialButton clearButton=parentView.findViewById(R.id.clearButton);
        Context context=parentView.getContext();
        final LinearLayout clearingLL=parentView.findViewById(R.id.clearingLL);
        final LinearLayout checkTVLL=parentView.findViewById(R.id.checkTVLL);
        final ProgressBar deletingProgressBarH=parentView.findViewById(R.id.deletingProgressBarH);
        final ImageView deletedIVH=parentView.findViewById(R.id.deletedIVH);
        final TextView doneTVH=parentView.findViewById(R.id.doneTVH);
        final MaterialButton closeButtonH=parentView.findViewById(R.id.closeButtonH);
        final CheckedTextView clearHistoryCB=parentView.findViewById(R.id.clearHistoryCB);
        final CheckedTextView clearSearchHistoryCB=parentView.findViewById(R.id.clearSearchHistoryCB);
        final CheckedTextView clearCookiesCB=parentView.findViewById(R.id.clearCookiesCB);
        final CheckedTextView clearCacheCB=parentView.findViewById(R.id.clearCacheCB);
        final CheckedTextView clearWebViewDatabaseCB=parentView.findViewById(R.id.clearWebViewDatabaseCB);
        final CheckedTextView clearWebStorageCB=parentView.findViewById(R.id.clearWebStorageCB);
        final CheckedTextView clearUnusedFaviconsCB=parentView.findViewById(R.id.clearUnusedFaviconsCB);

        // Every option starts checked; CheckedTextView does not toggle itself on click, so any
        // later change of state is left to the shared listener.
        clearHistoryCB.setChecked(true);
        clearSearchHistoryCB.setChecked(true);
        clearCookiesCB.setChecked(true);
        clearCacheCB.setChecked(true);
        clearWebViewDatabaseCB.setChecked(true);
        clearWebStorageCB.setChecked(true);
        clearUnusedFaviconsCB.setChecked(true);

        // Each of the seven options gets its own check mark drawable from the same resource.
        Drawable checkMarkDrawable=ContextCompat.getDrawable(context,R.drawable.checked_background);
        // The checkMarkDrawable loaded above is not applied to any option here; it is only passed
        // to the listener.
        clearHistoryCB.setCheckMarkDrawable(R.drawable.checked_background);
        clearSearchHistoryCB.setCheckMarkDrawable(R.drawable.checked_background);
        clearCookiesCB.setCheckMarkDrawable(R.drawable.checked_background);
        clearCacheCB.setCheckMarkDrawable(R.drawable.checked_background);
        clearWebViewDatabaseCB.setCheckMarkDrawable(R.drawable.checked_background);
        clearWebStorageCB.setCheckMarkDrawable(R.drawable.checked_background);
        clearUnusedFaviconsCB.setCheckMarkDrawable(R.drawable.checked_background);

        // One listener instance serves all nine clickable views and receives every view it may
        // toggle, hide or reveal, plus this sheet and the context; the argument order must match
        // its constructor, where clearUnusedFaviconsCB comes before the other options.
        ClearDataClickListener clearDataClickListener=new ClearDataClickListener(this, clearUnusedFaviconsCB, context, checkMarkDrawable, clearHistoryCB, clearSearchHistoryCB, clearCookiesCB, clearCacheCB, clearWebViewDatabaseCB, clearWebStorageCB, clearingLL, checkTVLL, doneTVH, deletingProgressBarH, deletedIVH, closeButtonH);

        clearHistoryCB.setOnClickListener(clearDataClickListener);
        clearSearchHistoryCB.setOnClickListener(clearDataClickListener);
        clearCookiesCB.setOnClickListener(clearDataClickListener);
        clearCacheCB.setOnClickListener(clearDataClickListener);
        clearWebViewDatabaseCB.setOnClickListener(clearDataClickListener);
        clearWebStorageCB.setOnClickListener(clearDataClickListener);
        clearUnusedFaviconsCB.setOnClickListener(clearDataClickListener);

        // The buttons share the options' listener, so it has to distinguish clicks by the view it
        // receives.
        clearButton.setOnClickListener(clearDataClickListener);
        closeButtonH.setOnClickListener(clearDataClickListener);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inf, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inf.inflate(R.layout.popup_clear_records, container, false);
        return v;

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // isShutdown is checked before shutdown(), which lets queued tasks finish but accepts no
        // new ones; clearing the field afterwards means a second dismiss finds null and does
        // nothing.
        if (executor!=null) {
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
            executor = null;
        }
        super.onDismiss(dialog);
    }

}
