/*
 * Turns touches on a carousel's front card into a tap that runs BrowserViewAction.execute, or into
 * a horizontal swipe that switches to the card before or after it; both work only while the action
 * reports its sheet as expanded. On the first event of a gesture, prepareNeighbors places the
 * neighbours of CarouselLayoutManager.pendingIndex one item width off each side. Down records raw
 * coordinates and a VelocityTracker, and moves drag the card and its neighbours. Up or cancel ends
 * in slideTo, whose animation finishes in finishSlide, or in settle, then clears the per-gesture
 * fields. The two constructors differ in mode and in which view supplies the ripple.
 */
package app.download;

import android.content.Context;
import android.graphics.drawable.RippleDrawable;
import android.view.SoundEffectConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.CustomMCV;
import app.tabs.CustomHolder;

public final class SwipeTouchListener implements View.OnTouchListener {
    /**
     * 0 when built from a RelativeLayout, 1 when built from an ImageButton; every method branches
     * on it.
     */
    public final int mode;
    public final RecyclerView recyclerView;
    /**
     * Set once a move qualifies as horizontal. It stays set until up or cancel resets it, so a
     * drag that has started can no longer end as a tap.
     */
    public boolean swiping;
    /**
     * Made visible on down and hidden again by settle, by a release that was not a swipe, or (in
     * mode 1) by a tap.
     */
    public final RelativeLayout actionLayout;
    public final View contentView;
    public View leftView;
    /**
     * Background of the constructor's view, cast directly, so that background has to be a
     * RippleDrawable or construction throws ClassCastException.
     */
    public final RippleDrawable ripple;
    public View rightView;
    /**
     * Used both as the card radius restored on shrunk cards and as the extra gap kept between a
     * dragged card and its neighbours.
     */
    public final int cornerRadius;
    /**
     * One third of itemWidth, recomputed in prepareNeighbors. It is both the drag limit on a side
     * with no neighbour and the release distance beyond which a swipe commits.
     */
    public float maxSwipe;
    public final int[] pressedState;
    /**
     * Snapshot of the view's drawable state taken at construction. It is used to return the ripple
     * to rest on move, up and cancel.
     */
    public final int[] normalState;
    public int itemWidth;
    public float downX;
    public float downY;
    /**
     * Threshold in pixels per second, because velocity is computed over 1000 ms units.
     */
    public final int minFlingVelocity;
    public final int touchSlop;
    /**
     * Last horizontal drag distance; it is added to the x of every later event in the gesture and
     * reset to 0 at the end.
     */
    public float scrollOffset = 0;
    /**
     * True once prepareNeighbors has run for the current gesture; cleared when up or cancel
     * finishes.
     */
    public boolean initialized = false;
    public final PlaceholderListener callbacks;
    public final CarouselLayoutManager layoutManager;
    public boolean hasLeft;
    public boolean hasRight;
    /**
     * Adapter positions of the neighbours, valid only while the matching hasLeft or hasRight is
     * true.
     */
    public int leftIndex;
    public int rightIndex;
    /**
     * Non-null only between a down and the following up or cancel. A null tracker tells the other
     * branches that no down was seen in this gesture.
     */
    public VelocityTracker velocityTracker;

    /**
     * Mode 0 variant: the ripple and its resting state come from childAt.
     */
    public SwipeTouchListener(final CarouselLayoutManager layoutManager, final RelativeLayout childAt, final Context context, final RecyclerView recyclerView, final View contentView, final RelativeLayout actionLayout, final int cornerRadius, final BrowserViewAction browserViewAction) {
        this.mode = 0;
        this.hasLeft = false;
        this.hasRight = false;
        this.leftIndex = 0;
        this.rightIndex = 0;
        final ViewConfiguration value = ViewConfiguration.get(context);
        this.touchSlop = value.getScaledTouchSlop();
        // Scaling by 16 makes a fling much harder to trigger than the platform minimum. If the
        // platform value is 50, releases must reach 800 pixels per second to count.
        this.minFlingVelocity = value.getScaledMinimumFlingVelocity() * 16;
        this.contentView = contentView;
        this.callbacks = browserViewAction;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.actionLayout = actionLayout;
        this.cornerRadius = cornerRadius;
        this.ripple = (RippleDrawable) childAt.getBackground();
        this.pressedState = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        this.normalState = childAt.getDrawableState();
    }

