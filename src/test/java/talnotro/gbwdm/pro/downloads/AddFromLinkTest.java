/*
 * Covers each way a URL reaches the add popup on the downloads screen: an ACTION_SEND text share,
 * an ACTION_VIEW link, the add button and the popup's paste control. When no download folder is
 * saved, the app first shows storagePathDialog and launches the OPEN_DOCUMENT_TREE picker, which
 * answerFolderPicker answers with the temporary PickedFolder. Until then, a shared URL waits in
 * pendingUrl. Most tests end once the probe of a 5000-byte file served by RangeServer fills the
 * popup with the name report.pdf.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.downloads.DownloadScreen.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.download.DownloadManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/** Shared and opened links, paste from the clipboard, the folder picker, all on the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class AddFromLinkTest {
	private RangeServer server;
	private PickedFolder folder;
	private String url;

	@Before
	public void setUp() throws Exception {
		server = new RangeServer();
		folder = new PickedFolder();
		freshDatabase();
		// Served before any activity opens, because shared and opened links arrive in the
		// launching intent.
		url = server.serve("/get/report.pdf", RangeServer.bytes(5000), true);
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static String shownName(View popup) {
		return ((TextView) popup.findViewById(R.id.fileNameEditTextNewTaskPopup)).getText().toString();
	}

	@Test
	public void sharedTextWithoutFolderAsksForOneThenProbesTheLink() {
		FirstActivity activity = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url));
		assertTrue(activity.storagePathDialog.isShowing());
		// No add popup exists yet; the shared URL is held until a folder is chosen.
		assertNull(activity.addTaskDialog);
		assertEquals(url, activity.pendingUrl);

		activity.storagePathDialog.findViewById(R.id.chooseDownloadLocationBtn).performClick();
		answerFolderPicker(activity, folder.treeUri);

		// Answering the picker stores the tree URI as the download path and then probes the held
		// URL.
		assertEquals(folder.treeUri.toString(), DownloadManager.getDownloadPath());
		assertEquals("report.pdf", shownName(awaitProbe(activity)));
		assertEquals(url, ((TextView) activity.addTaskDialog.findViewById(R.id.urlEditTextRefreshPopup)).getText().toString());
	}

	@Test
	public void openedLinkWithAFolderSetGoesStraightToThePopup() {
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		FirstActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// With a saved path the folder dialog is never created.
		assertNull(activity.storagePathDialog);
		assertEquals("report.pdf", shownName(awaitProbe(activity)));
	}

	@Test
	public void addButtonWithoutFolderAsksOnceAndTheSavedFolderIsReused() {
		FirstActivity activity = open();
		activity.findViewById(R.id.addNewTaskIB).performClick();
		assertTrue(activity.storagePathDialog.isShowing());
		activity.storagePathDialog.findViewById(R.id.chooseDownloadLocationBtn).performClick();
		// The folder dialog closes as soon as the picker is launched, before the picker's result
		// comes back.
		assertFalse(activity.storagePathDialog.isShowing());
		answerFolderPicker(activity, folder.treeUri);
		assertTrue(activity.addTaskDialog.isShowing());
		activity.addTaskDialog.dismiss();
		// Idles so the dismissal is processed before the next add.
		shadowOf(Looper.getMainLooper()).idle();

		// the next add uses the stored folder without asking, and the file lands in it
		activity.storagePathDialog = null;
		View popup = addByUrl(activity, url);
		assertNull(activity.storagePathDialog);
		// Nor is the folder picker launched a second time.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		popup.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		await("the new row", () -> activity.downloadsTab.taskIds.size() == 1);
		awaitStatus(activity.downloadsTab.taskIds.get(0), 7);
		// The file lands under the folder saved by the first add.
		assertTrue(new java.io.File(folder.dir, "report.pdf").isFile());
	}

	@Test
	public void pasteFillsTheFieldFromTheClipboardAndProbesIt() {
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		FirstActivity activity = open();
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", url));
		activity.findViewById(R.id.addNewTaskIB).performClick();
		// Lets the popup show before its paste control is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.addTaskDialog.findViewById(R.id.pasteRLRefreshPopup).performClick();

		assertEquals(url, ((TextView) activity.addTaskDialog.findViewById(R.id.urlEditTextRefreshPopup)).getText().toString());
		assertEquals("report.pdf", shownName(awaitProbe(activity)));
	}

	@Test
	public void pasteOfTextThatIsNoLinkClosesThePopup() {
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		FirstActivity activity = open();
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", "not a link"));
		activity.findViewById(R.id.addNewTaskIB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		androidx.appcompat.app.AlertDialog popup = activity.addTaskDialog;
		popup.findViewById(R.id.pasteRLRefreshPopup).performClick();
		// Idles so the close caused by the non-link paste has taken effect before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
	}
}
