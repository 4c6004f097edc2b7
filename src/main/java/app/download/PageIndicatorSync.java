/*
 * Keeps an RVIndicator in step with a sideways-scrolling RecyclerView. On each scroll notification
 * it finds the child nearest a centered slot one item wide. It maps that child's layout position
 * into the adapter's range and reports how far the slot has moved across the child, as a fraction
 * from 0 to 1. The item width is measured from the first child with a nonzero width and cached for
 * later calls.
 */
package app.download;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.activities.RVIndicator;


public final class PageIndicatorSync implements PageScrollCallback
{
    public LinearLayoutManager layoutManager;
    public RecyclerView.Adapter<?> adapter;
    public RVIndicator indicator;
    public RecyclerView recyclerView;
    public RecyclerScrollListener pageCallbacks;
    public IndicatorPageObserver viewState;
    public int cachedItemWidth;

    /**
     * Returns the adapter position of the first child lying fully inside the centered slot. It
     * returns -1 if no child fits or the matching holder has no adapter position.
     */
    public int getCenteredPosition()
    {
        for (var i = 0; i < recyclerView.getChildCount(); i++)
        {
            var child = recyclerView.getChildAt(i);
            var childStart = child.getX();
            var measuredWidth = child.getMeasuredWidth();
            // For example, a 1080 px view with 800 px items gives a slot from 140 to 940.
            var centeredChildStart = (recyclerView.getMeasuredWidth() - getItemWidth()) / 2f;
            var centeredChildFinish = (recyclerView.getMeasuredWidth() - getItemWidth()) / 2f + getItemWidth();
            if (childStart >= centeredChildStart && childStart + measuredWidth <= centeredChildFinish)
            {
                View itemView = recyclerView.findContainingItemView(child);
                RecyclerView.ViewHolder holder = itemView == null ? null : recyclerView.getChildViewHolder(itemView);
                if (holder != null && holder.getAdapterPosition() != -1)
                    return holder.getAdapterPosition();
            }
        }
        return -1;
    }

    @Override
    public void notifyScrolled()
    {
        var childCount = layoutManager.getChildCount();
        View centeredChild = null;
        if (childCount != 0)
        {
            // Pick the child whose right edge is nearest past the left edge of the centered slot
            var minStart = Integer.MAX_VALUE;
            for (var i = 0; i < childCount; i++)
            {
                var child = layoutManager.getChildAt(i);
                var childStart = (int) child.getX();
                if (child.getMeasuredWidth() + childStart < minStart
                        && child.getMeasuredWidth() + childStart >= (recyclerView.getMeasuredWidth() - getItemWidth()) / 2f)
                {
                    centeredChild = child;
                    minStart = childStart;
                }
            }
        }
        // With no children, or none past the slot's left edge, nothing is reported.
        if (centeredChild == null) return;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(centeredChild);
        var position = holder != null ? holder.getLayoutPosition() : -1;
        if (position == -1) return;
        var itemCount = adapter.getItemCount();
        // Positions past the end wrap with modulo, e.g. layout position 7 with 5 items reports
        // page 2. With 0 items the position is left as is, and the check below drops it.
        if (position >= itemCount && itemCount != 0)
            position = position % itemCount;
        // For example, with the slot starting at 140 and a child at x -260 that is 800 wide, (140
        // + 260) / 800 gives 0.5. Values outside 0 to 1 are not reported.
        var startPosition = ((recyclerView.getMeasuredWidth() - getItemWidth()) / 2f - centeredChild.getX()) / centeredChild.getMeasuredWidth();
        if (startPosition >= 0f && startPosition <= 1f && position < itemCount)
            indicator.onPageScrolled(position, startPosition);
    }

    public float getItemWidth()
    {
        // A zero width means not yet measured. If every child still measures 0, the value stays 0
        // and the measurement is retried on the next call.
        if (cachedItemWidth == 0)
        {
            for (var i = 0; i < recyclerView.getChildCount(); ++i)
            {
                var child = recyclerView.getChildAt(i);
                if (child.getMeasuredWidth() != 0)
                {
                    cachedItemWidth = child.getMeasuredWidth();
                    break;
                }
            }
        }
        return cachedItemWidth;
    }
}
