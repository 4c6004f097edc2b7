/*
 * Checks the engine's byte ranges and resume rules. Tasks are stored directly with
 * StoredTasks.addTask and DownloadingService is started with the commands the app sends, then each
 * test waits for status 7. rangesFrom rebuilds the Range values expected for a part count and
 * per-part progress, and seen sorts the server's record so concurrent parts compare in any order.
 * The last two tests go through the add popup instead: too many parts for a tiny file, and a
 * stored unfinished task whose name is already taken.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talnotro.gbwdm.pro.downloads.DownloadScreen.*;

import android.content.Intent;
import android.view.View;
import app.download.DownloadManager;
import app.model.DownloadInfo;
import com.google.android.material.slider.Slider;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/** The rules the download jobs rest on: part ranges per part count, resume offsets, too many parts, a clash that only renames. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
	/**
	 * No tested part count above 1 divides this size evenly, so the last part always carries a
	 * remainder.
	 */
	private static final int SIZE = 10_007;
	private RangeServer server;
	private PickedFolder folder;
	private byte[] body;

	@Before
	public void setUp() throws Exception {
		server = new RangeServer();
		folder = new PickedFolder();
		freshDatabase();
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		body = RangeServer.bytes(SIZE);
		// Drops any service controller kept from an earlier test, so the first start builds a
		// fresh service.
		service = null;
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** The service asked to run the task, as StartDownloadTask ("downloadNow") or the row's resume ("ResumeFromRv") asks. */
	private void run(int id, String command) {
		app().startService(new Intent(app(), DownloadingService.class).putExtra("dStatus", command).putExtra("dId", id));
		// The start request is only recorded until awaitStatus delivers it to the service on one
		// of its polls.
		awaitStatus(id, 7);
	}

	/**
	 * Part i starts at i*seg plus its done bytes and ends at (i+1)*seg - 1; the last part ends at
	 * SIZE - 1. Parts already complete are left out. For 6 parts, seg is 1667 and the last range
	 * is bytes=8335-10006.
	 */
	private static List<String> rangesFrom(int parts, long[] done) {
		long seg = SIZE / parts;
		List<String> ranges = new ArrayList<>();
		for (int i = 0; i < parts; i++) {
			long end = i == parts - 1 ? SIZE : (i + 1) * seg;
			if (i * seg + done[i] < end) ranges.add("bytes=" + (i * seg + done[i]) + "-" + (end - 1));
		}
		Collections.sort(ranges);
		return ranges;
	}

	private List<String> seen() {
		List<String> seen = new ArrayList<>(server.ranges);
		Collections.sort(seen);
		return seen;
	}

	/** DownloadTask3 has a monitor loop of its own for each part count, so each count is run. */
	@Test
	public void eachPartCountAsksForItsRangesAndWritesTheWholeFile() throws Exception {
		for (int parts : new int[] {1, 2, 6, 8, 16, 32}) {
			String name = "p" + parts + ".bin";
			// Stored as resumable (last argument 1) with the given part count, then started
			// directly.
			int id = StoredTasks.addTask(folder, server.serve("/" + name, body, true), name, SIZE, parts, 1);
			server.ranges.clear();
			run(id, "downloadNow");
			// Zero progress in every part gives the full set of ranges.
			assertEquals(parts + " parts", rangesFrom(parts, new long[parts]), seen());
			assertArrayEquals(parts + " parts", body, read(folder.dir, name));
		}
	}

	@Test
	public void resumeStartsEachPartAtItsSavedOffsetAndSkipsFinishedParts() throws Exception {
		for (int parts : new int[] {1, 8, 32}) {
			String name = "r" + parts + ".bin";
			int id = StoredTasks.addTask(folder, server.serve("/" + name, body, true), name, SIZE, parts, 1);
			// With 8 parts, seg is 1250. The finished first part is skipped, and the last part
			// resumes at 8750 + 7 = 8757, giving bytes=8757-10006. With one part, the range is
			// bytes=4000-10006.
			long seg = SIZE / parts;
			long[] done = new long[parts];
			done[0] = parts == 1 ? 4000 : seg;      // a finished first part (a single part: 4000 bytes done)
			if (parts > 1) done[parts - 1] = 7; // the last part partly done
			DownloadInfo info = DownloadManager.getTask(id);
			try (RandomAccessFile file = new RandomAccessFile(new java.io.File(folder.dir, name), "rw")) {
				for (int i = 0; i < parts; i++) {
					// Writes the body's own bytes at each part's offset, so the file equals body
					// once the rest is fetched.
					file.seek(i * seg);
					file.write(body, (int) (i * seg), (int) done[i]);
					// Per-part progress is set through the fields partProgress1 to partProgressN
					// by reflection. A single part keeps only downloadedBytes.
					if (parts > 1) DownloadInfo.class.getField("partProgress" + (i + 1)).setLong(info, done[i]);
					info.downloadedBytes += done[i];
				}
			}
			info.status = 1; // paused, then resumed from the row: queued again
			DownloadManager.updateDownloadInfo(info);
			server.ranges.clear();
			run(id, "ResumeFromRv");
			assertEquals(parts + " parts", rangesFrom(parts, done), seen());
			assertArrayEquals(parts + " parts", body, read(folder.dir, name));
		}
	}

	/** A task that can't resume starts over from byte 0, even when its stored progress says it was done. */
	@Test
	public void anUnresumableTaskStoredAsDoneIsDownloadedAgainBeforeItCompletes() throws Exception {
		int id = StoredTasks.addTask(folder, server.serve("/u.bin", body, true), "u.bin", SIZE, 1, 0);
		// A full-size file of zeros makes the task look finished on disk and in downloadedBytes.
		// Only a refetch from byte 0 makes the file equal to body.
		java.nio.file.Files.write(new java.io.File(folder.dir, "u.bin").toPath(), new byte[SIZE]);
		DownloadInfo info = DownloadManager.getTask(id);
		info.downloadedBytes = SIZE;
		DownloadManager.updateDownloadInfo(info);
		run(id, "downloadNow");
		assertArrayEquals(body, read(folder.dir, "u.bin"));
	}

	@Test
	public void morePartsThanBytesAreRefused() {
		FirstActivity activity = open();
		View popup = addByUrl(activity, server.serve("/tiny.txt", new byte[] {1, 2, 3, 4}, true));
		((Slider) popup.findViewById(R.id.segmentsForDownloadSliderNewTaskPopup)).setValue(4); // 8 parts
		popup.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		// Eight parts for a 4-byte file: the popup shows the refusal, stays open and stores no
		// task.
		assertEquals(activity.getString(R.string.segments_for_download_task_are_less), text(popup, R.id.statusTextViewNewTaskPopup));
		assertTrue(activity.addTaskDialog.isShowing());
		assertTrue(DownloadManager.getAllFileNames().isEmpty());
	}

	@Test
	public void unfinishedTaskOfTheSameNameButAnotherSizeOnlyGetsAFreeName() {
		// An unfinished a.zip of size 999 from another URL already holds the name.
		StoredTasks.addTask(folder, "http://elsewhere.example/a.zip", "a.zip", 999, 1, 1);
		FirstActivity activity = open();
		View popup = addByUrl(activity, server.serve("/a.zip", body, true));
		assertEquals("a(1).zip", text(popup, R.id.fileNameEditTextNewTaskPopup));
		// Only the name changes; no status message and no refresh button are shown for the clash.
		assertEquals(View.GONE, popup.findViewById(R.id.statusTextViewNewTaskPopup).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.refreshButtonNewTaskPopup).getVisibility());
	}
}
