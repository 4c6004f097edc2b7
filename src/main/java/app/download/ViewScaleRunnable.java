/*
 * Resets an item view: it gives the emptyCV card the SwipeTouchListener's corner radius, calls
 * showPanel, scales the view to 60% on both axes, and hands it to the listener's layout manager
 * through recycleView. Case 0 and every other mode run the same steps, so the mode value does not
 * change the result.
 */
package app.download;

import android.view.View;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.CustomMCV;

public final class ViewScaleRunnable implements Runnable {

    public final SwipeTouchListener host;
    public final View view;
    public final int mode;

    public ViewScaleRunnable(SwipeTouchListener host, View view, int mode) {
        this.mode = mode;
        this.host = host;
        this.view = view;
    }

    @Override
    public final void run() {
        int i = this.mode;
        final View v = this.view;
        final SwipeTouchListener h = this.host;
        switch (i) {
            case 0:
                // findViewById searches v and its descendants; if emptyCV is absent it returns
                // null and the setRadius call throws.
                CustomMCV cmcv = v.findViewById(R.id.emptyCV);
                cmcv.setRadius(h.cornerRadius);
                cmcv.showPanel();
                v.setScaleX(0.6F);
                v.setScaleY(0.6F);
                h.layoutManager.recycleView(v);
                break;
            case 1: default:
                CustomMCV cmcv1 = v.findViewById(R.id.emptyCV);
                cmcv1.setRadius(h.cornerRadius);
                cmcv1.showPanel();
                v.setScaleX(0.6F);
                v.setScaleY(0.6F);
                h.layoutManager.recycleView(v);
                break;
        }
    }
}
