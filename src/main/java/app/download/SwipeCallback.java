package app.download;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeCallback extends a1.c0_2
{
    public final int mode;
    public final Object owner;
    public int viewWidth;
    
    public SwipeCallback(final int mode, final Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
    
    /**
     * Undoes the offset and fade applied in d; both modes behave the same.
     */
    @Override
    public final void a(final a1.v1_2 viewHolder) {
        final int mode = this.mode;
        final View a = viewHolder.a;
        switch (mode) {
            default: {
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
    
    @Override
    public final int b(final RecyclerView recyclerView, final a1.v1_2 viewHolder) {
        // When viewHolder.f is 0 this returns 0 and leaves the cached viewWidth untouched.
        int viewWidth = 0;
        switch (this.mode) {
            default: {
                if (viewHolder.f != 0) {
                    viewWidth = recyclerView.getWidth();
                    break;
                }
                return viewWidth;
            }
            case 0: {
                if (viewHolder.f != 0) {
                    viewWidth = recyclerView.getWidth();
                    break;
                }
                return viewWidth;
            }
        }
        // The cached width is the divisor for the fade in d.
        this.viewWidth = viewWidth;
        return 12336;
    }
    
    @Override
    public final void d(final a1.v1_2 viewHolder, final float n) {
        switch (this.mode) {
            default: {
                final View a = viewHolder.a;
                a.setTranslationX(n);
                // The fade is linear and the same in both directions. With a width of 1000 and n =
                // ±250, alpha is 0.75; at ±1000 it is 0.
                a.setAlpha(1.0f - Math.abs(n) / this.viewWidth);
                break;
            }
            case 0: {
                final View a2 = viewHolder.a;
                a2.setTranslationX(n);
                a2.setAlpha(1.0f - Math.abs(n) / this.viewWidth);
                break;
            }
        }
    }
}
