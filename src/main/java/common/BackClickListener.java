/*
 * Click listener that ends the activity it was handed, whichever view was tapped.
 */
package common;

import android.app.Activity;
import android.view.View;

/**
 * A back button: closes its screen.
 */
public final class BackClickListener implements View.OnClickListener {

    public final Activity activity;
    public final int kind;

    public BackClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // finish() returns the user to the screen below this one in the back stack.
        activity.finish();
    }
}
