/*
 * Steps find-in-page results in the tab's web view: type 0 moves to the previous match with
 * findNext(false), any other type to the next with findNext(true).
 */
package app.download;

import android.view.View;

public final class FindNextClickListener implements View.OnClickListener {
    public final FindTextWatcher owner;
    public final int type;

    public FindNextClickListener(final FindTextWatcher textWatcher, final int type) {
        this.type = type;
        owner = textWatcher;
    }

    @Override
    public void onClick(final View v) {
        switch (type) {
            case 0:
                owner.browserFragment.webView.findNext(false);
                break;
            default:
                owner.browserFragment.webView.findNext(true);
                break;
        }
    }
}
