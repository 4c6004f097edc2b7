/*
 * Updates a find-in-page counter from WebView search results and, once there are matches, wires
 * the next and previous buttons. Kind 0 treats owner as a BrowserFragment and uses
 * BrowserClickListener with actions 5 and 6. Any other kind treats owner as a FindTextWatcher and
 * uses FindNextClickListener with actions 0 and 1. owner is held as Object, so a kind that does
 * not match the owner's type fails with ClassCastException inside the callback.
 */
package app.download;

import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public final class FindResultListener implements WebView.FindListener
{
    public final int kind;
    public final Object owner;
    public final TextView countView;
    public final ImageButton nextButton;
    public final ImageButton prevButton;
    
    public FindResultListener(final Object owner, final TextView countView, final ImageButton nextButton, final ImageButton prevButton, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.countView = countView;
        this.nextButton = nextButton;
        this.prevButton = prevButton;
    }
    
    @Override
    public final void onFindResultReceived(final int activeMatchOrdinal, final int numberOfMatches, final boolean isDoneCounting) {
        final int kind = this.kind;
        final ImageButton prevButton = this.prevButton;
        final ImageButton nextButton = this.nextButton;
        final TextView countView = this.countView;
        final Object owner = this.owner;
        switch (kind) {
            default: {
                final FindTextWatcher findTextWatcher = (FindTextWatcher)owner;
                // The WebView reports a zero-based ordinal, so 1 is added for display. The third
                // of five matches shows "3/5", and no matches shows the ordinal unchanged over 0.
                countView.setText(((numberOfMatches == 0) ? activeMatchOrdinal : (activeMatchOrdinal + 1)) + "/" + numberOfMatches);
                // With zero matches the buttons keep whatever listeners an earlier result gave
                // them.
                if (numberOfMatches > 0) {
                    nextButton.setOnClickListener(new FindNextClickListener(findTextWatcher, 0));
                    prevButton.setOnClickListener(new FindNextClickListener(findTextWatcher, 1));
                    break;
                }
                break;
            }
            case 0: {
                final BrowserFragment tabViewHolder = (BrowserFragment)owner;
                countView.setText(((numberOfMatches == 0) ? activeMatchOrdinal : (activeMatchOrdinal + 1)) + "/" + numberOfMatches);
                if (numberOfMatches > 0) {
                    nextButton.setOnClickListener(new BrowserClickListener(tabViewHolder, 5));
                    prevButton.setOnClickListener(new BrowserClickListener(tabViewHolder, 6));
                    break;
                }
                break;
            }
        }
    }
}
