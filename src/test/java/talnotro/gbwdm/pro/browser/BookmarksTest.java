/*
 * Robolectric tests on top of BrowserMenusBase for storing, listing, opening and deleting
 * bookmarks. One helper inserts bookmarks straight through DownloadManager.addBookmark; another
 * finds a list row by the URL it displays. The tests drive the main menu, the bookmarks dialog,
 * and the ManageBookmarks screen reached from SettingsActivity. After each gesture they check
 * bookmarkTBL row counts and adapter item counts. The last test calls DownloadManager's lookup,
 * search and delete directly.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.DownloadManager;
import app.model.BookmarkEntry;
import com.google.android.material.button.MaterialButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.ManageBookmarks;

/** Bookmark the current page, the bookmarks list of the main menu, and the ManageBookmarks screen. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest extends BrowserMenusBase {

	/**
	 * Sets only title, URL and an icon path of "none"; the other BookmarkEntry fields keep their
	 * defaults.
	 */
	private static void bookmark(String title, String url) {
		BookmarkEntry e = new BookmarkEntry();
		e.title = title;
		e.url = url;
		e.iconPath = "none";
		DownloadManager.addBookmark(e);
	}

	/**
	 * Lays the list out first, since a RecyclerView creates row views only on layout. Only
	 * attached rows are searched, so a row that is not laid out is reported as missing.
	 */
	private static View rowWithUrl(RecyclerView list, String url) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			if (url.equals(((TextView) r.findViewById(R.id.bURL)).getText().toString())) return r;
		}
		throw new AssertionError("no row " + url);
	}

	@Test
	public void bookmarkThisPageAddsAndRemovesIt() {
		openPage("https://example.org/a");
		menu(R.id.bookmarkThisBtn);
		// Polled with waitFor rather than read once, since the insert may land after the click
		// returns.
		waitFor("bookmark stored", () -> count("bookmarkTBL", "bItemURL=?", "https://example.org/a") == 1);
		// the page menu now shows the page as bookmarked; a second tap removes it
		View menu = openMainMenu();
		MaterialButton button = menu.findViewById(R.id.bookmarkThisBtn);
		assertEquals(activity.getString(R.string.bookmarked), button.getText().toString());
		button.performClick();
		idle();
		assertEquals(0, count("bookmarkTBL", null));
		assertEquals(activity.getString(R.string.bookmark_this), button.getText().toString());
	}

	@Test
	public void bookmarksListOpensAndDeletes() {
		bookmark("A", "https://a.example/");
		bookmark("B", "https://b.example/");
		menu(R.id.bookmarksBtn);
		RecyclerView list = lastDialogView().findViewById(R.id.bookmarksRV);
		assertEquals(2, list.getAdapter().getItemCount());
		// The opened bookmark becomes a new tab at index tabs. With 1 tab before, the count
		// becomes 2 and tabs.get(1) is the B URL.
		int tabs = controller.getTabCount();
		rowWithUrl(list, "https://b.example/").findViewById(R.id.bookmarkRL).performClick();
		idle();
		assertEquals(tabs + 1, controller.getTabCount());
		assertEquals("https://b.example/", controller.tabs.get(tabs));
		rowWithUrl(list, "https://a.example/").findViewById(R.id.bDeleteIB).performClick();
		idle();
		// Deleting asks for confirmation; the removeBtn of the newest dialog confirms it.
		lastDialogView().findViewById(R.id.removeBtn).performClick();
		idle();
		// Only A's row is gone, and the shown list drops from 2 items to 1.
		assertEquals(0, count("bookmarkTBL", "bItemURL='https://a.example/'"));
		assertEquals(1, list.getAdapter().getItemCount());
	}

	@Test
	public void manageBookmarksSearchesOpensAndDeletes() {
		bookmark("Cats", "https://cats.example/");
		bookmark("Dogs", "https://dogs.example/");
		talnotro.gbwdm.pro.activities.SettingsActivity settings = openSettings();
		settings.findViewById(R.id.manageBookmarksTV).performClick();
		ManageBookmarks manage = started(settings, ManageBookmarks.class);
		RecyclerView list = manage.findViewById(R.id.bookmarksRV);
		assertEquals(2, list.getAdapter().getItemCount());
		manage.findViewById(R.id.searchBookmarksIBRL).performClick();
		assertEquals(View.VISIBLE, manage.searchLayout.getVisibility());
		((EditText) manage.findViewById(R.id.searchBookmarksEditText)).setText("dog");
		idle();
		assertEquals(1, list.getAdapter().getItemCount());
		rowWithUrl(list, "https://dogs.example/").findViewById(R.id.bookmarkRL).performClick();
		deliverToBrowser(manage);
		assertTrue(controller.tabs.contains("https://dogs.example/"));
		manage.onBackPressed(); // leaves the search: the whole list again
		assertEquals(2, list.getAdapter().getItemCount());
		rowWithUrl(list, "https://cats.example/").findViewById(R.id.bDeleteIB).performClick();
		idle();
		lastDialogView().findViewById(R.id.removeBtn).performClick();
		idle();
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals(0, count("bookmarkTBL", "bItemURL='https://cats.example/'"));
	}

	/** DB rules: isBookmarked is by exact URL; search matches title or URL; deleting one of two leaves the other. */
	@Test
	public void bookmarkRules() {
		bookmark("Cats", "https://cats.example/");
		bookmark("Other", "https://x.example/dogs");
		assertTrue(DownloadManager.isBookmarked("https://cats.example/"));
		// Lookup is by exact string: the same URL without its trailing slash is not bookmarked.
		assertFalse(DownloadManager.isBookmarked("https://cats.example"));
		// "cat" matches the title Cats, while "dogs" matches only the URL of Other; no field
		// contains "zebra".
		assertEquals(1, DownloadManager.searchBookmarks("cat").size());
		assertEquals(1, DownloadManager.searchBookmarks("dogs").size());
		assertEquals(0, DownloadManager.searchBookmarks("zebra").size());
		// Deletes whichever id comes first; either way exactly one bookmark remains.
		int first = DownloadManager.getBookmarkIds().get(0);
		DownloadManager.deleteBookmark(first);
		assertEquals(1, DownloadManager.getBookmarkIds().size());
		// the page menu's add on a non-web page (the home page) stores nothing
		menu(R.id.bookmarkThisBtn);
		idle();
		assertEquals(1, count("bookmarkTBL", null));
	}
}