    /**
     * Mode 1 variant: identical to the first constructor except that the ripple and its resting
     * state come from imageButton.
     */
    public SwipeTouchListener(final CarouselLayoutManager layoutManager, final ImageButton imageButton, final Context context, final RecyclerView recyclerView, final View contentView, final RelativeLayout actionLayout, final int cornerRadius, final BrowserViewAction browserViewAction) {
        this.mode = 1;
        this.hasLeft = false;
        this.hasRight = false;
        this.leftIndex = 0;
        this.rightIndex = 0;
        final ViewConfiguration value = ViewConfiguration.get(context);
        this.touchSlop = value.getScaledTouchSlop();
        this.minFlingVelocity = value.getScaledMinimumFlingVelocity() * 16;
        this.contentView = contentView;
        this.callbacks = browserViewAction;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.actionLayout = actionLayout;
        this.cornerRadius = cornerRadius;
        this.ripple = (RippleDrawable) imageButton.getBackground();
        this.pressedState = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        this.normalState = imageButton.getDrawableState();
    }

    /**
     * Readies the carousel for a drag, with identical code in both modes. With more than one item,
     * it detaches all attached views, re-adds the selected view and creates the items just before
     * and after pendingIndex, parked one item width to the left and right. For example, with 5
     * items and pendingIndex 0, leftIndex becomes -1 so there is no left view, and item 1 is
     * created at translationX +itemWidth. With 0 or 1 items nothing is detached and both
     * neighbours are cleared.
     */
    public final void prepareNeighbors() {
        final int mode = this.mode;
        final CarouselLayoutManager layoutManager = this.layoutManager;
        final View contentView = this.contentView;
        switch (mode) {
            case 0: {
                this.itemWidth = contentView.getWidth();
                // Example: a card 900 px wide gives a maxSwipe of 300 px.
                this.maxSwipe = this.itemWidth / 3.0f;
                final int itemCount = layoutManager.getItemCount();
                final int pendingIndex = layoutManager.pendingIndex;
                if (itemCount > 1) {
                    // Detaching first means that, during the drag, only the selected card and the
                    // neighbours created below are attached.
                    layoutManager.detachAndScrapAttachedViews(layoutManager.recycler);
                    layoutManager.addView(layoutManager.selectedView);
                    this.leftIndex = pendingIndex - 1;
                    // Index -1 means the selected card is first, so there is no left neighbour.
                    if (this.leftIndex > -1) {
                        (this.leftView = layoutManager.createItemView(this.leftIndex)).setTranslationX(-this.itemWidth);
                        this.hasLeft = true;
                    } else {
                        this.leftView = null;
                        this.hasLeft = false;
                    }
                    this.rightIndex = pendingIndex + 1;
                    // rightIndex equal to itemCount means the selected card is last, so there is
                    // no right neighbour.
                    if (this.rightIndex < itemCount) {
                        (this.rightView = layoutManager.createItemView(this.rightIndex)).setTranslationX(this.itemWidth);
                        this.hasRight = true;
                        return;
                    }
                    this.rightView = null;
                    this.hasRight = false;
                    return;
                } else {
                    this.hasLeft = false;
                    this.hasRight = false;
                    this.leftView = null;
                    this.rightView = null;
                    this.leftIndex = 0;
                    this.rightIndex = 0;
                    return;
                }
            }
            default: {
                this.itemWidth = contentView.getWidth();
                this.maxSwipe = this.itemWidth / 3.0f;
                final int itemCount = layoutManager.getItemCount();
                final int pendingIndex = layoutManager.pendingIndex;
                if (itemCount > 1) {
                    layoutManager.detachAndScrapAttachedViews(layoutManager.recycler);
                    layoutManager.addView(layoutManager.selectedView);
                    this.leftIndex = pendingIndex - 1;
                    if (this.leftIndex > -1) {
                        (this.leftView = layoutManager.createItemView(this.leftIndex)).setTranslationX(-this.itemWidth);
                        this.hasLeft = true;
                    } else {
                        this.leftView = null;
                        this.hasLeft = false;
                    }
                    this.rightIndex = pendingIndex + 1;
                    if (this.rightIndex < itemCount) {
                        (this.rightView = layoutManager.createItemView(this.rightIndex)).setTranslationX(this.itemWidth);
                        this.hasRight = true;
                        return;
                    }
                    this.rightView = null;
                    this.hasRight = false;
                    return;
                } else {
                    this.hasLeft = false;
                    this.hasRight = false;
                    this.leftView = null;
                    this.rightView = null;
                    this.leftIndex = 0;
                    this.rightIndex = 0;
                }
                return;
            }
        }
    }

