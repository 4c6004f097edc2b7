package talnotro.gbwdm.pro.settings;

import talnotro.gbwdm.pro.testing.Waits;
import talnotro.gbwdm.pro.testing.AppState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.download.DownloadManager;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import talnotro.gbwdm.pro.activities.MainActivity;

/** A fresh app process for each test, the launcher started as the system does, and the user's taps. */
abstract class SettingsBase {

	@Before
	public void freshProcess() throws Exception {
		// the app keeps its database handle and the rate helper in statics: a new process has neither
		AppState.reset();
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
	}

	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible();
		idle();
		return c;
	}

	/** The launcher with the first-start sheets (privacy notice, tips) already answered. */
	static MainActivity browser() {
		MainActivity a = launch().get();
		closeSheets(a);
		return a;
	}

	static void closeSheets(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment) ((DialogFragment) f).dismissAllowingStateLoss();
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	/** A finger tap in the middle of the view (the tab toolbar buttons react to touches). */
	static void tap(View v) {
		Waits.tap(v);
		idle();
	}

	/** The screen the activity asked the system for, checked and started as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen is started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T started = Robolectric.buildActivity(expected, next).setup().visible().get();
		idle();
		return started;
	}

	/** The shown sheet with this tag; its view is there. */
	@SuppressWarnings("unchecked")
	static <T extends DialogFragment> T sheet(FragmentActivity a, String tag, Class<T> type) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("sheet " + tag + " is shown", f);
		assertEquals(type, f.getClass());
		assertNotNull(f.getView());
		return (T) f;
	}

	static void waitFor(String what, BooleanSupplier done) {
		Waits.until(() -> what, 10_000, 400, done);
	}

	static int count(String table, String where, String... args) {
		android.database.Cursor c = DownloadManager.database.query(table, null, where, args, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static int siteSetting(String column) {
		android.database.Cursor c = DownloadManager.database.query("siteSettingsTBL", new String[]{column}, "sId=1", null, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	static int preference(String column) {
		android.database.Cursor c = DownloadManager.database.query("userPreferencesTBL", new String[]{column}, "upId=1", null, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}
}
