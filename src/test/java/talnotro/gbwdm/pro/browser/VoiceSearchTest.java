/*
 * Checks voice search from the home tab. The microphone permission is requested with code 2, after
 * a rationale dialog when the package manager says one should be shown. Once it is granted, a
 * speech recognizer is started for a result, and the first phrase it returns is loaded into the
 * tab as a search. A refusal shows the denied message and starts no recognizer.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.browser.LaunchedBrowser.lastLoaded;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.widget.TextView;
import app.download.BrowserFragment;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import talnotro.gbwdm.pro.R;

/** Voice search, with the microphone permission asked for after its rationale. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

	@Before
	public void setUp() throws Exception {
		// A fresh database before each test means that state saved by an earlier test cannot
		// change what the tab does.
		LaunchedBrowser.freshDatabase();
	}

	@Test
	public void rationaleThenPermissionThenRecognizedSpeechIsSearched() {
		LaunchedBrowser b = LaunchedBrowser.start();
		BrowserFragment tab = b.tab();
		// With the rationale flag set, the voice button is expected to show the explanation dialog
		// before any system request.
		shadowOf(b.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);

		tab.itemView.findViewById(R.id.voiceLauncherIBTabInner).performClick();
		Dialog rationale = ShadowDialog.getLatestDialog();
		assertTrue(rationale.isShowing());
		assertEquals(b.activity.getString(R.string.why_need_microphone_permission),
				((TextView) rationale.findViewById(R.id.whyNeededTV)).getText().toString());
		rationale.findViewById(R.id.grant_permission_dialog_button).performClick();
		// Continuing from the rationale closes it and makes the system permission request.
		assertFalse(rationale.isShowing());

		// the system asks and the user allows
		ShadowActivity.PermissionsRequest asked = shadowOf(b.activity).getLastRequestedPermission();
		// The request code is reused below, so the result is routed back to the voice search that
		// asked for it.
		assertEquals(2, asked.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
		// The permission is granted on the shadow before the result arrives, so a later permission
		// check agrees with the result.
		shadowOf(b.activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
		b.activity.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

		// the recognizer is started and answers with what it heard
		Intent recognizer = nextRecognizer(b.activity);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
		// Two candidates are returned. Only the first is expected in the search, with its space
		// encoded as %20.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("weather today", "whether today")));
		shadowOf(b.activity).receiveResult(recognizer, Activity.RESULT_OK, heard);
		LaunchedBrowser.idle();

		assertFalse(tab.isHomepage);
		assertEquals("https://www.google.com/search?q=weather%20today", lastLoaded(tab));
	}

	@Test
	public void refusedMicrophoneShowsPermissionDenied() {
		LaunchedBrowser b = LaunchedBrowser.start();
		b.tab().itemView.findViewById(R.id.voiceLauncherIBTabInner).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(b.activity).getLastRequestedPermission();
		assertEquals(2, asked.requestCode);
		// No rationale is set up here, so the click goes straight to the system request, which is
		// then refused.
		b.activity.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		LaunchedBrowser.idle();
		assertTrue(LaunchedBrowser.shows(b.activity.coordinatorLayout, b.activity.getString(R.string.permission_denied)));
		assertNull(nextRecognizer(b.activity));
	}

	/** The next recognizer started for a result (the permission request is started that way too). */
	private static Intent nextRecognizer(Activity activity) {
		// Reads the activities started for a result one at a time, skipping any that are not
		// speech recognizers, such as the permission request. It returns null once the queue is
		// empty. Every intent it reads is consumed.
		for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(started.intent.getAction())) return started.intent;
		}
		return null;
	}
}
