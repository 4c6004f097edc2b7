/*
 * Shows a popup menu when the user long-presses the browser fragment's WebView. The WebView's hit
 * test type picks the variant: a link, an image, or an image inside a link. Each case inflates the
 * same menu layout, removes the buttons that don't apply, and wires the rest to one click
 * listener. Before the menu shows, the WebView is asked to send the focused node's link data to a
 * BundleHandler on the main looper, so the click listener can read it from the handler after that
 * message is handled. Other hit types show nothing, and any exception is swallowed.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class LongPressListener extends GestureDetector.SimpleOnGestureListener {
	public final BrowserFragment owner;
	public final AppCompatActivity activity;
	/**
	 * Supplies the screen width, height and elevation used to size and raise each popup.
	 */
	public final BrowserController coordinator;
	public final Context context;

	public LongPressListener(BrowserFragment owner, MainActivity activity, BrowserController container, Context context) {
		this.owner = owner;
		this.activity = activity;
		this.coordinator = container;
		this.context = context;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		try {
			// Only the hit test type decides the menu; the gesture event is used just for the
			// popup position.
			var hr = owner.webView.getHitTestResult();
			var hrType = hr.getType();
			var mActivity = (Activity) activity;
			// Hit types with no case here, such as plain text or editable fields, leave the switch
			// without showing a menu.
			switch (hrType) {
				case WebView.HitTestResult.SRC_ANCHOR_TYPE: {
					try {
						final var menu = mActivity.getLayoutInflater().inflate(R.layout.menu_layout, owner.webView, false);
						// The popup width is half the smaller screen side, e.g. 1080 by 2340 gives
						// 540 px, and the height wraps the content. The focusable flag set to true
						// lets the popup take input.
						var min = Math.min(coordinator.screenWidth, coordinator.screenHeight);
						final var popupWindow = new PopupWindow(menu, (int) (0.5 * min), ViewGroup.LayoutParams.WRAP_CONTENT, true);
						popupWindow.setOutsideTouchable(true);
						popupWindow.setAnimationStyle(R.style.PopupWindowAnimationStyleSmallPopupWindow);
						popupWindow.setElevation(coordinator.elevation);
						final var containerView = (LinearLayout) menu.findViewById(R.id.menuLayoutLL);
						final var openInNewTabButton = (MaterialButton) menu.findViewById(R.id.openInNewTab);
						final var openInNewTabAndSwitchButton = (MaterialButton) menu.findViewById(R.id.openInNewTabAndSwitch);
						final var openImageInNewTabButton = (MaterialButton) menu.findViewById(R.id.openImageInNewTab);
						final var openImageInNewTabAndSwitchButton = (MaterialButton) menu.findViewById(R.id.openImageInNewTabAndSwitch);
						final var saveImageButton = (MaterialButton) menu.findViewById(R.id.saveImage);
						final var copyLinkTextButton = (MaterialButton) menu.findViewById(R.id.copyLinkText);
						final var copyImageLinkButton = (MaterialButton) menu.findViewById(R.id.copyImageURL);
						final var copyLinkButton = (MaterialButton) menu.findViewById(R.id.copyLink);
						final var shareLinkButton = (MaterialButton) menu.findViewById(R.id.shareLink);
						final var shareImageLinkButton = (MaterialButton) menu.findViewById(R.id.shareImageURL);
						// requestFocusNodeHref fills the message's data and sends it to this
						// handler. The bundle stays null until handleMessage runs on the main
						// thread, so it is not ready while the popup is being built.
						final var handler = new BundleHandler(Looper.getMainLooper(), 0);
						var msg = handler.obtainMessage();
						owner.webView.requestFocusNodeHref(msg);
						// The link menu keeps only the link actions: the five image buttons are
						// removed from the container.
						containerView.removeView(openImageInNewTabButton);
						containerView.removeView(openImageInNewTabAndSwitchButton);
						containerView.removeView(saveImageButton);
						containerView.removeView(copyImageLinkButton);
						containerView.removeView(shareImageLinkButton);
						// All five link buttons share one ContextMenuListener in mode 0, which
						// also receives the hit test result.
						var clickListener = new ContextMenuListener(this, popupWindow, handler, hr, 0);
						copyLinkTextButton.setOnClickListener(clickListener);
						shareLinkButton.setOnClickListener(clickListener);
						copyLinkButton.setOnClickListener(clickListener);
						openInNewTabButton.setOnClickListener(clickListener);
						openInNewTabAndSwitchButton.setOnClickListener(clickListener);
						// The popup opens at the press point, truncated to whole pixels.
						popupWindow.showAtLocation(owner.webView, Gravity.NO_GRAVITY, (int) e.getX(), (int) e.getY());
					} catch (Exception ignored) {

					}
					// A failure while building or showing this menu shows nothing, and the outer
					// switch still ends here.
					break;
				}
				case WebView.HitTestResult.IMAGE_TYPE: {
					try {
						final var menu = mActivity.getLayoutInflater().inflate(R.layout.menu_layout, owner.webView, false);
						var min = Math.min(coordinator.screenWidth, coordinator.screenHeight);
						final var popupWindow = new PopupWindow(menu, (int) (0.5 * min), ViewGroup.LayoutParams.WRAP_CONTENT, true);
						popupWindow.setOutsideTouchable(true);
						popupWindow.setAnimationStyle(R.style.PopupWindowAnimationStyleSmallPopupWindow);
						popupWindow.setElevation(coordinator.elevation);
						final var containerView = (LinearLayout) menu.findViewById(R.id.menuLayoutLL);
						final var openInNewTabButton = (MaterialButton) menu.findViewById(R.id.openInNewTab);
						final var openInNewTabAndSwitchButton = (MaterialButton) menu.findViewById(R.id.openInNewTabAndSwitch);
						final var openImageInNewTabButton = (MaterialButton) menu.findViewById(R.id.openImageInNewTab);
						final var openImageInNewTabAndSwitchButton = (MaterialButton) menu.findViewById(R.id.openImageInNewTabAndSwitch);
						final var saveImageButton = (MaterialButton) menu.findViewById(R.id.saveImage);
						final var copyLinkTextButton = (MaterialButton) menu.findViewById(R.id.copyLinkText);
						final var copyImageLinkButton = (MaterialButton) menu.findViewById(R.id.copyImageURL);
						final var copyLinkButton = (MaterialButton) menu.findViewById(R.id.copyLink);
						final var shareLinkButton = (MaterialButton) menu.findViewById(R.id.shareLink);
						final var shareImageLinkButton = (MaterialButton) menu.findViewById(R.id.shareImageURL);
						final var handler = new BundleHandler(Looper.getMainLooper(), 0);
						var msg = handler.obtainMessage();
						owner.webView.requestFocusNodeHref(msg);
						// The image menu is the reverse: the five link buttons are removed, and
						// the image actions go to ContextMenuListener in mode 1.
						containerView.removeView(openInNewTabButton);
						containerView.removeView(openInNewTabAndSwitchButton);
						containerView.removeView(copyLinkTextButton);
						containerView.removeView(copyLinkButton);
						containerView.removeView(shareLinkButton);
						var clickListener = new ContextMenuListener(this, popupWindow, handler, hr, 1);
						saveImageButton.setOnClickListener(clickListener);
						openImageInNewTabButton.setOnClickListener(clickListener);
						openImageInNewTabAndSwitchButton.setOnClickListener(clickListener);
						shareImageLinkButton.setOnClickListener(clickListener);
						copyImageLinkButton.setOnClickListener(clickListener);
						popupWindow.showAtLocation(owner.webView, Gravity.NO_GRAVITY, (int) e.getX(), (int) e.getY());
					} catch (Exception ignored) {

					}
					break;
				}
				// An image inside a link gets the same link-only menu as a plain link, but its
				// clicks go to ActionClickListener2, which is given no hit test result.
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {
					try {
						final var menu = mActivity.getLayoutInflater().inflate(R.layout.menu_layout, owner.webView, false);
						var min = Math.min(coordinator.screenWidth, coordinator.screenHeight);
						final var popupWindow = new PopupWindow(menu, (int) (0.5 * min), ViewGroup.LayoutParams.WRAP_CONTENT, true);
						popupWindow.setOutsideTouchable(true);
						popupWindow.setAnimationStyle(R.style.PopupWindowAnimationStyleSmallPopupWindow);
						popupWindow.setElevation(coordinator.elevation);
						final var containerView = (LinearLayout) menu.findViewById(R.id.menuLayoutLL);
						final var openInNewTabButton = (MaterialButton) menu.findViewById(R.id.openInNewTab);
						final var openInNewTabAndSwitchButton = (MaterialButton) menu.findViewById(R.id.openInNewTabAndSwitch);
						final var openImageInNewTabButton = (MaterialButton) menu.findViewById(R.id.openImageInNewTab);
						final var openImageInNewTabAndSwitchButton = (MaterialButton) menu.findViewById(R.id.openImageInNewTabAndSwitch);
						final var saveImageButton = (MaterialButton) menu.findViewById(R.id.saveImage);
						final var copyLinkTextButton = (MaterialButton) menu.findViewById(R.id.copyLinkText);
						final var copyImageLinkButton = (MaterialButton) menu.findViewById(R.id.copyImageURL);
						final var copyLinkButton = (MaterialButton) menu.findViewById(R.id.copyLink);
						final var shareLinkButton = (MaterialButton) menu.findViewById(R.id.shareLink);
						final var shareImageLinkButton = (MaterialButton) menu.findViewById(R.id.shareImageURL);
						final var handler = new BundleHandler(Looper.getMainLooper(), 0);
						var msg = handler.obtainMessage();
						owner.webView.requestFocusNodeHref(msg);
						containerView.removeView(openImageInNewTabButton);
						containerView.removeView(openImageInNewTabAndSwitchButton);
						containerView.removeView(saveImageButton);
						containerView.removeView(copyImageLinkButton);
						containerView.removeView(shareImageLinkButton);
						// This listener reads the link data only through the handler, so the
						// focused node's href is its one source for the target.
						var clickListener = new ActionClickListener2(this, popupWindow, handler, 0);
						copyLinkTextButton.setOnClickListener(clickListener);
						shareLinkButton.setOnClickListener(clickListener);
						copyLinkButton.setOnClickListener(clickListener);
						openInNewTabButton.setOnClickListener(clickListener);
						openInNewTabAndSwitchButton.setOnClickListener(clickListener);
						popupWindow.showAtLocation(owner.webView, Gravity.NO_GRAVITY, (int) e.getX(), (int) e.getY());
					} catch (Exception ignored) {

					}
					break;
				}
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true marks every down event as handled in GestureDetector.onTouchEvent's
		// result.
		return true;
	}
}
