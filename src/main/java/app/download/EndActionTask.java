package app.download;

import android.view.View;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.CustomMCV;

/**
 * Runnable passed to view animations. Kind 0 slides selectedView back to its start; the other
 * kinds hide emptyFrameRL and clear panel.busy, then bring the card's tab to the front (completeExpand).
 */
public final class EndActionTask implements Runnable {
    public final CarouselLayoutManager panel;
    public final CustomMCV activity;
    public final int kind;

    public EndActionTask(CarouselLayoutManager activityRunnable, CustomMCV activity, int i) {
        this.kind = i;
        this.panel = activityRunnable;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The slide back takes 175 ms, and busy is cleared only by the kind-2 task that
                // runs when it ends.
                panel.selectedView.animate().translationX(0f).setDuration(175L).withEndAction(new EndActionTask(this.panel, this.activity, 2)).start();
                break;
            case 1:
                activity.findViewById(R.id.emptyFrameRL).setVisibility(View.INVISIBLE);
                panel.busy = false;
                CarouselLayoutManager.completeExpand(panel.selectedView, panel, activity);
                break;
            default:
                activity.findViewById(R.id.emptyFrameRL).setVisibility(View.INVISIBLE);
                panel.busy = false;
                CarouselLayoutManager.completeExpand(panel.selectedView, panel, activity);
                break;
        }
    }
}
