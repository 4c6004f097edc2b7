/*
 * Handles every click in the clear-records sheet and tells the views apart by id. Each of the
 * seven option boxes flips its checked state and swaps its check mark between a shared checked
 * drawable and the unchecked background. The clear button copies all seven states into a
 * ClearDataThread and submits it to a new single-thread executor that the owner keeps. The close
 * button dismisses the owner.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;

import java.util.concurrent.Executors;

public final class ClearDataClickListener implements View.OnClickListener {
    /**
     * Receives the executor created on a clear click and is dismissed by the close button. It is
     * also passed on to every ClearDataThread.
     */
    public final ClearRecordsDialog owner;

   public final CheckedTextView faviconsBox;
   public final Context context;
    /**
     * The same instance is set as the mark on whichever boxes are checked, so all checked boxes
     * share it.
     */
    public final Drawable checkMarkDrawable;
    public final CheckedTextView historyBox;
    public final CheckedTextView searchHistoryBox;
    public final CheckedTextView cookiesBox;
    public final CheckedTextView cacheBox;
    public final CheckedTextView webViewDatabaseBox;
    public final CheckedTextView webStorageBox;
    public final LinearLayout optionsLayout;
    public final LinearLayout actionsLayout;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final ImageView iconView;
    public final MaterialButton clearButton;

    /**
     * Only stores references and neither reads nor changes the boxes, so their starting marks are
     * whatever the layout or caller gave them.
     */
    public ClearDataClickListener(ClearRecordsDialog owner, CheckedTextView faviconsBox, Context context, Drawable checkMarkDrawable, CheckedTextView historyBox, CheckedTextView searchHistoryBox, CheckedTextView cookiesBox, CheckedTextView cacheBox, CheckedTextView webViewDatabaseBox, CheckedTextView webStorageBox, LinearLayout optionsLayout, LinearLayout actionsLayout, TextView statusText, ProgressBar progressBar, ImageView iconView, MaterialButton clearButton) {
        this.owner = owner;
        this.faviconsBox = faviconsBox;
        this.context = context;
        this.checkMarkDrawable = checkMarkDrawable;
        this.historyBox = historyBox;
        this.searchHistoryBox = searchHistoryBox;
        this.cookiesBox = cookiesBox;
        this.cacheBox = cacheBox;
        this.webViewDatabaseBox = webViewDatabaseBox;
        this.webStorageBox = webStorageBox;
        this.optionsLayout = optionsLayout;
        this.actionsLayout = actionsLayout;
        this.statusText = statusText;
        this.progressBar = progressBar;
        this.iconView = iconView;
        this.clearButton = clearButton;
    }

   /**
    * On a clear click, the history box is passed as the thread's deleteDownloads flag and the
    * favicons box as clearFavicons. The thread object is built here on the UI thread, so its
    * constructor's view changes happen before submit. Its run() then executes on the executor's
    * worker rather than as a started thread. Each clear click creates a new executor and
    * overwrites owner.executor. Ids that match no branch do nothing.
    */
   @Override
   public final void onClick(View v) {
      // Throws NullPointerException at once when there is no owner, before any branch runs.
      owner.getClass();
      // Example: a checked favicons box becomes unchecked and gets unchecked_background, freshly
      // loaded from resources. Clicking again makes it checked with checkMarkDrawable. The other
      // six boxes follow the same two steps inline.
      if (v.getId() == R.id.clearUnusedFaviconsCB) {
         Drawable drawable;
         if (faviconsBox.isChecked()) {
            faviconsBox.setChecked(false);
            drawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.unchecked_background);
         } else {
            faviconsBox.setChecked(true);
            drawable = checkMarkDrawable;
         }

         faviconsBox.setCheckMarkDrawable(drawable);
      } else if (v.getId() == R.id.clearHistoryCB) {
         if (historyBox.isChecked()) {
            historyBox.setChecked(false);
            historyBox.setCheckMarkDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.unchecked_background));
         } else {
            historyBox.setChecked(true);
            historyBox.setCheckMarkDrawable(checkMarkDrawable);
         }

      } else if (v.getId() == R.id.clearSearchHistoryCB) {
         if (searchHistoryBox.isChecked()) {
            searchHistoryBox.setChecked(false);
            searchHistoryBox.setCheckMarkDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.unchecked_background));
         } else {
            searchHistoryBox.setChecked(true);
            searchHistoryBox.setCheckMarkDrawable(checkMarkDrawable);
         }

      } else if (v.getId() == R.id.clearCookiesCB) {
         if (cookiesBox.isChecked()) {
            cookiesBox.setChecked(false);
            cookiesBox.setCheckMarkDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.unchecked_background));
         } else {
            cookiesBox.setChecked(true);
            cookiesBox.setCheckMarkDrawable(checkMarkDrawable);
         }

      } else if (v.getId() == R.id.clearCacheCB) {
         if (cacheBox.isChecked()) {
            cacheBox.setChecked(false);
            cacheBox.setCheckMarkDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.unchecked_background));
         } else {
            cacheBox.setChecked(true);
            cacheBox.setCheckMarkDrawable(checkMarkDrawable);
         }

      } else if (v.getId() == R.id.clearWebViewDatabaseCB) {
         if (webViewDatabaseBox.isChecked()) {
            webViewDatabaseBox.setChecked(false);
            webViewDatabaseBox.setCheckMarkDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.unchecked_background));
         } else {
            webViewDatabaseBox.setChecked(true);
            webViewDatabaseBox.setCheckMarkDrawable(checkMarkDrawable);
         }

      } else if (v.getId() == R.id.clearWebStorageCB) {
         if (webStorageBox.isChecked()) {
            webStorageBox.setChecked(false);
            webStorageBox.setCheckMarkDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.unchecked_background));
         } else {
            webStorageBox.setChecked(true);
            webStorageBox.setCheckMarkDrawable(checkMarkDrawable);
         }

      } else if (v.getId() == R.id.clearButton) {
          (owner.executor = Executors.newSingleThreadExecutor()).submit(new ClearDataThread(owner, historyBox.isChecked(), searchHistoryBox.isChecked(), cookiesBox.isChecked(), cacheBox.isChecked(), webViewDatabaseBox.isChecked(), webStorageBox.isChecked(), faviconsBox.isChecked(), optionsLayout, actionsLayout, statusText, progressBar, iconView, clearButton, context));
      } else if (v.getId() == R.id.closeButtonH) {
          // Dismissal leaves owner.executor and any clearing already submitted untouched.
          owner.dismiss();
      }

   }
}
