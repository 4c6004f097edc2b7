/*
 * Tests the speed-dial tiles on the home page from start to end: each test opens a page, adds it
 * with the menu's add-to-quick-link button, waits until the tab's adapter counts the tile, and
 * then works on the tile through its long-press popup. Results are checked both in the views (tile
 * title, adapter count) and in the quickLinksTBL table. Adapter items are link ids that
 * DownloadManager.getQuickLink resolves. A tile can be reached only after its RecyclerView has
 * been laid out, because view holders exist only for laid-out rows.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.download.DownloadManager;
import app.download.QuickLinkViewHolder;
import app.model.QuickLinkEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import talnotro.gbwdm.pro.R;

/** Quick links (speed dial) on the home page. */
@RunWith(RobolectricTestRunner.class)
public class QuickLinksTest extends BrowserMenusBase {

	private void addCurrentPage() {
		menu(R.id.addToQuickLinkBtn);
	}

	/**
	 * Lays the list out first so holders exist; a missing holder fails here with the tile position
	 * in the message instead of as a null error later.
	 */
	private QuickLinkViewHolder tile(int position) {
		RecyclerView rv = tab().quickLinksView;
		layout(rv);
		QuickLinkViewHolder h = (QuickLinkViewHolder) rv.findViewHolderForAdapterPosition(position);
		assertNotNull("tile " + position, h);
		return h;
	}

	/** Long press on a tile opens its options popup. */
	private View options(QuickLinkViewHolder h) {
		h.itemView.performLongClick();
		idle();
		// The popup is held by the view holder; it must exist and be showing before its content
		// view is returned.
		assertNotNull(h.popupWindow);
		assertTrue(h.popupWindow.isShowing());
		return h.popupWindow.getContentView();
	}

	@Test
	public void addTheCurrentPageAsATile() {
		openPage("https://example.org/news");
		addCurrentPage();
		// The test waits for the tile with waitFor rather than checking after one idle.
		waitFor("tile added", () -> tab().quickLinksAdapter.getItemCount() == 1);
		// Adapter items are stored link ids (Integer), looked up in the database so URL and title
		// can be compared.
		QuickLinkEntry link = DownloadManager.getQuickLink((Integer) tab().quickLinksAdapter.links.get(0));
		assertEquals("https://example.org/news", link.url);
		assertEquals(tab().webView.getTitle(), link.title); // the page's title
		assertEquals(link.title, tile(0).titleView.getText().toString());
	}

	@Test
	public void openInBackgroundAndInANewTab() {
		openPage("https://example.org/a");
		addCurrentPage();
		waitFor("tile added", () -> tab().quickLinksAdapter.getItemCount() == 1);
		int tabs = controller.getTabCount();
		options(tile(0)).findViewById(R.id.smOpenInBackground).performClick();
		idle();
		assertEquals(tabs + 1, controller.getTabCount());
		// Open-in-background appends one tab with the tile's URL at the end of controller.tabs;
		// open-and-switch then appends a second.
		assertEquals("https://example.org/a", controller.tabs.get(tabs));
		options(tile(0)).findViewById(R.id.smOpenInNewTabAndSwitch).performClick();
		idle();
		assertEquals(tabs + 2, controller.getTabCount());
		assertEquals("https://example.org/a", controller.tabs.get(tabs + 1));
	}

	@Test
	public void renameATile() {
		openPage("https://example.org/a");
		addCurrentPage();
		waitFor("tile added", () -> tab().quickLinksAdapter.getItemCount() == 1);
		QuickLinkViewHolder h = tile(0);
		options(h).findViewById(R.id.smEditName).performClick();
		idle();
		// The rename sheet is found by its fragment tag on the activity's fragment manager.
		DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("renameQuickLinkSheet");
		assertNotNull("the rename sheet opens", sheet);
		View v = sheet.getView();
		EditText name = v.findViewById(R.id.qlNameET);
		assertEquals(tab().webView.getTitle(), name.getText().toString());
		TextView status = v.findViewById(R.id.renameStatusTV);
		// the same name is refused, an empty one too
		v.findViewById(R.id.changeNameBtn).performClick();
		// Each refused name is reported in the status text: the unchanged name first, then the
		// empty field.
		assertEquals(activity.getString(R.string.ql_already_has_this_name), status.getText().toString());
		name.setText("");
		v.findViewById(R.id.changeNameBtn).performClick();
		assertEquals(activity.getString(R.string.enter_file_name), status.getText().toString());
		name.setText("My news");
		v.findViewById(R.id.changeNameBtn).performClick();
		idle();
		// After idling, exactly one row has the new title, and the tile's text shows it too.
		assertEquals(1, count("quickLinksTBL", "qLItemTitle='My news'"));
		assertEquals("My news", tile(0).titleView.getText().toString());
	}

	@Test
	public void removeATile() {
		openPage("https://example.org/a");
		addCurrentPage();
		waitFor("tile added", () -> tab().quickLinksAdapter.getItemCount() == 1);
		options(tile(0)).findViewById(R.id.smRemoveQL).performClick();
		idle();
		assertEquals(0, tab().quickLinksAdapter.getItemCount());
		// Removing clears both the adapter item and the table row; the table ends empty because
		// this was the only link.
		assertEquals(0, count("quickLinksTBL", null));
	}

	/** Rules: a URL already present is not added twice; non-web pages (the home page) add nothing; new tiles go last. */
	@Test
	public void duplicatesAndOrder() {
		addCurrentPage(); // on the built-in home page
		idle();
		// The built-in home page writes no row.
		assertEquals(0, count("quickLinksTBL", null));
		openPage("https://example.org/a");
		addCurrentPage();
		waitFor("tile added", () -> tab().quickLinksAdapter.getItemCount() == 1);
		// Toasts are reset so the latest toast can only come from the repeated add.
		ShadowToast.reset();
		addCurrentPage();
		idle();
		// Adding the same URL a second time leaves one row and shows the already-present toast.
		assertEquals(1, count("quickLinksTBL", null));
		assertEquals(activity.getString(R.string.speed_dial_already_present), ShadowToast.getTextOfLatestToast());
		openPage("https://example.net/b");
		addCurrentPage();
		waitFor("second tile", () -> tab().quickLinksAdapter.getItemCount() == 2);
		assertEquals("https://example.net/b",
				DownloadManager.getQuickLink((Integer) tab().quickLinksAdapter.links.get(1)).url);
		// The second tile comes after the first in the adapter and has the larger visiblePosition,
		// so new tiles are appended.
		assertTrue(DownloadManager.getQuickLink((Integer) tab().quickLinksAdapter.links.get(1)).visiblePosition
				> DownloadManager.getQuickLink((Integer) tab().quickLinksAdapter.links.get(0)).visiblePosition);
	}
}