    /**
     * True only when the finger moved no more than touchSlop on both axes, with the bound
     * inclusive. For example, with a slop of 8, a move of 8 px right and 3 px down is a tap, but 9
     * px right is not. Both modes compute the same result.
     */
    public final boolean isTap(final float startX, final float endX, final float startY, final float endY) {
        final int mode = this.mode;
        final int touchSlop = this.touchSlop;
        switch (mode) {
            case 0: {
                final float abs = Math.abs(startX - endX);
                final float abs2 = Math.abs(startY - endY);
                final float slop = touchSlop;
                boolean tap = false;
                if (abs <= slop) {
                    if (abs2 <= slop) {
                        tap = true;
                    }
                }
                return tap;
            }
            default: {
                final float abs = Math.abs(startX - endX);
                final float abs2 = Math.abs(startY - endY);
                final float slop = touchSlop;
                boolean tap = false;
                if (abs <= slop) {
                    if (abs2 <= slop) {
                        tap = true;
                    }
                }
                return tap;
            }
        }
    }

    /**
     * Cancels a swipe. It hides the action layout, animates the content back to 0 and, where
     * asked, each neighbour back to one item width off its side, all over 175 ms. Callers pass
     * hasRight and hasLeft as the animate flags, so a null neighbour is never animated. The end
     * action gets the neighbour with 0 for right and 1 for left.
     */
    public final void settle(final View left, final View right, final boolean animateRight, final boolean animateLeft) {
        final int mode = this.mode;
        final View contentView = this.contentView;
        final RelativeLayout actionLayout = this.actionLayout;
        switch (mode) {
            case 0: {
                actionLayout.setVisibility(View.INVISIBLE);
                if (animateRight) {
                    right.animate().translationX((float) this.itemWidth).setDuration(175L).withEndAction(new ViewScaleRunnable(this, right, 0)).start();
                }
                if (animateLeft) {
                    left.animate().translationX((float) (-this.itemWidth)).setDuration(175L).withEndAction(new ViewScaleRunnable(this, left, 1)).start();
                }
                contentView.animate().translationX(0.0f).setDuration(175L).start();
                return;
            }
            // Same as mode 0 except that the neighbour end actions use EmptyStateScaleTask instead
            // of ViewScaleRunnable.
            default: {
                actionLayout.setVisibility(View.INVISIBLE);
                if (animateRight) {
                    right.animate().translationX((float) this.itemWidth).setDuration(175L).withEndAction(new EmptyStateScaleTask(this, right, 0)).start();
                }
                if (animateLeft) {
                    left.animate().translationX((float) (-this.itemWidth)).setDuration(175L).withEndAction(new EmptyStateScaleTask(this, left, 1)).start();
                }
                contentView.animate().translationX(0.0f).setDuration(175L).start();
                return;
            }
        }
    }

