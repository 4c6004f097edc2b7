/*
 * Lets a host fill in the text scaling sheet's inflated view.
 */
package app.dialogs;

import android.view.View;

public interface TextScaleListener {

    void showTextScalingPopup(View view);
}
