/*
 * Each test opens FirstActivity on an empty database with the picked folder saved as the download
 * path, and uses the add-link popup against a local RangeServer that serves one 30,000-byte file.
 * A test first makes a clashing task, either run to status 7 by downloadOnce or left queued by
 * clearing the started service intents so nothing runs it. It then opens the popup again and reads
 * the popup's status text, its suggested name and the refresh button. Finished downloads are
 * checked by comparing the saved file byte for byte with the served body.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.downloads.DownloadScreen.*;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.download.DownloadManager;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/** Adding a link whose name or link an existing task or file has: the message, a free name, and the refresh button. */
@RunWith(RobolectricTestRunner.class)
public class NameClashTest {
	private RangeServer server;
	private PickedFolder folder;
	/**
	 * The served content; every finished file in these tests is compared against it.
	 */
	private byte[] body;
	private String url;
	private FirstActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new RangeServer();
		folder = new PickedFolder();
		// The database is wiped and the path saved before open(), so the screen starts with no
		// tasks and writes into the picked folder.
		freshDatabase();
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		body = RangeServer.bytes(30_000);
		url = server.serve("/dl/a.zip", body, true);
		activity = open();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Creates a task under the given name and runs it to status 7, then drains the main looper so
	 * the screen's lists hold the finished task before the next popup opens.
	 */
	private void downloadOnce(String name) {
		View popup = addByUrl(activity, url);
		((TextView) popup.findViewById(R.id.fileNameEditTextNewTaskPopup)).setText(name);
		awaitStatus(startFromPopup(activity, popup), 7);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void completedTaskOfTheSameNameIsReportedAndTheFreeNameIsDownloaded() throws Exception {
		// After this a.zip is a completed task and a file in the folder.
		downloadOnce("a.zip");
		View popup = addByUrl(activity, url);
		assertEquals("Download task with a.zip already completed",
				text(popup, R.id.statusTextViewNewTaskPopup));
		// The first free numbered name after a.zip is a(1).zip.
		assertEquals("a(1).zip", text(popup, R.id.fileNameEditTextNewTaskPopup));
		// A completed task has nothing to resume, so the refresh button stays hidden.
		assertEquals(View.GONE, popup.findViewById(R.id.refreshButtonNewTaskPopup).getVisibility());
		assertEquals(activity.getString(R.string.use_suggested_name_and_download), text(popup, R.id.downloadButtonNewTaskPopup));

		awaitStatus(startFromPopup(activity, popup), 7);
		assertArrayEquals(body, read(folder.dir, "a(1).zip"));
	}

	@Test
	public void sameLinkUnderAnotherNameIsReportedByItsLink() {
		// The link now belongs to a finished task named mine.zip, so the clash is found by link;
		// the suggested name is still a.zip.
		downloadOnce("mine.zip");
		View popup = addByUrl(activity, url);
		assertEquals(activity.getString(R.string.same_link_and_complete), text(popup, R.id.statusTextViewNewTaskPopup));
		assertEquals("a.zip", text(popup, R.id.fileNameEditTextNewTaskPopup));
	}

	@Test
	public void refreshButtonResumesTheUnfinishedTaskOfTheSameName() throws Exception {
		View first = addByUrl(activity, url);
		int id = startFromPopup(activity, first);
		// The task stays in the database as queued, which is the unfinished state the refresh
		// button acts on.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearStartedServices(); // left queued: the service never ran it
		shadowOf(Looper.getMainLooper()).idle();

		View popup = addByUrl(activity, url);
		assertEquals("Download task with a.zip already exists",
				text(popup, R.id.statusTextViewNewTaskPopup));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.refreshButtonNewTaskPopup).getVisibility());
		popup.findViewById(R.id.refreshButtonNewTaskPopup).performClick();
		assertTrue(deliverStartedService()); // the service takes the Pause at once; the resume follows 400 ms later
		// Status 4 is the paused state the Pause leaves.
		assertEquals(4, DownloadManager.getTaskStatus(id));
		// Idling 500 ms runs past the 400 ms delay, so the resume is delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(url, DownloadManager.getTask(id).url);

		awaitStatus(id, 7);
		// A single recorded file name shows the refresh resumed the existing task instead of
		// adding a second one.
		assertEquals(1, DownloadManager.getAllFileNames().size());
		assertArrayEquals(body, read(folder.dir, "a.zip"));
	}

	@Test
	public void refreshAfterATypedNameResumesTheTaskOfThatName() throws Exception {
		View first = addByUrl(activity, url);
		((TextView) first.findViewById(R.id.fileNameEditTextNewTaskPopup)).setText("mine.zip");
		int id = startFromPopup(activity, first);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearStartedServices(); // left queued
		// A second path serving the same body, so the clash is by name only.
		String mirror = server.serve("/mirror/b.zip", body, true);
		View popup = addByUrl(activity, mirror);
		((TextView) popup.findViewById(R.id.fileNameEditTextNewTaskPopup)).setText("mine.zip");
		popup.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		assertEquals("Download task with mine.zip already exists " + activity.getString(R.string.resume_it_or_enter_different_name),
				text(popup, R.id.statusTextViewNewTaskPopup));
		popup.findViewById(R.id.refreshButtonNewTaskPopup).performClick();
		assertTrue(deliverStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Refresh resumes the task named mine.zip and moves it onto the mirror link.
		assertEquals(mirror, DownloadManager.getTask(id).url);

		awaitStatus(id, 7);
		assertArrayEquals(body, read(folder.dir, "mine.zip"));
		// The last task has finished, so the test also waits until the service has shut its
		// executor down.
		await("the service to stop", () -> !service.get().pendingIds.contains(-1) && service.get().executor.isShutdown());
	}

	@Test
	public void freeNameSkipsFolderFilesAndTaskNames() throws Exception {
		// With a.zip and a(1).zip in the folder and a queued task holding a(2).zip, the free name
		// has to skip all three and lands on a(3).zip.
		Files.write(new File(folder.dir, "a.zip").toPath(), new byte[1]);
		Files.write(new File(folder.dir, "a(1).zip").toPath(), new byte[1]);
		View named = addByUrl(activity, url);
		((TextView) named.findViewById(R.id.fileNameEditTextNewTaskPopup)).setText("a(2).zip");
		startFromPopup(activity, named);   // a queued task now holds a(2).zip
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("a(3).zip", text(addByUrl(activity, url), R.id.fileNameEditTextNewTaskPopup));
	}

	@Test
	public void typedNameOfATaskOrAFolderFileIsRefused() throws Exception {
		startFromPopup(activity, addByUrl(activity, url));  // task a.zip, queued
		shadowOf(Looper.getMainLooper()).idle();
		Files.write(new File(folder.dir, "b.zip").toPath(), new byte[1]);
		View popup = addByUrl(activity, url);
		TextView name = popup.findViewById(R.id.fileNameEditTextNewTaskPopup);

		// b.zip is only a file in the folder, not a task, and is still refused.
		name.setText("b.zip");
		popup.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		assertEquals(activity.getString(R.string.file_with_same_name_exists), text(popup, R.id.statusTextViewNewTaskPopup));
		name.setText("");
		popup.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		assertEquals(activity.getString(R.string.enter_file_name), text(popup, R.id.statusTextViewNewTaskPopup));
		// Both refusals keep the dialog open and add no task, so the tab still lists just the
		// queued a.zip.
		assertTrue(activity.addTaskDialog.isShowing());
		assertEquals(1, activity.downloadsTab.taskIds.size());
	}
}
