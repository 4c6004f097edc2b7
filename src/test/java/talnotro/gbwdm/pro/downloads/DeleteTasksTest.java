/*
 * Deletes tasks from both tabs of the downloads screen through selection mode. A long click on a
 * row shows editLayout with a count, deleteIB opens the confirm dialog, and confirmDelete sets its
 * checkbox to choose whether the file goes too. A running task is removed through a deleteNow
 * request to DownloadingService, which the test hands over with deliverStartedService. A paused
 * task is removed with no service request at all. The last test steps through select all, deselect
 * all and back on each tab, checking counts and selection state.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.downloads.DownloadScreen.*;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import androidx.appcompat.app.AlertDialog;
import app.download.DownloadManager;
import app.download.DownloadViewHolder;
import app.download.DownloadViewHolder2;
import java.io.File;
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

/** Delete active tasks (a running one through the service) and completed ones, with and without the file; selection mode. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTasksTest {
	private RangeServer server;
	private PickedFolder folder;
	private FirstActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new RangeServer();
		folder = new PickedFolder();
		freshDatabase();
		// Saved before the activity opens, so adds go straight to the URL popup.
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		activity = open();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private void confirmDelete(AlertDialog confirm, boolean withFile) {
		((CheckBox) confirm.findViewById(R.id.deleteMultipleSourceFileCheckBoxDeleteMultiplePopup)).setChecked(withFile);
		confirm.findViewById(R.id.yesButtonDeleteMultiplePopup).performClick();
		// Idles so the work queued by the click runs before the caller's checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void runningTaskIsDeletedThroughTheServiceWithItsFile() {
		// A 1.2 MB body served slowly in 4096-byte chunks keeps the task running long enough to be
		// deleted mid-download.
		String url = server.serveSlowly("/slow/big.iso", RangeServer.bytes(1_200_000), 4096, 60);
		int id = startFromPopup(activity, addByUrl(activity, url));
		// Each poll hands any pending start request to the service. The wait ends once some bytes
		// are on record.
		await("the download running", () -> {
			deliverStartedService();
			return DownloadManager.getTask(id).downloadedBytes > 0;
		});

		row(activity.downloadsTab.recyclerView, 0).itemView.performLongClick();
		assertEquals(View.VISIBLE, activity.editLayout.getVisibility());
		assertEquals("1", activity.countText.getText().toString());
		activity.findViewById(R.id.deleteIB).performClick();
		assertEquals("1", text(activity.downloadsTab.refreshDialog.getWindow().getDecorView(), R.id.selectedTasksCountTVDeleteMultiplePopup));
		confirmDelete(activity.downloadsTab.refreshDialog, true);

		// Peeks without consuming, so deliverStartedService below still receives this same
		// request.
		Intent deleteNow = shadowOf(app()).peekNextStartedService();
		assertEquals("deleteNow", deleteNow.getStringExtra("dStatus"));
		assertEquals(Arrays.asList(id), deleteNow.getIntegerArrayListExtra("dSelectedArrayList"));
		assertTrue(deliverStartedService());
		// After handling the delete, the service stopped itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		await("the row removed", () -> activity.downloadsTab.taskIds.isEmpty());
		// The checked box removed the partial file as well.
		assertFalse(new File(folder.dir, "big.iso").exists());
		assertNull(DownloadManager.getTask(id));
		assertEquals(0, activity.tabLayout.getTabAt(0).getBadge().getNumber());
	}

	@Test
	public void pausedTaskIsDeletedAtOnceKeepingItsFileWhenUnchecked() {
		String url = server.serve("/f/keep.bin", RangeServer.bytes(2000), true);
		int id = startFromPopup(activity, addByUrl(activity, url));
		// Drops the queued download request, so the next request delivered is the pause from the
		// row.
		shadowOf(app()).clearStartedServices();
		((DownloadViewHolder) row(activity.downloadsTab.recyclerView, 0)).startPauseButton.performClick();
		assertTrue(deliverStartedService());
		// The task must show status 4 after the pause before the delete is tried.
		assertEquals(4, DownloadManager.getTaskStatus(id));

		row(activity.downloadsTab.recyclerView, 0).itemView.performLongClick();
		activity.findViewById(R.id.deleteIB).performClick();
		confirmDelete(activity.downloadsTab.refreshDialog, false);

		// Deleting the paused task sends nothing to the service.
		assertNull(shadowOf(app()).getNextStartedService());
		await("the row removed", () -> activity.downloadsTab.taskIds.isEmpty());
		assertTrue(new File(folder.dir, "keep.bin").exists());
		// No stored task remains, while the unchecked box left the file in place.
		assertEquals(0, DownloadManager.getAllFileNames().size());
	}

	@Test
	public void completedTaskIsDeletedWithItsFile() {
		int id = downloadToCompleted(activity, server.serve("/f/done.pdf", RangeServer.bytes(3000), true));
		// Switches to the Completed tab and idles so its rows are laid out.
		activity.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		row(activity.otherTab.recyclerView, 0).itemView.performLongClick();
		assertEquals("1", activity.countText.getText().toString());
		activity.findViewById(R.id.deleteIB).performClick();
		// The Completed tab confirms through its own dialog field rather than refreshDialog.
		confirmDelete(activity.otherTab.dialog, true);

		await("the row removed", () -> activity.otherTab.taskIds.isEmpty());
		assertFalse(new File(folder.dir, "done.pdf").exists());
		assertNull(DownloadManager.getTask(id));
		assertEquals(0, activity.tabLayout.getTabAt(1).getBadge().getNumber());
	}

	@Test
	public void selectAllDeselectAndBackOnBothTabs() {
		String url = server.serve("/f/x.bin", RangeServer.bytes(2000), true);
		downloadToCompleted(activity, url);
		// Earlier requests are cleared and the two new ones are never delivered, so both tasks
		// stay queued in the Downloads tab.
		shadowOf(app()).clearStartedServices();
		startFromPopup(activity, addByUrl(activity, url)); // x(1).bin, queued
		startFromPopup(activity, addByUrl(activity, url)); // x(2).bin, queued
		shadowOf(Looper.getMainLooper()).idle();
		// The badges count two active tasks on tab 0 and one finished task on tab 1.
		assertEquals(2, activity.tabLayout.getTabAt(0).getBadge().getNumber());
		assertEquals(1, activity.tabLayout.getTabAt(1).getBadge().getNumber());

		row(activity.downloadsTab.recyclerView, 0).itemView.performLongClick();
		activity.findViewById(R.id.selectAllIB).performClick();
		assertEquals("2", activity.countText.getText().toString());
		assertEquals(2, activity.downloadsTab.selectedIds.size());
		assertEquals(View.VISIBLE, activity.deselectAllButton.getVisibility());
		activity.findViewById(R.id.deselectAllIB).performClick();
		assertEquals("0", activity.countText.getText().toString());
		assertTrue(activity.downloadsTab.selectedIds.isEmpty());
		// Back leaves selection mode and hides the edit bar.
		activity.findViewById(R.id.backButtonDeleteIB).performClick();
		assertEquals(View.GONE, activity.editLayout.getVisibility());
		assertFalse(activity.downloadsTab.selectionMode);

		activity.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		DownloadViewHolder2 done = (DownloadViewHolder2) row(activity.otherTab.recyclerView, 0);
		done.itemView.performLongClick();
		// On the Completed tab, the long-clicked row's card is checked at once.
		assertTrue(done.card.isChecked());
		activity.findViewById(R.id.deselectAllIB).performClick();
		assertEquals("0", activity.countText.getText().toString());
		activity.findViewById(R.id.selectAllIB).performClick();
		assertEquals("1", activity.countText.getText().toString());
		activity.findViewById(R.id.backButtonDeleteIB).performClick();
		assertFalse(activity.otherTab.selectionMode);
		// Back also empties that tab's selection.
		assertTrue(activity.otherTab.selectedIds.isEmpty());
	}
}