    /**
     * Commits a switch. The incoming card becomes the layout manager's selected view and
     * pendingIndex, is prepared, callbacks are reset, and its fragment's WebView is resumed. The
     * outgoing view then slides to targetX while the incoming one slides to 0, both over 175 ms.
     * Callers pass +itemWidth when the left card comes in and -itemWidth when the right one does.
     * Both modes run the same steps.
     */
    public final void slideTo(final View view, final View selectedView, final float targetX, final int pendingIndex) {
        final int mode = this.mode;
        final PlaceholderListener callbacks = this.callbacks;
        final CarouselLayoutManager layoutManager = this.layoutManager;
        switch (mode) {
            case 0: {
                layoutManager.selectedView = selectedView;
                layoutManager.pendingIndex = pendingIndex;
                layoutManager.prepareView(selectedView);
                ((BrowserViewAction) callbacks).resetState();

                // The incoming card's emptyCV view is found once here and handed on to
                // finishSlide.
                final CustomMCV customMCV = (CustomMCV) selectedView.findViewById(R.id.emptyCV);
                ((CustomHolder) customMCV.listener).fragment.webView.onResume();

                // finishSlide runs only after the outgoing animation ends, so recycling the old
                // view waits until it has left the screen.
                view.animate().translationX(targetX).setDuration(175L).withEndAction(() -> finishSlide(view, selectedView, customMCV)).start();
                selectedView.animate().translationX(0.0f).setDuration(175L).start();
                return;
            }
            default: {
                layoutManager.selectedView = selectedView;
                layoutManager.pendingIndex = pendingIndex;
                layoutManager.prepareView(selectedView);
                ((BrowserViewAction) callbacks).resetState();

                final CustomMCV customMCV = (CustomMCV) selectedView.findViewById(R.id.emptyCV);
                ((CustomHolder) customMCV.listener).fragment.webView.onResume();

                view.animate().translationX(targetX).setDuration(175L).withEndAction(() -> finishSlide(view, selectedView, customMCV)).start();
                selectedView.animate().translationX(0.0f).setDuration(175L).start();
                return;
            }
        }
    }

