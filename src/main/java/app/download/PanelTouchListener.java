/*
 * Turns touch events on a panel into gestures by reading and updating shared state in a
 * GestureController. Each event goes first to the controller's gesture detector and usually on to
 * its overlay view. The last touch point, a gesture state code and a brightness flag live in the
 * controller between events, so a down event must start each sequence to reset them. A wide
 * horizontal drag sets state 4, a steep vertical drag feeds handleVerticalScroll, and lifting the
 * finger can fade the controls out.
 */
package app.download;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public final class PanelTouchListener implements View.OnTouchListener {

    /**
     * Drags starting in the bottom five percent never set state 4: with height 2000 the limit is
     * 1900, so a touch-down at y 1900 is excluded.
     */
    public final int height;
    public final GestureController panel;

    public PanelTouchListener(GestureController panel, int height) { this.panel = panel; this.height = height; }

    @Override public final boolean onTouch(View view, MotionEvent motionEvent) {
        GestureController panel = this.panel;
        RelativeLayout controlsHolder = panel.controlsLayout;
        try {
            panel.gestureDetector.onTouchEvent(motionEvent);
            // -1 marks a coordinate that is not set
            float diffX = panel.lastX != -1.0f && panel.lastY != -1.0f ? motionEvent.getX() - panel.lastX : 0.0f;
            float diffY = panel.lastX != -1.0f && panel.lastY != -1.0f ? motionEvent.getY() - panel.lastY : 0.0f;
            // Ratio of vertical to horizontal movement, not a speed; with no last point both
            // differences are 0, the ratio is NaN, and the move branch treats it as not steep.
            float velocityXY = Math.abs(diffY / diffX);
            // Pixels to centimetres, since xdpi is pixels per inch: 126 px at 320 dpi gives about
            // 1.0 cm.
            float actualX = (diffX / panel.displayMetrics.xdpi) * 2.54f;

            int action = motionEvent.getAction();
            switch (action) {
                // ACTION_DOWN clears the flag and state and sets the touch-down and last points
                // that later moves measure against.
                case 0:
                    panel.brightnessAdjusted = false;
                    panel.touchDownY = motionEvent.getY();
                    panel.touchDownX = motionEvent.getX();
                    panel.lastY = panel.touchDownY;
                    panel.gestureState = 0;
                    panel.lastX = motionEvent.getX();
                    panel.overlayView.dispatchTouchEvent(motionEvent);
                    break;
                case 1:
                    if (panel.gestureState == 5) {
                        panel.gestureState = 0;
                    }
                    panel.overlayView.dispatchTouchEvent(motionEvent);
                    panel.lastX = -1.0f;
                    panel.lastY = -1.0f;
                    if (panel.gestureState == 4) {
                        try {
                            if (!(Math.abs(actualX) < 1.0f)) {
                                if (panel.gestureState == 0 || panel.gestureState == 4)
                                    panel.gestureState = 4;
                            }
                        } catch (Exception ignored) { }
                    }
                    // diffY was computed before the last point was cleared above, so this final
                    // step still uses the real movement.
                    if (panel.gestureState == 1 || panel.gestureState == 2) {
                        panel.handleVerticalScroll(diffY);
                    }
                    // fade the controls out after the finger is lifted
                    if (controlsHolder.getVisibility() == View.VISIBLE && panel.specialControls.getVisibility() == View.INVISIBLE) {
                        try {
                            // The controls fade from 1 to 0 over 250 ms after a 750 ms delay;
                            // clearing first cancels an earlier fade, and the listener drops the
                            // hardware layer when the fade ends.
                            controlsHolder.clearAnimation();
                            controlsHolder.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            Animation scaleAnimation = new AlphaAnimation(1.0F, 0.0F);
                            scaleAnimation.setDuration(250L);
                            scaleAnimation.setStartOffset(750L);
                            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    controlsHolder.setVisibility(View.INVISIBLE);
                                    controlsHolder.setLayerType(View.LAYER_TYPE_NONE, null);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            controlsHolder.startAnimation(scaleAnimation);
                        } catch (Exception ignored) {
                        }
                    }
                    panel.touchDownX = -1.0f;
                    panel.touchDownY = -1.0f;
                    panel.volumeBase = -1.0f;
                    break;
                // ACTION_CANCEL and ACTION_OUTSIDE only reset volumeBase; the last and touch-down
                // points are kept.
                case 3:
                case 4:
                    panel.volumeBase = -1.0f;
                    break;
                case 2:
                    // ACTION_MOVE in state 5 is dropped without reaching the overlay.
                    if (panel.gestureState == 5) {
                        return false;
                    }
                    panel.overlayView.dispatchTouchEvent(motionEvent);
                    if (panel.gestureEnabled) {
                        // Shallow or NaN slopes take the horizontal check; lastX is not updated
                        // here, so diffX is the total travel since the down point.
                        if (panel.gestureState == 4 || !(velocityXY > 2)) {
                            if (panel.touchDownY < (double) height * 0.95) {
                                try {
                                    if (!(Math.abs(actualX) < 1.0f)) {
                                        if (panel.gestureState == 0 || panel.gestureState == 4)
                                            panel.gestureState = 4;
                                    }
                                } catch (Exception ignored) { }
                            }
                            break;
                        }
                        if (!panel.brightnessAdjusted) {
                            // The first steep moves only arm the gesture once travel reaches 5% of
                            // swipeRange (50 px of 1000), then rebase the last point so that
                            // distance is not scrolled.
                            if (Math.abs(diffY / panel.swipeRange) >= 0.05d) {
                                panel.brightnessAdjusted = true;
                                panel.lastY = motionEvent.getY();
                                panel.lastX = motionEvent.getX();
                            }
                            return false;
                        }
                        // Once armed, each move rebases the last point, so handleVerticalScroll
                        // gets only the step since the previous move.
                        panel.lastY = motionEvent.getY();
                        panel.lastX = motionEvent.getX();
                        panel.handleVerticalScroll(diffY);
                    }
                    break;
            }
            return panel.gestureState != 0;
        } catch (Exception ex) {
            try {
                panel.overlayView.dispatchTouchEvent(motionEvent);
            } catch (Exception ignored) {
            }
            return true;
        }
    }
}
