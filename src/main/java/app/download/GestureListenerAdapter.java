/*
 * Fades the controller's controls on a confirmed single tap, passing 0 to fadeOutControls when
 * specialControls is visible and 2000 otherwise.
 */
package app.download;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureListenerAdapter extends GestureDetector.SimpleOnGestureListener {
    public final GestureController owner;

    public GestureListenerAdapter(GestureController handler) {
        super();
        this.owner = handler;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        GestureController controller = owner;
        GestureController.fadeOutControls(controller, controller.specialControls.getVisibility() == View.VISIBLE ? 0 : 2000);
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning true from onDown lets GestureDetector go on to deliver later callbacks such as
        // onSingleTapConfirmed.
        return true;
    }
}
