// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.download.AdblockUtils;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import java.util.Arrays;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.AdBlockSettings;

/** Ad blocking: the shield badge and sheets, the on/off toggle, the blocked count, AdBlockSettings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngineShadow.class)
public class AdBlockTest extends BrowserJobRig {
	/**
	 * The page the tests open; its host is the one expected in the shield sheet's site title and
	 * in the allowlist.
	 */
	static final String PAGE = "https://news.example.com/today";
	/**
	 * The sub-resource expected to be blocked. With blocking on, load answers it with a non-null
	 * response; with blocking off, or on an allowed host, it answers null.
	 */
	static final String AD = "https://pagead2.googlesyndication.com/ad.js";

	/**
	 * page() is the current tab's web view. client() is the WebViewClient the app installed on it,
	 * read through the Robolectric shadow so the tests can call its callbacks directly.
	 */
	WebView page() {
		return tab().webView;
	}

	WebViewClient client() {
		return shadowOf(page()).getWebViewClient();
	}

	/** The page asks for one of its sub-resources; the answer is what the web view gets. */
	WebResourceResponse load(String url) {
		// A null result means the web view fetches the resource itself; a non-null one means the
		// client answered it. The idle afterwards lets counters and views catch up.
		WebResourceResponse r = client().shouldInterceptRequest(page(), request(url, false));
		idle();
		return r;
	}

	/**
	 * One blocked ad sets the tab's badge to 1. The detailed shield sheet shows the same count and
	 * the host, and keeps counting while open. Turning blocking off there switches the label,
	 * shows a snackbar, reloads just the current page and lets the ad through.
	 */
	@Test
	public void blockedAdsAreCountedAndTheShieldTurnsBlockingOff() {
		start(PAGE);
		// Reports the page start to the client before any sub-resource is requested, as a real
		// load would.
		client().onPageStarted(page(), PAGE, null);
		assertNotNull("the ad is answered empty", load(AD));
		assertNull("the page's own files load", load("https://news.example.com/style.css"));
		assertEquals("1", tab().hostsCountView.getText().toString());

		menu(R.id.shieldBtn);
		View sheet = sheet("detailedShieldInfoBottomSheet");
		TextView counter = sheet.findViewById(R.id.blockedCounter);
		assertEquals("1", counter.getText().toString());
		assertEquals("news.example.com", ((TextView) sheet.findViewById(R.id.siteTitleTV)).getText().toString());
		load(AD);
		assertEquals("the open sheet counts along", "2", counter.getText().toString());

		TextView toggle = sheet.findViewById(R.id.adBlockerBtn);
		assertEquals(activity.getString(R.string.ad_blocker_on), toggle.getText().toString());
		// Records how many loads happened so far, so the later check covers only the loads the
		// toggle caused.
		int loads = engine().loads.size();
		toggle.performClick();
		idle();
		assertFalse(AdblockUtils.isAdblockEnabled(activity));
		assertEquals(activity.getString(R.string.ad_blocker_off), toggle.getText().toString());
		assertEquals(activity.getString(R.string.ad_blocker_off_info_this_page), message());
		// Example: with loads at 1 and one reload after the toggle, subList(1, 2) must equal a
		// list holding only PAGE.
		assertEquals("the page is reloaded", Arrays.asList(PAGE), engine().loads.subList(loads, engine().loads.size()));
		assertNull("ads load while blocking is off", load(AD));
	}

	/**
	 * Starts with blocking disabled. The ad passes, the badge popup shows 0 and the off label, and
	 * its toggle re-enables blocking with the this-page snackbar.
	 */
	@Test
	public void theBadgePopupShowsTheCountAndTurnsBlockingBackOn() {
		// Disabled before start, so the browser opens with blocking already off.
		AdblockUtils.disableAdblock(org.robolectric.RuntimeEnvironment.getApplication());
		start(PAGE);
		client().onPageStarted(page(), PAGE, null);
		assertNull(load(AD));
		tab().itemView.findViewById(R.id.hostsCountChildRL).performClick();
		idle();
		// The badge popup is read as the latest PopupWindow Robolectric recorded for the
		// application.
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView toggle = popup.getContentView().findViewById(R.id.adBlockerBtn);
		assertEquals(activity.getString(R.string.ad_blocker_off), toggle.getText().toString());
		assertEquals("0", ((TextView) popup.getContentView().findViewById(R.id.blockedCounter)).getText().toString());
		toggle.performClick();
		idle();
		assertTrue(AdblockUtils.isAdblockEnabled(activity));
		assertEquals(activity.getString(R.string.ad_blocker_on_info_this_page), message());
		assertNotNull("ads are blocked again", load(AD));
	}

	/**
	 * From the tab overview, where there is no current page, the main menu's shield opens
	 * shieldInfoBottomSheet instead of the detailed sheet. Its toggle turns off both the app
	 * setting and the adblock engine and reports through a toast. Its filter button starts
	 * AdBlockSettings.
	 */
	@Test
	public void theOverviewShieldSheetTogglesBlockingAndOpensTheFilterSettings() {
		start(PAGE);
		tap(tab().tabsCountFrame);
		// Tapping the tab count frame leaves the page, so currentPage is null.
		assertNull("the tab overview is open", controller.currentPage);
		BottomAppBar bar = activity.findViewById(R.id.tabsBottomAppBar);
		navigationButton(bar).performClick();
		idle();
		sheet("mainMenuBottomSheet").findViewById(R.id.shieldBtn).performClick();
		idle();
		View sheet = sheet("shieldInfoBottomSheet");
		click(sheet, R.id.adBlockerBtn);
		assertFalse(AdblockUtils.isAdblockEnabled(activity));
		assertFalse(AdblockHelper.get().getEngine().isEnabled());
		assertEquals(activity.getString(R.string.ad_blocker_off_info), ShadowToast.getTextOfLatestToast());
		click(sheet, R.id.manageFiltersBtn);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdBlockSettings.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * The AdBlockSettings switch both shows and writes the enabled setting. An allowlist entry
	 * typed as a full URL is stored as its lowercase host, in the list and in the engine storage.
	 * Ads load on that host until its row is clicked, which removes it again.
	 */
	@Test
	public void filterSettingsSwitchBlockingAndKeepSitesWhereAdsAreAllowed() {
		start(PAGE);
		AdBlockSettings settings = open(Robolectric.buildActivity(AdBlockSettings.class, new Intent(activity, AdBlockSettings.class)).setup());
		SwitchMaterial onOff = settings.findViewById(R.id.adBlockSwitch);
		assertTrue(onOff.isChecked());
		onOff.setChecked(false);
		assertFalse(AdblockUtils.isAdblockEnabled(activity));
		onOff.setChecked(true);
		assertTrue(AdblockUtils.isAdblockEnabled(activity));

		((EditText) settings.findViewById(R.id.allowlistET)).setText("https://News.Example.com/today");
		settings.findViewById(R.id.allowlistAddBtn).performClick();
		ListView sites = settings.findViewById(R.id.allowlistLV);
		assertEquals(1, sites.getAdapter().getCount());
		assertEquals("news.example.com", sites.getAdapter().getItem(0));
		assertEquals(Arrays.asList("news.example.com"), AdblockHelper.get().getStorage().load().getAllowlistedDomains());
		client().onPageStarted(page(), PAGE, null);
		assertNull("ads load on an allowed site", load(AD));

		shadowOf(sites).performItemClick(0);
		assertEquals(0, sites.getAdapter().getCount());
		assertTrue(AdblockHelper.get().getStorage().load().getAllowlistedDomains().isEmpty());
		assertNotNull("and are blocked again once it is removed", load(AD));
	}

	/**
	 * The ad-blocker switch on SecurityActivity drives the same app setting and engine and reports
	 * through a toast; switching it back on blocks the ad again.
	 */
	@Test
	public void theSiteSettingsSwitchTurnsBlockingOffAndOn() {
		start(PAGE);
		talnotro.gbwdm.pro.activities.SecurityActivity site = open(Robolectric.buildActivity(talnotro.gbwdm.pro.activities.SecurityActivity.class).setup());
		SwitchMaterial onOff = site.findViewById(R.id.adBlockerSwitch);
		assertTrue(onOff.isChecked());
		onOff.setChecked(false);
		assertFalse(AdblockUtils.isAdblockEnabled(site));
		assertFalse(AdblockHelper.get().getEngine().isEnabled());
		assertEquals(site.getString(R.string.ad_blocker_off_info), ShadowToast.getTextOfLatestToast());
		onOff.setChecked(true);
		assertTrue(AdblockHelper.get().getEngine().isEnabled());
		assertNotNull(load(AD));
	}

	/**
	 * Scans only direct children and returns the first ImageButton; if there is none, an
	 * AssertionError fails the test.
	 */
	static View navigationButton(ViewGroup bar) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ImageButton) return bar.getChildAt(i);
		}
		throw new AssertionError("no navigation button");
	}
}
