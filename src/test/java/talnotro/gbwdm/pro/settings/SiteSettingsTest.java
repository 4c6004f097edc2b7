/*
 * Tests of the security and privacy screen. Each switch or radio button writes one column of the
 * single siteSettingsTBL row and shows a toast. A browser started afterwards, and tabs that are
 * already open, take on the stored values. The reset sheet sets every column back to 1 and reopens
 * the screen. openSecurity goes browser, menu, settings, security, so each call builds new
 * activities over the same stored data, and a screen opened again shows what earlier screens
 * stored.
 */
package talnotro.gbwdm.pro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import app.dialogs.CookieDialog;
import app.dialogs.ResetSiteSettingsSheet;
import app.dialogs.ShowMoreSheet;
import app.download.AdblockUtils;
import app.download.DownloadManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.activities.SecurityActivity;
import talnotro.gbwdm.pro.activities.SettingsActivity;

/** Settings → security and privacy: the site settings, the cookie info sheet and resetting them. */
@RunWith(RobolectricTestRunner.class)
public class SiteSettingsTest extends SettingsBase {

	/**
	 * The path runs through SettingsScreenTest.openSettings, so the security row is clicked on a
	 * fully built settings screen.
	 */
	static SecurityActivity openSecurity() {
		SettingsActivity settings = SettingsScreenTest.openSettings();
		click(settings.findViewById(R.id.securitySettingsTV));
		return follow(settings, SecurityActivity.class);
	}

	/**
	 * findViewById infers CompoundButton here, so an id that belongs to another view type throws
	 * ClassCastException when assigned.
	 */
	static CompoundButton button(SecurityActivity a, int id) {
		return a.findViewById(id);
	}

