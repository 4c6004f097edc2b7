/*
 * Runnable bound to a BrowserChromeClient whose mode chooses between two screen steps. Modes 0 to
 * 2 call BrowserChromeClient.restoreWebLayout. Any other mode works on the BrowserController
 * reached through the client's tab: it shows the player view, gives the controller's custom view
 * to its GestureController as the overlay, and flags brightness for initialisation. It then
 * reapplies any saved window brightness and keeps the screen on.
 */
package app.download;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class ScreenRevealTask implements Runnable {
    public final int mode;
    public final BrowserChromeClient owner;

    public ScreenRevealTask(BrowserChromeClient owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void run() {
        final int i = this.mode;
        final BrowserChromeClient owner = this.owner;
        switch (i) {
            case 0:
            case 1:
            case 2:
                BrowserChromeClient.restoreWebLayout(owner);
                return;
            default:
                final BrowserFragment tabViewHolder = owner.tab;
                tabViewHolder.host.playerView.setVisibility(View.VISIBLE);
                final BrowserController browserController = tabViewHolder.host;
                final GestureController gestureController = browserController.gestures;
                final View overlayView = browserController.customView;
                // getClass() dereferences the controller, so a null gestures field throws here,
                // outside the try block below.
                gestureController.getClass();
                try {
                    gestureController.overlayView = overlayView;
                } catch (Exception e) {
                }
                final GestureController gestureController2 = browserController.gestures;
                gestureController2.getClass();
                try {
                    gestureController2.needsBrightnessInit = true;
                } catch (Exception e) {
                }
                final GestureController gestureController3 = browserController.gestures;
                final Window window = gestureController3.window;
                try {
                    // The window is left untouched when savedBrightness is -1.0f, which is also
                    // the platform's BRIGHTNESS_OVERRIDE_NONE value.
                    if (gestureController3.savedBrightness != -1.0f) {
                        final WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.screenBrightness = gestureController3.savedBrightness;
                        window.setAttributes(attributes);
                    }
                } catch (Exception e2) {
                }
                // Keeps the display awake for as long as the player view is shown.
                browserController.playerView.setKeepScreenOn(true);
                return;
        }
    }
}
