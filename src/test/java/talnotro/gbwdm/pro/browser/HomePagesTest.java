/*
 * Sets the current page as the home page through the page menu and checks homePagesTBL, new tabs
 * and the saved home-page list that Settings opens in ManageSavedItems. setAsHomePage waits until
 * DownloadManager reports the new address, because the save does not finish within the menu click.
 * row lays the list out and finds a row by its hpURL text, failing when no visible row matches.
 * The built-in "NewTab" entry is always in the list, so every count includes it.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.DownloadManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.ManageSavedItems;
import talnotro.gbwdm.pro.activities.SettingsActivity;

/** The current page as home page (page menu), and the saved home pages in Settings > Home page. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest extends BrowserMenusBase {

	private void setAsHomePage(String url) {
		openPage(url);
		menu(R.id.setAsHPBtn);
		// Waits on the stored home-page address rather than on a fixed delay.
		waitFor("home page set", () -> url.equals(DownloadManager.getHomePageUrl()));
	}

	private ManageSavedItems openHomePages() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.homePagesTV).performClick();
		return started(settings, ManageSavedItems.class);
	}

	private static View row(RecyclerView list, String url) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			// Every row has to carry an hpURL view, including the NewTab row, which this lookup
			// finds by the text "NewTab".
			if (url.equals(((TextView) r.findViewById(R.id.hpURL)).getText().toString())) return r;
		}
		throw new AssertionError("no row " + url);
	}

	@Test
	public void currentPageBecomesTheHomePageOfNewTabs() {
		setAsHomePage("https://home.example/");
		assertEquals(1, count("homePagesTBL", "hPItemURL='https://home.example/'"));
		activity.findViewById(R.id.addBtn).performClick(); // new tab
		idle();
		// The new tab is appended last and opens at the saved home page.
		assertEquals("https://home.example/", controller.tabs.get(controller.getTabCount() - 1));
	}

	@Test
	public void chooseAndDeleteSavedHomePages() {
		setAsHomePage("https://one.example/");
		setAsHomePage("https://two.example/");
		ManageSavedItems screen = openHomePages();
		RecyclerView list = screen.findViewById(R.id.savedItemsRV);
		assertEquals(3, list.getAdapter().getItemCount()); // the built-in new tab page + 2
		// The page saved most recently is the one marked as in use.
		assertTrue(((RadioButton) row(list, "https://two.example/").findViewById(R.id.hpRadioButton)).isChecked());
		// The NewTab row hides its delete button, so the built-in page cannot be removed.
		assertEquals(View.INVISIBLE, row(list, "NewTab").findViewById(R.id.hpDeleteIB).getVisibility());
		row(list, "https://one.example/").findViewById(R.id.hpRadioButton).performClick();
		idle();
		assertEquals("https://one.example/", DownloadManager.getHomePageUrl());
		assertTrue(((RadioButton) row(list, "https://one.example/").findViewById(R.id.hpRadioButton)).isChecked());
		assertFalse(((RadioButton) row(list, "https://two.example/").findViewById(R.id.hpRadioButton)).isChecked());
		row(list, "https://two.example/").findViewById(R.id.hpDeleteIB).performClick();
		idle();
		// Deleting asks first; removeBtn in the confirmation dialog carries out the deletion.
		lastDialogView().findViewById(R.id.removeBtn).performClick();
		idle();
		assertEquals(0, count("homePagesTBL", "hPItemURL='https://two.example/'"));
		// Two entries remain: NewTab and one.example.
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("https://one.example/", DownloadManager.getHomePageUrl());
	}

	/** Rules: "NewTab" is seeded and in use; a page saved twice is stored once; deleting the home page in use falls back to NewTab. */
	@Test
	public void homePageRules() {
		assertEquals("NewTab", DownloadManager.getHomePageUrl());
		assertEquals(1, count("homePagesTBL", "hPItemURL='NewTab'"));
		menu(R.id.setAsHPBtn); // on the built-in page: nothing to save
		idle();
		assertEquals(1, count("homePagesTBL", null));
		setAsHomePage("https://one.example/");
		setAsHomePage("https://two.example/");
		openPage("https://one.example/");
		menu(R.id.setAsHPBtn);
		// Saving one.example again makes it current once more but adds no second row.
		idle();
		assertEquals("https://one.example/", DownloadManager.getHomePageUrl());
		assertEquals(1, count("homePagesTBL", "hPItemURL='https://one.example/'"));
		RecyclerView list = openHomePages().findViewById(R.id.savedItemsRV);
		row(list, "https://one.example/").findViewById(R.id.hpDeleteIB).performClick();
		idle();
		lastDialogView().findViewById(R.id.removeBtn).performClick();
		idle();
		// The deleted page was the one in use, so the home page falls back to NewTab, and its
		// radio button is checked.
		assertEquals("NewTab", DownloadManager.getHomePageUrl());
		assertTrue(((RadioButton) row(list, "NewTab").findViewById(R.id.hpRadioButton)).isChecked());
	}
}
