/*
 * Checks what the downloads screen does with finished tasks and how the downloader settings shape
 * the next download. Finished tasks are seeded by completed, which writes the file into a picked
 * folder and stores the task as complete, so no download runs. The tests then open FirstActivity,
 * switch to its second page and click or long-click the first row. The settings test changes each
 * setting in DownloaderSettingsActivity, reads the stored values back from DownloadManager, and
 * then runs a real download from a RangeServer to show that the new folder, task limit and part
 * count are used. Each test gets a fresh database and its own server.
 */
package talnotro.gbwdm.pro.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talnotro.gbwdm.pro.downloads.StoredTasks.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import app.download.DownloadManager;
import app.model.DownloadInfo;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloaderSettingsActivity;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FileDetailsActivity;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.classes.URLEditText;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;

/** Open a completed file / APK info sheet, the properties screen, the downloader settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPropertiesTest {
	/**
	 * Serves the follow-up download in the settings test; it is created and closed around every
	 * test.
	 */
	private RangeServer server;

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		server = new RangeServer();
	}

	@After
	public void tearDown() throws Exception {
		dropDatabase();
		server.close();
	}

	/** A finished task whose file is in the folder, as the engine leaves it. */
	private int completed(PickedFolder folder, String name, byte[] bytes) throws Exception {
		// The file is written before the row is stored, so the row points at bytes that exist.
		Files.write(new File(folder.dir, name).toPath(), bytes);
		// This URL is never fetched; it only gives the properties screen a file link to copy.
		int id = addTask(folder, "http://files.example/dl/" + name, name, bytes.length, 1, 1);
		DownloadInfo info = DownloadManager.getTask(id);
		// Status 7, progress 100 and timeLeft Complete make up a completed task.
		// updateDownloadInfo stores them over the queued row (status 1) that addTask wrote.
		info.status = 7;
		info.downloadedBytes = bytes.length;
		info.progress = 100;
		info.timeLeft = "Complete";
		DownloadManager.updateDownloadInfo(info);
		return id;
	}

	private View completedRow(FirstActivity activity) {
		// Page 1 of the pager holds otherTab, where completed tasks are listed; idling lets the
		// page switch settle before the row is laid out.
		activity.viewPager.setCurrentItem(1);
		idle(10);
		// Clicks go to the row's mcv view, not to the row's root view.
		return row(activity.otherTab.recyclerView, 0).findViewById(R.id.mcv);
	}

	@Test
	public void tappingACompletedFileOpensItWithItsType() throws Exception {
		PickedFolder folder = pickFolder();
		completed(folder, "notes.txt", "hello".getBytes());
		FirstActivity activity = openScreen();

		completedRow(activity).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The .txt name is what gives the type text/plain.
		assertEquals("text/plain", view.getType());
		// The data is a document URI inside the picked tree, so its document id ends with the file
		// name.
		assertTrue(DocumentsContract.getDocumentId(view.getData()).endsWith("notes.txt"));
		// The viewer gets read permission on the URI, and reading it through the content resolver
		// returns the bytes that were written.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (java.io.InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
			assertArrayEquals("hello".getBytes(), in.readAllBytes());
		}
	}

	@Test
	public void tappingACompletedApkShowsItsInfoSheet() throws Exception {
		PickedFolder folder = pickFolder();
		completed(folder, "tool.apk", RangeServer.bytes(100));
		FirstActivity activity = openScreen();

		completedRow(activity).performClick();
		idle(10);
		// For a name ending in .apk the tap opens the info sheet tagged apkFileInfoSheet instead
		// of starting a viewer.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("apkFileInfoSheet");
		assertEquals("tool.apk", ((TextView) sheet.getDialog().findViewById(R.id.fileNameTV)).getText().toString());
		// OK removes the sheet fragment, so the lookup below finds nothing.
		sheet.getDialog().findViewById(R.id.okBtn).performClick();
		idle(10);
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("apkFileInfoSheet"));
	}

	@Test
	public void propertiesShowTheSelectedTaskAndCopyItsLinks() throws Exception {
		PickedFolder folder = pickFolder();
		int id = completed(folder, "photo.jpg", RangeServer.bytes(2048));
		FirstActivity activity = openScreen();

		// Long-clicking selects the row. The screen's properties button then opens
		// FileDetailsActivity with the task id passed as a string extra.
		completedRow(activity).performLongClick();
		activity.findViewById(R.id.propertiesIB).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(String.valueOf(id), started.getStringExtra("id"));

		// The details screen is built from the intent that was started, so it reads the same id.
		FileDetailsActivity details = Robolectric.buildActivity(FileDetailsActivity.class, started).setup().get();
		assertEquals("photo.jpg", ((TextView) details.findViewById(R.id.fileNameDetailsTV)).getText().toString());
		assertEquals("Complete", ((TextView) details.findViewById(R.id.statusDetailsTV)).getText().toString());
		ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
		details.findViewById(R.id.copyFileUrlBtn).performClick();
		// The copied file link is the url stored by completed; the page link copied next is the
		// pageUrl that addTask stores.
		assertEquals("http://files.example/dl/photo.jpg", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		details.findViewById(R.id.copyPageUrlBtn).performClick();
		assertEquals("http://pages.example/page.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		details.findViewById(R.id.fileDetailsBackIB).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void settingsAreStoredAndUsedByTheNextDownload() throws Exception {
		FirstActivity downloads = openScreen();
		downloads.findViewById(R.id.downloaderSettingsIB).performClick();
		Intent open = shadowOf(downloads).getNextStartedActivity();
		DownloaderSettingsActivity settings = Robolectric.buildActivity(DownloaderSettingsActivity.class, open).setup().get();
		// defaults: no folder yet, auto-resume on, 2 tasks at once, 6 parts (slider position 3)
		TextView path = settings.findViewById(R.id.downloadLocationValue);
		SwitchMaterial autoResume = settings.findViewById(R.id.autoResumeSwitchDownloaderSettings);
		Spinner tasks = settings.findViewById(R.id.simultaneousTasksSpinner);
		Slider parts = settings.findViewById(R.id.segmentsForDownloadSliderNewTaskPopup);
		// With no folder picked, the location reads Not found.
		assertEquals("Not found", path.getText().toString());
		assertTrue(autoResume.isChecked());
		assertEquals("2", tasks.getSelectedItem().toString());
		// The slider position is not the part count: position 3 shows as 6 parts, and position 1,
		// set below, leads to 2 parts.
		assertEquals(3f, parts.getValue(), 0f);
		assertEquals("6", ((TextView) settings.findViewById(R.id.segmentsForDownloadTVNewTaskPopup)).getText().toString());

		// folder: the popup's button launches the picker, answered with the picked tree
		PickedFolder folder = new PickedFolder();
		// The location row opens a popup whose button starts ACTION_OPEN_DOCUMENT_TREE for a
		// result. The shadow answers it with the PickedFolder's tree URI, which is then stored as
		// the download path and shown.
		settings.findViewById(R.id.downloadPathLL).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chooseDownloadLocationBtn).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder.treeUri));
		assertEquals(folder.treeUri.toString(), DownloadManager.getDownloadPath());
		assertEquals(folder.treeUri.toString(), path.getText().toString());
		// Turns auto-resume off, picks spinner entry 3 and moves the slider to position 1.
		autoResume.performClick();
		tasks.setSelection(3);
		parts.setValue(1);
		idle(10);
		// Afterwards the stored network mode reads 0 and spinner entry 3 reads as 4 parallel
		// downloads.
		assertEquals(0, DownloadManager.getNetworkMode());
		assertEquals(4, DownloadManager.getMaxParallelDownloads());
		assertEquals(1, DownloadManager.nextFolderId());
		settings.findViewById(R.id.backIB).performClick();
		assertTrue(settings.isFinishing());

		// the next download: 2 parts offered, its file in the new folder, the service runs 4 tasks at once
		byte[] body = RangeServer.bytes(64_000);
		String url = server.serve("/next/pack.zip", body, true);
		downloads.findViewById(R.id.addNewTaskIB).performClick();
		idle(10);
		URLEditText field = downloads.addTaskDialog.findViewById(R.id.urlEditTextRefreshPopup);
		field.setText(url);
		// Pressing Go on the URL field fetches the link's details; the popup checked below turns
		// visible once they arrive from a background thread.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		View popup = downloads.addTaskDialog.findViewById(R.id.metaDataLL);
		waitFor("the new-task popup", () -> popup.getVisibility() == View.VISIBLE);
		// The add-task popup starts at the slider position the settings screen stored.
		assertEquals(1f, ((Slider) downloads.addTaskDialog.findViewById(R.id.segmentsForDownloadSliderNewTaskPopup)).getValue(), 0f);
		downloads.addTaskDialog.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		waitFor("the new row", () -> downloads.downloadsTab.taskIds.size() == 1);
		int id = downloads.downloadsTab.taskIds.get(0);
		// The download button asks for the service; deliver builds a new one from that request
		// because none is running.
		DownloadingService service = deliver(null, nextServiceRequest());
		// The service's thread pool is sized from the stored limit of 4.
		assertEquals(4, ((ThreadPoolExecutor) service.executor).getCorePoolSize());
		waitFor("the download", () -> status(id) == 7);
		// Slider position 1 became 2 parts on the stored task.
		assertEquals(2, DownloadManager.getTask(id).partCount);
		// The file lands in the folder picked on the settings screen.
		assertArrayEquals(body, Files.readAllBytes(new File(folder.dir, "pack.zip").toPath()));
	}
}
