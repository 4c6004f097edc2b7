/*
 * Lays out browser tab cards as a horizontal carousel inside a RecyclerView. A card is either full
 * screen at x 0 or shrunk to 0.6 scale, with its neighbours overlapping at fixed slots on either
 * side. The public field action picks the step that the next layout pass runs through
 * dispatchAction; when it is -1, onLayoutChildren only re-fits the selected card and toggles the
 * page's bottom toolbar for the keyboard. The busy and transitioning flags block layout and
 * dragging while a step or animation runs. Horizontal drags shift every card's translation through
 * slideLeft and slideRight, clamped so the last or first card stops at x 0.
 */
package app.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.CustomMCV;
import app.tabs.CustomHolder;

/**
 * Every child is laid out at the origin at the coordinator's full size, so the carousel's geometry
 * lives only in translationX and scale, not in layout offsets.
 */
public final class CarouselLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Captured on each layout pass whose action is not -1 and used by the steps after that pass
     * returns, so it stays null until such a pass has run.
     */
    public RecyclerView.Recycler recycler;
    /**
     * Supplies currentPage, whose bottom toolbar, find box and tab card are changed here;
     * setScreenSize receives each newly measured size.
     */
    public BrowserController holder;
    public final BottomAppBar bottomBar;
    public final FloatingActionButton fab;
    public final CoordinatorLayout coordinator;
    /**
     * Read once, in pixels, from dimension resources. raisedElevation and topElevation sit one and
     * two units above the base, so an expanding card draws over cards at base elevation.
     */
    public final int restRadius, baseElevation, expandedRadius;
    public final float raisedElevation, topElevation;
    /**
     * Together with isNotBusy this gates canScrollHorizontally. The reveal, raise and entrance
     * steps clear it; finishDismiss and the no-pending branch of restoreItems set it again.
     */
    public boolean settled = true;
    /**
     * Derived from viewWidth: overlap is 36% of the width, and each neighbour slot is one width
     * minus the overlap from the centre. With a width of 1000 px, overlap is 360, rightNeighborX
     * is 640 and leftNeighborX is -1000 + 360 = -640.
     */
    public float overlap, leftNeighborX, rightNeighborX;
    public int viewHeight, viewWidth;
    /**
     * The card being opened or closed, or -1 for none; -1 makes restoreItems show the bottom bar
     * and FAB instead of animating a card back.
     */
    public int pendingIndex = -1;
    // index of the item the carousel is centered on
    public int centerIndex;
    /**
     * Cards whose x falls outside [lowerBound, upperBound] are recycled during a slide, and
     * hiddenLeftX parks cards one width to the left. With a width of 1000, the bounds are 2000 -
     * 720 = 1280 and -1280, which is exactly the x of the second card on each side, so two cards
     * per side stay attached.
     */
    public float lowerBound, upperBound, hiddenLeftX;
    /**
     * Set while the case 0 re-centre runs. It is cleared by endViewAction steps 2, 3, 5 and 6, or
     * directly in dispatchAction when case 0 places no card or throws.
     */
    public boolean transitioning = false;
    /**
     * Refreshed on every non-idle layout pass; lastIndex is itemCount - 1, so it is -1 with no
     * items.
     */
    public int lastIndex, itemCount;
    /**
     * While true, onLayoutChildren returns at once and canScrollHorizontally returns false. Each
     * path out of a step must clear it, whether through a finally block, a catch or an animation
     * end action.
     */
    public boolean busy = false;
    /**
     * The full-screen card, or null while the cards are shrunk; when it is null, an idle layout
     * pass does nothing.
     */
    public View selectedView = null;
    /**
     * Each numbered case in dispatchAction resets this to -1 before doing its work, so a layout
     * pass triggered during the step runs as idle instead of repeating the step.
     */
    public int action = -1;
    /**
     * atLeftEdge is set when a slide brings the last card to x 0, and atRightEdge when it brings
     * the first card there; after that, scrollHorizontallyBy stops consuming drag in that
     * direction. Every step that rearranges cards clears both.
     */
    public boolean atLeftEdge = false, atRightEdge = false;
    /**
     * Only stores the views and reads dimensions; the sizes stay zero until the first non-idle
     * layout pass reads them from the coordinator.
     */
    public CarouselLayoutManager(Context context, BottomAppBar bottomAppBar,
                           FloatingActionButton button, CoordinatorLayout coordinatorLayout) {
        bottomBar = bottomAppBar;
        fab = button;
        coordinator = coordinatorLayout;
        restRadius = context.getResources().getDimensionPixelSize(R.dimen.zero);
        baseElevation = context.getResources().getDimensionPixelSize(R.dimen.two);
        expandedRadius = context.getResources().getDimensionPixelSize(R.dimen.six);
        raisedElevation = baseElevation + 1.0f;
        topElevation = raisedElevation + 1.0f;
    }
    /**
     * Gives the x of the card that is index slots from the centre; each slot adds one width minus
     * the overlap. With width 1000, index 1 gives 640 (rightNeighborX), index 2 gives 2000 - 720 =
     * 1280 and index -2 gives -1280.
     */
    public final float computeOffsetX(int index) {
        return (float) (viewWidth * index) - index * overlap;
    }
    /**
     * The comparison is strict, so a card sitting exactly on a bound still counts as visible.
     */
    public final boolean isOutOfBounds(float x) {
        return x > upperBound || x < lowerBound;
    }
    public final boolean isNotBusy() {
        return !transitioning && !busy;
    }
    /**
     * Animates the card to 0.6 scale at x 0 over 75 ms and clears busy only when the animation
     * ends, so layout stays blocked for its whole length.
     */
    public static void dismissItem(final CarouselLayoutManager carousel, final View view) {
        view.animate().scaleX(0.6f).scaleY(0.6f)
                .translationX(0)
                .setDuration(75)
                .withEndAction(() -> carousel.busy = false)
                .start();
    }
    /**
     * Runs the same animation and end action as dismissItem.
     */
    public static void shrinkItem(final CarouselLayoutManager carousel, final View view) {
        view.animate().scaleX(0.6f).scaleY(0.6f)
                .translationX(0)
                .setDuration(75)
                .withEndAction(() -> carousel.busy = false)
                .start();
    }
    /**
     * Runs once a card has finished collapsing: the bottom app bar slides back in, the FAB shows,
     * and the carousel returns to settled, no pending card and not busy, which lets dragging
     * resume.
     */
    public static void finishDismiss(CarouselLayoutManager carousel, BrowserFragment fragment) {
        BottomAppBar bar = carousel.bottomBar;
        bar.getBehavior().slideUp(bar);
        carousel.fab.show();
        // start the fragment's background task once; on failure only recolor its content
        try {
            if (fragment.popupTask == null) {
                fragment.popupTask = fragment.executor.submit(new ClearDataThread(fragment, 1));
            }
        } catch (Exception e) {
            fragment.tabPreviewButton.setBackgroundColor(fragment.host.backgroundColor);
        }
        carousel.settled = true;
        carousel.pendingIndex = -1;
        carousel.busy = false;
    }
    /**
     * Finishes an expand by lifting the card to raisedElevation, recording the view as selected
     * and hiding the fragment's title frame. busy is cleared in finally, so a failed cast or call
     * still unblocks layout.
     */
    public static void completeExpand(View view, CarouselLayoutManager carousel, CustomMCV card) {
        try {
            card.setCardElevation(carousel.raisedElevation);
            carousel.selectedView = view;
            CustomHolder holderImpl = (CustomHolder) card.listener;
            BrowserFragment.s((BrowserFragment) holderImpl.fragment);
            BrowserFragment fragment = (BrowserFragment) holderImpl.fragment;
            fragment.titleFrame.setVisibility(View.INVISIBLE);
            fragment.isToolbarVisible = false;
            BrowserFragment.t((BrowserFragment) holderImpl.fragment, false);
        } finally {
            carousel.busy = false;
        }
    }
    /**
     * Fetches the card, attaches it, lays it out at full scale with the rest radius and hides its
     * title; it needs recycler from an earlier layout pass.
     */
    public final View createItemView(int index) {
        View view = recycler.getViewForPosition(index);
        addView(view); prepareView(view);
        CustomMCV card = view.findViewById(R.id.emptyCV);
        card.setRadius(restRadius);
        BrowserFragment fragment = (BrowserFragment) ((CustomHolder) card.listener).fragment;
        fragment.titleFrame.setVisibility(View.INVISIBLE);
        fragment.isToolbarVisible = false;
        view.setScaleX(1.0f); view.setScaleY(1.0f);
        return view;
    }
    /**
     * Measures with exact specs for the stored size and lays the view out at the origin, so every
     * card fills the whole area and is positioned only by translation. Before the size is known,
     * the card is laid out at zero size.
     */
    public final void prepareView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
        layoutDecorated(view, 0, 0, viewWidth, viewHeight);
    }
    /**
     * The loops below call this right after layout, so a distant card gets its offset and scale
     * without staying attached.
     */
    public final void recycleView(View view) {
        removeAndRecycleView(view, recycler);
    }
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler,
                                 RecyclerView.State recyclerState) {
        // A step in progress owns the layout, so any pass that arrives meanwhile is dropped, not
        // queued.
        if (busy) return;
        // Idle pass: only the full-screen card is re-fitted to the coordinator's current size, for
        // example when the keyboard changes it.
        if (action == -1) {
            if (selectedView == null) return;
            try {
                busy = true;
                View v = coordinator;
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(v);
                // Null insets, as when the view is not attached, count as the keyboard being
                // hidden.
                boolean keyboardVisible = (insets != null) && insets.isVisible(WindowInsetsCompat.Type.ime());
                // The new geometry is stored before the finally block, so the toolbar update and
                // the re-fit of the selected card use the current size; the finally block still
                // runs if reading the size throws.
                try {
                    viewHeight = v.getHeight();
                    viewWidth = v.getWidth();
                    overlap = viewWidth * 0.36f;
                    hiddenLeftX = -viewWidth;
                    upperBound = 2.0f * viewWidth - 2.0f * overlap;
                    lowerBound = -upperBound;
                    rightNeighborX = viewWidth - overlap;
                    leftNeighborX = hiddenLeftX + overlap;
                } finally {
                    // While the keyboard is up, the page's bottom toolbar stays visible only if
                    // its find box is showing; with the keyboard down it is always shown.
                    if (!holder.currentPage.isToolbarHidden) {
                        View bottomBar = holder.currentPage.bottomToolbar;
                        if (keyboardVisible) {
                            if(holder.currentPage.findBox != null && holder.currentPage.findBox.getVisibility() == View.VISIBLE) {
                                bottomBar.setVisibility(View.VISIBLE);
                            } else {
                                bottomBar.setVisibility(View.GONE);
                            }
                        } else {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.setScreenSize(viewWidth, viewHeight);
                    prepareView(selectedView);
                    busy = false;
                }
            } catch (Exception ignored) {
                busy = false;
            }
        } else if (-1 != action) {
            try {
                // Each non-idle pass refreshes the item count, the last index and the recycler
                // that the steps use.
                itemCount = getItemCount();
                this.recycler = recycler;
                lastIndex = itemCount - 1;
                // A zero height means the geometry was never measured, so it is computed here
                // once; after that, idle passes keep it current.
                if (viewHeight == 0) {
                    try {
                        viewHeight = coordinator.getHeight();
                        viewWidth = coordinator.getWidth();
                        overlap = viewWidth * 0.36f;
                        hiddenLeftX = -viewWidth;
                        upperBound = 2.0f * viewWidth - 2.0f * overlap;
                        lowerBound = -upperBound;
                        rightNeighborX = viewWidth - overlap;
                        leftNeighborX = hiddenLeftX + overlap;
                    } finally {
                        // The step still runs from finally even if reading the size throws.
                        dispatchAction(itemCount);
                    }
                } else {
                    dispatchAction(itemCount);
                }
            } catch (Exception ignored) {
            }
        }
    }
    /**
     * Lays out the collapsed carousel around the middle item: the middle card at x 0, its
     * neighbours in the neighbour slots, and the other cards at computeOffsetX of their distance.
     * With 5 items and width 1000, mid is 2; items 1 and 3 stay attached at -640 and 640, while
     * items 0 and 4 are set to -1280 and 1280 and then recycled.
     */
    public final void arrangeFromEnds() {
        try {
            if (itemCount > 0) {
                detachAndScrapAttachedViews(recycler);
                int mid = itemCount / 2;
                try {
                    int left = mid - 1;
                    int right = mid + 1;
                    View v = recycler.getViewForPosition(mid);
                    v.setScaleX(0.6f); v.setScaleY(0.6f);
                    v.setTranslationX(0); addView(v); prepareView(v);
                    if (right < itemCount) {
                        v = recycler.getViewForPosition(right);
                        v.setScaleX(0.6f); v.setScaleY(0.6f);
                        v.setTranslationX(rightNeighborX);
                        addView(v); prepareView(v);
                        for (int n = 2, i = right + 1; i < itemCount; n++, i++) {
                            v = recycler.getViewForPosition(i);
                            v.setTranslationX(computeOffsetX(n));
                            v.setScaleX(0.6f); v.setScaleY(0.6f);
                            addView(v); prepareView(v); recycleView(v);
                        }
                    }
                    if (left >= 0) {
                        v = recycler.getViewForPosition(left);
                        v.setScaleX(0.6f); v.setScaleY(0.6f);
                        v.setTranslationX(leftNeighborX);
                        addView(v); prepareView(v);
                        for (int n = -2, i = left - 1; i >= 0; n--, i--) {
                            v = recycler.getViewForPosition(i);
                            v.setTranslationX(computeOffsetX(n));
                            v.setScaleX(0.6f); v.setScaleY(0.6f);
                            addView(v); prepareView(v); recycleView(v);
                        }
                    }
                } finally {
                    busy = false;
                }
            }
        } finally {
            // busy ends false on every path, including when there are no items and nothing is
            // placed.
            busy = false;
        }
    }
    /**
     * Re-fits the selected card, then parks the last item shrunk, one width to the right and
     * off-screen, with base elevation and the expanded radius, and recycles it. settled becomes
     * false, so dragging stays off until another step sets it again.
     */
    public final void revealCurrent() {
        settled = false;
        prepareView(selectedView);
        View view = recycler.getViewForPosition(lastIndex);
        view.setScaleX(0.6f); view.setScaleY(0.6f);

        MaterialCardView card = view.findViewById(R.id.emptyCV);
        card.setCardElevation(baseElevation);
        card.setRadius(expandedRadius);

        addView(view); prepareView(view);
        view.setTranslationX(viewWidth);
        recycleView(view);
        busy = false;
    }
    /**
     * Attaches the last item at x 0 and zero scale with topElevation, so it draws above every card
     * at raised or base elevation, then posts BottomBarAnimator with step 3 to run after this
     * pass. busy is left as dispatchAction set it.
     */
    public final void raiseLastItem() {
        settled = false;
        View view = recycler.getViewForPosition(lastIndex);
        view.setScaleX(0); view.setScaleY(0);

        CustomMCV card = view.findViewById(R.id.emptyCV);
        card.setCardElevation(topElevation);
        card.setRadius(expandedRadius);

        addView(view); prepareView(view);
        view.setTranslationX(0);
        view.post(new BottomBarAnimator(this, view, card, 3));
    }
    /**
     * Same as revealCurrent, except that the selected card is not re-fitted.
     */
    public final void revealNext() {
        settled = false;
        View view = recycler.getViewForPosition(lastIndex);
        view.setScaleX(0.6f); view.setScaleY(0.6f);

        MaterialCardView card = view.findViewById(R.id.emptyCV);
        card.setCardElevation(baseElevation);
        card.setRadius(expandedRadius);

        addView(view); prepareView(view);
        view.setTranslationX(viewWidth); recycleView(view);
        busy = false;
    }
    /**
     * Brings the card at pendingIndex back to full screen. Cards before it are parked at
     * hiddenLeftX and cards after it at one width to the right, all shrunk and recycled. The
     * pending card is then attached with the rest radius and its web view resumed, and it animates
     * to scale 1 at x 0 over 175 ms. dispatchAction passes the item count, so the second loop
     * covers every later item.
     */
    public final void restoreItems(int lastIndex) {
        int tempRadius = restRadius;
        detachAndScrapAttachedViews(recycler);
        if (pendingIndex != -1) {
            try {
                for (int i = 0; i < pendingIndex; i++) {
                    View view = recycler.getViewForPosition(i);
                    view.setTranslationX(hiddenLeftX);
                    view.setScaleX(0.6f); view.setScaleY(0.6f);
                    addView(view); prepareView(view); recycleView(view);
                }
                for (int i = pendingIndex + 1; i < lastIndex; i++) {
                    View view = recycler.getViewForPosition(i);
                    view.setTranslationX(viewWidth);
                    view.setScaleX(0.6f); view.setScaleY(0.6f);
                    addView(view); prepareView(view); recycleView(view);
                }
            } catch (Throwable e) {
                View view = recycler.getViewForPosition(pendingIndex);

                CustomMCV card = view.findViewById(R.id.emptyCV);
                card.setRadius(tempRadius); addView(view); prepareView(view);
                CustomHolder holderImpl = (CustomHolder) card.listener;
                ((BrowserFragment) holderImpl.fragment).titleFrame.setVisibility(View.INVISIBLE);
                ((BrowserFragment) holderImpl.fragment).webView.onResume();

                view.animate().scaleX(1f).scaleY(1f)
                        .translationX(0)
                        .setDuration(175)
                        .withEndAction(new BottomBarAnimator(this, card, view, 2))
                        .start();
                throw e;
            }
            View view = recycler.getViewForPosition(pendingIndex);

            CustomMCV card = view.findViewById(R.id.emptyCV);
            card.setRadius(tempRadius); addView(view); prepareView(view);
            CustomHolder holderImpl = (CustomHolder) card.listener;
            ((BrowserFragment) holderImpl.fragment).titleFrame.setVisibility(View.INVISIBLE);
            ((BrowserFragment) holderImpl.fragment).webView.onResume();

            view.animate().scaleX(1f).scaleY(1f)
                    .translationX(0)
                    .setDuration(175)
                    .withEndAction(new BottomBarAnimator(this, card, view, 1))
                    .start();
        } else {
            // With no pending card, the carousel settles with no selection and the bottom bar and
            // FAB shown; busy is cleared even if showing them throws.
            try {
                selectedView = null;
                settled = true;
                bottomBar.getBehavior().slideUp(bottomBar);
                fab.show();
            } finally {
                busy = false;
            }
        }
    }
    /**
     * Parks each item before the last one width to the left, shrunk and recycled. The entrance
     * runs in finally, so the last item becomes the selected card even if parking fails.
     */
    public final void showLastItem() {
        try {
            settled = false;
            detachAndScrapAttachedViews(recycler);

            for (int i = 0; i < lastIndex; i++) {
                View view = recycler.getViewForPosition(i);
                shrinkCard(view);
                view.setTranslationX(-viewWidth);
                view.setScaleX(0.6f); view.setScaleY(0.6f);
                addView(view); prepareView(view); recycleView(view);
            }
        } finally {
            animateEntrance(selectedView = recycler.getViewForPosition(lastIndex));
        }
    }
    /**
     * Attaches the card at x 0 and zero scale with raisedElevation and the rest radius, hides its
     * title, and posts BottomBarAnimator step 0 to run after this pass. The card and fragment come
     * from selectedView, not from the argument, so both callers assign selectedView in the same
     * expression before the call.
     */
    public final void animateEntrance(View view) {
        CustomMCV card = selectedView.findViewById(R.id.emptyCV);
        CustomHolder holderImpl = (CustomHolder) card.listener;
        ((BrowserFragment) holderImpl.fragment).titleFrame.setVisibility(View.INVISIBLE);
        ((BrowserFragment) holderImpl.fragment).isToolbarVisible = false;

        card.setRadius(restRadius);

        addView(view); prepareView(view);
        view.setScaleX(0); view.setScaleY(0); view.setTranslationX(0);

        card.setCardElevation(raisedElevation);
        view.post(new BottomBarAnimator(this, view, card, 0));
    }
    /**
     * Collapses the card at pendingIndex. It clears the selection, places the neighbours in their
     * slots and the farther cards at their offsets, then attaches the pending card with collapsed
     * styling and animates it to 0.6 scale at x 0 over 175 ms. The end action is CallbackRunnable2
     * with step 0, or step 1 if placement threw. busy is set on entry and is not cleared here.
     */
    public final void dismissCurrent(BrowserFragment fragment) {
        busy = true;
        atLeftEdge = false;
        atRightEdge = false;
        selectedView = null;
        try {
            detachAndScrapAttachedViews(recycler);
            int left = pendingIndex - 1;
            int right = pendingIndex + 1;
            if (right < itemCount) {
                View v = recycler.getViewForPosition(right);
                v.setScaleX(0.6f); v.setScaleY(0.6f);
                v.setTranslationX(rightNeighborX);
                addView(v); prepareView(v);
            }
            // With pendingIndex 0, left is -1, so this branch and the loop below both do nothing.
            if (left >= 0) {
                View v = recycler.getViewForPosition(left);
                v.setScaleX(0.6f); v.setScaleY(0.6f);
                v.setTranslationX(leftNeighborX);
                addView(v); prepareView(v);
            }
            for (int n = -2, i = left - 1; i >= 0; n--, i--) {
                View v = recycler.getViewForPosition(i);
                v.setTranslationX(computeOffsetX(n));
                v.setScaleX(0.6f); v.setScaleY(0.6f);
                addView(v); prepareView(v); recycleView(v);
            }
            for (int n = 2, i = right + 1; i < itemCount; n++, i++) {
                View v = recycler.getViewForPosition(i);
                v.setTranslationX(computeOffsetX(n));
                v.setScaleX(0.6f); v.setScaleY(0.6f);
                addView(v); prepareView(v); recycleView(v);
            }
        } catch (Throwable e) {
            View view = recycler.getViewForPosition(pendingIndex);
            addView(view); prepareView(view);
            shrinkCard(view);
            view.animate().scaleX(0.6f).scaleY(0.6f)
                    .translationX(0)
                    .setDuration(175)
                    .withEndAction(new CallbackRunnable2(this, fragment, 1))
                    .start();
            throw e;
        }
        View view = recycler.getViewForPosition(pendingIndex);
        addView(view); prepareView(view);
        shrinkCard(view);
        view.animate().scaleX(0.6f).scaleY(0.6f)
                .translationX(0)
                .setDuration(175)
                .withEndAction(new CallbackRunnable2(this, fragment, 0))
                .start();
    }
    /**
     * Styling for a collapsed card: base elevation, below the raised and top values used while a
     * card expands.
     */
    public final void shrinkCard(View view) {
        MaterialCardView card = view.findViewById(R.id.emptyCV);
        card.setCardElevation(baseElevation);
        card.setRadius(expandedRadius);
    }
    /**
     * Opens the last item. If a card is already full screen, the new card starts at full scale in
     * the right neighbour slot, the old card slides to the left slot and then shrinks through
     * endViewAction step 7, and EndActionTask step 0 is posted for the new card. With nothing
     * selected, it falls back to the zero-scale entrance from animateEntrance.
     */
    public final void expandSelected() {
        View oldView = selectedView;
        if (oldView != null) {
            pendingIndex = lastIndex;
            selectedView = recycler.getViewForPosition(lastIndex);
            CustomMCV tile = selectedView.findViewById(R.id.emptyCV);
            CustomHolder holderImpl = (CustomHolder) tile.listener;
            ((BrowserFragment) holderImpl.fragment).titleFrame.setVisibility(View.INVISIBLE);
            ((BrowserFragment) holderImpl.fragment).isToolbarVisible = false;

            tile.setRadius(restRadius);

            addView(selectedView); prepareView(selectedView);
            selectedView.setScaleX(1.0f); selectedView.setScaleY(1.0f);
            selectedView.setTranslationX(rightNeighborX);
            tile.setCardElevation(raisedElevation);

            oldView.animate()
                    .translationX(leftNeighborX)
                    .setDuration(175)
                    .withEndAction(() -> endViewAction(oldView, 7))
                    .start();
            selectedView.post(new EndActionTask(this, tile, 0));
        } else {
            settled = false;
            pendingIndex = lastIndex;
            animateEntrance(selectedView = recycler.getViewForPosition(lastIndex));
        }
    }
    @Override
    public final boolean canScrollHorizontally() {
        // Drags are accepted only while settled and while no step or transition is running.
        return settled && isNotBusy();
    }
    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // With fewer than two items there is nothing to slide, so no distance is consumed.
            if (itemCount < 2) return 0;
            // A negative dx moves the cards right until the first card reaches x 0. The whole dx
            // is returned even when clamping stopped the cards short, so RecyclerView treats the
            // full distance as used.
            if (dx < 0) { // Scrolling to the right
                if (!atRightEdge) {
                    slideRight(Math.abs(dx));
                    return dx;
                }
            } else { // Scrolling to the left
                if (!atLeftEdge) {
                    slideLeft(dx);
                    return dx;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }
    /**
     * Moves every card left by dx, starting from the translation each view already carries. Items
     * before the last have a floor of minus their offset from the last card, so they keep their
     * spacing when the last card stops at 0. With width 1000 and lastIndex 3, item 0 stops at
     * -1920 and item 2 at -640. Cards that leave the bounds are recycled instead of attached.
     */
    public final void slideLeft(int dx) {
        boolean tempLeft = atLeftEdge;
        try {
            atRightEdge = false;
            busy = true;
            detachAndScrapAttachedViews(recycler);
            try {
                for (int i = 0; i < lastIndex; i++) {
                    View view = recycler.getViewForPosition(i);
                    float newX = view.getTranslationX() - dx;
                    float minX = -computeOffsetX(lastIndex - i);
                    newX = Math.max(minX, newX);
                    view.setTranslationX(newX);
                    if (isOutOfBounds(newX)) {
                        recycler.recycleView(view);
                    } else addView(view);
                }
            } finally {
                View view = recycler.getViewForPosition(lastIndex);
                float targetX = Math.max(0, view.getTranslationX() - dx);
                view.setTranslationX(targetX);
                if (isOutOfBounds(targetX)) recycler.recycleView(view);
                else addView(view);
                // The exact comparison works because Math.max clamps the value to 0.
                if (targetX == 0) atLeftEdge = true;
                busy = false;
            }
        } catch (Exception ignored) {
            // On failure the edge flag goes back to its value before the slide, and busy is
            // cleared.
            atLeftEdge = tempLeft;
            busy = false;
        }
    }
    /**
     * Mirror of slideLeft: each item after the first is capped at its own offset, so with width
     * 1000 item 2 stops at 1280, and the first card stops at 0, which sets atRightEdge.
     */
    public final void slideRight(int dx) {
        boolean tempRight = atRightEdge;
        try {
            atLeftEdge = false;
            busy = true;
            detachAndScrapAttachedViews(recycler);
            try {
                for (int i = lastIndex; i > 0; i--) {
                    View view = recycler.getViewForPosition(i);
                    float newX = view.getTranslationX() + dx;
                    float maxX = computeOffsetX(i);
                    newX = Math.min(maxX, newX);
                    view.setTranslationX(newX);
                    if (isOutOfBounds(newX)) {
                        recycler.recycleView(view);
                    } else addView(view);
                }
            } finally {
                View view = recycler.getViewForPosition(0);
                float targetX = Math.min(0, view.getTranslationX() + dx);
                view.setTranslationX(targetX);
                if (isOutOfBounds(targetX)) recycler.recycleView(view);
                else addView(view);
                if (targetX == 0) atRightEdge = true;
                busy = false;
            }
        } catch (Exception ignored) {
            atRightEdge = tempRight;
            busy = false;
        }
    }
    /**
     * Runs the step selected by action. Every case except 0 clears both edge flags, resets action
     * to -1 and sets busy before delegating. Any Exception that reaches the outer catch clears
     * busy and action, so the next pass is idle.
     */
    public final void dispatchAction(int count) {
        try {
            switch (action) {
                // Re-centres on centerIndex after a change. The neighbours are attached and posted
                // to slide into their slots, and the far cards are placed at their offsets and
                // recycled. The centre card is posted with step 2, which slides it to 0 and ends
                // the transition. If centerIndex is at or past count, the card to its left becomes
                // the centre: with count 3 and centerIndex 3, item 2 goes to 0, item 1 to
                // leftNeighborX and item 0 to -1280 at width 1000.
                case 0:
                    try {
                        transitioning = true;
                        atLeftEdge = false;
                        atRightEdge = false;
                        action = -1;
                        detachAndScrapAttachedViews(recycler);
                        int left = centerIndex - 1, right = centerIndex + 1;
                        if (centerIndex < count) {
                            try {
                                View view;
                                if (right < count) {
                                    view = recycler.getViewForPosition(right);
                                    addView(view); prepareView(view);
                                    postEndAction(view, 0);
                                    for (int n = 2, i = right + 1; i < count; n++, i++) {
                                        view = recycler.getViewForPosition(i);
                                        view.setTranslationX(computeOffsetX(n));
                                        view.setScaleX(0.6f); view.setScaleY(0.6f);
                                        addView(view); prepareView(view);
                                        recycleView(view);
                                    }
                                }
                                if (left >= 0) {
                                    view = recycler.getViewForPosition(left);
                                    addView(view); prepareView(view);
                                    postEndAction(view, 1);
                                    for (int n = -2, i = left - 1; i >= 0; n--, i--) {
                                        view = recycler.getViewForPosition(i);
                                        view.setTranslationX(computeOffsetX(n));
                                        view.setScaleX(0.6f); view.setScaleY(0.6f);
                                        addView(view); prepareView(view);
                                        recycleView(view);
                                    }
                                }
                            } catch (Throwable e) {
                                View view = recycler.getViewForPosition(centerIndex);
                                addView(view); prepareView(view);
                                postEndAction(view, 3);
                                throw e;
                            }
                            View view = recycler.getViewForPosition(centerIndex);
                            addView(view); prepareView(view);
                            postEndAction(view, 2);
                            break;
                        }
                        if (left >= 0) {
                            int i = left - 1;
                            if (i >= 0) {
                                try {
                                    View view = recycler.getViewForPosition(i);
                                    addView(view); prepareView(view);
                                    postEndAction(view, 4);
                                    for (int n = -2, j = i - 1; j >= 0; n--, j--) {
                                        view = recycler.getViewForPosition(j);
                                        view.setTranslationX(computeOffsetX(n));
                                        view.setScaleX(0.6f); view.setScaleY(0.6f);
                                        addView(view); prepareView(view);
                                        recycleView(view);
                                    }
                                } catch (Throwable e) {
                                    View view = recycler.getViewForPosition(left);
                                    addView(view); prepareView(view);
                                    postEndAction(view, 6);
                                    throw e;
                                }
                            }
                            View view = recycler.getViewForPosition(left);
                            addView(view); prepareView(view);
                            postEndAction(view, 5);
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                    // Reached only when no card was placed or placement threw; the transition ends
                    // here rather than in an end action.
                    centerIndex = -1;
                    transitioning = false;
                    break;
                case 1:
                    atLeftEdge = false;
                    atRightEdge = false;
                    action = -1;
                    busy = true;
                    raiseLastItem();
                    break;
                case 3:
                    atLeftEdge = false;
                    atRightEdge = false;
                    action = -1;
                    busy = true;
                    arrangeFromEnds();
                    break;
                case 4:
                    atLeftEdge = false;
                    atRightEdge = false;
                    action = -1;
                    busy = true;
                    expandSelected();
                    break;
                case 5:
                    atLeftEdge = false;
                    atRightEdge = false;
                    action = -1;
                    busy = true;
                    // Shows only the card at pendingIndex at x 0, styled through currentPage's tab
                    // card. busy is cleared by a message posted to the view, so it stays set until
                    // that message runs after this pass.
                    try {
                        detachAndScrapAttachedViews(recycler);
                        selectedView = recycler.getViewForPosition(pendingIndex);
                        selectedView.setTranslationX(0);

                        BrowserFragment fragment = holder.currentPage;

                        fragment.tabCard.setCardElevation(raisedElevation);
                        fragment.tabCard.setRadius(restRadius);

                        View selectedView = this.selectedView;
                        addView(selectedView); prepareView(selectedView);
                        selectedView.post(() -> busy = false);
                    } catch (Exception ignored) {
                        busy = false;
                    }
                    break;
                case 6:
                    atLeftEdge = false;
                    atRightEdge = false;
                    action = -1;
                    busy = true;
                    revealNext();
                    break;
                case 7:
                    atLeftEdge = false;
                    atRightEdge = false;
                    action = -1;
                    busy = true;
                    pendingIndex = lastIndex;
                    showLastItem();
                    break;
                case 8:
                    atLeftEdge = false;
                    atRightEdge = false;
                    action = -1;
                    busy = true;
                    revealCurrent();
                    break;
                case 9:
                    atLeftEdge = false;
                    atRightEdge = false;
                    action = -1;
                    busy = true;
                    restoreItems(count);
                    break;
                // Removes every card from the layout and clears busy even if that throws; the case
                // then falls into the empty default.
                case 10:
                    atLeftEdge = false;
                    atRightEdge = false;
                    action = -1;
                    busy = true;
                    try {
                        detachAndScrapAttachedViews(recycler);
                    } finally {
                        busy = false;
                    }
                default:
            }
        } catch (Exception ignored) {
            busy = false;
            action = -1;
        }
    }
    /**
     * Ends the step a card was posted with while the carousel re-lays out after a change: 0 moves
     * the right neighbour into its slot, 1 and 4 the left one, 2 and 5 bring the new centre card to
     * x 0 and end the transition, 3 and 6 (a step failed) end it at once, 7 shrinks the card that
     * slid away.
     */
    public final void endViewAction(View view, int step) {
        switch (step) {
            case 0:
                view.animate().translationX(rightNeighborX).setDuration(175).start();
                break;
            case 1:
            case 4:
                view.animate().translationX(leftNeighborX).setDuration(175).start();
                break;
            case 2:
            case 5:
                view.animate().translationX(0).setDuration(175).withEndAction(() -> {
                    centerIndex = -1;
                    transitioning = false;
                }).start();
                break;
            case 7:
                shrinkCard(view);
                view.animate().scaleX(0.6f).scaleY(0.6f).setDuration(75).start();
                break;
            default:
                // Any step value without its own case also takes this path.
                view.setTranslationX(0);
                centerIndex = -1;
                transitioning = false;
                break;
        }
    }
    /**
     * Defers the step to a message posted on the view, so it runs after the current layout pass
     * has attached and laid out the card.
     */
    public final void postEndAction(View view, int step) {
        view.post(() -> endViewAction(view, step));
    }
    /**
     * Slides the new selected card from the right neighbour slot to x 0 and then expands it.
     */
    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Required by LayoutManager. The wrap-content size does not decide a child's size, because
        // prepareView measures every child with exact specs.
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }
}
