/*
 * Drives the browser's long-press popup under Robolectric: each test opens MainActivity on a page
 * with an ACTION_VIEW intent, sets the WebView's hit-test result, holds a finger down long enough
 * for the menu to open, then clicks one item and checks its effect on the tab list, the clipboard,
 * the share chooser or the pending download. The link test checks that plain "open in new tab"
 * keeps the current tab selected while the switching variant selects the new one. The image test
 * serves 64 real bytes from a local RangeServer so the save path can read a length from it.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.browser.LaunchedBrowser.lastLoaded;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import app.download.BrowserFragment;
import app.download.PdfDownloadHost;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.testing.RangeServer;

/** The long-press menu on a link or an image. */
@RunWith(RobolectricTestRunner.class)
public class LongPressTest {

	@Before
	public void setUp() throws Exception {
		// Resets the app's static database state before each test, so tabs and settings from one
		// test are not seen by the next.
		LaunchedBrowser.freshDatabase();
	}

	/** Holds a finger on the page where the WebView reports hit, and returns the menu that opens. */
	private static View longPress(BrowserFragment tab, int type, String extra) {
		// The shadow WebView returns this result to any hit test, so the long-press handler sees a
		// link or an image at the given address without any page content.
		shadowOf(tab.webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		long t = SystemClock.uptimeMillis();
		tab.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		// Advancing the main looper by a second while the finger is still down passes the
		// long-press timeout, so the menu is open before the up event arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tab.webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 40, 40, 0));
		// Takes the most recent popup window, so each call checks the menu of this press; the
		// assertion fails the test if no menu is showing.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu.getContentView();
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip as text; if nothing was copied the call chain
		// throws and the test fails.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void linkMenuOpensInBackgroundOrNewTabCopiesAndShares() {
		LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://page.example/")));
		BrowserFragment page = b.tab();
		String link = "https://link.example/x";

		View menu = longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
		// The menu is built per hit type: a link menu has no saveImage item.
		assertNull(menu.findViewById(R.id.saveImage));
		menu.findViewById(R.id.openInNewTab).performClick();
		LaunchedBrowser.idle();
		// tabs holds addresses in order, the launched page first and the link appended after it,
		// while assertSame shows focus stayed on the first tab.
		assertEquals(java.util.Arrays.asList("https://page.example/", link), b.browser().tabs);
		assertSame(page, b.tab());

		longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, link).findViewById(R.id.copyLink).performClick();
		assertEquals(link, clipboard());

		longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, link).findViewById(R.id.shareLink).performClick();
		// The share item starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, so
		// the test unwraps it before checking the text.
		Intent chooser = shadowOf(b.activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

		longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, link).findViewById(R.id.openInNewTabAndSwitch).performClick();
		LaunchedBrowser.idle();
		// After two new-tab openings there are three tabs; the switching variant selects the
		// newest, at adapter position 2, and loads the link into it.
		assertEquals(3, b.browser().getTabCount());
		assertEquals(2, b.tab().getBindingAdapterPosition());
		assertEquals(link, lastLoaded(b.tab()));
	}

	@Test
	public void imageMenuOpensCopiesAndSavesTheImage() throws Exception {
		try (RangeServer server = new RangeServer()) {
			String image = server.serve("/pic.png", RangeServer.bytes(64), true);
			LaunchedBrowser b = LaunchedBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://page.example/")));
			BrowserFragment page = b.tab();

			View menu = longPress(page, WebView.HitTestResult.IMAGE_TYPE, image);
			// The image menu has its own items, so the link-only openInNewTab is absent.
			assertNull(menu.findViewById(R.id.openInNewTab));
			menu.findViewById(R.id.copyImageURL).performClick();
			assertEquals(image, clipboard());

			longPress(page, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.openImageInNewTab).performClick();
			LaunchedBrowser.idle();
			assertEquals(image, b.browser().tabs.get(1));
			assertSame(page, b.tab());

			// no download folder yet: the image waits for one to be chosen
			longPress(page, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.saveImage).performClick();
			// The save path finishes off the main thread: the loop polls up to 100 times at 100
			// ms, about 10 seconds, idling the main looper each round so posted results land,
			// until pendingDownloadThread is set.
			for (int i = 0; i < 100 && b.browser().pendingDownloadThread == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			PdfDownloadHost download = (PdfDownloadHost) b.browser().pendingDownloadThread;
			assertEquals(image, download.url);
			assertTrue(download.suggestedName.startsWith("pic."));
			// A length of 64 equals the bytes the server was given, so the length was read from
			// the server before the download was held.
			assertEquals(64, download.contentLength);
			assertTrue(b.browser().popupDialog.isShowing());
		}
	}
}
