/*
 * Checks tab handling through the real activity: opening the overview from a tab's counter, adding
 * a tab there, switching tabs by card or by swiping the toolbar, closing one card, closing all
 * from the overview menu, closing the current tab from the page menu, and the counter's text. Each
 * tab is a fragment that also serves as a view holder in the activity's recycler view, so a card
 * is looked up by adapter position. No tab is current while the overview is shown.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static talnotro.gbwdm.pro.browser.LaunchedBrowser.lastLoaded;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import app.download.BrowserController;
import app.download.BrowserFragment;
import com.google.android.material.bottomappbar.BottomAppBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;

/** Tabs: new, overview, switch by card and by swipe, close one, close all, the count. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Before
	public void setUp() throws Exception {
		LaunchedBrowser.freshDatabase();
	}

	private static BrowserFragment card(LaunchedBrowser b, int position) {
		// Returns the tab at that adapter position, or null when RecyclerView has no holder laid
		// out there.
		return (BrowserFragment) b.activity.recyclerView.findViewHolderForAdapterPosition(position);
	}

	/** The overview's bottom bar opens the main menu. */
	static View mainMenuButton(LaunchedBrowser b, int id) {
		// Clicks every ImageButton child of the overview's bottom bar, the button that opens the
		// menu being one of them. It then idles so the sheet fragment is added, and returns the
		// view with the given id from the sheet's dialog.
		BottomAppBar bar = b.activity.findViewById(R.id.tabsBottomAppBar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
		}
		LaunchedBrowser.idle();
		DialogFragment sheet = (DialogFragment) b.activity.getSupportFragmentManager().findFragmentByTag("mainMenuBottomSheet");
		return sheet.requireDialog().findViewById(id);
	}

	@Test
	public void newTabFromTheOverviewThenBackToTheFirstByItsCard() {
		LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://first.example/")));
		BrowserFragment first = b.tab();
		assertEquals("1", first.tabsCountView.getText().toString());

		// Tapping the counter opens the overview: no tab is current, and the title frame and the
		// add button are visible.
		LaunchedBrowser.tap(first.tabsCountFrame);
		assertNull(b.tab());
		assertEquals(View.VISIBLE, first.titleFrame.getVisibility());
		assertEquals(View.VISIBLE, b.activity.findViewById(R.id.addBtn).getVisibility());

		// Adding from the overview is expected to create a home-page tab at position 1 and update
		// the counter to "2".
		b.activity.findViewById(R.id.addBtn).performClick();
		LaunchedBrowser.idle();
		BrowserFragment second = b.tab();
		assertEquals(2, b.browser().getTabCount());
		assertEquals(1, second.getBindingAdapterPosition());
		assertTrue(second.isHomepage);
		assertEquals("2", second.tabsCountView.getText().toString());

		LaunchedBrowser.tap(second.tabsCountFrame);
		assertNull(b.tab());
		// Tapping the first card's preview brings back the same fragment instance, still on its
		// page, with the counter now showing 2.
		LaunchedBrowser.tap(card(b, 0).tabPreviewButton);
		assertSame(first, b.tab());
		assertEquals("https://first.example/", lastLoaded(b.tab()));
		assertEquals("2", first.tabsCountView.getText().toString());
	}

	@Test
	public void swipingTheToolbarSwitchesToTheNeighbourTab() {
		LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://first.example/")));
		BrowserFragment first = b.tab();
		b.browser().openUrl(4, "https://second.example/");
		LaunchedBrowser.idle();
		BrowserFragment second = b.tab();
		assertEquals(1, second.getBindingAdapterPosition());

		// A swipe of +250 on the second tab's toolbar moves to the tab before it, and -250 from
		// the first moves to the next one.
		LaunchedBrowser.swipe(second.homeButton, 250);
		assertSame(first, b.tab());
		LaunchedBrowser.swipe(first.homeButton, -250);
		assertSame(second, b.tab());
	}

	@Test
	public void closeOneTabByItsCardThenCloseAllFromTheMenu() {
		LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://one.example/")));
		BrowserController browser = b.browser();
		browser.openUrl(4, "https://two.example/");
		LaunchedBrowser.idle();
		browser.openUrl(4, "https://three.example/");
		LaunchedBrowser.idle();
		LaunchedBrowser.tap(b.tab().tabsCountFrame);
		// a close is taken only once the overview has settled
		talnotro.gbwdm.pro.testing.Waits.until(() -> "the overview", 5000, 100, browser.carousel::isNotBusy);

		// Closes the middle card. The wait lets the removal finish; the remaining tabs keep their
		// order.
		card(b, 1).itemView.findViewById(R.id.closeTabIB).performClick();
		talnotro.gbwdm.pro.testing.Waits.until(() -> "the tab to go", 5000, 100, () -> browser.tabs.size() == 2);
		assertEquals(java.util.Arrays.asList("https://one.example/", "https://three.example/"), browser.tabs);

		// Close-all from the overview menu is expected to leave no tabs and no adapter items, with
		// the add button still on screen.
		mainMenuButton(b, R.id.closeBtn).performClick();
		LaunchedBrowser.idle();
		assertEquals(0, browser.getTabCount());
		assertEquals(0, browser.getItemCount());
		assertEquals(View.VISIBLE, b.activity.findViewById(R.id.addBtn).getVisibility());
	}

	@Test
	public void theTabCountShowsUpToNinetyNine() {
		LaunchedBrowser b = LaunchedBrowser.start();
		TextView count = b.tab().tabsCountView;
		// Counts up to 99 are shown as digits; 100 is shown as ":D" instead.
		BrowserController.showTabsCount(count, 99);
		assertEquals("99", count.getText().toString());
		BrowserController.showTabsCount(count, 100);
		assertEquals(":D", count.getText().toString());
	}

	/** The page's main menu closes this tab (ViewTeardownRunnable); the neighbour comes to the front. */
	@Test
	public void closeThisTabFromThePageMenuBringsTheNeighbourToTheFront() {
		LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://one.example/")));
		BrowserFragment first = b.tab();
		b.browser().openUrl(4, "https://two.example/");
		LaunchedBrowser.idle();
		// The page's own menu button opens the same main menu sheet that the overview's bar opens.
		LaunchedBrowser.tap(b.tab().showMoreButton);
		DialogFragment sheet = (DialogFragment) b.activity.getSupportFragmentManager().findFragmentByTag("mainMenuBottomSheet");
		sheet.requireDialog().findViewById(R.id.closeBtn).performClick();
		LaunchedBrowser.idle();
		LaunchedBrowser.idle();

		assertEquals(java.util.Arrays.asList("https://one.example/"), b.browser().tabs);
		assertSame(first, b.tab());
		// The remaining tab's preview frame is expected to be invisible, so the tab shows its page
		// rather than a card.
		assertEquals(View.INVISIBLE, first.previewFrame.getVisibility());
	}
}
