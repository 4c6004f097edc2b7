/*
 * Tests of the startup-and-exit screen. Startup mode 1 (restore tabs) makes the next start reopen
 * the previous session's sites. Mode 0 (home page) deletes the kept sites and opens NewTab. The
 * exit-prompt switch decides whether the menu's exit asks through an AlertDialog first. The
 * screen's activity stays alive while full browser lifecycles run, so later clicks on it still
 * write the stored values that the next start reads.
 */
package talnotro.gbwdm.pro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import androidx.appcompat.app.AlertDialog;
import app.download.DownloadManager;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.activities.SettingsActivity;
import talnotro.gbwdm.pro.activities.StartupAndExitFeatures;

/** Settings → startup and exit: what the next start opens, and asking before leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartupAndExitTest extends SettingsBase {

	static StartupAndExitFeatures openStartupAndExit() {
		SettingsActivity settings = SettingsScreenTest.openSettings();
		click(settings.findViewById(R.id.startupAndExitTV));
		return follow(settings, StartupAndExitFeatures.class);
	}

	static CompoundButton button(StartupAndExitFeatures a, int id) {
		return a.findViewById(id);
	}

	/** The user browses two sites and closes the browser; the next start opens what the startup mode says. */
	static MainActivity browseCloseAndStartAgain() {
		ActivityController<MainActivity> first = launch();
		closeSheets(first.get());
		// Both sites are opened through the controller in the same session, so they are what a
		// restore must bring back, in this order.
		first.get().browserController.openUrl(4, "https://a.example/");
		first.get().browserController.openUrl(4, "https://b.example/");
		idle();
		// Destroying the first browser ends its session. The following browser() is a new start
		// that reads the startup mode.
		first.pause().stop().destroy();
		return browser();
	}

	@Test
	public void restoringTabsReopensTheLastSitesAndTheHomePageModeForgetsThem() {
		StartupAndExitFeatures screen = openStartupAndExit();
		assertTrue("the home page by default", button(screen, R.id.openHomePageRB).isChecked());
		click(button(screen, R.id.restoreTabsRB));
		// Restoring tabs stores mode 1 and confirms with a toast that names when it applies.
		assertEquals(1, DownloadManager.getStartupMode());
		assertEquals("Settings saved, will take effect when you revisit tab manager", ShadowToast.getTextOfLatestToast());

		MainActivity next = browseCloseAndStartAgain();
		// The restored tab list equals the two URLs in the order they were opened.
		assertEquals(Arrays.asList("https://a.example/", "https://b.example/"), next.browserController.tabs);

		click(button(screen, R.id.openHomePageRB));
		assertEquals(0, DownloadManager.getStartupMode());
		// Switching back to the home page stores 0 and deletes every kept site, so the next start
		// has only NewTab.
		assertEquals("the kept sites are forgotten", 0, count("recentSitesTBL", null));
		assertEquals(Arrays.asList("NewTab"), browseCloseAndStartAgain().browserController.tabs);

		click(screen.findViewById(R.id.backIB));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withTheExitPromptOnLeavingTheBrowserIsConfirmedFirst() {
		StartupAndExitFeatures screen = openStartupAndExit();
		CompoundButton prompt = button(screen, R.id.exitPromptSwitch);
		assertTrue("asking is on by default", prompt.isChecked());

		// on: the menu's exit asks; cancel stays, exit leaves
		MainActivity browser = browser();
		tap(browser.browserController.currentPage.showMoreButton);
		click(sheet(browser, "mainMenuBottomSheet", app.dialogs.ShowMoreSheet.class).getView().findViewById(R.id.exitBtn));
		// With asking on, the menu's exit shows a confirmation dialog while the browser is still
		// running.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(ask);
		assertTrue(ask.isShowing());
		assertFalse(browser.isFinishing());
		// The negative button keeps the browser. Reopening the menu and pressing positive finishes
		// it.
		click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(browser.isFinishing());
		tap(browser.browserController.currentPage.showMoreButton);
		click(sheet(browser, "mainMenuBottomSheet", app.dialogs.ShowMoreSheet.class).getView().findViewById(R.id.exitBtn));
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(browser.isFinishing());

		// off: leaving is immediate
		click(prompt);
		// Turning the switch off stores 0. On the next browser start, exit finishes the activity
		// at once with no dialog.
		assertEquals(0, DownloadManager.getExitPrompt());
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		MainActivity again = browser();
		tap(again.browserController.currentPage.showMoreButton);
		click(sheet(again, "mainMenuBottomSheet", app.dialogs.ShowMoreSheet.class).getView().findViewById(R.id.exitBtn));
		assertTrue(again.isFinishing());
	}
}
