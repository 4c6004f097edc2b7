/*
 * Robolectric tests drive the launcher activity through its first start and later starts: the
 * privacy notice, the tips sheet, the two-step tap-target tutorial, the rating prompt, the
 * what's-new sheet after a version change, and the legal and credits screens reached from
 * settings. Each test begins from the reset state that SettingsBase sets up. Within a test, every
 * launch() builds a new MainActivity over the same stored database and preference files, so one
 * start's answers shape the next. The tap-target helpers find the visible overlays by walking the
 * window's views, and tapPrompt checks the single prompt's aim before tapping it. rate() opens the
 * rating logic's own preference file, and the test edits it to move the install date and reminder
 * time into the past.
 */
package talnotro.gbwdm.pro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.dialogs.LicenseSheet;
import app.dialogs.PrivacyPolicyDialog;
import app.dialogs.RateUsDialog;
import app.dialogs.TipsDialog;
import app.dialogs.WhatIsNewDialog;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.CreditsActivity;
import talnotro.gbwdm.pro.activities.LegalInformation;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.activities.SettingsActivity;

/** The first start (privacy notice, tips, the tutorial) and the prompts that come later. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends SettingsBase {

	/**
	 * Starts at the decor view rather than the content view, so overlays attached anywhere in the
	 * window are found.
	 */
	static List<TapTargetView> prompts(MainActivity a) {
		List<TapTargetView> found = new ArrayList<>();
		collect(a.getWindow().getDecorView(), found);
		return found;
	}

	/**
	 * Depth-first walk. A TapTargetView counts only while isVisible() is true, so a dismissed one
	 * still in the tree is not counted. Any ViewGroup is searched further, including a
	 * TapTargetView that is itself a group.
	 */
	static void collect(View v, List<TapTargetView> found) {
		if (v instanceof TapTargetView && ((TapTargetView) v).isVisible()) found.add((TapTargetView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
		}
	}

	/**
	 * The prompt's TapTarget is read through reflection on the private field named target. If the
	 * library renames that field, this throws NoSuchFieldException.
	 */
	static TapTarget target(TapTargetView prompt) throws Exception {
		Field f = TapTargetView.class.getDeclaredField("target");
		f.setAccessible(true);
		return (TapTarget) f.get(prompt);
	}

	/** The one prompt shown, checked to point at the given view, then tapped on its target. */
	static void tapPrompt(MainActivity a, View expectedTarget) throws Exception {
		// Exactly one prompt may be showing, so two stacked tutorial steps fail here.
		List<TapTargetView> shown = prompts(a);
		assertEquals(1, shown.size());
		Rect bounds = target(shown.get(0)).bounds();
		int[] at = new int[2];
		expectedTarget.getLocationOnScreen(at);
		// The target's centre must match the view's centre on screen. For example, a view at x 100
		// that is 48 wide must give centerX 124. Integer division drops the half for odd widths.
		assertEquals(at[0] + expectedTarget.getWidth() / 2, bounds.centerX());
		assertEquals(at[1] + expectedTarget.getHeight() / 2, bounds.centerY());
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP 50 ms apart at the target centre make one tap. Both events use the same
		// downTime t, as one gesture requires.
		shown.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
		shown.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
		// Two idle rounds advance the main looper 800 ms in total, so work queued by the tap runs
		// before the caller checks prompts again.
		idle();
		idle();
	}

	@Test
	public void firstStartShowsThePrivacyNoticeThenTheTipsWithTheTutorialOverTheTab() throws Exception {
		MainActivity browser = launch().get();
		idle();
		// On the first start the privacy notice opens by itself. Its policy link starts an
		// external VIEW intent to an https page, and the notice stays in the fragment manager.
		PrivacyPolicyDialog privacy = sheet(browser, "privacyPolicySheet", PrivacyPolicyDialog.class);
		click(privacy.getView().findViewById(R.id.viewPrivacyPolicyTV));
		Intent policy = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertTrue(policy.getDataString().startsWith("https://"));
		assertNotNull("the notice stays open", browser.getSupportFragmentManager().findFragmentByTag("privacyPolicySheet"));
		// Only after the close button removes the notice does the test expect the tips sheet.
		click(privacy.getView().findViewById(R.id.close));
		assertNull(browser.getSupportFragmentManager().findFragmentByTag("privacyPolicySheet"));
		sheet(browser, "tipsSheet", TipsDialog.class);
		closeSheets(browser);

		// the tutorial: the shield, then the bottom bar; then it is done for good
		assertEquals(1, preference("uBrowserTutorialInfo"));
		// Before the tutorial runs, its stored flag is 1. The first step must point at the
		// shield's hosts-count frame and the second at the bottom toolbar.
		View shield = browser.browserController.currentPage.hostsCountInnerFrame;
		tapPrompt(browser, shield);
		tapPrompt(browser, browser.browserController.currentPage.bottomToolbar);
		assertEquals(0, prompts(browser).size());
		// After both steps the flag is stored as 0, which is what keeps prompts away on the later
		// start checked below.
		assertEquals(0, preference("uBrowserTutorialInfo"));

		// A second launch over the same data shows neither the notice nor a tutorial prompt.
		MainActivity next = launch().get();
		assertNull("no notice on the next start", next.getSupportFragmentManager().findFragmentByTag("privacyPolicySheet"));
		assertEquals(0, prompts(next).size());
	}

	/**
	 * The rating logic keeps its launch count, install date and reminder time in this separate
	 * preference file, not in the app database.
	 */
	static SharedPreferences rate() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
	}

	/** A later start of the browser; true when it asked for a rating. */
	static boolean startAsksForRating() {
		// Each call builds a new activity, and each one adds a launch to the rate file. Nine calls
		// after the first start take the stored count from 1 to 10.
		MainActivity b = launch().get();
		return b.getSupportFragmentManager().findFragmentByTag("rateUsSheet") != null;
	}

	/**
	 * One day in milliseconds, used to move stored timestamps back.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void theRatePromptComesAfterTenStartsAndTenDaysAndItsStoreLinkGoesToTheSystem() {
		closeSheets(launch().get()); // the first start: the notice, not the rating
		// The first start counts as launch 1 and stores a non-zero install date, yet it shows the
		// notice rather than the rating.
		assertEquals(1, rate().getInt("android_rate_launch_times", 0));
		assertTrue(rate().getLong("android_rate_install_date", 0) > 0);
		// Starts 2 to 10 reach ten launches, but the install date is still today, so none of them
		// asks.
		for (int start = 2; start <= 10; start++) assertFalse("start " + start + ": installed today", startAsksForRating());
		assertEquals(10, rate().getInt("android_rate_launch_times", 0));

		// Moving the install date back 11 days meets the day condition too, so the next start
		// shows the rating sheet.
		rate().edit().putLong("android_rate_install_date", System.currentTimeMillis() - 11 * DAY).commit();
		MainActivity b = launch().get();
		RateUsDialog prompt = sheet(b, "rateUsSheet", RateUsDialog.class);
		// Choosing later closes the sheet, and the very next start stays quiet.
		click(prompt.getView().findViewById(R.id.neutralBtn)); // later
		assertNull(b.getSupportFragmentManager().findFragmentByTag("rateUsSheet"));
		assertFalse("reminded only a day later", startAsksForRating());

		// The remind key holds a timestamp. Moving it two days back makes the following start ask
		// again.
		rate().edit().putLong("android_rate_remind_interval", System.currentTimeMillis() - 2 * DAY).commit();
		b = launch().get();
		click(sheet(b, "rateUsSheet", RateUsDialog.class).getView().findViewById(R.id.positiveBtn));
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The positive button opens the store's web address built from this app's package name.
		assertEquals("https://play.google.com/store/apps/details?id=" + b.getPackageName(), store.getDataString());
		// A null package means the intent is not tied to one app, so any handler for the link can
		// open it.
		assertNull("no store app here: any handler may open it", store.getPackage());
		// Once rated, later starts do not ask again.
		assertFalse("rated: never asked again", startAsksForRating());
	}

	@Test
	public void afterAnUpdateTheNextStartShowsWhatIsNew() {
		closeSheets(launch().get());
		// A second ordinary start with an unchanged stored version shows no what's-new sheet.
		assertNull(launch().get().getSupportFragmentManager().findFragmentByTag("whatIsNewSheet"));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("browser_prefs", Context.MODE_PRIVATE);
		// the start before ran another version of the app
		prefs.edit().putLong("whats_new_version", prefs.getLong("whats_new_version", 0) + 1).commit();

		// With the stored version bumped, the next start shows the sheet, and its text view holds
		// what_is_new_info.
		MainActivity updated = launch().get();
		WhatIsNewDialog sheet = sheet(updated, "whatIsNewSheet", WhatIsNewDialog.class);
		assertEquals(updated.getString(R.string.what_is_new_info),
				((TextView) sheet.getView().findViewById(R.id.licenseTV)).getText().toString());
		assertNull("no error shown", ShadowToast.getLatestToast());
		// The start after that shows nothing, so the sheet appears once per version change.
		assertNull(launch().get().getSupportFragmentManager().findFragmentByTag("whatIsNewSheet"));
	}

	@Test
	public void legalInformationLinksAndTheCreditsLicenceText() {
		SettingsActivity settings = SettingsScreenTest.openSettings();
		click(settings.findViewById(R.id.legalInformationTV));
		// The legal screen is reached through the settings row. Its terms link opens an external
		// https page.
		LegalInformation legal = follow(settings, LegalInformation.class);
		click(legal.findViewById(R.id.termsAndConditionsTV));
		Intent terms = shadowOf(legal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertTrue(terms.getDataString().startsWith("https://"));

		click(legal.findViewById(R.id.openSourceLicensesTV));
		// The open-source licences row opens the credits screen, where a home-page link opens the
		// library's project page.
		CreditsActivity credits = follow(legal, CreditsActivity.class);
		click(credits.findViewById(R.id.homePageTVV));
		assertEquals("https://github.com/google/volley", shadowOf(credits).getNextStartedActivity().getDataString());
		click(credits.findViewById(R.id.viewLicenseTVZxing));
		// The licence sheet may not be there after a single idle round, so the test polls for it
		// before reading its text.
		waitFor("the licence is read", () -> credits.getSupportFragmentManager().findFragmentByTag("licenseSheet") != null);
		LicenseSheet licence = sheet(credits, "licenseSheet", LicenseSheet.class);
		String text = ((TextView) licence.getView().findViewById(R.id.licenseTV)).getText().toString();
		assertTrue(text.contains("Apache License"));
		assertTrue(text.contains("TERMS AND CONDITIONS FOR USE, REPRODUCTION, AND DISTRIBUTION"));

		// Each back button finishes only its own screen, first credits and then legal.
		click(credits.findViewById(R.id.backIB));
		assertTrue(credits.isFinishing());
		click(legal.findViewById(R.id.backIB));
		assertTrue(legal.isFinishing());
	}
}
