package app.download;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import talnotro.gbwdm.pro.activities.MainActivity;

import j0.m2_2;
import j0.n2_2;
import j0.p2_2;

import w1.LocaleUtils;

/**
 * One-shot listener: it acts on the first layout pass whose coordinator size differs from the size
 * given at construction, then unregisters itself.
 */
public final class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final MainActivity activity;
    public final int targetWidth;
    public final int targetHeight;
    public final int mode;
    
    public LayoutSizeListener(final MainActivity activity, final int targetWidth, final int targetHeight, final int mode) {
        this.activity = activity;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.mode = mode;
    }
    
    @Override
    public final void onGlobalLayout() {
        final MainActivity mainActivity = this.activity;
        final int width = mainActivity.coordinatorLayout.getWidth();
        final int height = mainActivity.coordinatorLayout.getHeight();
        // Passes that keep the same size are ignored, and the listener stays registered.
        if (width != this.targetWidth || height != this.targetHeight) {
            if (this.mode != 0) {
                mainActivity.layoutManager.viewHeight = 0;
                mainActivity.tabManager.onSizeChanged(width, height);
                final TabViewHolder currentTab = mainActivity.tabManager.currentTab;
                x_2 layoutManager;
                int spanCount;
                // The grid uses 5 spans when a tab is current and 3 otherwise; requestLayout
                // applies the new count.
                if (currentTab != null) {
                    currentTab.updateGridSpan();
                    layoutManager = mainActivity.layoutManager;
                    spanCount = 5;
                }
                else {
                    layoutManager = mainActivity.layoutManager;
                    spanCount = 3;
                }
                layoutManager.spanCount = spanCount;
                mainActivity.recyclerView.requestLayout();
            }
            else {
                // Mode 0 acts only if a custom view is set; exceptions are swallowed so that
                // unregistering below still runs.
                try {
                    if (mainActivity.tabManager.customView != null) {
                        final Window window = mainActivity.getWindow();
                        LocaleUtils.setFitsSystemWindows(window, false);
                        final CoordinatorLayout coordinatorLayout = mainActivity.coordinatorLayout;
                        a3.e_2 controller;
                        // The window controller is chosen by API level: 30 and up, 26 to 29, or
                        // below 26.
                        if (Build.VERSION.SDK_INT >= 30) {
                            controller = new p2_2(window);
                        }
                        else if (Build.VERSION.SDK_INT >= 26) {
                            controller = new n2_2(window, coordinatorLayout);
                        }
                        else {
                            controller = new m2_2(window, coordinatorLayout);
                        }
                        controller.l();
                        controller.v(2);
                        // Keeps the screen on while the fullscreen container is showing.
                        mainActivity.fullscreenContainer.setKeepScreenOn(true);
                    }
                }
                catch (Exception ex) {
                }
            }
            // Runs on both paths once the size has changed; clearing layoutListener drops the
            // activity's reference too.
            mainActivity.coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mainActivity.layoutListener = null;
        }
    }
}
