/*
 * Sets up one bookmark row in the list and wires up its taps. The card, the title and the URL all
 * share one ClickDispatcher. The delete button gets its own ToolbarClickHandler, built with the
 * row's root view. showBackgroundMessage shows a bottom dialog with the opened_in_background text
 * that the user cannot dismiss, then schedules a DialogDismisser on the main looper half a second
 * later. It reaches the layout inflater through the adapter's query, cast to BookmarksScreen, so
 * it works only for adapters built with that screen as their query.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import talnotro.gbwdm.pro.R;

import app.listeners.ClickDispatcher;

public final class BookmarkHolder extends RecyclerView.ViewHolder {

    public final MultiListAdapter adapter;
    public final TextView titleView, urlView;
    public final ImageView faviconView;

    public BookmarkHolder(MultiListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        this.titleView = (TextView)view.findViewById(R.id.bTitle);
        this.urlView = (TextView)view.findViewById(R.id.bURL);

        MaterialCardView m = (MaterialCardView)view.findViewById(R.id.bookmarkRL);
        // The favicon is looked up inside the card, not the whole row, so bFaviconIV must be a
        // descendant of bookmarkRL or this returns null.
        this.faviconView = (ImageView)m.findViewById(R.id.bFaviconIV);

        ImageButton deleteButton = (ImageButton)view.findViewById(R.id.bDeleteIB);

        // One dispatcher instance serves all three views, so a tap on the card, title or URL
        // reaches the same handler with the same mode value 3 and this holder.
        final ClickDispatcher clickHandler = new ClickDispatcher(3, this);

        m.setOnClickListener(clickHandler);
        titleView.setOnClickListener(clickHandler);
        urlView.setOnClickListener(clickHandler);

        deleteButton.setOnClickListener(new ToolbarClickHandler(this, 0, view));
    }

    public final void showBackgroundMessage(ViewGroup root) {
        MultiListAdapter adapter0 = this.adapter;
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter0.context);
        // Both casts throw ClassCastException unless the adapter's query is a BookmarksScreen
        // whose activity is an AppCompatActivity.
        LayoutInflater li = ((AppCompatActivity) ((BookmarksScreen) adapter0.query).activity)
            .getLayoutInflater();
        // Passing root with attachToRoot false lets the popup layout take its layout params from
        // root without being added to it; the dialog then owns the view.
        View inflated = li.inflate(
            R.layout.popup_action_message,
            root,
            false
        );

        TextView msg = (TextView) inflated
            .findViewById(R.id.popup_action_message);
        msg.setText(R.string.opened_in_background);
        builder.setView(inflated);
        AlertDialog dlg = builder.create();

        Window resultWin = dlg.getWindow();
        // The window or its attributes can be null, and then the dialog shows with default
        // animation and placement instead of DialogStyle2 at the bottom.
        if (resultWin != null) {
            WindowManager.LayoutParams lp = resultWin.getAttributes();
            if (lp != null) {
                lp.windowAnimations = R.style.DialogStyle2;
                lp.gravity = Gravity.BOTTOM;
                resultWin.setAttributes(lp);
            }
        }
        // Outside taps and the back key both fail to close it, so the delayed DialogDismisser is
        // the only thing that closes this dialog.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        // Posting to the main looper runs the dismissal on the UI thread 500 ms after show,
        // whatever thread called this method.
        new Handler(Looper.getMainLooper()).postDelayed(new DialogDismisser(dlg, defaultIndex), 500L);
    }

    /**
     * The constant 0 is handed to every DialogDismisser this holder creates.
     */
    public static final int defaultIndex = 0;
}
