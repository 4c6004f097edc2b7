/*
 * Checks that searches typed in a tab's search popup are written to searchItemTBL only while the
 * site setting allows it and the browser is not incognito, and that Settings lists and deletes
 * them. Every search first points the static suggestion URL at a loopback address, and the @After
 * puts back the value captured when the test object was built. Tests rely on the base class for
 * database counts, layout, dialogs and started screens.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.download.SearchController;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.ManageSavedItems;
import talnotro.gbwdm.pro.activities.SettingsActivity;

/** Searches typed in the browser are saved, listed in Settings > Search history and deleted there. */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchesTest extends BrowserMenusBase {
	/**
	 * Captured when the test object is created, before any search overwrites the static, so
	 * restore() can put the default back.
	 */
	private final String suggestions = SearchController.suggestionUrl;

	@After
	public void restore() {
		SearchController.suggestionUrl = suggestions;
	}

	/** Types text into the search popup of the tab's address field and presses Go. */
	private void search(String text) {
		SearchController.suggestionUrl = "http://127.0.0.1:9/complete?q="; // no suggestion server here
		// Focusing the address field opens the search popup; idling lets it show before its field
		// is looked up.
		tab().searchEditText.requestFocus();
		idle();
		EditText field = controller.searchDialog.findViewById(R.id.popupSearchETHP);
		field.setText(text);
		// Go is sent through onEditorAction, as the keyboard would send it.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
	}

	/** Rules: nothing is saved while search history is off or the browser is incognito. */
	@Test
	public void searchesAreNotSavedWhenTurnedOffOrIncognito() {
		app.download.DownloadManager.database.execSQL("UPDATE siteSettingsTBL SET sSaveSearchHistory=0"); // Security: switch off
		search("cats");
		assertEquals(0, count("searchItemTBL", null));
		app.download.DownloadManager.database.execSQL("UPDATE siteSettingsTBL SET sSaveSearchHistory=1");
		// The incognito flag is set directly on the controller; while it is on nothing is saved,
		// and once it is off the same search adds one row.
		controller.incognito = true;
		search("dogs");
		assertEquals(0, count("searchItemTBL", null));
		controller.incognito = false;
		search("dogs");
		assertEquals(1, count("searchItemTBL", null));
	}

	/**
	 * Looks among the laid-out children only, matching the title text; an absent title throws an
	 * AssertionError naming it.
	 */
	private static View row(RecyclerView list, String title) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			if (title.equals(((TextView) r.findViewById(R.id.siTitle)).getText().toString())) return r;
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void savedSearchesAreListedAndDeleted() {
		search("cats");
		search("dogs");
		search("cats"); // saved once
		assertEquals(2, count("searchItemTBL", null));
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.searchHistoryTV).performClick();
		// The click starts ManageSavedItems from Settings, and started() returns that screen.
		ManageSavedItems screen = started(settings, ManageSavedItems.class);
		RecyclerView list = screen.findViewById(R.id.savedItemsRV);
		assertEquals(2, list.getAdapter().getItemCount());
		row(list, "dogs").findViewById(R.id.siDeleteIB).performClick();
		idle();
		// Deleting asks first: the dialog repeats the title, and only its delete button removes
		// the row from both the table and the list.
		View ask = lastDialogView();
		assertEquals("dogs", ((TextView) ask.findViewById(R.id.siTitle)).getText().toString());
		ask.findViewById(R.id.deleteBtn).performClick();
		idle();
		assertEquals(0, count("searchItemTBL", "sItemTitle='dogs'"));
		assertEquals(1, list.getAdapter().getItemCount());
	}
}
