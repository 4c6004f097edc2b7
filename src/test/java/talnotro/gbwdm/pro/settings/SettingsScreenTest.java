/*
 * Tests of the settings screen reached the way a user reaches it: browser menu, then the settings
 * row. Each row must open its own screen or sheet. Reset to defaults must rewrite the search
 * engine, home page, browser settings, site settings, tutorial flag, ad blocker and download path,
 * keep the text zoom, and then ask for a restart. The other settings test classes use openSettings
 * as their way in, so a change to this path affects them all.
 */
package talnotro.gbwdm.pro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.dialogs.ClearRecordsDialog;
import app.dialogs.MessageSheet;
import app.dialogs.ResetDefaultsSheet;
import app.download.AdblockUtils;
import app.download.DownloadManager;
import app.model.BrowserSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloaderSettingsActivity;
import talnotro.gbwdm.pro.activities.LegalInformation;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.activities.ManageBookmarks;
import talnotro.gbwdm.pro.activities.ManageHistory;
import talnotro.gbwdm.pro.activities.SecurityActivity;
import talnotro.gbwdm.pro.activities.SettingsActivity;
import talnotro.gbwdm.pro.activities.StartupAndExitFeatures;

/** The settings screen from the browser's menu, its rows, and reset to defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends SettingsBase {

	/** The browser's menu → Settings, as the user gets there. */
	static SettingsActivity openSettings() {
		// browser() closes the first-start sheets first. Otherwise the privacy notice would still
		// be in the fragment manager when the menu opens.
		MainActivity browser = browser();
		tap(browser.browserController.currentPage.showMoreButton);
		View menu = sheet(browser, "mainMenuBottomSheet", app.dialogs.ShowMoreSheet.class).getView();
		click(menu.findViewById(R.id.settingsBtn));
		// The menu sheet must be gone before the started SettingsActivity is followed.
		assertNull("the menu closes", browser.getSupportFragmentManager().findFragmentByTag("mainMenuBottomSheet"));
		return follow(browser, SettingsActivity.class);
	}

	@Test
	public void menuOpensSettingsWhoseRowsOpenTheSettingsScreensAndSheets() {
		SettingsActivity settings = openSettings();
		// On a fresh install the screen shows Google as the search engine.
		assertEquals("Google", ((TextView) settings.findViewById(R.id.searchEngineTV)).getText().toString());

		// Each row pairs a clickable view id with the activity class it must start. follow() takes
		// the next started intent each time, so a row that starts nothing or the wrong screen
		// fails at that row.
		Object[][] rows = {
				{R.id.securitySettingsTV, SecurityActivity.class},
				{R.id.startupAndExitTV, StartupAndExitFeatures.class},
				{R.id.downloaderSettingsTV, DownloaderSettingsActivity.class},
				{R.id.manageBookmarksTV, ManageBookmarks.class},
				{R.id.manageHistoryTV, ManageHistory.class},
				{R.id.legalInformationTV, LegalInformation.class},
		};
		for (Object[] row : rows) {
			click(settings.findViewById((Integer) row[0]));
			@SuppressWarnings("unchecked")
			Activity screen = follow(settings, (Class<? extends Activity>) row[1]);
			// Each started screen must stay open once it is set up.
			assertFalse(row[1] + " stays open", screen.isFinishing());
		}

		// The clear-records sheet is only checked to be shown, then dismissed with closeSheets.
		click(settings.findViewById(R.id.clearRecordsTV));
		sheet(settings, "clearRecordsSheet", ClearRecordsDialog.class);
		closeSheets(settings);
		click(settings.findViewById(R.id.resetToDefaultsTV));
		ResetDefaultsSheet reset = sheet(settings, "resetToDefaultsSheet", ResetDefaultsSheet.class);
		// Cancel closes the reset sheet without resetting anything.
		click(reset.getView().findViewById(R.id.cancelBtn));
		assertNull(settings.getSupportFragmentManager().findFragmentByTag("resetToDefaultsSheet"));

		click(settings.findViewById(R.id.backIB));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void resetToDefaultsRestoresTheStoredDefaultsAndAsksForARestart() {
		// the user has changed things: engine, home page, ad blocking, history, site settings, tutorial seen
		DownloadManager.setSelectedSearchEngine(3);
		// Engine 3 with its DuckDuckGo URL is stored as the current choice. The screen must show
		// that name before the reset and Google after it.
		DownloadManager.setSearchEngineUrl("https://duckduckgo.com/?q=");
		DownloadManager.setHomePage("https://home.example/");
		// Non-default values are stored for each browser setting. textZoom 150 checks that the
		// reset leaves the zoom alone.
		BrowserSettings changed = new BrowserSettings();
		changed.adBlockEnabled = 0;
		changed.saveHistory = 0;
		changed.desktopMode = 1;
		changed.maxDownloads = 2;
		changed.textZoom = 150;
		DownloadManager.saveSettings(changed);
		DownloadManager.setCookieSetting(0);
		DownloadManager.setLocationSetting(0);
		DownloadManager.setSaveSitesInHistory(0);
		DownloadManager.setFirstRun(0);
		// A picked folder is stored, so the reset can be seen to clear it back to "Not found".
		DownloadManager.saveDownloadPath("content://folder/picked");
		SettingsActivity settings = openSettings();
		// The ad blocker is also turned off through AdblockUtils, apart from the settings table,
		// so the reset must turn both back on.
		AdblockUtils.disableAdblock(settings);

		assertEquals("DuckDuckGo", settings.searchEngineTV.getText().toString());
		click(settings.findViewById(R.id.resetToDefaultsTV));
		click(sheet(settings, "resetToDefaultsSheet", ResetDefaultsSheet.class).getView().findViewById(R.id.resetBtn));

		// The settings are read back from storage after the reset, not from the screen.
		BrowserSettings s = DownloadManager.getBrowserSettings();
		assertEquals(Integer.valueOf(1), s.searchEngineId);
		assertEquals("https://www.google.com/search?q=", DownloadManager.getSearchUrl());
		assertEquals(1, DownloadManager.getSearchEngine(1).isCurrent);
		// Only engine 1 stays marked current. The old choice is cleared, not left as a second
		// current engine.
		assertEquals("the old engine is no longer marked", 0, DownloadManager.getSearchEngine(3).isCurrent);
		assertEquals("NewTab", DownloadManager.getHomePageUrl());
		assertEquals(Integer.valueOf(1), s.adBlockEnabled);
		assertTrue("the ad blocker is on again", AdblockUtils.isAdblockEnabled(settings));
		assertEquals("the download folder is to be chosen again", "Not found", DownloadManager.getDownloadPath());
		assertEquals(Integer.valueOf(1), s.saveHistory);
		assertEquals(Integer.valueOf(0), s.desktopMode);
		assertEquals(Integer.valueOf(6), s.maxDownloads);
		assertEquals("text zoom is kept", Integer.valueOf(150), s.textZoom);
		// Every site-setting column in the single sId=1 row is back to 1.
		for (String column : new String[]{"sCookies", "sLocation", "sJavaScript", "sSaveSitesInHistory", "sSaveSearchHistory"}) {
			assertEquals(column, 1, siteSetting(column));
		}
		assertEquals("the tutorial shows again", 1, preference("uBrowserTutorialInfo"));
		// The reset stores a restart-required flag of 1 and updates the engine label in place,
		// without reopening the screen.
		assertEquals(1, DownloadManager.getRestartRequired());
		assertEquals("Google", settings.searchEngineTV.getText().toString());
		assertNull(settings.getSupportFragmentManager().findFragmentByTag("resetToDefaultsSheet"));

		// The reset sheet is replaced by a message sheet that asks for a restart. Its close button
		// removes it.
		MessageSheet message = sheet(settings, "messageSheet", MessageSheet.class);
		assertEquals(settings.getString(R.string.restart_talnotro_browser),
				((TextView) message.getView().findViewById(R.id.messageTV)).getText().toString());
		click(message.getView().findViewById(R.id.closeButton));
		Fragment gone = settings.getSupportFragmentManager().findFragmentByTag("messageSheet");
		assertNull(gone);
	}
}
