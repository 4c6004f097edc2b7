/*
 * Records visits by loading pages through the browser controller while the WebView shadow reports
 * each load as a successful page load, then checks the history list in the dialog opened from the
 * main menu and on the ManageHistory screen reached through Settings. visit waits until historyTBL
 * has exactly one more row than before, because the row is written after the load callbacks rather
 * than at once. rowWithUrl lays a list out so its rows exist and picks the row by its URL text.
 * The adapter counts include one date header per day, so two visits today give three items.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.DownloadManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.ManageHistory;
import talnotro.gbwdm.pro.activities.SettingsActivity;

/** Pages visited are listed in the history (main menu) and in ManageHistory; open, delete one, delete all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends BrowserMenusBase {

	/** Opens a page and lets it finish loading, which records it. */
	private void visit(String url) {
		// The count is taken before the load, so the wait below accepts only the one row this
		// visit adds.
		int before = count("historyTBL", null);
		// the page engine answers the next loads as finished pages
		shadowOf(tab().webView).performSuccessfulPageLoadClientCallbacks();
		openPage(url);
		waitFor("visit recorded", () -> count("historyTBL", null) == before + 1);
	}

	private static View rowWithUrl(RecyclerView list, String url) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView u = list.getChildAt(i).findViewById(R.id.hiURL);
			if (u != null && url.equals(u.getText().toString())) return list.getChildAt(i);
		}
		// Only rows that fit the 480 × 1600 layout exist as children, so a row further down would
		// not be found here.
		throw new AssertionError("no row " + url);
	}

	@Test
	public void historyListOpensAndDeletesEntries() {
		visit("https://a.example/");
		visit("https://b.example/");
		menu(R.id.historyBtn);
		View screen = lastDialogView();
		RecyclerView list = screen.findViewById(R.id.historyRV);
		assertEquals(3, list.getAdapter().getItemCount()); // today's date + 2 pages
		int tabs = controller.getTabCount();
		rowWithUrl(list, "https://a.example/").findViewById(R.id.hiRL).performClick();
		idle();
		assertEquals(tabs + 1, controller.getTabCount());
		// The entry opens in a new tab appended at the old count, and the controller's tabs list
		// holds that tab's address.
		assertEquals("https://a.example/", controller.tabs.get(tabs));
		rowWithUrl(list, "https://b.example/").findViewById(R.id.hiDelete).performClick();
		idle();
		assertEquals(0, count("historyTBL", "hItemURL='https://b.example/'"));
		// Two items remain: the date header and the row for a.
		assertEquals(2, list.getAdapter().getItemCount());
	}

	@Test
	public void deleteAllAsksThenClearsEverything() {
		visit("https://a.example/");
		visit("https://b.example/");
		menu(R.id.historyBtn);
		View screen = lastDialogView();
		RecyclerView list = screen.findViewById(R.id.historyRV);
		screen.findViewById(R.id.deleteIB).performClick();
		idle();
		View ask = lastDialogView();
		// Answering "no" leaves both rows in the table.
		ask.findViewById(R.id.noButtonDeleteHistory).performClick();
		idle();
		assertEquals(2, count("historyTBL", null));
		screen.findViewById(R.id.deleteIB).performClick();
		idle();
		View confirm = lastDialogView();
		confirm.findViewById(R.id.yesButtonDeleteHistory).performClick();
		// Clearing finishes on a worker thread, so the wait covers both the empty table and the
		// dialog's done text becoming visible.
		waitFor("history cleared", () -> count("historyTBL", null) == 0
				&& confirm.findViewById(R.id.doneTVH).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void manageHistoryListsDeletesAndDeletesAll() {
		visit("https://a.example/");
		visit("https://b.example/");
		visit("https://c.example/");
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.manageHistoryTV).performClick();
		ManageHistory manage = started(settings, ManageHistory.class);
		RecyclerView list = manage.findViewById(R.id.historyRV);
		// Four items: today's header plus the three visits.
		assertEquals(4, list.getAdapter().getItemCount());
		rowWithUrl(list, "https://b.example/").findViewById(R.id.hiDelete).performClick();
		idle();
		assertEquals(0, count("historyTBL", "hItemURL='https://b.example/'"));
		assertEquals(3, list.getAdapter().getItemCount());
		manage.findViewById(R.id.deleteIB).performClick();
		idle();
		View confirm = lastDialogView();
		confirm.findViewById(R.id.yesButtonDeleteHistory).performClick();
		waitFor("history cleared", () -> count("historyTBL", null) == 0);
		// The list update is posted to the main looper after the table empties, so it runs only
		// after this idle.
		idle();
		assertEquals(0, list.getAdapter().getItemCount());
	}

	/** Rules: newest first, one date header per day, a day's header goes with its last row; no recording when saving sites is off. */
	@Test
	public void historyRules() {
		visit("https://a.example/");
		visit("https://b.example/");
		// The first id returned is the newest visit, which is b.
		assertEquals("https://b.example/", DownloadManager.getHistoryItem(DownloadManager.getHistoryIds().get(0)).url);
		// Saving is turned off before c loads; the idle and a real 300 ms sleep give any
		// background write time to land, and the count must stay at 2.
		DownloadManager.setSaveSitesInHistory(0);
		openPage("https://c.example/");
		idle();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertEquals(2, count("historyTBL", null));
		menu(R.id.historyBtn);
		RecyclerView list = lastDialogView().findViewById(R.id.historyRV);
		rowWithUrl(list, "https://a.example/").findViewById(R.id.hiDelete).performClick();
		rowWithUrl(list, "https://b.example/").findViewById(R.id.hiDelete).performClick();
		idle();
		// Deleting the day's last two rows removes its header too, leaving an empty list.
		assertEquals(0, list.getAdapter().getItemCount());
		assertTrue(DownloadManager.getHistoryIds().isEmpty());
	}
}
