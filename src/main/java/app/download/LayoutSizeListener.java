/*
 * One-shot global layout listener for MainActivity. It ignores layout passes until the coordinator
 * layout's size differs from the target width and height, reacts once, then unregisters itself and
 * clears the activity's reference to it. With a nonzero mode it resets the carousel's view height,
 * gives the new size to the browser controller, refreshes the current tab's grid span and asks the
 * recycler view to lay out again. With mode 0 it hides the system bars while a custom view is
 * present and keeps the screen on.
 */
package app.download;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import talnotro.gbwdm.pro.activities.MainActivity;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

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
        // A pass at an unchanged size does nothing and the listener stays registered: with a
        // target of 1080x1920, a layout still at 1080x1920 waits for the next pass.
        if (width != this.targetWidth || height != this.targetHeight) {
            if (this.mode != 0) {
                // The view height is cleared before requestLayout, so the coming layout pass
                // starts from zero.
                mainActivity.layoutManager.viewHeight = 0;
                mainActivity.browserController.setScreenSize(width, height);
                final BrowserFragment currentTab = mainActivity.browserController.currentPage;
                CarouselLayoutManager layoutManager;
                int spanCount;
                // The carousel re-lays out the current tab at full size (action 5) when a tab is
                // current and the overview (action 3) otherwise; requestLayout runs the action.
                if (currentTab != null) {
                    currentTab.updateGridSpan();
                    layoutManager = mainActivity.layoutManager;
                    spanCount = 5;
                }
                else {
                    layoutManager = mainActivity.layoutManager;
                    spanCount = 3;
                }
                layoutManager.action = spanCount;
                mainActivity.recyclerView.requestLayout();
            }
            else {
                try {
                    // Without a custom view this branch does nothing, and the listener still
                    // unregisters below.
                    if (mainActivity.browserController.customView != null) {
                        final Window window = mainActivity.getWindow();
                        WindowCompat.setDecorFitsSystemWindows(window, false);
                        final CoordinatorLayout coordinatorLayout = mainActivity.coordinatorLayout;
                        // The window controller is chosen by API level: 30 and up, 26 to 29, or
                        // below 26. The compat controller makes that choice itself.
                        final WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, coordinatorLayout);
                        controller.hide(WindowInsetsCompat.Type.systemBars());
                        // The bars stay hidden and reappear only briefly after a swipe from the
                        // screen edge.
                        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                        // Keeps the display awake while the fullscreen container is shown.
                        mainActivity.fullscreenContainer.setKeepScreenOn(true);
                    }
                }
                catch (Exception ex) {
                }
            }
            // Removal happens only after a size change, so each listener reacts once; clearing the
            // field keeps the activity from pointing at a removed listener.
            mainActivity.coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mainActivity.layoutListener = null;
        }
    }
}
