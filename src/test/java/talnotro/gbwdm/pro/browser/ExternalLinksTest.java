// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The intent:, mailto:, tel: and market links are handed to the system; web links stay in the tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngineShadow.class)
public class ExternalLinksTest extends BrowserJobRig {
	/**
	 * The address every test opens first; the intent-link test asserts the tab still shows it
	 * afterwards, so a handed-out link never replaces the page.
	 */
	static final String PAGE = "https://shop.example.com/contact";

	/** The user follows a link on the page; true when the tab does not load it itself. */
	boolean follow(String url) {
		// Calls the WebViewClient the tab installed on its WebView directly, as the page engine
		// would when the user follows a link; its return value is the verdict, true meaning the
		// app took the navigation and false leaving the load to the tab.
		WebViewClient client = shadowOf(tab().webView).getWebViewClient();
		boolean handedOut = client.shouldOverrideUrlLoading(tab().webView, request(url, true));
		// Lets the main-looper work posted by the handler (starting another screen, loading the
		// page) run before the caller checks it.
		idle();
		return handedOut;
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call consumes
	 * one start and returns null once none is left; the checks therefore read the links in the
	 * order they were followed.
	 */
	Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mailTelMarketAndIntentLinksGoToOtherApps() {
		start(PAGE);
		assertTrue(follow("mailto:sales@example.com"));
		Intent mail = started();
		// A mailto link becomes a SENDTO intent with the link unchanged as its data, and a tel
		// link becomes a DIAL intent.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:sales@example.com", mail.getDataString());

		assertTrue(follow("tel:+441234567"));
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+441234567", call.getDataString());

		assertTrue(follow("market://details?id=com.example.app"));
		Intent store = started();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.app", store.getDataString());

		// an app that opens zxing:// links from the web
		ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
		// The scanner activity gets a VIEW filter with the DEFAULT and BROWSABLE categories and
		// the zxing scheme, so resolving the intent parsed from the link finds a match; the next
		// test shows that a link no installed app accepts starts nothing.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addDataScheme("zxing");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
		assertTrue(follow("intent://scan/#Intent;scheme=zxing;action=android.intent.action.VIEW;end"));
		Intent app = started();
		assertEquals("zxing://scan/", app.getDataString());
		assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertNull("the page cannot pick the component", app.getComponent());
		assertEquals(PAGE, tab().currentUrl);
	}

	@Test
	public void anIntentLinkNoAppAcceptsStartsNothing() {
		start(PAGE);
		// The link names an unknown scheme and an explicit component, yet the call still returns
		// true: the tab does not load it, and no screen is started either.
		assertTrue(follow("intent://pay/#Intent;scheme=nosuchapp;component=com.example.bank/.Internal;end"));
		assertNull(started());
	}

	@Test
	public void webLinksLoadInTheTab() {
		start(PAGE);
		// An https link returns false, so the tab loads it itself, currentUrl moves to the cart
		// and no other screen starts.
		assertFalse(follow("https://shop.example.com/cart"));
		assertNull(started());
		assertEquals("https://shop.example.com/cart", tab().currentUrl);
	}
}
