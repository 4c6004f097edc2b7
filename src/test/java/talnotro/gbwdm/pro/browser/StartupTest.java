/*
 * Checks which pages the browser opens first: a URL in the launch intent, a link sent to the
 * running activity, a malformed launch URL, no URL at all, tabs restored from saved state, and
 * each startup mode. LaunchedBrowser starts the real activity, and each test begins from a fresh
 * database. The assertions read the controller's tabs list, where "NewTab" stands for the home
 * page, and the URL last loaded into the current tab.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talnotro.gbwdm.pro.browser.LaunchedBrowser.lastLoaded;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import app.download.BrowserFragment;
import app.download.DownloadManager;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import talnotro.gbwdm.pro.R;

/** What the launcher opens first. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void setUp() throws Exception {
		// A fresh database before each test means that sites, modes or home pages saved by an
		// earlier test cannot change which pages open.
		LaunchedBrowser.freshDatabase();
	}

	@Test
	public void urlInTheLaunchIntentOpensInATab() {
		// A VIEW intent's URL is expected to become the only tab: loaded, shown in the search box,
		// and not the home page.
		LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")));
		assertEquals(Arrays.asList("https://example.org/page"), b.browser().tabs);
		BrowserFragment tab = b.tab();
		assertFalse(tab.isHomepage);
		assertEquals("https://example.org/page", lastLoaded(tab));
		assertEquals("https://example.org/page", tab.searchEditText.getText().toString());
	}

	@Test
	public void aLinkSentToTheRunningBrowserOpensInANewTab() {
		LaunchedBrowser b = LaunchedBrowser.start();
		// newIntent hands the link to the running activity. After idling, it is expected to be
		// appended after the home tab at position 1 and to become the current tab.
		b.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://later.example/")));
		LaunchedBrowser.idle();
		assertEquals(Arrays.asList("NewTab", "https://later.example/"), b.browser().tabs);
		assertEquals(1, b.tab().getBindingAdapterPosition());
		assertEquals("https://later.example/", lastLoaded(b.tab()));
	}

	@Test
	public void malformedLaunchUrlShowsItsMessageAndTheHomePage() {
		// no first-run tutorial, whose prompts would outlast the short message
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		DownloadManager.setFirstRun(0);
		LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("not a link")));
		// An unusable launch URL is expected to show the malformed-URL message and leave only the
		// home tab.
		assertTrue(LaunchedBrowser.shows(b.activity.coordinatorLayout, b.activity.getString(R.string.malformed_url)));
		assertEquals(Arrays.asList("NewTab"), b.browser().tabs);
		assertTrue(b.tab().isHomepage);
	}

	@Test
	public void withoutAnIntentUrlTheHomePageOpens() {
		LaunchedBrowser b = LaunchedBrowser.start();
		BrowserFragment tab = b.tab();
		assertEquals(1, b.browser().getTabCount());
		assertTrue(tab.isHomepage);
		assertEquals(View.VISIBLE, tab.homePageLayout.getVisibility());
		// The tab counter reflects the single open tab.
		assertEquals("1", tab.tabsCountView.getText().toString());
	}

	@Test
	public void savedTabsComeBackAfterTheActivityIsRecreated() {
		LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://one.example/")));
		b.browser().openUrl(4, "https://two.example/");
		LaunchedBrowser.idle();
		Bundle saved = new Bundle();
		// The controller is expected to save the tab URLs, in tab order, under "list_state".
		b.controller.saveInstanceState(saved);
		assertEquals(Arrays.asList("https://one.example/", "https://two.example/"), saved.getStringArrayList("list_state"));

		// A MAIN intent carries no URL, so the restored tabs can only come from the saved bundle.
		LaunchedBrowser again = LaunchedBrowser.restart(new Intent(Intent.ACTION_MAIN), saved);
		assertEquals(Arrays.asList("https://one.example/", "https://two.example/"), again.browser().tabs);
		assertEquals(2, again.browser().getItemCount());
		assertTrue(again.tab() != null);
		// Either page may be current after the restore, so the test only checks that the current
		// tab holds one of them.
		assertTrue(Arrays.asList("https://one.example/", "https://two.example/").contains(lastLoaded(again.tab())));
	}

	@Test
	public void startupModeDecidesBetweenRecentSitesAndTheHomePage() {
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		DownloadManager.saveRecentSites(new ArrayList<>(Arrays.asList("https://a.example/", "https://b.example/")));

		// mode 0: the kept sites are ignored, the home page ("NewTab") opens
		LaunchedBrowser home = LaunchedBrowser.start();
		assertEquals(Arrays.asList("NewTab"), home.browser().tabs);
		// The activity is torn down before each further start, so every mode is read by a fresh
		// launch.
		home.controller.pause().stop().destroy();

		// mode 1: the kept sites reopen, one tab each
		DownloadManager.setStartupMode(1);
		// The list is written again before the second launch, so that launch reads exactly these
		// two sites.
		DownloadManager.saveRecentSites(new ArrayList<>(Arrays.asList("https://a.example/", "https://b.example/")));
		LaunchedBrowser recent = LaunchedBrowser.start();
		assertEquals(Arrays.asList("https://a.example/", "https://b.example/"), recent.browser().tabs);
		// The last kept site is expected to be the current tab.
		assertEquals("https://b.example/", lastLoaded(recent.tab()));

		// mode 1 with nothing kept: a configured home page is loaded
		recent.controller.pause().stop().destroy();
		DownloadManager.clearRecentSites();
		DownloadManager.setHomePage("https://home.example/");
		LaunchedBrowser configured = LaunchedBrowser.start();
		// With no kept sites in mode 1, the configured home page becomes the single tab instead of
		// "NewTab".
		assertEquals(Arrays.asList("https://home.example/"), configured.browser().tabs);
		assertEquals("https://home.example/", lastLoaded(configured.tab()));
	}
}
