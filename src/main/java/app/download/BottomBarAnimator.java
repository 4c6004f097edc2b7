/*
 * Runs one step of CarouselLayoutManager's card animations, chosen by mode. Mode 0 scales the
 * target back to full size and then runs EndActionTask mode 1, while it slides the bottom bar down
 * and hides the fab. Modes 1 and 2 call completeExpand. Modes 3, 4 and default form a removal
 * chain: shrink to 0.6, then slide by viewWidth, then restore the base elevation, recycle the view
 * and clear busy.
 */
package app.download;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;

import talnotro.gbwdm.pro.activities.CustomMCV;

public final class BottomBarAnimator implements Runnable {
public final int mode;
        public final CarouselLayoutManager owner;
public final View target;
public final CustomMCV card;

public BottomBarAnimator(final CarouselLayoutManager owner, final View v, final CustomMCV c, final int i) {
        super();
        mode = i;
        this.owner = owner;
        target = v;
        card = c;
        }

/**
 * Sets the same fields as the other constructor, with the card and view parameters in swapped
 * order.
 */
public BottomBarAnimator(final CarouselLayoutManager owner, final CustomMCV c, final View v, final int i) {
        super();
        mode = i;
        this.owner = owner;
        card = c;
        target = v;
        }

public final void run() {
final CustomMCV c = card;
final View tgt = target;
final CarouselLayoutManager owner = this.owner;
switch (mode) {
case 0:
owner.getClass();
tgt.animate().scaleY(1.0f).scaleX(1.0f).setDuration(175L).withEndAction(new EndActionTask(owner, c, 1)).start();
final BottomAppBar bottomBar = owner.bottomBar;
bottomBar.getBehavior().slideDown(bottomBar);
owner.fab.hide();
break;
case 1:
case 2:
CarouselLayoutManager.completeExpand(tgt, owner, c);
break;
case 3:
owner.getClass();
tgt.animate().scaleX(0.6f).scaleY(0.6f).setDuration(175L).withEndAction(new BottomBarAnimator(owner, tgt, c, 4));
break;
case 4:
owner.getClass();
tgt.animate().translationX(owner.viewWidth).setDuration(175L).withEndAction(new BottomBarAnimator(owner, c, tgt, 5));
break;
default:
c.setCardElevation(owner.baseElevation);
owner.recycleView(tgt);
owner.busy = false;
break;
        }
        }
        }
