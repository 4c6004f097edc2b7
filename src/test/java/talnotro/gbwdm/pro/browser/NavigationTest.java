/*
 * Exercises the browser tab's navigation controls and exit paths under Robolectric. Each test
 * launches MainActivity through LaunchedBrowser, presses buttons by tapping them or through the
 * main menu sheet that menuButton opens, then checks BrowserFragment state and the loads and
 * goBack/goForward calls the shadow WebView recorded. Both exit paths end in confirmExit, which
 * answers the exit prompt and checks the activity finishes. The database is reset before each
 * test.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.browser.LaunchedBrowser.lastLoaded;

import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.net.Uri;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import app.download.BrowserFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

/** Back, forward, reload, stop, home; the menu's downloads button; exit. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Before
	public void setUp() throws Exception {
		LaunchedBrowser.freshDatabase();
	}

	/** The tab's "more" button opens the main menu sheet. */
	static View menuButton(LaunchedBrowser b, int id) {
		// A real tap runs the button's touch handling, and the helper idles the looper so the
		// sheet fragment is added before the lookup below.
		LaunchedBrowser.tap(b.tab().showMoreButton);
		DialogFragment sheet = (DialogFragment) b.activity.getSupportFragmentManager().findFragmentByTag("mainMenuBottomSheet");
		// The sheet's views live in its dialog rather than the activity layout, so the id is
		// looked up there; an id the sheet lacks gives null.
		return sheet.requireDialog().findViewById(id);
	}

	@Test
	public void stopReloadBackForwardAndHome() {
		LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.example/")));
		BrowserFragment tab = b.tab();
		// the WebView starts the page
		shadowOf(tab.webView).getWebViewClient().onPageStarted(tab.webView, "https://a.example/", null);
		// isLoading follows the client's onPageStarted callback, which the test calls directly.
		assertTrue(tab.isLoading);

		// The reload button acts by state: while loading it stops and hides the progress bar,
		// otherwise it reloads the current address into the WebView.
		LaunchedBrowser.tap(tab.reloadButton); // stop
		assertFalse(tab.isLoading);
		assertEquals(View.INVISIBLE, tab.progressBar.getVisibility());
		LaunchedBrowser.tap(tab.reloadButton); // reload
		assertTrue(tab.isLoading);
		assertEquals("https://a.example/", lastLoaded(tab));

		// the page went on to b: the WebView's history holds both
		b.browser().navigateTo(tab, "https://b.example/");
		// The shadow history is filled by hand so back has an entry to return to; with it the back
		// press goes to the WebView once instead of leaving the tab.
		shadowOf(tab.webView).pushEntryToHistory("https://a.example/");
		shadowOf(tab.webView).pushEntryToHistory("https://b.example/");
		b.activity.getOnBackPressedDispatcher().onBackPressed();
		assertEquals(1, shadowOf(tab.webView).getGoBackInvocations());

		menuButton(b, R.id.forwardBtn).performClick();
		assertEquals(1, shadowOf(tab.webView).getGoForwardInvocations());

		// Home shows the home layout and loads about:blank, keeping the page left behind for the
		// forward button.
		LaunchedBrowser.tap(tab.homeButton);
		assertTrue(tab.isHomepage);
		assertEquals(View.VISIBLE, tab.homePageLayout.getVisibility());
		assertEquals("about:blank", lastLoaded(tab));

		// forward from the home page goes back to the page it left
		menuButton(b, R.id.forwardBtn).performClick();
		// Idles so any work posted by the forward click has run before the last load is read.
		LaunchedBrowser.idle();
		assertFalse(tab.isHomepage);
		assertEquals("https://b.example/", lastLoaded(tab));
	}

	@Test
	public void backOnTheHomePageWithoutHistoryGoesToTheOverview() {
		LaunchedBrowser b = LaunchedBrowser.start();
		BrowserFragment tab = b.tab();
		// A fresh start opens the home page with no history, so back leaves the tab: currentPage
		// becomes null and the old tab's title frame shows, the overview state.
		b.activity.getOnBackPressedDispatcher().onBackPressed();
		LaunchedBrowser.idle();
		assertEquals(null, b.tab());
		assertEquals(View.VISIBLE, tab.titleFrame.getVisibility());
		// once in the overview, back leaves the browser (after the exit prompt)
		b.activity.getOnBackPressedDispatcher().onBackPressed();
		confirmExit(b);
	}

	@Test
	public void theMenusDownloadsButtonOpensTheDownloadsScreen() {
		LaunchedBrowser b = LaunchedBrowser.start();
		menuButton(b, R.id.downloadsBtn).performClick();
		// Robolectric records started activities instead of launching them, so the intent is read
		// back to check it targets FirstActivity.
		Intent started = shadowOf(b.activity).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theMenusExitButtonClosesTheBrowser() {
		LaunchedBrowser b = LaunchedBrowser.start();
		menuButton(b, R.id.exitBtn).performClick();
		confirmExit(b);
	}

	/** The exit prompt (on by default) is answered with "exit". */
	private static void confirmExit(LaunchedBrowser b) {
		// The activity must still be running here, which shows exiting waits for the prompt to be
		// answered.
		assertFalse(b.activity.isFinishing());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LaunchedBrowser.idle();
		assertTrue(b.activity.isFinishing());
	}
}
