/*
 * Pauses and resumes a live download from a slowly serving RangeServer and checks that the resumed
 * parts ask only for the bytes still missing. setUp adds the task through the add-task popup and
 * waits until some bytes are saved. awaitPausedAndExpectedRanges waits for the pause to settle,
 * works out from each part's saved progress the Range header it must send, and clears the server's
 * record of ranges. awaitCompletedAndCheck compares that list with the ranges the server saw after
 * the resume. deliverStartedService is called inside the waits so that start requests the app
 * makes reach a service while the test polls.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.downloads.DownloadScreen.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import app.download.DownloadManager;
import app.download.DownloadViewHolder;
import app.model.DownloadInfo;
import com.google.android.material.slider.Slider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/** Pause and resume a running 4-part download from its row and from its notification; resume goes on from the saved part offsets. */
@RunWith(RobolectricTestRunner.class)
public class TaskControlTest {
	/**
	 * Four segments of 200,000 bytes each; the last part ends at SIZE.
	 */
	private static final int SIZE = 800_000, SEG = SIZE / 4;
	private RangeServer server;
	private PickedFolder folder;
	private byte[] body;
	private FirstActivity activity;
	private int id;

	@Before
	public void setUp() throws Exception {
		server = new RangeServer();
		folder = new PickedFolder();
		freshDatabase();
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		body = RangeServer.bytes(SIZE);
		// Served slowly so the download is still running when the tests pause it.
		String url = server.serveSlowly("/slow/movie.mp4", body, 4096, 80);
		activity = open();
		View popup = addByUrl(activity, url);
		((Slider) popup.findViewById(R.id.segmentsForDownloadSliderNewTaskPopup)).setValue(2);
		popup.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		await("the new row", () -> activity.downloadsTab.taskIds.size() == 1);
		id = activity.downloadsTab.taskIds.get(0);
		await("some bytes saved", () -> {
			deliverStartedService();
			return DownloadManager.getTask(id).downloadedBytes > 0;
		});
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Waits for the pause to settle (the engine stopped) and returns the Range each part must resume with. */
	private List<String> awaitPausedAndExpectedRanges() {
		await("the pause", () -> {
			deliverStartedService();
			// Status 4 alone is not enough. The executor must also be terminated, so no part
			// thread can still write progress after the offsets are read.
			return DownloadManager.getTaskStatus(id) == 4 && service.get().executor.isTerminated();
		});
		// Runs any posted UI work before the stored row is read.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadInfo saved = DownloadManager.getTask(id);
		assertEquals("Paused", saved.timeLeft);
		long[] done = {saved.partProgress1, saved.partProgress2, saved.partProgress3, saved.partProgress4};
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			// Part i covers i*SEG up to the next boundary, and the last part goes up to SIZE. If
			// part 1 saved 50,000 bytes, it must resume with bytes=250000-399999. A part already
			// at its end sends no request and is left out.
			long end = i == 3 ? SIZE : (i + 1) * SEG;
			if (i * SEG + done[i] < end) expected.add("bytes=" + (i * SEG + done[i]) + "-" + (end - 1));
		}
		assertTrue("some progress was saved", saved.downloadedBytes > 0 && expected.size() > 0);
		// Clearing here leaves only the requests made after the resume in the server's list.
		server.ranges.clear();
		return expected;
	}

	private void awaitCompletedAndCheck(List<String> expectedRanges) throws Exception {
		awaitStatus(id, 7);
		await("the row in Completed", () -> activity.otherTab.taskIds.contains(id));
		assertArrayEquals(body, read(folder.dir, "movie.mp4"));
		// Parts run in parallel, so requests arrive in any order; both lists are sorted before
		// they are compared.
		List<String> seen = new ArrayList<>(server.ranges);
		Collections.sort(seen);
		Collections.sort(expectedRanges);
		assertEquals(expectedRanges, seen);
	}

	@Test
	public void rowButtonPausesAndResumesFromTheSavedPartOffsets() throws Exception {
		((DownloadViewHolder) row(activity.downloadsTab.recyclerView, 0)).startPauseButton.performClick();
		List<String> expected = awaitPausedAndExpectedRanges();

		((DownloadViewHolder) row(activity.downloadsTab.recyclerView, 0)).startPauseButton.performClick();
		// The second click on the same button resumes, which must ask the app for the service
		// again.
		assertTrue(deliverStartedService());
		awaitCompletedAndCheck(expected);
	}

	/** Pause and resume at once, before the engine has settled: the file still ends with the served bytes. */
	@Test
	public void quickPauseAndResumeEndWithTheServedBytes() throws Exception {
		((DownloadViewHolder) row(activity.downloadsTab.recyclerView, 0)).startPauseButton.performClick();
		// The pause request is delivered and the UI idled, but the engine is not awaited, so the
		// resume below arrives while parts may still be stopping.
		assertTrue(deliverStartedService());
		shadowOf(Looper.getMainLooper()).idle();
		((DownloadViewHolder) row(activity.downloadsTab.recyclerView, 0)).startPauseButton.performClick();
		// The resume sets the task back to status 1 at once, before the engine has settled.
		assertEquals(1, DownloadManager.getTaskStatus(id));
		awaitStatus(id, 7);
		assertArrayEquals(body, read(folder.dir, "movie.mp4"));
	}

	@Test
	public void notificationActionPausesAndResumesThroughNotificationBroadcasts() throws Exception {
		// Sends the Pause action of the notification the service put in the foreground.
		sendAction(shadowOf(service.get()).getLastForegroundNotification());
		List<String> expected = awaitPausedAndExpectedRanges();

		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Once paused, the notification under the task id offers Resume as its first action.
		Notification paused = shadowOf(manager).getNotification(id);
		assertEquals(app().getString(R.string.notification_resume), paused.actions[0].title.toString());
		sendAction(paused);
		assertTrue(deliverStartedService());
		awaitCompletedAndCheck(expected);
	}

	/**
	 * Sends the first action's intent and runs the main looper until idle so the broadcast is
	 * handled.
	 */
	private static void sendAction(Notification notification) throws PendingIntent.CanceledException {
		notification.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
