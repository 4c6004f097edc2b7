/*
 * Declares one method, showCFFragment, through which implementers receive a View.
 */
package app.download;

import android.view.View;

public interface CFFragmentHost {
    void showCFFragment(final View view);
}
