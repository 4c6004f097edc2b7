package app.download;

import android.view.View;

/**
 * Single callback that receives the view of the downloads (DF) tab once it has been created.
 */
public interface FragmentCallbacks {
    void showDFFragment(final View view);
}
