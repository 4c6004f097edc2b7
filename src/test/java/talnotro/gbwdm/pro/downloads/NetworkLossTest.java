/*
 * These tests start downloads while the server is stopped and the shadowed connectivity reports no
 * internet, so every connection is refused. The first test waits for the task to reach status 6
 * with its row showing the wait. It then restarts the server, turns internet on and calls
 * onAvailable on each registered network callback itself, and waits for the file to complete. The
 * second test turns auto-resume off and checks how a resumable and a non-resumable task each stop.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.downloads.StoredTasks.*;

import android.content.Context;
import android.net.ConnectivityManager;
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
import org.robolectric.RuntimeEnvironment;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/** A download that loses the network waits for it (status 6) and NetworkRestartCallback requeues it when it is back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLossTest {
	private final byte[] body = RangeServer.bytes(120_000);
	private FlakyServer server;
	private PickedFolder folder;
	private ConnectivityManager connectivity;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		folder = pickFolder();
		server = new FlakyServer(body);
		// Stopped before any task starts, so even the first request is refused.
		server.goDown();
		connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		setInternet(false);
	}

	@After
	public void tearDown() throws Exception {
		dropDatabase();
		server.close();
	}

	@Test
	public void waitsForTheNetworkAndResumesWhenItIsBack() throws Exception {
		// The last argument is 1 here, as for the resumable task below, and 0 for the one that
		// can't resume.
		int id = addTask(folder, server.url("e.zip"), "e.zip", body.length, 2, 1);
		FirstActivity activity = openScreen();
		DownloadingService service = startNow(id);

		waitFor("the row to show the task waiting for the network", () -> status(id) == 6
				&& "Waiting for network".equals(row(activity.downloadsTab.recyclerView, 0)
						.<TextView>findViewById(R.id.time_left).getText().toString()));
		// While waiting, the task stays in the service's pending set.
		assertTrue(service.pendingIds.contains(id));

		// The server is back before the callbacks fire, so the requeued request finds it
		// answering.
		server.comeBack();
		setInternet(true);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
			callback.onAvailable(connectivity.getActiveNetwork());
		}
		waitFor("the requeued task to complete", () -> status(id) == 7);
		assertArrayEquals(body, Files.readAllBytes(new File(folder.dir, "e.zip").toPath()));
		// Completion also moves the row from the downloads tab to the other tab.
		waitFor("the row to move to Completed", () -> activity.otherTab.taskIds.contains(id));
	}

	/** Without auto-resume a resumable task pauses ("No network"); a task that can't resume fails either way. */
	@Test
	public void withoutAutoResumeOrResumeSupportTheTaskStops() throws Exception {
		DownloadManager.setAutoResumeStatus(0);
		int resumable = addTask(folder, server.url("f.zip"), "f.zip", body.length, 1, 1);
		int unresumable = addTask(folder, server.url("g.zip"), "g.zip", body.length, 1, 0);
		startNow(resumable, unresumable);

		// Without auto-resume the resumable task ends paused (4) with "No network" as its time
		// text, while the other fails (5) and records the error name.
		waitFor("both tasks to stop", () -> status(resumable) == 4 && status(unresumable) == 5);
		assertEquals("No network", DownloadManager.getTask(resumable).timeLeft);
		DownloadInfo failed = DownloadManager.getTask(unresumable);
		assertEquals("NetworkInterruptedAndPRNOException", failed.errorName);
	}
}
