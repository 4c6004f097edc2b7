// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import talnotro.gbwdm.pro.testing.Waits;
import talnotro.gbwdm.pro.testing.AppState;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.download.BrowserController;
import app.download.BrowserFragment;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import talnotro.gbwdm.pro.activities.MainActivity;

/**
 * Starts the launcher (MainActivity) as the system does, on a page given by the launch intent, and
 * gives the tests the user's gestures: the tab's "more" button, a menu entry, a sheet's view.
 */
abstract class BrowserJobRig {
	ActivityController<MainActivity> launch;
	MainActivity activity;
	BrowserController controller;

	@Before
	public void freshProcess() throws Exception {
		// one app process per test: the app's singletons start over
		AppState.reset();
		// the privacy notice of the very first start is another job
		RuntimeEnvironment.getApplication().getSharedPreferences("browser_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("privacy_policy_shown", true).commit();
	}

	/** Every screen a test opened is closed again, so none outlives its test (AppCompat keeps them in a static list). */
	final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

	@org.junit.After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			try {
				if (!c.get().isDestroyed()) c.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
			}
		}
		idle();
	}

	<T extends android.app.Activity> T open(ActivityController<T> c) {
		opened.add(c);
		return c.get();
	}

	/** Opens the browser on url (null: the launcher icon). */
	MainActivity start(String url) {
		Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		launch = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
		activity = open(launch);
		idle();
		controller = activity.browserController;
		assertNotNull("the browser shows a tab", controller.currentPage);
		return activity;
	}

	BrowserFragment tab() {
		return controller.currentPage;
	}

	PageEngineShadow engine() {
		return Shadow.extract(tab().webView);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** A finger tap (down + up), as the tab's touch-driven toolbar buttons need. */
	static void tap(View v) {
		Waits.tap(v);
		idle();
	}

	/** The main menu, opened with the tab's "more" button. */
	View mainMenu() {
		tap(tab().showMoreButton);
		return sheet("mainMenuBottomSheet");
	}

	/** Clicks an entry of the main menu. */
	void menu(int buttonId) {
		mainMenu().findViewById(buttonId).performClick();
		idle();
	}

	/** The view of the sheet shown under tag (fails when it is not shown). */
	View sheet(String tag) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("sheet " + tag + " is shown", f);
		assertNotNull(f.getView());
		return f.getView();
	}

	boolean showing(String tag) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing();
	}

	void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	String clipboard() {
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip() == null ? null : cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The last snackbar message the browser showed. */
	String message() {
		android.view.ViewGroup root = activity.coordinatorLayout;
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			View v = root.getChildAt(i);
			if (v instanceof com.google.android.material.snackbar.Snackbar.SnackbarLayout) {
				return ((android.widget.TextView) v.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
			}
		}
		return null;
	}

	/** A request the page makes (a link click, a sub-resource). */
	static WebResourceRequest request(String url, boolean mainFrame) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}
}
