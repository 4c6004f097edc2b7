/*
 * Tests the tab's search popup directly through LaunchedBrowser: each test starts from a fresh
 * database, opens the popup with the tab's search button, types into its field and presses Go
 * through the editor action. It checks how typed text becomes an address or a search with the
 * selected engine, that history entries and server suggestions fill the popup's list and open when
 * tapped, and that clipboard text is offered. suggestionUrl is a static shared by all tests, so
 * its default is kept per instance and restored in tearDown, together with closing any suggestion
 * server the test started.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.browser.LaunchedBrowser.lastLoaded;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.BrowserFragment;
import app.download.DownloadManager;
import app.download.SearchController;
import app.download.SearchHistoryAdapter;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.SuggestionServer;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;

/** The search popup of a tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Null unless a test starts a server; tearDown closes it only when it is set.
	 */
	private SuggestionServer suggestions;
	private final String defaultSuggestionUrl = SearchController.suggestionUrl;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh database, so history and the engine choice do not carry
		// over between tests.
		LaunchedBrowser.freshDatabase();
	}

	@After
	public void tearDown() {
		SearchController.suggestionUrl = defaultSuggestionUrl;
		if (suggestions != null) suggestions.close();
	}

	private static Dialog openPopup(BrowserFragment tab) {
		LaunchedBrowser.tap(tab.searchButton);
		// The popup is read from the tab's host after the tap and must already be showing.
		Dialog popup = tab.host.searchDialog;
		assertTrue(popup.isShowing());
		return popup;
	}

	private static void type(Dialog popup, String text) {
		CustomEditText field = popup.findViewById(R.id.popupSearchETHP);
		field.setText(text);
		LaunchedBrowser.idle();
	}

	private static void go(Dialog popup) {
		((TextView) popup.findViewById(R.id.popupSearchETHP)).onEditorAction(EditorInfo.IME_ACTION_GO);
		LaunchedBrowser.idle();
	}

	/**
	 * Measures at exactly 480 by 800 and lays out so holders exist for each position; it is called
	 * again whenever the items may have changed.
	 */
	private static RecyclerView list(Dialog popup) {
		RecyclerView list = popup.findViewById(R.id.searchRVHomePage);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void typedTextOpensAsUrlOrAsSearchWithTheSelectedEngineAndIsListedAfterwards() {
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		// Engine 2 is made current and its URL stored before start, so the browser starts out
		// searching with Bing.
		DownloadManager.setSelectedSearchEngine(2);
		DownloadManager.setSearchEngineUrl("https://www.bing.com/search?q=");
		LaunchedBrowser b = LaunchedBrowser.start();
		BrowserFragment tab = b.tab();

		Dialog popup = openPopup(tab);
		type(popup, "example.org");
		go(popup);
		assertFalse(popup.isShowing());
		assertFalse(tab.isHomepage);
		assertEquals("http://example.org/", lastLoaded(tab));

		popup = openPopup(tab);
		type(popup, "c# & c++");
		go(popup);
		// Other text is percent-encoded into the query: "#" becomes %23, a space %20, "&" %26 and
		// "+" %2B, so "c# & c++" gives "c%23%20%26%20c%2B%2B".
		assertEquals("https://www.bing.com/search?q=c%23%20%26%20c%2B%2B", lastLoaded(tab));
		// The browser's first tab entry holds the same URL that was just loaded.
		assertEquals(lastLoaded(tab), b.browser().tabs.get(0));

		// both entries are now in the history list of the popup, newest first; a tap opens one
		popup = openPopup(tab);
		type(popup, "");
		// With an empty field the list holds the history; position 0 is the newer entry.
		RecyclerView history = list(popup);
		SearchHistoryAdapter adapter = (SearchHistoryAdapter) history.getAdapter();
		assertEquals("c# & c++", adapter.items.get(0));
		assertEquals("example.org", adapter.items.get(1));
		// Tapping the older entry loads it again under the same address rule.
		history.findViewHolderForAdapterPosition(1).itemView.performClick();
		LaunchedBrowser.idle();
		assertEquals("http://example.org/", lastLoaded(tab));
	}

	@Test
	public void suggestionsFromTheServerAreListedAndOpened() throws Exception {
		suggestions = new SuggestionServer(Arrays.asList("cats", "cars", "dogs"));
		// The suggestion URL points at the local server, which was given three words.
		SearchController.suggestionUrl = suggestions.url();

		LaunchedBrowser b = LaunchedBrowser.start();
		BrowserFragment tab = b.tab();
		Dialog popup = openPopup(tab);
		type(popup, "ca");
		SearchHistoryAdapter adapter = (SearchHistoryAdapter) list(popup).getAdapter();
		// Suggestions arrive off the main thread, so the loop polls up to 100 times at 100 ms each
		// (about ten seconds), idling the main looper every round, until at least two items are
		// listed.
		for (int i = 0; i < 100 && adapter.items.size() < 2; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("cats", adapter.items.get(0));
		assertEquals("cars", adapter.items.get(1));

		list(popup).findViewHolderForAdapterPosition(1).itemView.performClick();
		LaunchedBrowser.idle();
		// A tapped suggestion is searched with the default engine, which is Google here because
		// the database is fresh.
		assertEquals("https://www.google.com/search?q=cars", lastLoaded(tab));
	}

	@Test
	public void theClipboardTextIsOfferedAndOpens() {
		LaunchedBrowser b = LaunchedBrowser.start();
		ClipboardManager clipboard = (ClipboardManager) b.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://clip.example/page"));
		BrowserFragment tab = b.tab();

		Dialog popup = openPopup(tab);
		// With text on the clipboard the popup shows its clipboard row holding that text; the load
		// button opens it and closes the popup.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.cbMetaDataRL).getVisibility());
		assertEquals("https://clip.example/page", ((TextView) popup.findViewById(R.id.clipBoardDataTV)).getText().toString());
		popup.findViewById(R.id.loadCBIB).performClick();
		LaunchedBrowser.idle();
		assertFalse(popup.isShowing());
		assertEquals("https://clip.example/page", lastLoaded(tab));
	}
}