	/** Taps the switch or option and returns the message the screen showed. */
	static String toggle(SecurityActivity a, int id) {
		// The latest toast may come from an earlier click, so a step that shows no toast of its
		// own still returns an older text.
		click(button(a, id));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void siteSettingsAreStoredAndTheNextBrowserStartUsesThem() {
		SecurityActivity security = openSecurity();
		// the screen opens on the stored defaults
		assertTrue(button(security, R.id.javaScriptSwitch).isChecked());
		assertTrue(button(security, R.id.saveSearchHistorySwitch).isChecked());
		assertTrue(button(security, R.id.saveSitesInHistorySwitch).isChecked());
		assertTrue(button(security, R.id.allowAllCookiesRB).isChecked());
		assertTrue(button(security, R.id.allowLocationRB).isChecked());
		assertTrue(button(security, R.id.adBlockerSwitch).isChecked());

		// Turning JavaScript off stores 0 and shows its own message.
		assertEquals(security.getString(R.string.applied_java_script_settings), toggle(security, R.id.javaScriptSwitch));
		assertEquals(0, siteSetting("sJavaScript"));
		// Turning search history off stores 0 and shows the literal "Success!".
		assertEquals("Success!", toggle(security, R.id.saveSearchHistorySwitch));
		assertEquals(0, siteSetting("sSaveSearchHistory"));
		// Saving sites in history shows a different message in each direction. Two toggles store 0
		// and then 1 again.
		assertEquals(security.getString(R.string.from_now_on_will_not_save), toggle(security, R.id.saveSitesInHistorySwitch));
		assertEquals(0, siteSetting("sSaveSitesInHistory"));
		assertEquals(security.getString(R.string.from_now_on_will_save), toggle(security, R.id.saveSitesInHistorySwitch));
		assertEquals(1, siteSetting("sSaveSitesInHistory"));
		// The ad blocker switch changes what AdblockUtils reports, not a site-settings column.
		assertEquals(security.getString(R.string.ad_blocker_off_info), toggle(security, R.id.adBlockerSwitch));
		assertFalse(AdblockUtils.isAdblockEnabled(security));

		// cookies: a radio group of three stored values; location: ask (1) or never (0)
		assertEquals(security.getString(R.string.applied_cookie_settings), toggle(security, R.id.blockThirdPartyCookiesRB));
		// The cookie values are allow all 1, block third-party 2, block all 0. Picking one radio
		// button clears the allow-all one.
		assertEquals(2, siteSetting("sCookies"));
		assertFalse(button(security, R.id.allowAllCookiesRB).isChecked());
		toggle(security, R.id.blockAllCookiesRB);
		assertEquals(0, siteSetting("sCookies"));
		// Denying location stores 0 and unchecks allow.
		assertEquals(security.getString(R.string.applied_location_settings), toggle(security, R.id.denyLocationRB));
		assertEquals(0, siteSetting("sLocation"));
		assertFalse(button(security, R.id.allowLocationRB).isChecked());

		// the browser started next reads them: no JavaScript, no cookies, no location
		MainActivity browser = browser();
		// The browser started next reads the stored row. JavaScript is off in the controller and
		// in the page's WebView, cookies are refused outright because 0 means block all, and
		// geolocation is off.
		assertFalse(browser.browserController.javaScriptEnabled);
		assertFalse(browser.browserController.currentPage.webView.getSettings().getJavaScriptEnabled());
		assertFalse(CookieManager.getInstance().acceptCookie());
		assertFalse(browser.browserController.geolocationEnabled);

		// the screen opened again shows what is stored
		SecurityActivity again = openSecurity();
		// A new security screen opens on the stored values, not the defaults.
		assertFalse(button(again, R.id.javaScriptSwitch).isChecked());
		assertTrue(button(again, R.id.blockAllCookiesRB).isChecked());
		assertTrue(button(again, R.id.denyLocationRB).isChecked());
		click(again.findViewById(R.id.backIB));
		assertTrue(again.isFinishing());
	}

	@Test
	public void changedSiteSettingsReachTheOpenTabAndNewTabsWithoutARestart() {
		// The controller is kept so that the same browser can be paused and resumed, rather than
		// started anew.
		ActivityController<MainActivity> started = launch();
		MainActivity browser = started.get();
		closeSheets(browser);
		tap(browser.browserController.currentPage.showMoreButton);
		click(sheet(browser, "mainMenuBottomSheet", ShowMoreSheet.class).getView().findViewById(R.id.settingsBtn));
		SettingsActivity settings = follow(browser, SettingsActivity.class);
		click(settings.findViewById(R.id.securitySettingsTV));
		SecurityActivity security = follow(settings, SecurityActivity.class);
		toggle(security, R.id.javaScriptSwitch);
		toggle(security, R.id.blockThirdPartyCookiesRB);
		toggle(security, R.id.denyLocationRB);
		// Pausing and resuming returns to the same browser without a restart. This is when the
		// open tab has to take on the new values.
		started.pause().resume(); // back in the browser
		idle();
		WebView open = browser.browserController.currentPage.webView;
		// The add button opens a new tab, which becomes the current page.
		click(browser.findViewById(R.id.addBtn)); // a new tab
		WebView added = browser.browserController.currentPage.webView;
		// The new tab must have its own WebView, so both the old and the new view get checked.
		assertNotSame(open, added);
		for (WebView tab : new WebView[]{open, added}) {
			assertFalse(tab.getSettings().getJavaScriptEnabled());
			assertFalse(((RoboWebSettings) tab.getSettings()).getGeolocationEnabled());
			// Both tabs refuse JavaScript, geolocation and third-party cookies.
			assertFalse(CookieManager.getInstance().acceptThirdPartyCookies(tab));
		}
		// Cookies in general stay accepted, because value 2 blocks only third-party ones.
		assertTrue(CookieManager.getInstance().acceptCookie());
	}

	@Test
	public void cookieInfoSheetAndResettingTheSiteSettings() {
		// Non-default values are stored first, so the reset has something to change.
		DownloadManager.setCookieSetting(0);
		DownloadManager.setLocationSetting(0);
		DownloadManager.setSaveSitesInHistory(0);
		SecurityActivity security = openSecurity();

		// The info button only opens the cookie sheet, which is then dismissed.
		click(security.findViewById(R.id.cookiesInfoIB));
		sheet(security, "cookieSheet", CookieDialog.class);
		closeSheets(security);

		click(security.findViewById(R.id.resetSiteSettingsBtn));
		ResetSiteSettingsSheet sheet = sheet(security, "resetSiteSettingsSheet", ResetSiteSettingsSheet.class);
		click(sheet.getView().findViewById(R.id.cancelBtn));
		assertNull(security.getSupportFragmentManager().findFragmentByTag("resetSiteSettingsSheet"));
		// Cancel closes the reset sheet and leaves the cookie value at 0.
		assertEquals("cancel changes nothing", 0, siteSetting("sCookies"));

		click(security.findViewById(R.id.resetSiteSettingsBtn));
		sheet = sheet(security, "resetSiteSettingsSheet", ResetSiteSettingsSheet.class);
		click(sheet.getView().findViewById(R.id.resetBtn));
		for (String column : new String[]{"sCookies", "sLocation", "sJavaScript", "sSaveSitesInHistory", "sSaveSearchHistory"}) {
			assertEquals(column, 1, siteSetting(column));
		}
		// The reset rewrites the row in place. The table still holds exactly one row.
		assertEquals(1, count("siteSettingsTBL", null));
		// After the reset, the toast asks only for a browser restart.
		assertEquals(security.getString(R.string.restart_talnotro_browser_only), ShadowToast.getTextOfLatestToast());
		// The screen finishes and starts a new SecurityActivity for itself. follow() builds that
		// one, which shows the reset values with no reset sheet left open.
		assertTrue(security.isFinishing());
		SecurityActivity shown = follow(security, SecurityActivity.class);
		assertTrue("the screen shows the reset values", button(shown, R.id.allowAllCookiesRB).isChecked());
		assertTrue(button(shown, R.id.allowLocationRB).isChecked());
		assertTrue(button(shown, R.id.saveSitesInHistorySwitch).isChecked());
		assertNull(shown.getSupportFragmentManager().findFragmentByTag("resetSiteSettingsSheet"));
	}
}
