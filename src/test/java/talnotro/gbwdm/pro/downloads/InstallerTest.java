package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.downloads.StoredTasks.*;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.InstallerActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/**
 * InstallerActivity, started with the extras its code reads (uriString, fileName), installs the APK through a
 * PackageInstaller session and shows the status the installer sends back. Nothing in the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<InstallerActivity> installer;
	private PackageInstaller packageInstaller;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		PickedFolder folder = new PickedFolder();
		Files.write(new File(folder.dir, "tool.apk").toPath(), RangeServer.bytes(4096));
		Uri apk = DocumentsContract.buildDocumentUriUsingTree(folder.treeUri, "root/tool.apk");
		Intent start = new Intent(app, InstallerActivity.class).putExtra("uriString", apk.toString()).putExtra("fileName", "tool.apk");
		installer = Robolectric.buildActivity(InstallerActivity.class, start).setup();
		packageInstaller = app.getPackageManager().getPackageInstaller();
	}

	@After
	public void tearDown() throws Exception {
		dropDatabase();
	}

	private String status() {
		return ((TextView) installer.get().findViewById(R.id.installStatusTV)).getText().toString();
	}

	/** Presses Install and returns the session the app committed. */
	private int install() {
		installer.get().findViewById(R.id.installBtn).performClick();
		List<PackageInstaller.SessionInfo> sessions = packageInstaller.getAllSessions();
		return sessions.get(sessions.size() - 1).getSessionId();
	}

	/**
	 * The system installer's answer: it fills the status into the PendingIntent the app committed the session with,
	 * which reaches the running screen (singleTop). Robolectric's installer sends that PendingIntent without the
	 * status, so the test adds it as the system does.
	 */
	private void installerAnswers(int status) throws Exception {
		PendingIntent committed = PendingIntent.getActivity(app, 0,
				new Intent(app, InstallerActivity.class).setAction("talnotro.gbwdm.pro.SESSION_API_PACKAGE_INSTALLED"),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
		committed.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status));
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals(InstallerActivity.class.getName(), answer.getComponent().getClassName());
		installer.newIntent(answer);
	}

	@Test
	public void installsThroughASessionAndShowsTheStatusItGetsBack() throws Exception {
		assertEquals("tool.apk", ((TextView) installer.get().findViewById(R.id.fileNameTV)).getText().toString());
		shadowOf(packageInstaller).setSessionSucceeds(install()); // the session was committed
		shadowOf(app).clearNextStartedActivities();
		installerAnswers(PackageInstaller.STATUS_SUCCESS);
		assertEquals(installer.get().getString(R.string.install_status_success), status());

		shadowOf(packageInstaller).setSessionFails(install());
		installerAnswers(PackageInstaller.STATUS_FAILURE);
		assertEquals(installer.get().getString(R.string.install_status_failed), status());
	}

	@Test
	public void aFileThatCannotBeReadAbandonsTheSession() {
		Intent start = new Intent(app, InstallerActivity.class).putExtra("uriString", "content://localdocs.documents/none")
				.putExtra("fileName", "gone.apk");
		installer = Robolectric.buildActivity(InstallerActivity.class, start).setup();
		installer.get().findViewById(R.id.installBtn).performClick();
		assertEquals(installer.get().getString(R.string.install_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, packageInstaller.getAllSessions().size());
	}
}
