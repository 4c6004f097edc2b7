/*
 * Drives the choice of search engine from the home page: the engine icon opens a popup list, a row
 * click makes that engine current, and the manage button opens a dialog for adding and deleting
 * engines. Each choice is checked in places that must agree: controller.searchUrl, the current row
 * in searchEnginesTBL, and the tab's connection icon, compared by drawable resource id. The tests
 * rely on a table of five built-in engines with Google, id 1, current at the start.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.DownloadManager;
import app.model.SearchEngineEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import talnotro.gbwdm.pro.R;

/** The search-engine drop-down of the home page and the "manage search engines" screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchEnginesTest extends BrowserMenusBase {

	/** The engine icon on the home page opens the drop-down of engines. */
	private View openEngines() {
		// The inner icon is clicked, and the popup is taken as the application's latest popup
		// window.
		tab().connectionIconInner.performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("the engine drop-down opens", popup);
		return popup.getContentView();
	}

	/**
	 * Finds a laid-out row by its engine title, or throws an AssertionError naming it.
	 */
	private static View row(RecyclerView list, String title) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			if (title.equals(((TextView) r.findViewById(R.id.seTitleTV)).getText().toString())) return r;
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Robolectric records which resource a drawable was built from, so icons are compared by
	 * resource id.
	 */
	private static int iconRes(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void choosingAnEngineStoresItAndTheIconFollows() {
		View menu = openEngines();
		RecyclerView list = menu.findViewById(R.id.searchEnginesRV);
		row(list, "Bing").findViewById(R.id.seTitleTV).performClick();
		idle();
		assertEquals("https://www.bing.com/search?q=", controller.searchUrl);
		assertEquals("https://www.bing.com/search?q=", DownloadManager.getSearchUrl());
		// After the switch exactly one row is current, and it is Bing.
		assertEquals(1, count("searchEnginesTBL", "sEItemIsCurrent=1"));
		assertEquals(1, count("searchEnginesTBL", "sEItemIsCurrent=1 AND sEItemTitle='Bing'"));
		assertEquals(R.drawable.bing, iconRes(tab().connectionIcon));
		// a search typed afterwards uses it
		assertTrue(activity.resolveUrl("cats").startsWith("https://www.bing.com/search?q=cats"));
	}

	@Test
	public void addRefusesAnEmptyEntryThenAddsAndDeletesOne() {
		openEngines().findViewById(R.id.manageSEBtn).performClick();
		idle();
		View manager = lastDialogView();
		RecyclerView engines = manager.findViewById(R.id.searchEnginesRV);
		manager.findViewById(R.id.fabAddSe).performClick();
		idle();
		View add = lastDialogView();
		// Pressing add with both fields empty shows the name error first; once a name is given the
		// error moves to the URL, and the table still has its five built-ins.
		add.findViewById(R.id.addBtn).performClick();
		idle();
		TextView error = add.findViewById(R.id.errorTV);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(activity.getString(R.string.enter_se_name), error.getText().toString());
		((EditText) add.findViewById(R.id.seNameET)).setText("Wiki");
		add.findViewById(R.id.addBtn).performClick();
		assertEquals(activity.getString(R.string.enter_search_engine_url), error.getText().toString());
		assertEquals(5, count("searchEnginesTBL", null));
		((EditText) add.findViewById(R.id.seURLeT)).setText("https://wiki.example/?s=");
		add.findViewById(R.id.addBtn).performClick();
		idle();
		// An added engine is stored with sEIsDefault=0 and shows its delete button, while a
		// built-in such as Google hides it as INVISIBLE.
		assertEquals(1, count("searchEnginesTBL", "sEItemTitle='Wiki' AND sEIsDefault=0"));
		View wiki = row(engines, "Wiki");
		assertEquals(View.VISIBLE, wiki.findViewById(R.id.seDeleteIB).getVisibility());
		assertEquals(View.INVISIBLE, row(engines, "Google").findViewById(R.id.seDeleteIB).getVisibility());
		wiki.findViewById(R.id.seDeleteIB).performClick();
		idle();
		lastDialogView().findViewById(R.id.removeBtn).performClick();
		idle();
		assertEquals(0, count("searchEnginesTBL", "sEItemTitle='Wiki'"));
		// The list is laid out again after the delete, so the count is back to the five built-ins.
		layout(engines);
		assertEquals(5, engines.getAdapter().getItemCount());
	}

	/** DB rules: five built-ins with Google in use; an address already listed is refused; deleting the engine in use falls back to engine 1. */
	@Test
	public void engineRules() {
		assertEquals(5, DownloadManager.getSearchEngineIds().size());
		SearchEngineEntry google = DownloadManager.getSearchEngine(1);
		assertEquals("Google", google.title);
		assertEquals(1, google.isDefault);
		assertEquals(1, google.isCurrent);
		assertEquals(google.url, DownloadManager.getSearchUrl());
		// isNewSearchEngineUrl is false for a URL that is already listed and true for one that is
		// not.
		assertFalse(DownloadManager.isNewSearchEngineUrl("https://www.bing.com/search?q="));
		assertTrue(DownloadManager.isNewSearchEngineUrl("https://other.example/?q="));

		// through the manager: a duplicate URL under a new name is refused
		openEngines().findViewById(R.id.manageSEBtn).performClick();
		idle();
		View manager = lastDialogView();
		RecyclerView engines = manager.findViewById(R.id.searchEnginesRV);
		manager.findViewById(R.id.fabAddSe).performClick();
		idle();
		View add = lastDialogView();
		((EditText) add.findViewById(R.id.seNameET)).setText("Bing again");
		((EditText) add.findViewById(R.id.seURLeT)).setText("https://www.bing.com/search?q=");
		add.findViewById(R.id.addBtn).performClick();
		idle();
		// Still five rows: a listed URL is refused even under a new name.
		assertEquals(5, count("searchEnginesTBL", null));

		// choose an added engine in the manager, then delete it: engine 1 is in use again
		manager.findViewById(R.id.fabAddSe).performClick();
		idle();
		add = lastDialogView();
		((EditText) add.findViewById(R.id.seNameET)).setText("Mine");
		((EditText) add.findViewById(R.id.seURLeT)).setText("https://mine.example/?q=");
		add.findViewById(R.id.addBtn).performClick();
		idle();
		row(engines, "Mine").findViewById(R.id.seRadioBtn).performClick();
		idle();
		assertEquals("https://mine.example/?q=", controller.searchUrl);
		// A user-added engine shows the generic search background drawable instead of a brand
		// icon.
		assertEquals(R.drawable.search_background, iconRes(tab().connectionIcon));
		row(engines, "Mine").findViewById(R.id.seDeleteIB).performClick();
		idle();
		lastDialogView().findViewById(R.id.removeBtn).performClick();
		idle();
		// Deleting the current engine makes id 1 current again, and the URL in the database, the
		// controller and the icon all return to Google.
		assertEquals(1, DownloadManager.getSearchEngineId());
		assertEquals(google.url, DownloadManager.getSearchUrl());
		assertEquals(google.url, controller.searchUrl);
		assertEquals(R.drawable.google, iconRes(tab().connectionIcon));
	}
}
