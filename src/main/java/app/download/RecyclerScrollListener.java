/*
 * Keeps a dot page indicator in step with a RecyclerView. Every scroll event is passed on to the
 * PageIndicatorSync. When scrolling comes to rest, the indicator's dot count is set to the
 * adapter's item count and its current dot to the centred position.
 */
package app.download;

import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.activities.RVIndicator;

public final class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    public final RVIndicator indicator;
    public final PageIndicatorSync controller;

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        controller.notifyScrolled();
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Only the idle state is handled, so the dots do not change during a fling; a
            // NO_POSITION result leaves the indicator as it was.
            boolean isLayoutSynced = controller.getCenteredPosition() != RecyclerView.NO_POSITION;
            if (isLayoutSynced) {
                final int currentFirst = controller.getCenteredPosition();
                if (currentFirst != RecyclerView.NO_POSITION) {
                    indicator.setDotCount(controller.adapter.getItemCount());
                    // The position is set only when it is below getItemCount(), the same value used
                    // for the dot count.
                    if (currentFirst < controller.adapter.getItemCount()) indicator.setCurrentPosition(currentFirst);
                }
            }
        }
    }

    public RecyclerScrollListener(PageIndicatorSync controller, RVIndicator indicator) {
        this.controller = controller;
        this.indicator = indicator;
    }
}
