/*
 * Swipe helpers for RecyclerView rows. b decides per row whether a swipe is allowed and records
 * the list's width, d slides the row and fades it in proportion to the distance moved against that
 * width, and a restores position and opacity. b must run before d so that viewWidth is set. Both
 * modes run identical code.
 */
package app.download;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeCallback
{
    public final int mode;
    public final Object owner;
    public int viewWidth;
    
    public SwipeCallback(final int mode, final Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
    
    public final void a(final RecyclerView.ViewHolder viewHolder) {
        final int mode = this.mode;
        final View a = viewHolder.itemView;
        switch (mode) {
            default: {
                // Resets both properties that d changes, so a reused row shows no leftover offset
                // or fade.
                a.setTranslationX(0.0f);
                a.setAlpha(1.0f);
                break;
            }
            case 0: {
                a.setTranslationX(0.0f);
                a.setAlpha(1.0f);
                break;
            }
        }
    }
    
    public final int b(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // When the item view type is 0 this returns 0 and leaves the cached viewWidth untouched.
        int viewWidth = 0;
        switch (this.mode) {
            default: {
                if (viewHolder.getItemViewType() != 0) {
                    viewWidth = recyclerView.getWidth();
                    break;
                }
                return viewWidth;
            }
            case 0: {
                if (viewHolder.getItemViewType() != 0) {
                    viewWidth = recyclerView.getWidth();
                    break;
                }
                return viewWidth;
            }
        }
        // Rows of type 0 return 0 above; only other rows store the width and get the fixed nonzero
        // return value.
        this.viewWidth = viewWidth;
        return 12336;
    }
    
    public final void d(final RecyclerView.ViewHolder viewHolder, final float n) {
        switch (this.mode) {
            default: {
                final View a = viewHolder.itemView;
                a.setTranslationX(n);
                // Opacity falls linearly with distance: width 1000 and offset -250 give 1 -
                // 250/1000 = 0.75, and at the full width it reaches 0.
                a.setAlpha(1.0f - Math.abs(n) / this.viewWidth);
                break;
            }
            case 0: {
                final View a2 = viewHolder.itemView;
                a2.setTranslationX(n);
                a2.setAlpha(1.0f - Math.abs(n) / this.viewWidth);
                break;
            }
        }
    }
}
