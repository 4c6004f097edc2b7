/*
 * Drives one stored task through the download service against a FlakyServer and checks the
 * notification that Robolectric's NotificationManager shadow holds under the task's id at each
 * stage. Each test seeds the task with addTask and starts the service with startNow. A tap on a
 * notification action leads to a start request, which nextServiceRequest takes and deliver hands
 * back to the service. Download threads change the status and post the notifications, so every
 * check goes through waitFor, which polls with a time bound while idling the main looper. The
 * database is reset before each test and dropped after it, and the server is closed.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.downloads.StoredTasks.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import app.download.DownloadManager;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/** A task's notifications on channel "GDD" (progress, paused, error, finished); tapping one opens the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * 320,000 generated bytes are served as the file, and the finished download is compared with
	 * them byte for byte.
	 */
	private final byte[] body = RangeServer.bytes(320_000);
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Recreated for each test in setUp; its chunkDelayMillis slows the body so the download is
	 * still running when the progress notification is checked and paused.
	 */
	private FlakyServer server;
	private PickedFolder folder;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		folder = pickFolder();
		server = new FlakyServer(body);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		dropDatabase();
		server.close();
	}

	/**
	 * Returns the notification posted with the task id as its notification id, or null when none
	 * is posted; the tests rely on the task and its notification sharing one id.
	 */
	private Notification notification(int id) {
		return shadowOf(notifications).getNotification(id);
	}

	private String subText(int id) {
		Notification n = notification(id);
		// Returns null when nothing is posted, and the string "null" when the notification has no
		// sub text, so a comparison with an expected label fails instead of throwing.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
	}

	/** Taps a notification's PendingIntent (content or action). */
	private void tap(PendingIntent intent) throws Exception {
		// Sending only queues the intent; the 20 ms idle lets the receiver or activity it targets
		// run before the test looks.
		intent.send();
		idle(20);
	}

	private void assertOpensTheDownloadsScreen(Notification n) throws Exception {
		// Every kind of notification must sit on channel GDD and open FirstActivity.
		// getNextStartedActivity consumes the intent it returns, so each call sees only what this
		// tap started.
		assertEquals("GDD", n.getChannelId());
		tap(n.contentIntent);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void progressPausedAndFinishedNotificationsFollowTheTask() throws Exception {
		// 100 ms between chunks keeps the 320,000-byte download running long enough to catch it in
		// progress and pause it.
		server.chunkDelayMillis = 100;
		// The size is known, with 1 part and resumable set to 1, so the task can be paused and
		// then resumed.
		int id = addTask(folder, server.url("h.zip"), "h.zip", body.length, 1, 1);
		openScreen();
		DownloadingService service = startNow(id);

		// Waits for progress above zero, not for any notification, so the progress extras are
		// filled in when they are read.
		waitFor("a progress notification", () -> notification(id) != null
				&& notification(id).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
		Notification progress = notification(id);
		assertEquals("h.zip", progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.notification_downloading), subText(id));
		// Progress is reported on a scale of 0 to 100, not in bytes.
		assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertOpensTheDownloadsScreen(progress);

		// its Pause action goes through NotificationBroadcasts to the service
		assertEquals(app.getString(R.string.pause), progress.actions[0].title.toString());
		// The Pause action only sends a broadcast. The start request it leads to is taken with
		// nextServiceRequest and passed to deliver, which keeps the running service unless that
		// service stopped itself.
		tap(progress.actions[0].actionIntent);
		service = deliver(service, nextServiceRequest());
		// the service's pause and the engine's both post it (each after giving up the foreground): take the one seen
		Notification[] seen = new Notification[1];
		// The array keeps the notification read inside the lambda, so the checks below use the one
		// that matched rather than one fetched again after another post.
		waitFor("the paused notification", () -> status(id) == 4 && (seen[0] = notification(id)) != null
				&& app.getString(R.string.notification_paused).equals(String.valueOf(seen[0].extras.getCharSequence(Notification.EXTRA_SUB_TEXT))));
		Notification paused = seen[0];
		assertTrue((paused.flags & Notification.FLAG_ONGOING_EVENT) == 0);
		assertEquals(app.getString(R.string.notification_resume), paused.actions[0].title.toString());

		// With no delay from here on, the resumed download finishes quickly.
		server.chunkDelayMillis = 0;
		tap(paused.actions[0].actionIntent);
		// The returned service is not kept because nothing else is sent to it after the resume.
		deliver(service, nextServiceRequest());
		waitFor("the finished notification", () -> status(id) == 7
				&& app.getString(R.string.notification_completed).equals(subText(id)));
		// The file built across the pause and the resume must equal the served bytes exactly.
		assertArrayEquals(body, Files.readAllBytes(new File(folder.dir, "h.zip").toPath()));
		assertOpensTheDownloadsScreen(notification(id));
	}

	@Test
	public void aFailedTaskPostsAnErrorNotificationNamingTheError() throws Exception {
		// A RangeServer of its own is used, so a path it was never asked to serve can be built.
		try (RangeServer files = new RangeServer()) {
			// Serves k.zip, then swaps the name in the returned URL for gone.zip, a path the
			// server has not registered.
			String missing = files.serve("/k.zip", body, false).replace("k.zip", "gone.zip");
			// Size 0 makes addTask store mode 1 instead of 0; the task has 1 part and resumable 0.
			int id = addTask(folder, missing, "gone.zip", 0, 1, 0);
			startNow(id);
			Notification[] seen = new Notification[1];
			waitFor("the error notification", () -> status(id) == 5 && (seen[0] = notification(id)) != null
					&& app.getString(R.string.notification_error).equals(String.valueOf(seen[0].extras.getCharSequence(Notification.EXTRA_SUB_TEXT))));
			// The task stores the exception's simple class name as its error, and the error
			// notification shows the same text as its body.
			assertEquals("MalformedURLException", DownloadManager.getTask(id).errorName);
			Notification error = seen[0];
			assertEquals("MalformedURLException", error.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue((error.flags & Notification.FLAG_ONGOING_EVENT) == 0);
			assertOpensTheDownloadsScreen(error);
		}
	}
}
