// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import app.download.DownloadManager;
import app.model.BrowserSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import talnotro.gbwdm.pro.R;

/** The incognito info sheet and its "don't show again". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngineShadow.class)
public class IncognitoInfoTest extends BrowserJobRig {
	static final String PAGE = "https://example.com/";

	/**
	 * Runs before each test: stores incognitoMode 1 in the saved browser settings so the activity
	 * each test starts comes up incognito, which the first test confirms through
	 * controller.incognito.
	 */
	@Before
	public void incognitoIsOn() {
		// Called with the application context for its side effect, before the static settings
		// reads and writes below; the returned instance is not kept.
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		BrowserSettings settings = DownloadManager.getBrowserSettings();
		settings.incognitoMode = 1;
		DownloadManager.saveSettings(settings);
	}

	@Test
	public void dontShowAgainKeepsTheSheetAwayOnTheNextStart() {
		start(PAGE);
		assertTrue(controller.incognito);
		View sheet = sheet("incognitoInfoSheet");
		((CheckBox) sheet.findViewById(R.id.doNotShowCB)).setChecked(true);
		click(sheet, R.id.closeBtn);
		assertFalse(showing("incognitoInfoSheet"));
		// Ticking the box clears the stored flag, so isIncognitoInfoShown reads false here, while
		// closing without the tick leaves it true.
		assertFalse(DownloadManager.isIncognitoInfoShown());
		assertEquals(activity.getString(R.string.done), message());
		// Pausing, stopping and destroying the activity before starting again gives a fresh
		// launch, so the sheet staying away there shows the choice was stored.
		launch.pause().stop().destroy();
		start(PAGE);
		assertFalse(showing("incognitoInfoSheet"));
	}

	@Test
	public void closingWithoutTheTickShowsItAgain() {
		start(PAGE);
		click(sheet("incognitoInfoSheet"), R.id.closeBtn);
		assertFalse(showing("incognitoInfoSheet"));
		assertTrue(DownloadManager.isIncognitoInfoShown());
		launch.pause().stop().destroy();
		start(PAGE);
		assertTrue(showing("incognitoInfoSheet"));
	}
}
