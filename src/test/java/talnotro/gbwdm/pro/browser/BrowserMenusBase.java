package talnotro.gbwdm.pro.browser;

import talnotro.gbwdm.pro.testing.Waits;
import talnotro.gbwdm.pro.testing.AppState;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.download.BrowserController;
import app.download.BrowserFragment;
import app.download.DownloadManager;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import talnotro.gbwdm.pro.activities.MainActivity;

/**
 * Starts the launcher (MainActivity) as the system does and gives the tests the user's gestures:
 * a tap on a toolbar button, opening the main menu sheet, waiting for the app's worker threads.
 */
abstract class BrowserMenusBase {
	ActivityController<MainActivity> browser;
	MainActivity activity;
	BrowserController controller;

	@Before
	public void startBrowser() throws Exception {
		// DownloadManager keeps its handle in statics; each test gets a fresh app and database
		AppState.reset();
		browser = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().visible();
		activity = browser.get();
		idle();
		controller = activity.browserController;
		assertNotNull("the launcher opens a tab", controller.currentPage);
		// the first-run sheets (privacy notice, tips) are not part of these jobs
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof androidx.fragment.app.DialogFragment) ((androidx.fragment.app.DialogFragment) f).dismissAllowingStateLoss();
		}
		idle();
	}

	BrowserFragment tab() {
		return controller.currentPage;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** A finger tap (down + up) on the view, as the touch-driven toolbar buttons need. */
	static void tap(View v) {
		Waits.tap(v);
		idle();
	}

	/** Opens a web page in the current tab the way a scanned or pasted address is opened. */
	void openPage(String url) {
		controller.loadContent(url);
		idle();
	}

	/** The main menu sheet, opened with the tab's "more" button. */
	View openMainMenu() {
		tap(tab().showMoreButton);
		Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("mainMenuBottomSheet");
		assertNotNull("the main menu opens", sheet);
		assertNotNull(sheet.getView());
		return sheet.getView();
	}

	/** Clicks a button of the main menu (page section or main section). */
	void menu(int buttonId) {
		openMainMenu().findViewById(buttonId).performClick();
		idle();
	}

	/** The screen the given one started last, brought up as the system would. */
	static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen is started", next);
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, next).setup().visible().get();
		idle();
		return screen;
	}

	/** Settings, opened from the main menu. */
	talnotro.gbwdm.pro.activities.SettingsActivity openSettings() {
		menu(talnotro.gbwdm.pro.R.id.settingsBtn);
		return started(activity, talnotro.gbwdm.pro.activities.SettingsActivity.class);
	}

	/** A VIEW intent one of the app's screens sent to the browser reaches it (singleTask: onNewIntent). */
	void deliverToBrowser(android.app.Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("the browser is started", next);
		org.junit.Assert.assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		browser.newIntent(next);
		idle();
	}

	static void waitFor(String what, BooleanSupplier done) {
		Waits.until(() -> what, 10_000, 400, done);
	}

	/** The content view of the dialog shown last. */
	static View lastDialogView() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog is shown", d);
		return d.getWindow().getDecorView();
	}

	/** Lays a RecyclerView out so its rows exist. */
	static void layout(RecyclerView rv) {
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 1600);
	}

	static int count(String table, String where, String... args) {
		android.database.Cursor c = DownloadManager.database.query(table, null, where, args, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
