// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import talnotro.gbwdm.pro.R;

/** Find in page, desktop mode, print / copy link / share, text scale, connection info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngineShadow.class)
public class PageToolsTest extends BrowserJobRig {
	/**
	 * The page every test starts on; it is https, which is what makes the connection sheet report
	 * it as secure, and the reload, copy and share checks compare against this exact string.
	 */
	static final String PAGE = "https://example.com/articles/1";

	@Test
	public void findInPageCountsAndStepsThroughMatchesUntilClosed() {
		start(PAGE);
		menu(R.id.findInPageBtn);
		View box = tab().findBox;
		assertEquals(View.VISIBLE, box.getVisibility());
		TextView counter = box.findViewById(R.id.occurrenceCountTV);
		// Before any search the counter reads "0/0", so the box opens with nothing counted.
		assertEquals("0/0", counter.getText().toString());
		EditText field = box.findViewById(R.id.findEditTextFBLL);
		field.setText("needle");
		// Setting the text is enough to start the search: the single setText produces exactly one
		// recorded search, with no button press.
		assertEquals(Arrays.asList("needle"), engine().searches);
		// the page engine answers: 3 matches, the first one active
		engine().findListener.onFindResultReceived(0, 3, true);
		// The engine's active index is zero-based and the counter is one-based, so ordinal 0 of 3
		// matches shows as "1/3".
		assertEquals("1/3", counter.getText().toString());
		click(box, R.id.findBelowIBFB);
		click(box, R.id.findAboveIBFB);
		// The down button steps forward (true) and the up button backward (false), recorded in
		// click order.
		assertEquals(Arrays.asList(true, false), engine().steps);
		click(box, R.id.closeIBFB);
		assertEquals(View.INVISIBLE, box.getVisibility());
		assertEquals("", field.getText().toString());
		// Closing hides the box as INVISIBLE rather than GONE and empties the field; the check is
		// "> 0", so more than one clear call also passes.
		assertTrue(engine().clearedMatches > 0);
	}

	@Test
	public void desktopModeSwapsTheUserAgentAndReloadsThePage() {
		start(PAGE);
		WebSettings settings = tab().webView.getSettings();
		String mobile = settings.getUserAgentString();
		// The load count is read before the switch so the reload shows up as exactly one more
		// entry in the shadow's load list.
		int loads = engine().loads.size();
		MaterialButton mode = mainMenu().findViewById(R.id.webModeBtn);
		mode.performClick();
		idle();
		String desktop = settings.getUserAgentString();
		// The desktop agent is recognised by its X11 Linux platform token and by the absence of
		// "Mobile "; the agent string is the failure message.
		assertTrue(desktop, desktop.contains("(X11; Linux x86_64)"));
		assertFalse(desktop.contains("Mobile "));
		assertEquals(activity.getString(R.string.desktop_mode), mode.getText().toString());
		assertEquals(loads + 1, engine().loads.size());
		// The one extra load is the same page address, so the switch reloads the current page
		// rather than going elsewhere.
		assertEquals(PAGE, engine().loads.get(loads));
		mode.performClick();
		idle();
		// Switching back restores the exact agent string read at the start and loads the page once
		// more.
		assertEquals(mobile, settings.getUserAgentString());
		assertEquals(activity.getString(R.string.mobile_mode), mode.getText().toString());
		assertEquals(loads + 2, engine().loads.size());
	}

	@Test
	public void desktopModeOnTheHomePageOnlySwitchesTheAgent() {
		start(null);
		assertTrue(tab().isHomepage);
		int loads = engine().loads.size();
		menu(R.id.webModeBtn);
		assertTrue(tab().webView.getSettings().getUserAgentString().contains("(X11; Linux x86_64)"));
		// On the home page the agent still changes, but the load count stays the same.
		assertEquals(loads, engine().loads.size());
	}

	@Test
	public void printCopyLinkAndShareActOnTheCurrentPage() {
		start(PAGE);
		menu(R.id.printBtn);
		// The print job is named after the app name plus " Document"; the shadow's adapter
		// finishes layout and write at once, so no error toast is expected.
		assertEquals(Arrays.asList(activity.getString(R.string.app_name) + " Document"), engine().printJobs);
		assertNull("no error shown", ShadowToast.getTextOfLatestToast());
		assertFalse(showing("mainMenuBottomSheet"));

		menu(R.id.copyLinkBtn);
		assertEquals(PAGE, clipboard());
		assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

		menu(R.id.shareBtn);
		assertShared(PAGE);
	}

	@Test
	public void copyLinkWithoutAPageSaysThereIsNoUrl() {
		start(null);
		menu(R.id.copyLinkBtn);
		// With no page nothing reaches the clipboard, and the toast says no URL was found.
		assertNull(clipboard());
		assertEquals(activity.getString(R.string.oops_unable_to_find_url), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textScaleSliderSetsThePageTextZoom() {
		start(PAGE);
		menu(R.id.textScaleBtn);
		View sheet = sheet("textScalingSheet");
		Slider slider = sheet.findViewById(R.id.scaleSlider);
		TextView value = sheet.findViewById(R.id.sliderValueTV);
		// Slider and label both start at 100, the text zoom in percent.
		assertEquals(100f, slider.getValue(), 0f);
		assertEquals("100", value.getText().toString());
		slider.setValue(150f);
		// Moving the slider to 150 sets the web view's text zoom and the label straight away, with
		// no idle in between.
		assertEquals(150, tab().webView.getSettings().getTextZoom());
		assertEquals("150", value.getText().toString());
	}

	@Test
	public void connectionInfoOfASecurePageCopiesAndSharesItsAddress() {
		start(PAGE);
		tab().connectionIcon.performClick();
		idle();
		View sheet = sheet("connectionInformationSheet");
		assertEquals(activity.getString(R.string.connection_is_secure), text(sheet, R.id.secureOrNotTV));
		assertEquals(PAGE, text(sheet, R.id.urlTV));
		click(sheet, R.id.copyIB);
		assertEquals(PAGE, clipboard());
		assertEquals(activity.getString(R.string.url_copied), ShadowToast.getTextOfLatestToast());
		click(sheet, R.id.shareIB);
		assertShared(PAGE);
	}

	@Test
	public void connectionInfoOfAPlainHttpPageSaysItIsNotSecure() {
		// Only the scheme differs from the secure case; plain http is reported as not secure.
		start("http://example.com/plain");
		tab().connectionIcon.performClick();
		idle();
		View sheet = sheet("connectionInformationSheet");
		assertEquals(activity.getString(R.string.connection_is_not_secure), text(sheet, R.id.secureOrNotTV));
	}

	/**
	 * Reads the text of the TextView with this id under root; it fails with a cast or null error
	 * if the id names another kind of view or is absent.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	void assertShared(String url) {
		// The next started activity must be a chooser that wraps an ACTION_SEND intent whose
		// EXTRA_TEXT is the url; reading it takes it off Robolectric's queue, so each share needs
		// its own call.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
