/*
 * Opens FirstActivity on a fresh database and checks the two prompts it can raise: the
 * optimizations sheet, found by the tag OptimizationsDialog, and the POST_NOTIFICATIONS request.
 * The first two tests click a button on the sheet, then answer the permission request through
 * answerPermission and read the toast that follows. The third hides the sheet first and goes
 * through the explanation popup instead. DownloadManager.isOptimizationsPopupShown is the stored
 * flag that decides whether the sheet comes back on a later visit.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.downloads.StoredTasks.*;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;
import app.dialogs.OptimizationsDialog;
import app.download.DownloadManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

/** The battery-optimizations sheet (OptimizationsDialog) and the notification-permission prompt of the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

	@Before
	public void setUp() throws Exception {
		freshDatabase();
	}

	@After
	public void tearDown() throws Exception {
		dropDatabase();
	}

	/**
	 * Answers the last permission request as the system would. It checks that POST_NOTIFICATIONS
	 * was asked for first and, on a grant, also grants it in the shadow application so later
	 * permission checks agree. It then passes the result to onRequestPermissionsResult and idles
	 * 10 ms so the toast appears.
	 */
	private void answerPermission(FirstActivity activity, boolean granted) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
		if (granted) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		idle(10);
	}

	@Test
	public void optimizationsSheetOpensBatterySettingsThenAsksForNotifications() {
		FirstActivity activity = openScreen();
		OptimizationsDialog sheet = (OptimizationsDialog) activity.getSupportFragmentManager().findFragmentByTag("OptimizationsDialog");
		Dialog dialog = sheet.getDialog();
		((CheckBox) dialog.findViewById(R.id.doNotShowCB)).setChecked(true);
		dialog.findViewById(R.id.navigateButton).performClick();
		idle(10);

		// Navigating starts the system's battery optimization settings and dismisses the sheet.
		assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
		assertFalse(DownloadManager.isOptimizationsPopupShown());
		answerPermission(activity, true);
		assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());

		// not shown again on the next visit
		FirstActivity again = openScreen();
		assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("OptimizationsDialog"));
	}

	@Test
	public void closingTheSheetKeepsItForNextTime() {
		FirstActivity activity = openScreen();
		OptimizationsDialog sheet = (OptimizationsDialog) activity.getSupportFragmentManager().findFragmentByTag("OptimizationsDialog");
		// Close is pressed without ticking the box.
		sheet.getDialog().findViewById(R.id.closeButton).performClick();
		idle(10);
		// The activity started next must not be the battery settings screen, and the flag stays on
		// for the next visit.
		android.content.Intent next = shadowOf(activity).getNextStartedActivity();
		assertFalse(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS.equals(next.getAction()));
		assertTrue(DownloadManager.isOptimizationsPopupShown());
		answerPermission(activity, false);
		assertEquals(activity.getString(R.string.notifications_off), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterARefusalThePermissionPopupExplainsWhyAndAsksAgain() {
		// With the sheet hidden, only the rationale path is left. The package manager shadow
		// reports that a rationale should be shown, as it would after an earlier refusal.
		DownloadManager.hideOptimizationsPopup();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
		FirstActivity activity = openScreen();

		// The explanation is a plain Dialog, not the sheet fragment, so it is read as the latest
		// dialog.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals(activity.getString(R.string.why_need_notification_permission),
				((TextView) popup.findViewById(R.id.whyNeededTV)).getText().toString());
		// Its grant button closes the popup and leads to the permission request answered below.
		popup.findViewById(R.id.grant_permission_dialog_button).performClick();
		assertFalse(popup.isShowing());
		answerPermission(activity, false);
		assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
	}
}
