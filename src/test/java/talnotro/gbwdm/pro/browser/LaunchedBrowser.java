package talnotro.gbwdm.pro.browser;

import talnotro.gbwdm.pro.testing.AppState;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.download.BrowserController;
import app.download.BrowserFragment;
import app.download.DownloadManager;
import java.lang.reflect.Field;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import talnotro.gbwdm.pro.activities.MainActivity;

/** The launcher started as the system does, plus the touches and looks the browser tests need. */
final class LaunchedBrowser {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	private LaunchedBrowser(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
		idle();
	}

	/** Each test gets its own database (the app keeps one open handle in a static field) and rate-prompt helper. */
	static void freshDatabase() throws Exception {
		AppState.reset();
	}

	static LaunchedBrowser start(Intent intent) {
		return new LaunchedBrowser(Robolectric.buildActivity(MainActivity.class, intent).setup().visible());
	}

	static LaunchedBrowser start() {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static LaunchedBrowser restart(Intent intent, Bundle savedState) {
		return new LaunchedBrowser(Robolectric.buildActivity(MainActivity.class, intent).setup(savedState).visible());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	BrowserController browser() {
		return activity.browserController;
	}

	BrowserFragment tab() {
		return activity.browserController.currentPage;
	}

	static String lastLoaded(BrowserFragment tab) {
		return shadowOf(tab.webView).getLastLoadedUrl();
	}

	/** A finger down and up on the same spot of the view. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/** A horizontal drag over the view by dx pixels. */
	static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = dx < 0 ? 200 : 5;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, 5, 0));
		idle();
	}

	/** True when a shown view under root has this text (snackbars, popups). */
	static boolean shows(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return false;
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
