/*
 * Fills the app with browsing records, ticks a chosen set of the seven boxes on the clear-records
 * sheet of SettingsActivity, and checks which records survive. browse seeds history, a bookmark, a
 * search, a cookie, a cache file and favicon files. present reports for each box whether its
 * records still exist, and clear opens the sheet, unticks every box not asked for and waits for
 * the done view. One test clears with every box and checks that bookmarks, their icons and
 * download tasks stay; the other clears with each box alone and checks that nothing else goes.
 */
package talnotro.gbwdm.pro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckedTextView;
import app.dialogs.ClearRecordsDialog;
import app.download.DownloadManager;
import app.model.BookmarkEntry;
import app.model.DownloadInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.SettingsActivity;

/** Settings → clear browsing records; each of the seven boxes and what it removes. */
@RunWith(RobolectricTestRunner.class)
public class ClearRecordsTest extends SettingsBase {

	/**
	 * All seven boxes, in the order clear walks them; present has entries for only five of them.
	 */
	static final int[] BOXES = {R.id.clearHistoryCB, R.id.clearSearchHistoryCB, R.id.clearCookiesCB, R.id.clearCacheCB,
			R.id.clearWebViewDatabaseCB, R.id.clearWebStorageCB, R.id.clearUnusedFaviconsCB};

	/**
	 * Set to the settings activity by each test before browse uses it for the files and cache
	 * directories.
	 */
	Context ctx;
	/**
	 * The favicon directory holds three icons: one used only by a history entry, one shared with a
	 * bookmark, and one used by nothing.
	 */
	File favicons, historyIcon, bookmarkIcon, strayIcon, cached;

	/** What a user leaves behind: a visited page with its icon, a search, a cookie, cached data, a saved login, icons. */
	void browse() throws Exception {
		favicons = new File(ctx.getFilesDir(), "favicon");
		favicons.mkdirs();
		historyIcon = touch(new File(favicons, "visited.png"));
		bookmarkIcon = touch(new File(favicons, "kept.png"));
		strayIcon = touch(new File(favicons, "stray.png"));
		cached = touch(new File(ctx.getCacheDir(), "page.bin"));
		// This entry's icon is used by nothing else, so clearing history may delete it.
		DownloadManager.addHistoryItem("Visited", "https://visited.example/", historyIcon.getPath());
		// This page is also bookmarked with the same icon, so that icon must survive a history
		// clear.
		DownloadManager.addHistoryItem("Bookmarked too", "https://kept.example/", bookmarkIcon.getPath());
		BookmarkEntry bookmark = new BookmarkEntry();
		bookmark.title = "Kept";
		bookmark.url = "https://kept.example/";
		bookmark.iconPath = bookmarkIcon.getPath();
		DownloadManager.addBookmark(bookmark);
		ContentValues search = new ContentValues();
		search.put("sItemTitle", "weather");
		// The search row is written straight into searchItemTBL through the shared database
		// handle.
		DownloadManager.database.insert("searchItemTBL", null, search);
		CookieManager.getInstance().setCookie("https://visited.example/", "session=1");
	}

	/**
	 * Creates the file with a single byte, making parent directories as needed, and returns it.
	 */
	static File touch(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(1);
		}
		return f;
	}

	/**
	 * Which records are still there, by the box that should remove them. The web view's own stores (saved
	 * logins, web storage) have no state in the test runtime, so those two boxes are seen only by what they leave.
	 */
	Map<Integer, Boolean> present() {
		// A LinkedHashMap keeps the box order, so failures are reported in a steady order.
		Map<Integer, Boolean> m = new LinkedHashMap<>();
		m.put(R.id.clearHistoryCB, count("historyTBL", null) > 0);
		m.put(R.id.clearSearchHistoryCB, count("searchItemTBL", null) > 0);
		m.put(R.id.clearCookiesCB, CookieManager.getInstance().getCookie("https://visited.example/") != null);
		m.put(R.id.clearCacheCB, cached.exists());
		m.put(R.id.clearUnusedFaviconsCB, strayIcon.exists());
		return m;
	}

	/** Opens the sheet from the settings screen, leaves only the given boxes ticked and clears. */
	static ClearRecordsDialog clear(SettingsActivity settings, int... ticked) {
		click(settings.findViewById(R.id.clearRecordsTV));
		ClearRecordsDialog dialog = sheet(settings, "clearRecordsSheet", ClearRecordsDialog.class);
		View v = dialog.getView();
		// Boxes start ticked, as the check after each click shows, so clicking only the unwanted
		// ones leaves exactly the given set.
		for (int box : BOXES) {
			boolean keep = false;
			// A box is kept if it appears anywhere in ticked; duplicates change nothing.
			for (int t : ticked) keep |= t == box;
			if (!keep) click(v.findViewById(box));
			assertEquals(keep, ((CheckedTextView) v.findViewById(box)).isChecked());
		}
		click(v.findViewById(R.id.clearButton));
		// Clearing ends with the done view showing and the checkbox list gone.
		waitFor("clearing ends", () -> v.findViewById(R.id.doneTVH).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, v.findViewById(R.id.checkTVLL).getVisibility());
		return dialog;
	}

	@Test
	public void clearingWithEveryBoxRemovesTheBrowsingRecordsAndKeepsTheRest() throws Exception {
		SettingsActivity settings = SettingsScreenTest.openSettings();
		ctx = settings;
		browse();
		// A download task is added to show that clearing history leaves downloads alone.
		DownloadInfo download = new DownloadInfo();
		download.fileName = "file.zip";
		download.url = "https://files.example/file.zip";
		DownloadManager.addTask(download);

		ClearRecordsDialog dialog = clear(settings, BOXES);
		for (Map.Entry<Integer, Boolean> e : present().entrySet()) {
			assertFalse(settings.getResources().getResourceEntryName(e.getKey()) + " is cleared", e.getValue());
		}
		assertFalse("the visited page's icon goes with it", historyIcon.exists());
		assertTrue("an icon a bookmark uses stays", bookmarkIcon.exists());
		assertEquals(1, count("bookmarkTBL", null));
		assertEquals("history is the browsing history, not the downloads", 1, count("downloadTasksTBL", null));
		assertTrue(ctx.getDatabasePath("downloadTasksDB").exists());

		click(dialog.getView().findViewById(R.id.closeButtonH));
		assertNull(settings.getSupportFragmentManager().findFragmentByTag("clearRecordsSheet"));
	}

	@Test
	public void eachBoxAloneRemovesOnlyItsOwnRecords() throws Exception {
		SettingsActivity settings = SettingsScreenTest.openSettings();
		ctx = settings;
		// The same activity serves every box, and browse seeds the records again before each clear
		// because the previous pass removed some.
		for (int box : BOXES) {
			browse();
			ClearRecordsDialog dialog = clear(settings, box);
			String name = settings.getResources().getResourceEntryName(box);
			for (Map.Entry<Integer, Boolean> e : present().entrySet()) {
				assertEquals(name + " alone: " + settings.getResources().getResourceEntryName(e.getKey()),
						e.getKey() != box, e.getValue());
			}
			// The visited page's icon goes only when the history box is ticked.
			assertEquals(name + ": visited page's icon", box != R.id.clearHistoryCB, historyIcon.exists());
			assertTrue(bookmarkIcon.exists());
			// Bookmark 1 stays whichever box is ticked.
			assertNotNull(DownloadManager.getBookmark(1));
			// Dismissing the sheet lets the next pass open a new one.
			dialog.dismiss();
			idle();
		}
	}
}
