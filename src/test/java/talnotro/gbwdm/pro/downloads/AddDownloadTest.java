/*
 * Drives the downloads screen end to end against a local RangeServer. Each test serves a body,
 * opens FirstActivity with the picked folder saved as the download path, types the URL into the
 * add popup and checks what the probe shows. It then starts the task and waits for the service to
 * reach status 7 and for the row to reach the Completed tab. The server records the Range of each
 * request in server.ranges, which is cleared just before the start so only the download's own
 * requests are compared. One test covers a sized, resumable file split into parts, the other an
 * unsized one fetched whole.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static talnotro.gbwdm.pro.downloads.DownloadScreen.*;

import android.view.View;
import app.download.DownloadManager;
import com.google.android.material.slider.Slider;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/** Add a download by URL from the downloads screen and run it to a file in the picked folder. */
@RunWith(RobolectricTestRunner.class)
public class AddDownloadTest {
	private RangeServer server;
	private PickedFolder folder;

	@Before
	public void setUp() throws Exception {
		server = new RangeServer();
		folder = new PickedFolder();
		freshDatabase();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private FirstActivity openWithFolder() {
		FirstActivity activity = open();
		// This only has to be in place before the add button is pressed. Without it, the button
		// opens the folder dialog instead of the URL popup.
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		return activity;
	}

	@Test
	public void knownSizeWithRangesRunsInTheChosenPartsAndMovesToCompleted() throws Exception {
		byte[] body = RangeServer.bytes(100_003);
		String url = server.serve("/files/app.zip", body, true);
		FirstActivity activity = openWithFolder();

		View popup = addByUrl(activity, url);
		assertEquals("app.zip", text(popup, R.id.fileNameEditTextNewTaskPopup));
		assertEquals("Resumable", text(popup, R.id.pauseResumeSupportedTextViewNewTaskPopup));
		// 100,003 / 1024 = 97.659…, shown rounded to two decimals.
		assertEquals("97.66 KB", text(popup, R.id.fileSizeTextViewNewTaskPopup));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.segmentsForDownloadLinearLayoutNewTaskPopup).getVisibility());
		((Slider) popup.findViewById(R.id.segmentsForDownloadSliderNewTaskPopup)).setValue(2); // 4 parts
		// Clears the probe's requests so that only the download's ranges are compared.
		server.ranges.clear();
		int id = startFromPopup(activity, popup);
		awaitStatus(id, 7);
		await("the row in Completed", () -> activity.otherTab.taskIds.contains(id));

		assertArrayEquals(body, read(folder.dir, "app.zip"));
		// Integer division gives 100,003 / 4 = 25,000, so the ranges are 0-24999, 25000-49999,
		// 50000-74999 and 75000-100002. The last part takes the 3 leftover bytes.
		int seg = 100_003 / 4;
		String[] expected = {"bytes=0-" + (seg - 1), "bytes=" + seg + "-" + (2 * seg - 1), "bytes=" + 2 * seg + "-" + (3 * seg - 1), "bytes=" + 3 * seg + "-100002"};
		String[] seen = server.ranges.toArray(new String[0]);
		// Parts arrive in no fixed order, so both arrays are sorted before they are compared.
		Arrays.sort(seen);
		Arrays.sort(expected);
		assertArrayEquals(expected, seen);
		// The finished task has left the Downloads tab and is counted by the Completed tab's
		// badge.
		assertEquals(0, activity.downloadsTab.taskIds.size());
		assertEquals(1, activity.tabLayout.getTabAt(1).getBadge().getNumber());
	}

	@Test
	public void unknownSizeRunsAsOneStream() throws Exception {
		byte[] body = RangeServer.bytes(70_000);
		String url = server.serve("/stream/data.bin", body, false);
		FirstActivity activity = openWithFolder();

		View popup = addByUrl(activity, url);
		assertEquals(activity.getString(R.string.unknown), text(popup, R.id.fileSizeTextViewNewTaskPopup));
		assertEquals("Unresumable", text(popup, R.id.pauseResumeSupportedTextViewNewTaskPopup));
		assertEquals(View.GONE, popup.findViewById(R.id.segmentsForDownloadLinearLayoutNewTaskPopup).getVisibility());
		server.ranges.clear();
		int id = startFromPopup(activity, popup);
		awaitStatus(id, 7);
		await("the row in Completed", () -> activity.otherTab.taskIds.contains(id));
		assertArrayEquals(body, read(folder.dir, "data.bin"));
		// Exactly one request reached the server after the probe, so no parts were requested for
		// the unsized file.
		assertEquals(Arrays.asList(""), server.ranges);
	}
}
