// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import app.download.BrowserFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import talnotro.gbwdm.pro.R;

/** Popup blocked, a page's camera / microphone / location request, HTTP auth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngineShadow.class)
public class SitePermissionsTest extends BrowserJobRig {
	/**
	 * The page every test here starts on. The permission tests expect the prompt's domain label to
	 * begin with this host.
	 */
	static final String PAGE = "https://maps.example.com/here";

	/**
	 * Returns the chrome client that the app set on the current tab's web view, read back through
	 * Robolectric's shadow, so a test can call its callbacks as the page engine would.
	 */
	WebChromeClient chrome() {
		return shadowOf(tab().webView).getWebChromeClient();
	}

	/** The web view a popup window was handed to (what WebView does with the answered message). */
	final List<WebView> popupTargets = new ArrayList<>();

	/**
	 * Builds the message the engine passes to onCreateWindow. Its obj is a WebViewTransport, and
	 * its target handler records whichever web view the app put into that transport once the
	 * message is sent. popupTargets therefore stays empty until the app answers. The handler runs
	 * on the main looper, so idle() delivers the message.
	 */
	Message popupWindowMessage() {
		Handler engine = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Reads the web view the app set on the transport before it sent the message.
				popupTargets.add(((WebView.WebViewTransport) m.obj).getWebView());
			}
		};
		Message m = engine.obtainMessage();
		// The inner-class creation ties the transport to the tab's web view; only the web view the
		// app sets on it later is checked.
		m.obj = tab().webView.new WebViewTransport();
		return m;
	}

	@Test
	public void aBlockedPopupIsOfferedAndOpensInANewTab() {
		start(PAGE);
		BrowserFragment opener = tab();
		// The client is expected to return true, taking the window, even though the popup is held
		// back until the user chooses.
		assertTrue(chrome().onCreateWindow(opener.webView, false, false, popupWindowMessage()));
		idle();
		// The popup is blocked, so nothing has been sent yet and no web view has received it.
		assertTrue(popupTargets.isEmpty());
		// Opening it from the sheet should add a second tab at index 1 and send the message once,
		// carrying that tab's web view.
		click(sheet("popupBlockedSheet"), R.id.openBlockedPopup);
		assertEquals(2, controller.tabs.size());
		BrowserFragment popupTab = (BrowserFragment) controller.tabStates.get(1);
		assertEquals(Arrays.asList(popupTab.webView), popupTargets);
		assertNotSame(opener, popupTab);
	}

	@Test
	public void aPopupLeftBlockedNeverReachesATab() {
		start(PAGE);
		chrome().onCreateWindow(tab().webView, false, false, popupWindowMessage());
		idle();
		((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("popupBlockedSheet")).dismiss();
		idle();
		assertEquals(1, controller.tabs.size());
		// Dismissing the sheet still sends the message exactly once, with a web view that is not
		// the opener's, while no tab is added and the tab's pending message is cleared.
		assertEquals(1, popupTargets.size());
		assertNotSame(tab().webView, popupTargets.get(0));
		assertNull(tab().pendingMessage);
	}

	/** A page's request for devices, answered once (as WebView's own request object). */
	static class PageRequest extends PermissionRequest {
		/**
		 * The resources exactly as the page asked for them; the tests compare granted against this
		 * array.
		 */
		final String[] resources;
		/**
		 * Stays null until the first grant, so a test can tell that no answer was given.
		 */
		String[] granted;
		boolean denied;

		PageRequest(String... resources) {
			this.resources = resources;
		}

		@Override
		public Uri getOrigin() {
			// A fixed origin on the same host as PAGE, so the prompt text can be checked.
			return Uri.parse("https://maps.example.com/");
		}

		@Override
		public String[] getResources() {
			return resources;
		}

		@Override
		public void grant(String[] r) {
			// Only the first answer is kept: a grant that comes after a deny, or a second grant,
			// leaves the fields unchanged.
			if (granted == null && !denied) granted = r;
		}

		@Override
		public void deny() {
			// A deny that comes after a grant is ignored, so granted and denied are never both
			// set.
			if (granted == null) denied = true;
		}
	}

	/** Answers the runtime-permission request the app made, as the system dialog would. */
	void systemAnswers(boolean grant) {
		// Reads the last runtime-permission request the activity made and feeds back one result
		// per requested permission. All results are granted or all are denied. It then idles so
		// that the work done after the result runs before the test asserts.
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		// One result for each requested permission, matching the array lengths that
		// onRequestPermissionsResult expects.
		int[] results = new int[asked.requestedPermissions.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// Granting on the application shadow as well makes a later permission check agree with the
		// reported result.
		if (grant) shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
		idle();
	}

	@Test
	public void aMicrophoneRequestAllowedByTheUserAndTheSystemIsGranted() {
		start(PAGE);
		// A microphone-only request is expected to map to the single RECORD_AUDIO runtime
		// permission.
		PageRequest request = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
		chrome().onPermissionRequest(request);
		idle();
		// The prompt is found from its allow button's root view, so the domain label and the
		// buttons are all looked up in the same dialog.
		View prompt = ShadowDialog.getLatestDialog().findViewById(R.id.allowBtn).getRootView();
		assertTrue(((TextView) prompt.findViewById(R.id.domainTV)).getText().toString().startsWith("maps.example.com"));
		click(prompt, R.id.allowBtn);
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertNull("nothing answered before the system does", request.granted);
		systemAnswers(true);
		// After the system grants, the page receives exactly the resources it asked for, in the
		// same order.
		assertArrayEquals(request.resources, request.granted);
		assertEquals(activity.getString(R.string.permission_granted), message());
	}

	@Test
	public void aCameraAndMicrophoneRequestAsksOnceForBothPermissions() {
		start(PAGE);
		// Video and audio are expected to become CAMERA and RECORD_AUDIO, in that order, within
		// one system request.
		PageRequest request = new PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
		chrome().onPermissionRequest(request);
		idle();
		// Two resources still produce a single prompt.
		assertEquals("one prompt", 1, ShadowDialog.getShownDialogs().size());
		View prompt = ShadowDialog.getLatestDialog().findViewById(R.id.allowBtn).getRootView();
		assertEquals("maps.example.com wants to use your camera and microphone", ((TextView) prompt.findViewById(R.id.domainTV)).getText().toString());
		click(prompt, R.id.allowBtn);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		systemAnswers(true);
		assertArrayEquals(request.resources, request.granted);
	}

	@Test
	public void aMicrophoneRequestTheSystemRefusesIsDenied() {
		start(PAGE);
		PageRequest request = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
		chrome().onPermissionRequest(request);
		idle();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.allowBtn).getRootView(), R.id.allowBtn);
		// The user allows but the system refuses, so the page is denied and the denied message is
		// shown.
		systemAnswers(false);
		assertTrue(request.denied);
		assertEquals(activity.getString(R.string.permission_denied), message());
	}

	@Test
	public void blockingAMicrophoneRequestDeniesIt() {
		start(PAGE);
		PageRequest request = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
		chrome().onPermissionRequest(request);
		idle();
		// Blocking denies the request at once, and no runtime permission is ever requested.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.blockBtn).getRootView(), R.id.blockBtn);
		assertTrue(request.denied);
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	/** What the page's location prompt was answered with. */
	final List<String> locationAnswers = new ArrayList<>();
	final GeolocationPermissions.Callback locationCallback = (origin, allow, retain) -> locationAnswers.add(origin + " " + allow + " " + retain);

	@Test
	public void aLocationRequestAllowedByTheUserAndTheSystemIsGranted() {
		start(PAGE);
		chrome().onGeolocationPermissionsShowPrompt("https://maps.example.com/", locationCallback);
		idle();
		View prompt = ShadowDialog.getLatestDialog().findViewById(R.id.allowBtn).getRootView();
		assertTrue(((TextView) prompt.findViewById(R.id.domainTV)).getText().toString().startsWith("maps.example.com"));
		click(prompt, R.id.allowBtn);
		// The request only has to include ACCESS_FINE_LOCATION; other permissions may be requested
		// alongside it.
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_FINE_LOCATION));
		// The page's callback is not answered until the system replies.
		assertTrue(locationAnswers.isEmpty());
		systemAnswers(true);
		assertEquals(Arrays.asList("https://maps.example.com/ true false"), locationAnswers);
		assertEquals(activity.getString(R.string.permission_granted), message());
	}

	@Test
	public void aLocationRequestRefusedForGoodPointsToTheAppSettings() {
		start(PAGE);
		chrome().onGeolocationPermissionsShowPrompt("https://maps.example.com/", locationCallback);
		idle();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.allowBtn).getRootView(), R.id.allowBtn);
		// After the system refuses, the page gets false and the activity's settings dialog is
		// expected to be showing.
		systemAnswers(false);
		assertEquals(Arrays.asList("https://maps.example.com/ false false"), locationAnswers);
		View goToSettings = activity.gotoSettingsDialog.findViewById(R.id.goWhereAndWhatTV).getRootView();
		assertEquals(activity.getString(R.string.goto_settings_location), ((TextView) goToSettings.findViewById(R.id.goWhereAndWhatTV)).getText().toString());
		// Its button is expected to open the app-details settings screen for this package, with
		// data "package:" followed by the package name.
		click(goToSettings, R.id.now_go_to_setting_goto_settings_dialog_button);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
	}

	@Test
	public void theHomePageIsNeverGivenTheLocation() {
		// start(null) opens the home page, and there the location is refused at once. No prompt is
		// shown and no idle is needed before the answer appears.
		start(null);
		chrome().onGeolocationPermissionsShowPrompt("https://maps.example.com/", locationCallback);
		assertEquals(Arrays.asList("https://maps.example.com/ false false"), locationAnswers);
	}

	/** WebView's auth request: the first answer counts, later ones are ignored. */
	static class AuthRequest extends HttpAuthHandler {
		String answer;

		@Override
		public void proceed(String username, String password) {
			// Writes the answer as one string, so a test can compare the user name and password in
			// a single assert.
			if (answer == null) answer = "proceed " + username + " " + password;
		}

		@Override
		public void cancel() {
			if (answer == null) answer = "cancel";
		}
	}

	@Test
	public void httpAuthAsksForCredentialsAndSignsIn() {
		start(PAGE);
		AuthRequest auth = new AuthRequest();
		// The request goes to the web view client the app installed, as the engine would send it
		// for this host and realm.
		shadowOf(tab().webView).getWebViewClient().onReceivedHttpAuthRequest(tab().webView, auth, "intranet.example.com", "Staff");
		idle();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.signInBtn).getRootView();
		assertEquals("intranet.example.com", ((TextView) dialog.findViewById(R.id.hostMTV)).getText().toString());
		((EditText) dialog.findViewById(R.id.userNameET)).setText("ann");
		click(dialog, R.id.signInBtn);
		// With no password entered, sign-in leaves the request unanswered. A later tap after
		// filling the password is therefore still the first answer.
		assertNull("a password is required", auth.answer);
		((EditText) dialog.findViewById(R.id.passwordET)).setText("s3cret");
		click(dialog, R.id.signInBtn);
		assertEquals("proceed ann s3cret", auth.answer);
	}

	@Test
	public void closingTheAuthDialogCancelsTheRequest() {
		start(PAGE);
		AuthRequest auth = new AuthRequest();
		shadowOf(tab().webView).getWebViewClient().onReceivedHttpAuthRequest(tab().webView, auth, "intranet.example.com", "Staff");
		idle();
		// Cancelling the dialog is expected to cancel the request rather than leave it open.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).getRootView(), R.id.cancelBtn);
		assertEquals("cancel", auth.answer);
	}
}
