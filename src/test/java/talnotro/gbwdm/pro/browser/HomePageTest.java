/*
 * Inserts two quick-link rows straight into quickLinksTBL, launches the browser and checks that
 * the first tab's home page lists them by qLVisiblePosition, and that tapping one leaves the home
 * page and loads its address in that same tab.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talnotro.gbwdm.pro.browser.LaunchedBrowser.lastLoaded;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.BrowserFragment;
import app.download.DownloadManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import talnotro.gbwdm.pro.R;

/** The home page of a new tab with its quick links. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	@Before
	public void setUp() throws Exception {
		LaunchedBrowser.freshDatabase();
	}

	@Test
	public void quickLinksShowOnTheHomePageAndATapOpensOne() {
		// Called before any insert so that DownloadManager.database, which addQuickLink writes to,
		// is open.
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		addQuickLink("Example", "https://example.org/", 0);
		addQuickLink("Wiki", "https://wiki.example/", 1);

		LaunchedBrowser b = LaunchedBrowser.start();
		BrowserFragment tab = b.tab();
		assertTrue(tab.isHomepage);
		assertEquals(View.VISIBLE, tab.homePageLayout.getVisibility());
		assertEquals(2, tab.quickLinksAdapter.getItemCount());
		// Position 1 holds the link inserted with qLVisiblePosition 1, which is "Wiki".
		RecyclerView.ViewHolder second = tab.quickLinksView.findViewHolderForAdapterPosition(1);
		assertEquals("Wiki", ((TextView) second.itemView.findViewById(R.id.qlTitle)).getText().toString());

		second.itemView.performClick();
		LaunchedBrowser.idle();
		assertFalse(tab.isHomepage);
		assertEquals(View.INVISIBLE, tab.homePageLayout.getVisibility());
		assertEquals("https://wiki.example/", lastLoaded(tab));
		// The tap loads the link in the existing tab instead of adding one, so tab 0 now holds its
		// address.
		assertEquals("https://wiki.example/", b.browser().tabs.get(0));
	}

	static void addQuickLink(String title, String url, int position) {
		ContentValues v = new ContentValues();
		v.put("qLItemTitle", title);
		v.put("qLItemURL", url);
		v.put("qLItemFaviconPath", "none");
		v.put("qLVisiblePosition", position);
		DownloadManager.database.insert("quickLinksTBL", null, v);
	}
}
