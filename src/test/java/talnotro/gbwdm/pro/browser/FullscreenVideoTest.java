/*
 * Drives a page's video into fullscreen through the WebChromeClient the browser put on its tab's
 * WebView, then checks the activity's fullscreen container, screen orientation, system-bar
 * behaviour, gesture panel, tips dialog and picture-in-picture broadcasts. Each test launches
 * MainActivity with a VIEW intent for a web address. enterFullscreen hands a plain View to
 * onShowCustomView and then turns the configuration to landscape, and swipe feeds synthetic touch
 * sequences to the gesture panel. The videoReleased flag records whether the callback given with
 * the view ran, which is how the tests see the video being let go when fullscreen ends.
 */
package talnotro.gbwdm.pro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import app.download.BrowserController;
import app.download.GestureController;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

/** A page's video in fullscreen (BrowserChromeClient's custom view) with its gesture panel and picture-in-picture. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private BrowserController browser;
	private WebChromeClient chrome;
	/**
	 * The View passed to onShowCustomView as the player's fullscreen view; the tests check where
	 * it is attached and that its touch listener gets the panel's touches.
	 */
	private final View video = new View(RuntimeEnvironment.getApplication());
	/**
	 * Set by the callback handed over with the custom view; enterFullscreen resets it, so a check
	 * after onHideCustomView sees only the current round.
	 */
	private boolean videoReleased;

	@Before
	public void openAPageInTheBrowser() throws Exception {
		PageDownloadTest.freshDatabase();
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/watch")));
		activity = controller.setup().get();
		// Runs 500 ms of posted launch work, such as opening the tab for the intent's address,
		// before the tab's WebView is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		browser = activity.browserController;
		// Captured once; the tests call its show and hide callbacks the way the page engine would.
		chrome = shadowOf(browser.currentPage.webView).getWebChromeClient();
	}

	// --- the jobs ---

	@Test
	public void videoGoesFullscreenLandscapeAndImmersiveAndComesBack() {
		enterFullscreen();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertSame(activity.fullscreenContainer, video.getParent());
		assertEquals(0, activity.fullscreenContainer.indexOfChild(video)); // beneath the gesture panel and controls
		assertEquals(View.VISIBLE, activity.fullscreenContainer.getVisibility());
		assertTrue(activity.fullscreenContainer.getKeepScreenOn());
		assertSame(video, browser.gestures.overlayView);
		assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets().getSystemBarsBehavior());
		assertNull(activity.layoutListener); // the turn to landscape was seen (LayoutSizeListener, once)
		// touches on the panel reach the video too
		boolean[] touched = {false};
		video.setOnTouchListener((v, e) -> touched[0] = true);
		// Both y values are 100, so the finger never moves; the test only checks that the panel
		// passes events on to the video's own listener.
		swipe(width() / 2f, 100, 100);
		assertTrue(touched[0]);

		chrome.onHideCustomView();
		// Runs the posted teardown before the flag, parent, orientation and bar behaviour are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(videoReleased);
		assertNull(video.getParent());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertEquals(View.GONE, activity.fullscreenContainer.getVisibility());
		assertFalse(activity.fullscreenContainer.getKeepScreenOn());
		assertEquals(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT, insets().getSystemBarsBehavior());
		assertNull(browser.customView);
		assertEquals(width(), browser.screenWidth); // the tabs are laid out again for the landscape size
	}

	@Test
	public void swipesOnTheRightSetTheVolumeAndOnTheLeftTheBrightness() {
		enterFullscreen();
		AudioManager audio = browser.gestures.audioManager;
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		float h = height();

		swipe(width() * 0.9f, h * 0.8f, h * 0.1f);
		// The swipe is at 90% of the width, right of the 4/7 mark, and moves up from 80% to 10% of
		// the height, so the volume rises.
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.volumePB).getVisibility());
		int percent = audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The label is the volume as an integer percent of the maximum with a leading space: for
		// example 7 of 15 gives 700/15 = 46, shown as " 46%".
		assertEquals(" " + percent + "%", label());
		// -1 is the window's "no override" brightness, so a volume swipe leaves the window
		// brightness alone.
		assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);

		volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The same upward swipe at 10% of the width is in the brightness band, so the window gets
		// an explicit brightness and the volume stays as it was.
		swipe(width() * 0.1f, h * 0.8f, h * 0.1f);
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		assertTrue(brightness > 0.3f); // up from the automatic-mode start level
		assertEquals(View.VISIBLE, activity.findViewById(R.id.brightnessPB).getVisibility());
		// The brightness label truncates brightness × 100, so 0.62 is shown as " 62%".
		assertEquals(" " + (int) (brightness * 100) + "%", label());
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void playerTipsShowUntilGotItIsPressedOnBothPages() {
		enterFullscreen();
		// The first fullscreen shows a two-page tips dialog: the first "got it" swaps the controls
		// tip for the brightness tip, and the second closes the dialog.
		Dialog tips = ShadowDialog.getLatestDialog();
		View gotIt = tips.findViewById(R.id.gotItBtn);
		assertEquals(View.GONE, tips.findViewById(R.id.brightnessTipLL).getVisibility());
		gotIt.performClick();
		assertEquals(View.GONE, tips.findViewById(R.id.controlsTipLL).getVisibility());
		assertEquals(View.VISIBLE, tips.findViewById(R.id.brightnessTipLL).getVisibility());
		gotIt.performClick();
		assertFalse(tips.isShowing());

		chrome.onHideCustomView();
		shadowOf(Looper.getMainLooper()).idle();
		enterFullscreen();
		// After leaving and re-entering fullscreen, the latest dialog is still the old one, so no
		// new tips dialog was shown.
		assertSame(tips, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pictureInPictureHidesTheControlsAndItsPauseActionPausesThePage() {
		enterFullscreen();
		// Declares picture-in-picture support on the shadow package manager before the button asks
		// for the mode.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
		activity.findViewById(R.id.pipIB).performClick();
		assertTrue(activity.isInPictureInPictureMode());
		activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration()); // as the system reports it
		assertEquals(View.GONE, activity.findViewById(R.id.specialFSControlsLL).getVisibility());

		// the PiP window's pause action
		activity.sendBroadcast(new Intent("media_control").putExtra("control_type", 2).setPackage(activity.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the last JavaScript the WebView was asked to evaluate.
		assertTrue(lastScript().contains(".pause()"));
		// which the app swaps for a play action
		activity.sendBroadcast(new Intent("media_control").putExtra("control_type", 1).setPackage(activity.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastScript().contains(".play()"));
	}

	// --- the rules these rest on ---

	@Test
	public void theMiddleBandShortStartsAndDisabledGesturesChangeNothing() {
		enterFullscreen();
		GestureController gestures = browser.gestures;
		// the long side splits in sevenths: brightness left of 3/7, volume right of 4/7
		assertEquals(3 * width() / 7f, gestures.volumeThreshold, 0.5f);
		assertEquals(4 * width() / 7f, gestures.seekThreshold, 0.5f);
		AudioManager audio = gestures.audioManager;
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		float h = height();

		// Half the width lies between 3/7 (about 0.43) and 4/7 (about 0.57), so this swipe falls
		// in neither band.
		swipe(width() * 0.5f, h * 0.8f, h * 0.1f); // between the two
		// The swipe travels only 4% of swipeRange, below the 5% needed to start a change.
		swipe(width() * 0.9f, h * 0.5f, h * 0.5f - gestures.swipeRange * 0.04f); // under 5% of the range
		activity.findViewById(R.id.gestureToggleIB).performClick(); // gestures off
		assertFalse(gestures.gestureEnabled);
		swipe(width() * 0.9f, h * 0.8f, h * 0.1f);
		swipe(width() * 0.1f, h * 0.8f, h * 0.1f);

		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
		// None of these touches brought the controls up.
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.controlsRL).getVisibility());
	}

	// --- helpers ---

	/** The page's player asks for fullscreen; the device then turns to landscape as requested (a handled configuration change). */
	private void enterFullscreen() {
		videoReleased = false;
		chrome.onShowCustomView(video, () -> videoReleased = true);
		shadowOf(Looper.getMainLooper()).idle();
		// Turns to landscape only once per test; on a second entry the qualifiers already hold
		// "land", so no second configuration change is sent.
		if (!RuntimeEnvironment.getQualifiers().contains("land")) {
			RuntimeEnvironment.setQualifiers("+land");
			// Delivers the new configuration to the running activity as a handled change instead
			// of recreating it, so the fields the tests read still belong to the same instance.
			controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void swipe(float x, float fromY, float toY) {
		View panel = activity.findViewById(R.id.touchableIV);
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			// Each move covers a further quarter of the distance at 10 ms steps: from 800 to 100,
			// the moves land at 625, 450, 275 and 100, and the finger lifts at t + 60.
			panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0));
		}
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
	}

	private int width() {
		// Read from the laid-out coordinatorLayout, so after the turn it is the landscape width.
		return activity.coordinatorLayout.getWidth();
	}

	private int height() {
		return activity.coordinatorLayout.getHeight();
	}

	private String label() {
		return ((TextView) activity.findViewById(R.id.progressControlsTV)).getText().toString();
	}

	private String lastScript() {
		return shadowOf(browser.currentPage.webView).getLastEvaluatedJavascript();
	}

	private WindowInsetsControllerCompat insets() {
		// The insets controller of the activity's window, used to read the system-bar behaviour in
		// force.
		return WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
	}
}
