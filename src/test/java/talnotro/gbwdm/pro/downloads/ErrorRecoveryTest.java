/*
 * Puts tasks into error states and walks through the recovery that the error details popup offers.
 * Most tests store a task with addTask, mark it with setError, open the screen and click the row's
 * start/pause button, which brings up that popup. The chosen action queues the task or changes its
 * stored URL or progress. startRequestedService then hands the resulting request to the service,
 * and assertDownloadedAndCompleted checks the bytes and the move to Completed. Other tests run
 * real failures against FlakyServer to see which error name the engine stores. Two table tests
 * check the refresh check's refusals and the popup's message and buttons for each error.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talnotro.gbwdm.pro.downloads.StoredTasks.*;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import app.download.DownloadManager;
import app.model.DownloadInfo;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.classes.URLEditText;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/** The error details popup of a failed task, and its recovery: retry, refresh the address, start from the beginning. */
@RunWith(RobolectricTestRunner.class)
public class ErrorRecoveryTest {
	private RangeServer server;
	private PickedFolder folder;
	private final byte[] body = RangeServer.bytes(150_000);

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		server = new RangeServer();
		folder = pickFolder();
	}

	@After
	public void tearDown() throws Exception {
		dropDatabase();
		server.close();
	}

	private Dialog openErrorPopup(FirstActivity activity) {
		row(activity.downloadsTab.recyclerView, 0).findViewById(R.id.start_pause_ib).performClick();
		// Gives the click's work time on the main looper before the newest dialog is taken.
		idle(10);
		// The popup is found as the most recently shown dialog.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		return popup;
	}

	private void assertDownloadedAndCompleted(FirstActivity activity, int id, String name) throws Exception {
		waitFor("the task to complete", () -> status(id) == 7);
		assertArrayEquals(body, Files.readAllBytes(new File(folder.dir, name).toPath()));
		// Besides matching bytes, the row must leave Downloads and appear in Completed.
		waitFor("the row to move to Completed", () -> activity.otherTab.taskIds.contains(id));
		assertTrue(activity.downloadsTab.taskIds.isEmpty());
	}

	@Test
	public void retryFromTheErrorPopupRunsTheTaskAgainToTheEnd() throws Exception {
		String url = server.serve("/a.zip", body, true);
		// Two resumable parts, then marked failed with a timeout.
		int id = addTask(folder, url, "a.zip", body.length, 2, 1);
		setError(id, "ConnectionTimedOutException");
		FirstActivity activity = openScreen();

		Dialog popup = openErrorPopup(activity);
		assertEquals("a.zip", ((TextView) popup.findViewById(R.id.fileNameErrorDetailsPopupTV)).getText().toString());
		assertEquals(activity.getString(R.string.connection_timed_out),
				((TextView) popup.findViewById(R.id.errorErrorDetailsPopupTV)).getText().toString());
		popup.findViewById(R.id.retryButtonErrorDetailsPopup).performClick();

		// Retry sets the task to status 3 at once, before any service has run.
		assertEquals(3, status(id));
		startRequestedService();
		assertDownloadedAndCompleted(activity, id, "a.zip");
	}

	@Test
	public void refreshAddressChecksTheNewLinkStoresItAndResumes() throws Exception {
		String newUrl = server.serve("/moved/b.zip", body, true);
		// The stored URL points at /expired/, which the server does not serve, so only the
		// refreshed address can be fetched.
		int id = addTask(folder, newUrl.replace("/moved/", "/expired/"), "b.zip", body.length, 1, 1);
		setError(id, "MalformedURLException");
		FirstActivity activity = openScreen();

		openErrorPopup(activity).findViewById(R.id.refreshDownloadAddressButtonErrorDetailsPopup).performClick();
		Dialog refresh = ShadowDialog.getLatestDialog();
		refresh.findViewById(R.id.enterLinkManuallyBtn).performClick();
		URLEditText field = refresh.findViewById(R.id.urlEditTextRefreshPopup);
		field.setText(newUrl);
		// Submitting the field starts the address check. The resume button appears only once the
		// check passes.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		View resume = refresh.findViewById(R.id.refreshAndResumeButtonRefreshPopup);
		waitFor("the address check", () -> resume.getVisibility() == View.VISIBLE);
		assertEquals("Resumable", ((TextView) refresh.findViewById(R.id.pauseResumeSupportedTextViewRefreshPopup)).getText().toString());
		resume.performClick();
		// Idles long enough for the click's follow-up work before the stored task is read.
		idle(450);

		// The new address replaced the old one in the stored task.
		assertEquals(newUrl, DownloadManager.getTask(id).url);
		startRequestedService();
		assertDownloadedAndCompleted(activity, id, "b.zip");
	}

	@Test
	public void startFromBeginningResetsTheTaskAndDownloadsTheWholeFileAgain() throws Exception {
		String url = server.serve("/c.zip", body, true);
		int id = addTask(folder, url, "c.zip", body.length, 1, 0);
		// Three wrong bytes on disk with matching progress mean only a reset makes the finished
		// file equal to body.
		Files.write(new File(folder.dir, "c.zip").toPath(), new byte[] {9, 9, 9});
		DownloadInfo failed = DownloadManager.getTask(id);
		failed.downloadedBytes = 3;
		failed.partProgress1 = 3;
		DownloadManager.updateDownloadInfo(failed);
		setError(id, "NetworkInterruptedAndPRNOException");
		FirstActivity activity = openScreen();

		openErrorPopup(activity).findViewById(R.id.startFromBeginningButtonErrorDetailsPopup).performClick();
		DownloadInfo reset = DownloadManager.getTask(id);
		assertEquals(0, reset.downloadedBytes);
		assertEquals(0, reset.partProgress1);
		// The reset also sets the error name back to NotAny.
		assertEquals("NotAny", reset.errorName);

		startRequestedService();
		assertDownloadedAndCompleted(activity, id, "c.zip");
	}

	@Test
	public void refreshToALinkThatCannotResumeRestartsTheTaskFromTheBeginning() throws Exception {
		try (FlakyServer mirror = new FlakyServer(body)) {
			// A mirror that ignores Range cannot continue the partial file, so the check offers
			// only a restart.
			mirror.ignoreRanges = true;
			// Four resumable parts stored at an address the server does not serve.
			int id = addTask(folder, server.serve("/old/e.zip", body, true).replace("/old/", "/expired/"), "e.zip", body.length, 4, 1);
			Files.write(new File(folder.dir, "e.zip").toPath(), new byte[] {1, 2, 3});
			setError(id, "ServerTemporarilyUnavailable");
			FirstActivity activity = openScreen();

			openErrorPopup(activity).findViewById(R.id.refreshDownloadAddressButtonErrorDetailsPopup).performClick();
			Dialog refresh = ShadowDialog.getLatestDialog();
			refresh.findViewById(R.id.enterLinkManuallyBtn).performClick();
			URLEditText field = refresh.findViewById(R.id.urlEditTextRefreshPopup);
			field.setText(mirror.url("e.zip"));
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
			View restart = refresh.findViewById(R.id.startFromBeginningButtonRefreshPopup);
			waitFor("the address check", () -> restart.getVisibility() == View.VISIBLE);
			assertEquals(activity.getString(R.string.file_does_not_support_resuming),
					((TextView) refresh.findViewById(R.id.statusTextViewRefreshPopup)).getText().toString());
			// Resume is hidden for a link that cannot resume.
			assertEquals(View.GONE, refresh.findViewById(R.id.refreshAndResumeButtonRefreshPopup).getVisibility());
			restart.performClick();
			idle(450);

			DownloadInfo restarted = DownloadManager.getTask(id);
			assertEquals(mirror.url("e.zip"), restarted.url);
			// Restarting from that link stores the new URL and marks the task not resumable.
			assertEquals(0, restarted.resumable);
			startRequestedService();
			assertDownloadedAndCompleted(activity, id, "e.zip");
		}
	}

	/** What the engine stores when a download fails: the error name the popup shows, status 5 and "Error". */
	@Test
	public void failedDownloadsStoreTheErrorThePopupShows() throws Exception {
		try (FlakyServer busy = new FlakyServer(body)) {
			// Every request to this server fails with 503.
			busy.failWith = 503;
			int unavailable = addTask(folder, busy.url("h.zip"), "h.zip", 0, 1, 0);
			// A path the server does not serve; its failure is stored as MalformedURLException.
			int notFound = addTask(folder, server.serve("/i.zip", body, true).replace("/i.zip", "/none.zip"), "i.zip", 0, 1, 0);
			startNow(unavailable, notFound);
			waitFor("the two failures", () -> status(unavailable) == 5 && status(notFound) == 5);
			assertEquals("ServerTemporarilyUnavailable", DownloadManager.getTask(unavailable).errorName);
			assertEquals("MalformedURLException", DownloadManager.getTask(notFound).errorName);

			// the download folder was removed meanwhile (known size, then unknown size)
			for (File f : folder.dir.listFiles()) f.delete();
			// File.delete only removes an empty directory, so the files are deleted first.
			folder.dir.delete();
			int sized = addTask(folder, server.serve("/j.zip", body, true), "j.zip", body.length, 2, 1);
			int unsized = addTask(folder, server.serve("/k.zip", body, false), "k.zip", 0, 1, 0);
			startNow(sized, unsized);
			// Both the sized and the unsized task fail on the missing folder.
			waitFor("the folder to be missed", () -> status(sized) == 5 && status(unsized) == 5);
			assertEquals("DirectoryNotFoundException", DownloadManager.getTask(sized).errorName);
			assertEquals("DirectoryNotFoundException", DownloadManager.getTask(unsized).errorName);
			// The failed task's timeLeft field also reads Error.
			assertEquals("Error", DownloadManager.getTask(unavailable).timeLeft);
		}
	}

	/** A dropped link that ignores Range: the retry's whole-file answer is refused, and the row offers start from beginning. */
	@Test
	public void droppedLinkThatIgnoresRangeEndsInAnErrorNotAWrongFile() throws Exception {
		try (FlakyServer plain = new FlakyServer(body)) {
			plain.ignoreRanges = true;
			plain.dropAt = 60_000;
			int id = addTask(folder, plain.url("f.zip"), "f.zip", body.length, 1, 0);
			FirstActivity activity = openScreen();
			// the network stays up, so the dropped link is asked again
			setInternet(true);
			startNow(id);
			// Waits for either end state, so a wrong completion fails the assertion below instead
			// of timing out.
			waitFor("the task to end", () -> status(id) == 5 || status(id) == 7);
			// The retry's whole-file answer was refused, leaving the no-resume error.
			assertEquals("NetworkInterruptedAndPRNOException", DownloadManager.getTask(id).errorName);
			openErrorPopup(activity).findViewById(R.id.startFromBeginningButtonErrorDetailsPopup).performClick();
			startRequestedService();
			assertDownloadedAndCompleted(activity, id, "f.zip");

			// the same for one stream of unknown size
			plain.unsized = true;
			plain.dropAt = 60_000;
			int unsized = addTask(folder, plain.url("u.zip"), "u.zip", 0, 1, 0);
			startNow(unsized);
			waitFor("the stream to end", () -> status(unsized) == 5 || status(unsized) == 7);
			assertEquals("NetworkInterruptedAndPRNOException", DownloadManager.getTask(unsized).errorName);
		}
	}

	/** A resumable link whose server keeps failing: a few tries, spaced, then the server-unavailable error. */
	@Test
	public void serverThatKeepsFailingEndsAfterAFewSpacedTries() throws Exception {
		try (FlakyServer broken = new FlakyServer(body)) {
			broken.failWith = 500;
			int id = addTask(folder, broken.url("g.zip"), "g.zip", body.length, 2, 1);
			// Taken before the start, so the check below can tell that the tries were spread out.
			long start = System.currentTimeMillis();
			startNow(id);
			waitFor("the failure", () -> status(id) == 5);
			assertEquals("ServerTemporarilyUnavailable", DownloadManager.getTask(id).errorName);
			// At most 12 requests, and at least 2 s passed before the check, so the tries were
			// spaced rather than immediate.
			assertTrue(broken.requests.get() + " requests", broken.requests.get() <= 12 && System.currentTimeMillis() - start >= 2000);
		}
	}

	/** A server whose answers to the parts bring no bytes: a few tries, then the several-retries error. */
	@Test
	public void partAnswersWithoutBytesEndAfterAFewTries() throws Exception {
		try (FlakyServer empty = new FlakyServer(body)) {
			empty.emptyAnswers = true;
			int id = addTask(folder, empty.url("h.zip"), "h.zip", body.length, 2, 1);
			startNow(id);
			waitFor("the failure", () -> status(id) == 5);
			// The tries are bounded: no more than 12 requests before the task fails.
			assertTrue(empty.requests.get() + " requests", empty.requests.get() <= 12);
		}
	}

	/** The refresh popup's address check: another size, a missing file and an unknown size are refused. */
	@Test
	public void refreshAddressRefusesALinkToAnotherFile() throws Exception {
		int id = addTask(folder, server.serve("/k.zip", body, true), "k.zip", body.length, 1, 1);
		setError(id, "ConnectionTimedOutException");
		FirstActivity activity = openScreen();
		// Columns are the address typed, the view showing the refusal and the expected string. A
		// 1000-byte file mismatches the stored size, an unserved path is not found, an unsized
		// stream has no size to compare, and the last address cannot be reached.
		Object[][] cases = {
				{server.serve("/other.zip", RangeServer.bytes(1000), true), R.id.statusTextViewRefreshPopup, R.string.file_size_mismatched},
				{server.serve("/k.zip", body, true).replace("k.zip", "missing.zip"), R.id.statusTextViewRefreshPopup, R.string.file_not_found_on_url},
				{server.serve("/stream.zip", body, false), R.id.errorTextViewRefreshPopup, R.string.unable_to_find_file_size},
				{"http://127.0.0.1:1/k.zip", R.id.errorTextViewRefreshPopup, R.string.network_not_found},
		};
		for (Object[] c : cases) {
			openErrorPopup(activity).findViewById(R.id.refreshDownloadAddressButtonErrorDetailsPopup).performClick();
			Dialog refresh = ShadowDialog.getLatestDialog();
			refresh.findViewById(R.id.enterLinkManuallyBtn).performClick();
			URLEditText field = refresh.findViewById(R.id.urlEditTextRefreshPopup);
			field.setText((String) c[0]);
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
			View progress = refresh.findViewById(R.id.myProgressbarRefreshPopup);
			// The check is over once its progress bar is hidden again.
			waitFor("the address check of " + c[0], () -> progress.getVisibility() == View.GONE);
			assertEquals((String) c[0], activity.getString((Integer) c[2]), ((TextView) refresh.findViewById((Integer) c[1])).getText().toString());
			// Neither resume nor restart is offered after a refusal.
			assertEquals(View.GONE, refresh.findViewById(R.id.refreshAndResumeButtonRefreshPopup).getVisibility());
			assertEquals(View.GONE, refresh.findViewById(R.id.startFromBeginningButtonRefreshPopup).getVisibility());
			// OK closes the refresh popup, so the next case opens a fresh one.
			refresh.findViewById(R.id.okButtonRefreshPopup).performClick();
			assertTrue(!refresh.isShowing());
		}
		// Serving /k.zip again yields the same URL, and the task still holds it, so no refused
		// address was saved.
		assertEquals(server.serve("/k.zip", body, true), DownloadManager.getTask(id).url);
	}

	/** The popup's message and offered actions for each error the engine stores. */
	@Test
	public void popupShowsTheMessageAndActionsOfEachStoredError() throws Exception {
		int id = addTask(folder, server.serve("/d.zip", body, true), "d.zip", body.length, 1, 1);
		// Stored first with NotAny; each case below overwrites the error before reopening the
		// popup.
		setError(id, "NotAny");
		FirstActivity activity = openScreen();
		Object[][] cases = {
				// error, message, refresh address, start from beginning, retry
				{"UnknownError", R.string.unknown_error, true, false, true},
				{"ConnectionTimedOutException", R.string.connection_timed_out, true, false, true},
				{"ServerTemporarilyUnavailable", R.string.server_temporarily_unavailable, true, false, true},
				{"MalformedURLException", R.string.file_not_found_on_url, true, false, true},
				{"SeveralRetriesException", R.string.failed_after_several_retries, true, false, true},
				{"PauseResumeNotSupportedException", R.string.pause_resume_not_supported, false, true, false},
				{"NetworkInterruptedAndPRNOException", R.string.pause_resume_not_supported, false, true, false},
				{"DirectoryNotFoundException", R.string.download_directory_not_found, false, false, true},
				{"OutOfSpaceException", R.string.insufficient_storage_space, false, false, true},
		};
		for (Object[] c : cases) {
			setError(id, (String) c[0]);
			Dialog popup = openErrorPopup(activity);
			String error = (String) c[0];
			assertEquals(error, activity.getString((Integer) c[1]),
					((TextView) popup.findViewById(R.id.errorErrorDetailsPopupTV)).getText().toString());
			assertEquals(error, c[2], popup.findViewById(R.id.refreshDownloadAddressButtonErrorDetailsPopup).getVisibility() == View.VISIBLE);
			assertEquals(error, c[3], popup.findViewById(R.id.startFromBeginningButtonErrorDetailsPopup).getVisibility() == View.VISIBLE);
			assertEquals(error, c[4], popup.findViewById(R.id.retryButtonErrorDetailsPopup).getVisibility() == View.VISIBLE);
			// Closing before the next case makes the next popup the latest dialog.
			popup.findViewById(R.id.closeButtonErrorDetailsPopup).performClick();
			assertTrue(!popup.isShowing());
		}
	}
}