    /**
     * Returns false for every event while the sheet is not expanded, so the swipe logic is inert
     * then. Returning true from down is what routes the rest of the gesture here. Moves return
     * true only while a swipe is in progress, and up and cancel always return false.
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        final int mode = this.mode;
        final RecyclerView recyclerView = this.recyclerView;
        final int minFlingVelocity = this.minFlingVelocity;
        final int touchSlop = this.touchSlop;
        final int cornerRadius = this.cornerRadius;
        final View contentView = this.contentView;
        final int[] normalState = this.normalState;
        final int[] pressedState = this.pressedState;
        final RippleDrawable ripple = this.ripple;
        final RelativeLayout actionLayout = this.actionLayout;
        final PlaceholderListener callbacks = this.callbacks;
        switch (mode) {
            case 0: {
                // The constructors only store BrowserViewAction instances in callbacks, so this
                // cast holds for any listener built by them.
                final BrowserViewAction browserViewAction = (BrowserViewAction) callbacks;

                if (browserViewAction.isSheetExpanded()) {
                    final int actionMasked = motionEvent.getActionMasked();
                    // Adds the drag distance so far to the event's local x, to make up for the
                    // shift in local coordinates caused by the card's own translation.
                    motionEvent.offsetLocation(this.scrollOffset, 0.0f);
                    // Neighbours are laid out once per gesture, on the first event seen while the
                    // sheet is expanded, before any branch below runs.
                    if (!this.initialized) {
                        this.initialized = true;
                        this.prepareNeighbors();
                    }
                    // Action codes are the MotionEvent constants: 0 down, 1 up, 2 move, 3 cancel.
                    // Any other action, such as an extra pointer going down, returns false without
                    // changing state.
                    if (actionMasked != 0) {
                        if (actionMasked != 1) {
                            if (actionMasked != 2) {
                                if (actionMasked != 3) {
                                    return false;
                                }
                                // Cancel resets the ripple. Without a tracker no down was
                                // recorded, so only the action layout is hidden. Otherwise both
                                // neighbours and the card are animated back, and the per-gesture
                                // reset below runs.
                                ripple.setState(normalState);
                                if (this.velocityTracker == null) {
                                    actionLayout.setVisibility(View.INVISIBLE);
                                    return false;
                                }

                                settle(this.leftView, this.rightView, this.hasRight, this.hasLeft);
                            } else {
                                // A move without a prior down is ignored.
                                final VelocityTracker velocityTracker = this.velocityTracker;
                                if (velocityTracker == null) {
                                    return false;
                                }
                                velocityTracker.addMovement(motionEvent);
                                final float deltaX = motionEvent.getRawX() - this.downX;
                                final float deltaY = motionEvent.getRawY() - this.downY;
                                // A swipe starts when horizontal travel exceeds touchSlop and
                                // vertical travel is under half of it. For example, with slop 8
                                // and dx 20, dy 9 starts a swipe but dy 10 does not.
                                if (Math.abs(deltaX) > (float) touchSlop) {
                                    if (Math.abs(deltaY) < Math.abs(deltaX) / 2.0f) {
                                        this.swiping = true;
                                        ripple.setState(normalState);
                                        // Stops the RecyclerView from intercepting the rest of the
                                        // gesture as its own scroll.
                                        recyclerView.requestDisallowInterceptTouchEvent(true);
                                        // Send a cancel to the content view once a horizontal swipe starts
                                        final MotionEvent obtain = MotionEvent.obtain(motionEvent);
                                        // 0x3 is ACTION_CANCEL, and the pointer index is packed
                                        // into the bits from 8 up, as MotionEvent action values
                                        // expect.
                                        obtain.setAction(0x3 | (motionEvent.getActionIndex() << 8));
                                        contentView.onTouchEvent(obtain);
                                        obtain.recycle();
                                    }
                                }
                                if (this.swiping) {
                                    // Stored so the next event's x can be offset by the same
                                    // amount.
                                    this.scrollOffset = deltaX;
                                    final float translationX;
                                    // Without a neighbor on the swipe side only the content moves, limited to a third of its width
                                    if (!this.hasRight && deltaX < 0.0f) {
                                        // Example: with maxSwipe 300 and no right neighbour, dx
                                        // -450 moves the card only to -300.
                                        translationX = Math.max(-this.maxSwipe, deltaX);
                                    } else {
                                        // When this test fails there is no left neighbour and the
                                        // drag is rightward, so the card is clamped to maxSwipe on
                                        // that side.
                                        if (this.hasLeft || !(deltaX > 0.0f)) {
                                            contentView.setTranslationX(deltaX);
                                            if (this.hasRight) {
                                                // Neighbours track the card with cornerRadius as an
                                                // extra gap. For example, with width 900, radius 24
                                                // and dx -200, the card sits at -200 and the right
                                                // neighbour at 724.
                                                this.rightView.setTranslationX(this.itemWidth + deltaX + cornerRadius);
                                            }
                                            if (this.hasLeft) {
                                                this.leftView.setTranslationX(-this.itemWidth + deltaX - cornerRadius);
                                            }
                                            return true;
                                        }
                                        translationX = Math.min(this.maxSwipe, deltaX);
                                    }
                                    contentView.setTranslationX(translationX);
                                    return true;
                                }
                                return false;
                            }
                        } else {
                            // Up resets the ripple first. Without a tracker no down was recorded,
                            // so the action layout is hidden and nothing else happens.
                            ripple.setState(normalState);
                            if (this.velocityTracker == null) {
                                actionLayout.setVisibility(View.INVISIBLE);
                                return false;
                            }
                            final float rawX = motionEvent.getRawX();
                            final float rawY = motionEvent.getRawY();
                            final float downX = this.downX;
                            final float downY = this.downY;
                            final float deltaX = rawX - downX;
                            // A release counts as a tap only if no swipe started and the finger
                            // stayed within touchSlop of the down point on both axes.
                            if (!this.swiping && this.isTap(downX, rawX, downY, rawY)) {
                                // The tap hides the ripple, plays the click sound and shrinks each
                                // existing neighbour to 0.6 scale with its panel shown, before the
                                // action runs.
                                ripple.setVisible(false, false);
                                view.playSoundEffect(SoundEffectConstants.CLICK);
                                if (this.hasRight) {
                                    final CustomMCV rightCard = (CustomMCV) this.rightView.findViewById(R.id.emptyCV);
                                    rightCard.setRadius(cornerRadius);
                                    rightCard.showPanel();
                                    this.rightView.setScaleX(0.6f);
                                    this.rightView.setScaleY(0.6f);
                                }
                                if (this.hasLeft) {
                                    final CustomMCV leftCard = (CustomMCV) this.leftView.findViewById(R.id.emptyCV);
                                    leftCard.setRadius(cornerRadius);
                                    leftCard.showPanel();
                                    this.leftView.setScaleX(0.6f);
                                    this.leftView.setScaleY(0.6f);
                                }
                                browserViewAction.execute();
                            } else {
                                // The release point is added before velocity is computed. The 1000
                                // ms unit gives pixels per second.
                                this.velocityTracker.addMovement(motionEvent);
                                this.velocityTracker.computeCurrentVelocity(1000);
                                final float xVelocity = this.velocityTracker.getXVelocity();
                                final float abs = Math.abs(xVelocity);
                                boolean commit = false;
                                boolean swipedRight = false;
                                // A swipe commits in its drag direction once it passes maxSwipe.
                                // Otherwise a fling at or above minFlingVelocity commits only when
                                // its direction matches the drag direction. Example: with maxSwipe
                                // 300 and a threshold of 800, dx 120 at +1500 px/s commits
                                // rightward, while dx 120 at -1500 px/s does not commit and
                                // settles.
                                if (Math.abs(deltaX) > this.maxSwipe) {
                                    if (this.swiping) {
                                        commit = true;
                                        swipedRight = (deltaX > 0.0f);
                                    }
                                }
                                else if (minFlingVelocity <= abs) {
                                    if (this.swiping) {
                                        commit = ((xVelocity < 0.0f) == (deltaX < 0.0f));
                                        swipedRight = (xVelocity > 0.0f);
                                    }
                                }

                                if (commit) {
                                    // A rightward commit needs a left neighbour. The right
                                    // neighbour shrinks back, and the card slides off to
                                    // +itemWidth as the left card comes in.
                                    if (swipedRight && this.hasLeft) {
                                        if (this.hasRight) {
                                            final CustomMCV rightCard = (CustomMCV) this.rightView.findViewById(R.id.emptyCV);
                                            rightCard.setRadius(cornerRadius);
                                            rightCard.showPanel();
                                            this.rightView.setScaleX(0.6f);
                                            this.rightView.setScaleY(0.6f);
                                        }
                                        this.slideTo(contentView, this.leftView, (float) this.itemWidth, this.leftIndex);
                                    } else if (!this.hasRight || swipedRight) {
                                        this.settle(this.leftView, this.rightView, this.hasRight, this.hasLeft);
                                    } else {
                                        if (this.hasLeft) {
                                            final CustomMCV leftCard = (CustomMCV) this.leftView.findViewById(R.id.emptyCV);
                                            leftCard.setRadius(cornerRadius);
                                            leftCard.showPanel();
                                            this.leftView.setScaleX(0.6f);
                                            this.leftView.setScaleY(0.6f);
                                        }
                                        // A leftward commit: the left neighbour shrinks, and the
                                        // card slides off to -itemWidth as the right card comes
                                        // in.
                                        this.slideTo(contentView, this.rightView, (float) (-this.itemWidth), this.rightIndex);
                                    }
                                } else if (this.swiping) {
                                    // A swipe that was too short and too slow settles back. A
                                    // release that moved past touchSlop without becoming
                                    // horizontal only hides the action layout.
                                    this.settle(this.leftView, this.rightView, this.hasRight, this.hasLeft);
                                } else {
                                    actionLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        // Reached after every up, and after a cancel that had a tracker. Clearing
                        // these fields makes the next event start a fresh gesture, including a new
                        // prepareNeighbors call.
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                        this.initialized = false;
                        this.scrollOffset = 0.0f;
                        this.downX = 0.0f;
                        this.downY = 0.0f;
                        this.swiping = false;
                        return false;
                    }
                    else {
                        // Down shows the pressed ripple at the touch point and reveals the action
                        // layout. It records raw coordinates so later deltas
                        // ignore the view's translation. Returning true is what delivers the rest
                        // of the gesture here.
                        ripple.setHotspot(motionEvent.getX(), motionEvent.getY());
                        ripple.setState(pressedState);
                        actionLayout.setVisibility(View.VISIBLE);
                        this.downX = motionEvent.getRawX();
                        this.downY = motionEvent.getRawY();
                        (this.velocityTracker = VelocityTracker.obtain()).addMovement(motionEvent);
                        return true;
                    }
                }
                return false;
            }
            // Mode 1 handles events exactly like mode 0, except that a tap also hides the action
            // layout.
            default: {
                final BrowserViewAction browserViewAction = (BrowserViewAction) callbacks;

                if (browserViewAction.isSheetExpanded()) {
                    final int actionMasked = motionEvent.getActionMasked();
                    motionEvent.offsetLocation(this.scrollOffset, 0.0f);
                    if (!this.initialized) {
                        this.initialized = true;
                        this.prepareNeighbors();
                    }
                    // Action codes follow the same order as in mode 0: down, up, move, cancel,
                    // with any other action returning false.
                    if (actionMasked != 0) {
                        if (actionMasked != 1) {
                            if (actionMasked != 2) {
                                if (actionMasked != 3) {
                                    return false;
                                }
                                ripple.setState(normalState);
                                if (this.velocityTracker == null) {
                                    actionLayout.setVisibility(View.INVISIBLE);
                                    return false;
                                }

                                this.settle(this.leftView, this.rightView, this.hasRight, this.hasLeft);
                            } else {
                                final VelocityTracker velocityTracker = this.velocityTracker;
                                if (velocityTracker == null) {
                                    return false;
                                }
                                velocityTracker.addMovement(motionEvent);
                                final float deltaX = motionEvent.getRawX() - this.downX;
                                final float deltaY = motionEvent.getRawY() - this.downY;
                                // Same swipe test as mode 0: horizontal travel beyond touchSlop
                                // with vertical travel under half of it.
                                if (Math.abs(deltaX) > (float) touchSlop) {
                                    if (Math.abs(deltaY) < Math.abs(deltaX) / 2.0f) {
                                        this.swiping = true;
                                        ripple.setState(normalState);
                                        recyclerView.requestDisallowInterceptTouchEvent(true);
                                        // Send a cancel to the content view once a horizontal swipe starts
                                        final MotionEvent obtain = MotionEvent.obtain(motionEvent);
                                        obtain.setAction(0x3 | (motionEvent.getActionIndex() << 8));
                                        contentView.onTouchEvent(obtain);
                                        obtain.recycle();
                                    }
                                }

                                if (this.swiping) {
                                    this.scrollOffset = deltaX;
                                    final float translationX;
                                    // Without a neighbor on the swipe side only the content moves, limited to a third of its width
                                    if (!this.hasRight && deltaX < 0.0f) {
                                        translationX = Math.max(-this.maxSwipe, deltaX);
                                    } else {
                                        if (this.hasLeft || !(deltaX > 0.0f)) {
                                            contentView.setTranslationX(deltaX);
                                            if (this.hasRight) {
                                                this.rightView.setTranslationX(this.itemWidth + deltaX + cornerRadius);
                                            }
                                            if (this.hasLeft) {
                                                this.leftView.setTranslationX(-this.itemWidth + deltaX - cornerRadius);
                                            }
                                            return true;
                                        }
                                        translationX = Math.min(this.maxSwipe, deltaX);
                                    }
                                    contentView.setTranslationX(translationX);
                                    return true;
                                }
                                return false;
                            }
                        } else {
                            ripple.setState(normalState);
                            if (this.velocityTracker == null) {
                                actionLayout.setVisibility(View.INVISIBLE);
                                return false;
                            }
                            final float rawX = motionEvent.getRawX();
                            final float rawY = motionEvent.getRawY();
                            final float downX = this.downX;
                            final float downY = this.downY;
                            final float deltaX = rawX - downX;
                            // The tap test matches mode 0.
                            if (!this.swiping && this.isTap(downX, rawX, downY, rawY)) {
                                ripple.setVisible(false, false);
                                view.playSoundEffect(SoundEffectConstants.CLICK);

                                // The only step of this handler that mode 0 does not perform on a
                                // tap.
                                actionLayout.setVisibility(View.INVISIBLE);

                                if (this.hasRight) {
                                    final CustomMCV rightCard = (CustomMCV) this.rightView.findViewById(R.id.emptyCV);
                                    rightCard.setRadius(cornerRadius);
                                    rightCard.showPanel();
                                    this.rightView.setScaleX(0.6f);
                                    this.rightView.setScaleY(0.6f);
                                }
                                if (this.hasLeft) {
                                    final CustomMCV leftCard = (CustomMCV) this.leftView.findViewById(R.id.emptyCV);
                                    leftCard.setRadius(cornerRadius);
                                    leftCard.showPanel();
                                    this.leftView.setScaleX(0.6f);
                                    this.leftView.setScaleY(0.6f);
                                }
                                browserViewAction.execute();
                            } else {
                                this.velocityTracker.addMovement(motionEvent);
                                this.velocityTracker.computeCurrentVelocity(1000);
                                final float xVelocity = this.velocityTracker.getXVelocity();
                                final float abs = Math.abs(xVelocity);
                                boolean commit = false;
                                boolean swipedRight = false;
                                // Same commit rules as mode 0: past maxSwipe commits in the drag
                                // direction, and a fast fling commits only in the drag direction.
                                if (Math.abs(deltaX) > this.maxSwipe) {
                                    if (this.swiping) {
                                        commit = true;
                                        swipedRight = (deltaX > 0.0f);
                                    }
                                }
                                else if (minFlingVelocity <= abs) {
                                    if (this.swiping) {
                                        commit = ((xVelocity < 0.0f) == (deltaX < 0.0f));
                                        swipedRight = (xVelocity > 0.0f);
                                    }
                                }

                                if (commit) {
                                    if (swipedRight && this.hasLeft) {
                                        if (this.hasRight) {
                                            final CustomMCV rightCard = (CustomMCV) this.rightView.findViewById(R.id.emptyCV);
                                            rightCard.setRadius(cornerRadius);
                                            rightCard.showPanel();
                                            this.rightView.setScaleX(0.6f);
                                            this.rightView.setScaleY(0.6f);
                                        }
                                        this.slideTo(contentView, this.leftView, (float) this.itemWidth, this.leftIndex);
                                    } else if (!this.hasRight || swipedRight) {
                                        this.settle(this.leftView, this.rightView, this.hasRight, this.hasLeft);
                                    } else {
                                        if (this.hasLeft) {
                                            final CustomMCV leftCard = (CustomMCV) this.leftView.findViewById(R.id.emptyCV);
                                            leftCard.setRadius(cornerRadius);
                                            leftCard.showPanel();
                                            this.leftView.setScaleX(0.6f);
                                            this.leftView.setScaleY(0.6f);
                                        }
                                        this.slideTo(contentView, this.rightView, (float) (-this.itemWidth), this.rightIndex);
                                    }
                                } else if (this.swiping) {
                                    this.settle(this.leftView, this.rightView, this.hasRight, this.hasLeft);
                                } else {
                                    actionLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        // Per-gesture reset as in mode 0; the method then returns false from its
                        // last line.
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                        this.initialized = false;
                        this.scrollOffset = 0.0f;
                        this.downX = 0.0f;
                        this.downY = 0.0f;
                        this.swiping = false;
                    } else {
                        // Down handling is identical to mode 0: ripple pressed at the touch point,
                        // action layout shown, raw coordinates and a new tracker recorded.
                        ripple.setHotspot(motionEvent.getX(), motionEvent.getY());
                        ripple.setState(pressedState);
                        actionLayout.setVisibility(View.VISIBLE);
                        this.downX = motionEvent.getRawX();
                        this.downY = motionEvent.getRawY();
                        (this.velocityTracker = VelocityTracker.obtain()).addMovement(motionEvent);
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * End of a committed switch: the card that slid away shrinks back into the carousel and the
     * card now in front becomes the current tab.
     */
    public final void finishSlide(final View oldView, final View selectedView, final CustomMCV newCard) {
        // The outgoing card gets the same radius, panel and 0.6 scale that neighbours get
        // elsewhere, so it matches the other carousel cards.
        final CustomMCV oldCard = oldView.findViewById(R.id.emptyCV);
        oldCard.setRadius(this.cornerRadius);
        oldCard.showPanel();
        oldView.setScaleX(0.6F);
        oldView.setScaleY(0.6F);
        // The outgoing view goes back to the layout manager before completeExpand runs for the
        // incoming view and card.
        this.layoutManager.recycleView(oldView);
        CarouselLayoutManager.completeExpand(selectedView, this.layoutManager, newCard);
    }
}
