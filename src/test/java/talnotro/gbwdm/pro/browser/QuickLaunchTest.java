// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.download.DownloadManager;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.RVIndicator;

/** The quick-launch menu: the spinning logo opens the quick links as pages; a link opens in the tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngineShadow.class)
public class QuickLaunchTest extends BrowserJobRig {

	/**
	 * Writes one row straight into quickLinksTBL; DownloadManager.database must already exist, and
	 * position fills the visible-order column.
	 */
	static void quickLink(String title, String url, int position) {
		ContentValues v = new ContentValues();
		v.put("qLItemTitle", title);
		v.put("qLItemURL", url);
		v.put("qLItemFaviconPath", "none");
		v.put("qLVisiblePosition", position);
		DownloadManager.database.insert("quickLinksTBL", null, v);
	}

	@Test
	public void theLogoOpensTheQuickLinksAndTheFirstLoadsInTheTab() throws Exception {
		// getInstance runs first so that DownloadManager.database is there for the inserts below.
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		quickLink("Weather", "https://weather.example.com/", 1);
		quickLink("Mail", "https://mail.example.com/", 2);
		// The browser starts only after both rows are written, so the home page can read them.
		start(null);
		tab().splashLogoButton.performClick();
		idle();
		View sheet = sheet("quickLaunchMenuSheet");
		RecyclerView pages = sheet.findViewById(R.id.viewPager);
		// Two links give two pages and two indicator dots, one of each per link in this case.
		assertEquals(2, pages.getAdapter().getItemCount());
		assertEquals(2, dots(sheet.findViewById(R.id.pageIndicator)));
		// The list is measured and laid out by hand at 480 by 800 so view holders exist; without
		// this findViewHolderForAdapterPosition returns null.
		pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		pages.layout(0, 0, 480, 800);
		pages.findViewHolderForAdapterPosition(0).itemView.performClick();
		idle();
		assertEquals("https://weather.example.com/", shadowOf(tab().webView).getLastLoadedUrl());
		assertEquals("https://weather.example.com/", tab().currentUrl);
	}

	/**
	 * Reads the indicator's private dotCount field by reflection, since the test has no other way
	 * to get the dot count.
	 */
	static int dots(RVIndicator indicator) throws Exception {
		Field f = RVIndicator.class.getDeclaredField("dotCount");
		f.setAccessible(true);
		return f.getInt(indicator);
	}
}
