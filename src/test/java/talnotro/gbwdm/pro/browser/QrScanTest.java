// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.google.zxing.client.android.Intents;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import talnotro.gbwdm.pro.R;

/** A QR scan (zxing-android-embedded) shows the result sheet with share, copy and load. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngineShadow.class)
public class QrScanTest extends BrowserJobRig {

	/** The scanner screen the app started, answered with what it read (null: the user backed out). */
	void scannerReads(String contents) {
		// Takes the intent the app started for a result; it must carry the zxing scan action.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intents.Scan.ACTION, scan.getAction());
		Intent result = new Intent();
		// With no contents the result intent stays empty and the code is RESULT_CANCELED;
		// otherwise the text goes under the zxing result key with RESULT_OK.
		if (contents != null) result.putExtra(Intents.Scan.RESULT, contents);
		shadowOf(activity).receiveResult(scan, contents != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
		// Idling runs the app's result handler, so the sheet or message exists before the caller
		// looks for it.
		idle();
	}

	@Test
	public void aScannedLinkCanBeCopiedSharedAndLoaded() {
		start("https://example.com/");
		menu(R.id.qrCodeScannerBtn);
		scannerReads("https://cafe.example.org/menu");
		View sheet = sheet("qrContentShowSheet");
		assertEquals("https://cafe.example.org/menu", ((TextView) sheet.findViewById(R.id.contentTV)).getText().toString());
		click(sheet, R.id.copyBtn);
		assertEquals("https://cafe.example.org/menu", clipboard());
		assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
		click(sheet, R.id.shareBtn);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://cafe.example.org/menu", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// The scanner is started again, so the load button is tried on a newly shown sheet.
		menu(R.id.qrCodeScannerBtn);
		scannerReads("https://cafe.example.org/menu");
		click(sheet("qrContentShowSheet"), R.id.loadBtn);
		assertFalse(showing("qrContentShowSheet"));
		// The scanned text is already an address, so it is loaded unchanged and becomes the tab's
		// current URL.
		assertEquals("https://cafe.example.org/menu", tab().currentUrl);
		assertEquals("https://cafe.example.org/menu", shadowOf(tab().webView).getLastLoadedUrl());
	}

	@Test
	public void scannedTextFromTheHomePageButtonIsSearchedFor() {
		start(null);
		// The home page has its own scanner button in the tab's item view, which starts the same
		// scanner.
		tab().itemView.findViewById(R.id.qrCodeScannerIB).performClick();
		idle();
		scannerReads("flat white");
		click(sheet("qrContentShowSheet"), R.id.loadBtn);
		String loaded = shadowOf(tab().webView).getLastLoadedUrl();
		// Text that is not an address becomes a search: the URL starts with the controller's
		// search URL and ends with the words joined by "+", so "flat white" ends in "flat+white".
		assertTrue(loaded, loaded.endsWith("flat+white"));
		assertTrue(loaded, loaded.startsWith(controller.searchUrl));
	}

	@Test
	public void aScanWithoutResultSaysNothingWasFound() {
		start("https://example.com/");
		menu(R.id.qrCodeScannerBtn);
		scannerReads(null);
		assertFalse(showing("qrContentShowSheet"));
		// After a cancelled scan no sheet is shown, and the message reports that no contents were
		// found.
		assertEquals(activity.getString(R.string.unable_to_find_contents), message());
	}
}
