/*
 * Lets a list row be dragged vertically and dismissed, but only while the gesture callback reports
 * its sheet as expanded. A down event records the start point and opens a VelocityTracker. A move
 * that passes the touch slop, mostly vertically, starts a swipe. The swipe stops the RecyclerView
 * from intercepting, cancels the row's own handling and moves the row with translationY. On
 * release, a small movement counts as a tap and is forwarded to the callback. A swipe either
 * animates the row off by its height or springs it back, each ending in a ClearFlagRunnable. The
 * adapterState's swipeInProgress flag marks an active swipe.
 */
package app.download;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeDismissTouchListener implements View.OnTouchListener {
    /**
     * Raw screen coordinates of the down event, used as the origin for every delta. They are reset
     * to zero after up or cancel.
     */
    public float downX;
    public float downY;
    public final BrowserController adapterState;
    public final RecyclerView recyclerView;
    public final View view;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final BrowserViewAction gestureCallback;
    public VelocityTracker velocityTracker;

    /**
     * Becomes true once a move passes the vertical-swipe test and stays true until up or cancel
     * resets it.
     */
    public boolean swiping;

    /**
     * viewHeight is read once per gesture. It is both the half-height dismiss threshold and the
     * distance of the dismiss animation.
     */
    public boolean heightCaptured;
    public int viewHeight;

    /**
     * The last translationY applied by a swipe. It is added to each incoming event's y location
     * before the event is handled.
     */
    public float translationOffset = 0f;

    public SwipeDismissTouchListener(Context context, RecyclerView recyclerView, BrowserController adapterState, View view, BrowserViewAction callback) {


        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        // The fling threshold is 16 times the platform's minimum fling velocity, so only fast
        // flicks dismiss without a long drag.
        minFlingVelocity = (viewConfiguration.getScaledMinimumFlingVelocity()) * 16;
        heightCaptured = false;
        this.view = view;
        gestureCallback = callback;
        this.recyclerView = recyclerView;
        this.adapterState = adapterState;

    }

    @Override
    public final boolean onTouch(View touchedView, MotionEvent motionEvent) {

        // When the sheet is not expanded, every event returns false and no state changes, leaving
        // the touch to other handlers.
        boolean expanded = gestureCallback.isSheetExpanded();
        if (expanded) {

            // Offset the event location by the current translationY value.
            motionEvent.offsetLocation(0.0F, translationOffset);

            // Capture the view height only at the start of the gesture.
            if (!heightCaptured) {
                heightCaptured = true;
                viewHeight = view.getHeight();
            }

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Record the initial finger position.
                    downX = (float) motionEvent.getRawX();
                    downY = (float) motionEvent.getRawY();
                    // A new tracker is obtained on each down. Move, up and cancel return false
                    // when it is null, which ignores events that arrive without a tracked down.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                    return true;


                case MotionEvent.ACTION_CANCEL:
                    // If there is no velocity tracker, cancel the gesture.
                    if (velocityTracker == null) {
                        return false;
                    }
                    ViewPropertyAnimator animator = view.animate();

                    // Cancel springs the row back to 0 over 175 ms, and ClearFlagRunnable kind 2
                    // runs when the animation ends.
                    ClearFlagRunnable endAction = new ClearFlagRunnable(this, 2);
                    animator.translationY(0.0F).setDuration(175L).withEndAction(endAction).start();
                    // Gesture state is cleared at once rather than after the animation, so the
                    // next down starts fresh.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    heightCaptured = false;
                    translationOffset = 0f;
                    downX = 0.0F;
                    downY = 0.0F;
                    swiping = false;
                    return false;

                case MotionEvent.ACTION_MOVE:


                    if (velocityTracker == null) {
                        return false;
                    }
                    velocityTracker.addMovement(motionEvent);

                    // Deltas use raw screen coordinates, which the earlier offsetLocation call
                    // does not change.
                    float deltaX = (float) motionEvent.getRawX() - downX;
                    float deltaY = (float) motionEvent.getRawY() - downY;
                    // A swipe starts when vertical travel exceeds the slop and horizontal travel
                    // stays under half of it. For example, with a slop of 16, dy 40 with dx 15
                    // qualifies, but dx 25 does not.
                    if (Math.abs(deltaY) > (float) touchSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2) {
                        swiping = true;
                        recyclerView.requestDisallowInterceptTouchEvent(true);

                        // Cancel the view's own touch handling
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        // The pointer index sits in the bits above the action code, as MotionEvent
                        // action values encode it.
                        int cancelAction = motionEvent.getActionIndex() << 8;
                        cancelAction = cancelAction | MotionEvent.ACTION_CANCEL;
                        cancelEvent.setAction(cancelAction);

                        // The cancel copy is sent straight to the row, which ends the row's own
                        // handling of this gesture, and the copy is then recycled.
                        view.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    // While swiping, each move sets translationY to the full vertical delta and
                    // consumes the event. Before the swipe starts, moves fall through and return
                    // false.
                    if (swiping) {
                        adapterState.swipeInProgress = true;
                        translationOffset = deltaY; // Store the translation offset
                        view.setTranslationY(deltaY);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // If there is no velocity tracker, cancel the gesture.
                    if (velocityTracker == null) {
                        return false;
                    }

                    float rawX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();
                    // A tap is a release within the slop on both axes when no swipe has started.
                    if (!swiping && !(Math.abs(downX - rawX) > (float) touchSlop) && !(Math.abs(downY - rawY) > (float) touchSlop)) {
                        // The finger stayed within the touch slop, so treat it as a tap.
                        gestureCallback.execute();
                        adapterState.swipeInProgress = false;
                    } else {
                        // Outside the tap case, deltaY is recomputed from this up event's raw y.
                        deltaY = rawY - downY;
                        velocityTracker.addMovement(motionEvent);

                        // Compute the velocity in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        float velocityY = velocityTracker.getYVelocity();
                        float absVelocityY = Math.abs(velocityY);

                        // A swipe longer than half the row height dismisses it in the drag
                        // direction, for example deltaY -120 with a height of 200. Otherwise, a
                        // fling at or above minFlingVelocity dismisses only when the velocity and
                        // the drag share a sign, and the velocity then sets the direction. Without
                        // a swipe, neither rule applies.
                        boolean dismiss;
                        boolean isDownward;

                        // Check if dragged more than 50% of the view height.
                        if ((Math.abs(deltaY) > viewHeight * 0.50F) && swiping) {
                            dismiss = true;
                            isDownward = deltaY > 0.0F;
                        } else if (absVelocityY >= (float) minFlingVelocity && swiping) {
                            boolean velocityDirection = velocityY < 0.0F;
                            boolean deltaDirection = deltaY < 0.0F;
                            dismiss = velocityDirection == deltaDirection;
                            isDownward = velocityY > 0.0F;
                        } else {
                            dismiss = false;
                            isDownward = false;
                        }

                        if (dismiss) {

                            ViewPropertyAnimator dismissAnimator = view.animate();

                            // The target is one full row height past the rest position, downward
                            // or upward.
                            int offset;
                            if (isDownward) {
                                offset = viewHeight;
                            } else {
                                offset = -viewHeight;
                            }
                            float targetY = (float) offset;

                            // A dismissal ends with ClearFlagRunnable kind 0 and a spring-back
                            // ends with kind 1, so each outcome can be told apart after its 175 ms
                            // animation.
                            ClearFlagRunnable dismissAction = new ClearFlagRunnable(this, 0);
                            dismissAnimator.translationY(targetY).setDuration(175L).withEndAction(dismissAction).start();

                        } else if (swiping) {


                            ViewPropertyAnimator resetAnimator = view.animate();

                            ClearFlagRunnable resetAction = new ClearFlagRunnable(this, 1);
                            resetAnimator.translationY(0.0F).setDuration(175L).withEndAction(resetAction).start();

                        } else {
                            // A release that moved beyond the slop but never became a swipe only
                            // clears the flag, without any animation.
                            adapterState.swipeInProgress = false;
                        }
                    }

                    // Per-gesture state is reset immediately after every up, and up always returns
                    // false.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    heightCaptured = false;
                    translationOffset = 0f;
                    downX = 0.0F;
                    downY = 0.0F;
                    swiping = false;
                    return false;

                default:
                    // Do nothing for other actions
            }
            return false;
        } else {
            return false;
        }
    }
}
