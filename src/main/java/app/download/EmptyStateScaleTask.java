/*
 * Prepares an empty-state view for reuse: it rounds the view's card with the listener's
 * cornerRadius, calls showPanel() on it, shrinks the view to 60 percent and passes it to the
 * layout manager's recycleView().
 */
package app.download;

import android.view.View;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.CustomMCV;

public final class EmptyStateScaleTask implements Runnable {

    public final SwipeTouchListener holder;
    public final View view;
    public final int mode;

    public EmptyStateScaleTask(SwipeTouchListener holder, View view, int mode) {
        this.holder = holder;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Both branches run the same steps, so mode does not change the result.
        switch (this.mode) {
            case 0: {
                SwipeTouchListener itemView = this.holder;
                View holder = this.view;
                itemView.getClass();
                CustomMCV cardView = holder.findViewById(R.id.emptyCV);

                cardView.setRadius(itemView.cornerRadius);
                cardView.showPanel();
                // The 0.6 scale is set after showPanel() and before the view is passed on, so the
                // view is already shrunk when recycleView() receives it.
                holder.setScaleX(0.6F);
                holder.setScaleY(0.6F);
                itemView.layoutManager.recycleView(holder);
                break;
            }
            default: {
                SwipeTouchListener itemView = this.holder;
                View holder = this.view;
                itemView.getClass();
                CustomMCV cardView = holder.findViewById(R.id.emptyCV);

                cardView.setRadius(itemView.cornerRadius);
                cardView.showPanel();
                holder.setScaleX(0.6F);
                holder.setScaleY(0.6F);
                itemView.layoutManager.recycleView(holder);
            }
        }
    }
}
