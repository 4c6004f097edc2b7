// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import app.download.DownloadManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.testing.AppState;

/** Themes: a colour theme (with the dark web pages prompt), day / night / follow system, the dark radio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngineShadow.class)
public class ThemesTest extends BrowserJobRig {
	/**
	 * recreated() checks that the current page is still this URL after each recreation.
	 */
	static final String PAGE = "https://example.com/";

	/**
	 * Opens the themes sheet through the main menu and returns its view.
	 */
	View themes() {
		menu(R.id.themesBtn);
		return sheet("themesSheet");
	}

	/** Taps the first colour card of a list (light or dark themes). */
	static void pickFirstCard(View sheet, int listId) {
		// Measuring and laying out the list makes RecyclerView create its first holders; without
		// layout, findViewHolderForAdapterPosition would return null.
		RecyclerView list = sheet.findViewById(listId);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 400);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mcv).performClick();
		idle();
	}

	/** Answers the yes / no dialog shown last. */
	static void answer(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
	}

	/** The screen after the app recreated it, with the same pages open. */
	MainActivity recreated(MainActivity before) {
		// The tab list is copied before idling, so it can be compared with the recreated screen's
		// list afterwards.
		java.util.List<String> tabs = new java.util.ArrayList<>(before.browserController.tabs);
		idle();
		// The rig's launch should now return a new activity, which the test takes as its activity
		// and controller.
		MainActivity now = launch.get();
		assertNotSame("the screen is recreated", before, now);
		activity = now;
		controller = now.browserController;
		// Idles three seconds of looper time, so work delayed after the recreation runs before the
		// tabs and URL are compared.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals("the open pages come back", tabs, controller.tabs);
		assertEquals(PAGE, controller.currentPage.currentUrl);
		return now;
	}

	static boolean darkStyle(MainActivity a) {
		TypedValue v = new TypedValue();
		// Counts the theme as dark unless isLightTheme resolves to a nonzero value, so a theme
		// without that attribute also counts as dark.
		return !(a.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, v, true) && v.data != 0);
	}

	@Test
	public void aDarkColourThemeWithDarkWebPagesRecreatesTheScreenDark() {
		MainActivity before = start(PAGE);
		assertFalse(darkStyle(before));
		// Picking the first dark card asks about dark web pages, and answering yes is expected to
		// save theme index 2, dark web UI 1 and night mode on.
		pickFirstCard(themes(), R.id.darkThemesRV);
		answer(R.id.yesBtn);
		MainActivity after = recreated(before);
		assertEquals(2, DownloadManager.getThemeIndex());
		assertEquals(1, DownloadManager.getDarkWebUi());
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertTrue(darkStyle(after));
		assertTrue("pages are drawn dark", after.browserController.darkMode);
	}

	@Test
	public void aLightColourThemeOffersToTurnDarkWebPagesOff() {
		DownloadManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// Theme option 1 is set before the launch, so the screen starts with that option.
		DownloadManager.setThemeOption(1);
		MainActivity before = start(PAGE);
		pickFirstCard(themes(), R.id.lightThemesRV);
		// Yes here turns dark web pages off (dark web UI 0) and sets night mode to no.
		answer(R.id.yesBtn);
		MainActivity after = recreated(before);
		assertEquals(1, DownloadManager.getThemeIndex());
		assertEquals(0, DownloadManager.getDarkWebUi());
		assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
		assertFalse(darkStyle(after));
	}

	@Test
	public void afterNightTheScreensAreDarkEvenAfterARestartAndAfterDayLight() throws Exception {
		MainActivity before = start(PAGE);
		// The night card recreates the screen without a question, saving dark state 1 and theme
		// mode 1.
		themes().findViewById(R.id.mcvNight).performClick();
		MainActivity night = recreated(before);
		assertEquals(1, DownloadManager.getDarkThemeState());
		assertEquals(1, DownloadManager.getThemeMode());
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertTrue(((com.google.android.material.card.MaterialCardView) themes().findViewById(R.id.mcvNight)).isChecked());
		assertTrue(darkStyle(night));
		// In night mode the controller's background is expected to be rgb(18, 18, 18).
		assertEquals(android.graphics.Color.rgb(18, 18, 18), night.browserController.backgroundColor);
		closeScreens();
		// Closing the screens and resetting the app state stands in for a new process, so night
		// mode has to come back from the saved settings.
		AppState.reset();
		night = start(PAGE);
		assertEquals("a new process keeps the night mode", AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertTrue(darkStyle(night));
		// Choosing day afterwards is expected to bring back a light style on the recreated screen.
		themes().findViewById(R.id.mcvDay).performClick();
		assertFalse(darkStyle(recreated(night)));
	}

	@Test
	public void followingTheSystemSavesOnlyTheMode() {
		MainActivity before = start(PAGE);
		// Following the system is expected to save theme mode 2 while leaving the dark state at 0.
		themes().findViewById(R.id.mcvFollowSystem).performClick();
		recreated(before);
		assertEquals(2, DownloadManager.getThemeMode());
		assertEquals(0, DownloadManager.getDarkThemeState());
		assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
	}

	@Test
	public void theDarkRadioAsksToSwitchToADarkThemeToo() {
		MainActivity before = start(PAGE);
		((android.widget.RadioButton) themes().findViewById(R.id.yesRB)).setChecked(true);
		// Checking the dark radio shows a yes / no dialog, and yes is expected to switch the
		// screens to night as well.
		idle();
		answer(R.id.yesBtn);
		recreated(before);
		assertEquals(1, DownloadManager.getDarkThemeState());
		assertEquals(1, DownloadManager.getThemeMode());
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
	}
}
