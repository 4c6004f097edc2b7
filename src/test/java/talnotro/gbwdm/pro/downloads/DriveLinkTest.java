/*
 * Opens a Drive download link in FirstActivity. It checks that the app looks the file up through
 * the Drive files API at TabWebViewClient.driveFilesUrl, names it from the answer and downloads it
 * to the picked folder. setUp points that static URL at a local DriveFilesServer whose folder
 * holds FILE123/report.zip. tearDown puts the default back.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talnotro.gbwdm.pro.downloads.StoredTasks.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import app.download.TabWebViewClient;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;
import standin.DriveFilesServer;

/** A Google Drive link: its metadata comes from the (stand-in) Drive files API, then its file downloads. */
@RunWith(RobolectricTestRunner.class)
public class DriveLinkTest {
	/**
	 * Read at class initialization, before any setUp replaces the static field, so it holds the
	 * default to restore.
	 */
	private static final String DRIVE_DEFAULT = TabWebViewClient.driveFilesUrl;
	private final byte[] body = RangeServer.bytes(90_000);
	private DriveFilesServer drive;
	private PickedFolder folder;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		folder = pickFolder();
		// the stand-in Drive files API holds FILE123 = report.zip
		File driveFolder = Files.createTempDirectory("drive").toFile();
		new File(driveFolder, "FILE123").mkdir();
		Files.write(new File(driveFolder, "FILE123/report.zip").toPath(), body);
		drive = new DriveFilesServer(driveFolder);
		TabWebViewClient.driveFilesUrl = drive.filesUrl();
	}

	@After
	public void tearDown() throws Exception {
		dropDatabase();
		// The field is static and outlives this test class, so it must be reset here.
		TabWebViewClient.driveFilesUrl = DRIVE_DEFAULT;
		drive.close();
	}

	@Test
	public void theDefaultIsTheDriveFilesApi() {
		assertEquals("https://www.googleapis.com/drive/v3/files/", DRIVE_DEFAULT);
	}

	@Test
	public void anOpenedDriveLinkIsLookedUpThenDownloaded() throws Exception {
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://drive.google.com/uc?export=download&id=FILE123&confirm=t"));
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, open).setup().get();
		// addTaskDialog stays null until the link is handled, so it is checked for null before
		// use.
		waitFor("the new-task popup", () -> activity.addTaskDialog != null
				&& activity.addTaskDialog.findViewById(R.id.metaDataLL).getVisibility() == View.VISIBLE);

		assertEquals(1, drive.lookups.size());
		// The single lookup asks for FILE123 with a fields query.
		assertTrue(drive.lookups.get(0), drive.lookups.get(0).startsWith("/drive/v3/files/FILE123?fields=mimeType"));
		assertEquals("report.zip", ((TextView) activity.addTaskDialog.findViewById(R.id.fileNameEditTextNewTaskPopup)).getText().toString());
		activity.addTaskDialog.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		waitFor("the new row", () -> activity.downloadsTab.taskIds.size() == 1);
		int id = activity.downloadsTab.taskIds.get(0);

		// Hands the download's service request over before waiting for status 7.
		deliver(null, nextServiceRequest());
		waitFor("the download", () -> status(id) == 7);
		assertArrayEquals(body, Files.readAllBytes(new File(folder.dir, "report.zip").toPath()));
	}
}
