/*
 * Runs downloads begun from pages in MainActivity end to end. openPage loads a page, local servers
 * (RangeServer for plain files, DriveFilesServer for the Drive files API) supply the bytes, and
 * PickedFolder provides a temporary folder and tree URI that pickFolder saves as the download
 * path. A download enters through the WebView's download listener, the blob bridge (blobPopup and
 * runPageScript), the long-press menu or shouldOverrideUrlLoading; each leads to the
 * DownloadController sheet or the blob dialog, whose fields are checked before its download button
 * is clicked and the stored task and file are read. waitFor polls while moving the clock because
 * the work runs on background threads and timed messages.
 */
package talnotro.gbwdm.pro.browser;

import talnotro.gbwdm.pro.testing.Waits;
import talnotro.gbwdm.pro.testing.AppState;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import app.dialogs.DownloadController;
import app.download.BrowserFragment;
import app.download.DownloadManager;
import app.download.TabWebViewClient;
import app.model.DownloadInfo;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;
import talnotro.gbwdm.pro.testing.RangeServer;
import standin.DriveFilesServer;

/** Downloads started from a page in the browser (MainActivity, the launcher). */
@RunWith(RobolectricTestRunner.class)
public class PageDownloadTest {

	private final String driveDefault = TabWebViewClient.driveFilesUrl;

	@Before
	public void freshState() throws Exception {
		freshDatabase();
	}

	@After
	public void restoreDriveSetting() {
		// driveFilesUrl is static; without restoring it, the Drive test's local server address
		// would stay in place for every later test in the run.
		TabWebViewClient.driveFilesUrl = driveDefault;
	}

	/** Each test gets its own database and rate prompt (the app keeps both in static fields). */
	static void freshDatabase() throws Exception {
		AppState.reset();
	}

	// --- the jobs ---

	@Test
	public void pageLinkAsksForAFolderThenDownloadsIntoItAndFirstActivityListsIt() throws Exception {
		try (RangeServer server = new RangeServer()) {
			byte[] body = RangeServer.bytes(5000);
			String file = server.serve("/files/report.zip", body, true);
			// The page itself is a small HTML body served without range support; only its address
			// matters.
			BrowserFragment tab = openPage(server.serve("/page.html", "<html></html>".getBytes(), false));
			MainActivity activity = tab.host.activity;

			// Calls the listener as the WebView would, with a content disposition naming
			// report.zip and the body's 5000-byte length.
			shadowOf(tab.webView).getDownloadListener().onDownloadStart(file, "UA", "attachment; filename=\"report.zip\"", "application/zip", body.length);
			idle();
			// no folder yet: the storage-path popup; its button opens the system folder picker
			ShadowDialog.getLatestDialog().findViewById(R.id.chooseDownloadLocationBtn).performClick();
			// The picker is recorded as a request for a result, so the same intent is used below
			// to route the answer back.
			Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
			PickedFolder folder = new PickedFolder();
			// Answering with RESULT_OK and the folder's tree URI lets the held download continue
			// into the sheet.
			shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(folder.treeUri));

			DownloadController sheet = waitForSheet(activity);
			assertEquals("report.zip", text(sheet.getView(), R.id.fileNameEditTextNewTaskPopup));
			// The file was served with range support, hence "Resumable".
			assertEquals("Resumable", text(sheet.getView(), R.id.pauseResumeSupportedTextViewNewTaskPopup));
			sheet.getView().findViewById(R.id.downloadButtonNewTaskPopup).performClick();

			// The download button starts DownloadingService asynchronously; peeking leaves the
			// intent in place so the next line can take it.
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
			Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals("downloadNow", start.getStringExtra("dStatus"));
			int id = start.getIntExtra("dId", -1);
			// Robolectric does not run started services by itself, so the service is built from
			// the recorded intent and given one start command.
			Robolectric.buildService(DownloadingService.class, start).create().startCommand(0, 1);
			File out = new File(folder.dir, "report.zip");
			// Status 7 is the value the tests use for a finished task, as the seeded completed
			// task further down also shows.
			waitFor(() -> DownloadManager.getTaskStatus(id) == 7);
			assertArrayEquals(body, Files.readAllBytes(out.toPath()));

			// A separate FirstActivity is built to check that the finished task is listed in its
			// other tab and that the tab's badge counts one.
			FirstActivity downloads = Robolectric.buildActivity(FirstActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertTrue(downloads.otherTab.taskIds.contains(id));
			assertEquals(1, ((TabLayout) downloads.findViewById(R.id.tabs)).getTabAt(1).getBadge().getNumber());
		}
	}

	@Test
	public void blobFromThePageScriptIsDecodedIntoTheFolderThroughTheNewBlobTaskPopup() throws Exception {
		// Choosing the folder first means the blob goes straight to its popup without a folder
		// prompt.
		PickedFolder folder = pickFolder();
		BrowserFragment tab = openPage("https://example.org/docs");
		byte[] body = "%PDF-1.4 tiny".getBytes();
		// The suggested name is the blob address's last path segment plus the type's extension:
		// "5a1c-77" and ".pdf" give "5a1c-77.pdf".
		Dialog popup = blobPopup(tab, "blob:https://example.org/5a1c-77", "application/pdf", "data:application/pdf;base64," + b64(body));
		assertEquals("5a1c-77.pdf", text(popup, R.id.fileNameEditTextNewTaskPopup));

		popup.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		File out = new File(folder.dir, "5a1c-77.pdf");
		// doneTVH becomes visible when the popup's download succeeds; the file is then compared
		// byte for byte with the decoded body.
		waitFor(() -> popup.findViewById(R.id.doneTVH).getVisibility() == View.VISIBLE);
		assertArrayEquals(body, Files.readAllBytes(out.toPath()));
		int id = DownloadManager.findTaskIdByName("5a1c-77.pdf");
		assertEquals(7, DownloadManager.getTaskStatus(id));
	}

	@Test
	public void blobPopupSharesCopiesAndCancels() throws Exception {
		pickFolder();
		BrowserFragment tab = openPage("https://example.org/docs");
		String blob = "blob:https://example.org/77aa";
		Dialog popup = blobPopup(tab, blob, "text/plain", "data:text/plain;base64," + b64("hi".getBytes()));

		// Share starts a chooser whose inner intent carries the blob address, not its content, as
		// EXTRA_TEXT.
		popup.findViewById(R.id.shareIB).performClick();
		Intent chooser = shadowOf(tab.host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(blob, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		popup.findViewById(R.id.copyIB).performClick();
		ClipboardManager clipboard = (ClipboardManager) tab.host.context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(blob, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Cancel dismisses the popup without starting a download.
		popup.findViewById(R.id.cancelBtn).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void saveImageFromTheLongPressMenuOpensTheDownloadSheetForTheImage() throws Exception {
		pickFolder();
		try (RangeServer server = new RangeServer()) {
			String image = server.serve("/img/photo", RangeServer.bytes(300), true);
			BrowserFragment tab = openPage(server.serve("/gallery.html", "<html></html>".getBytes(), false));
			// The hit result makes the press land on an image at the served address.
			shadowOf(tab.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
			long t = SystemClock.uptimeMillis();
			// Only a down event is sent; idling a second while it is held is enough for the
			// long-press menu to open.
			tab.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertNotNull(menu);
			menu.getContentView().findViewById(R.id.saveImage).performClick();

			DownloadController sheet = waitForSheet(tab.host.activity);
			// The sheet's host carries the image address unchanged.
			assertEquals(image, sheet.host.url);
			// the stand-in server types every body application/zip
			assertEquals("photo.zip", text(sheet.getView(), R.id.fileNameEditTextNewTaskPopup));
		}
	}

	@Test
	public void driveLinkAsksTheFilesApiAndOpensTheSheetWithTheDriveName() throws Exception {
		pickFolder();
		File drive = Files.createTempDirectory("drive").toFile();
		// The temporary directory holds a subfolder named by the link's id with one 2048-byte
		// file, from which the local Drive server answers for id F1d.
		new File(drive, "F1d").mkdir();
		Files.write(new File(drive, "F1d/minutes.txt").toPath(), RangeServer.bytes(2048));
		try (DriveFilesServer server = new DriveFilesServer(drive)) {
			// Points the WebView client's files API at the local server; the @After puts the
			// original address back.
			TabWebViewClient.driveFilesUrl = server.filesUrl();
			BrowserFragment tab = openPage("https://example.org/shared");

			boolean handled = shadowOf(tab.webView).getWebViewClient().shouldOverrideUrlLoading(tab.webView,
					request("https://drive.google.com/uc?id=F1d&export=download"));
			// The client returns false for the Drive link; the sheet still opens with the name and
			// size from the files API, minutes.txt and 2048 bytes.
			assertFalse(handled);
			DownloadController sheet = waitForSheet(tab.host.activity);
			assertEquals("minutes.txt", text(sheet.getView(), R.id.fileNameEditTextNewTaskPopup));
			assertEquals(2048L, sheet.host.totalSize);
		}
	}

	// --- the rules these rest on ---

	@Test
	public void blobAndDataNamesComeFromTheAddressAndTypeAndStepAroundTakenNames() throws Exception {
		PickedFolder folder = pickFolder();
		// Creating scan.pdf beforehand makes the suggested name step aside to the next free one.
		new File(folder.dir, "scan.pdf").createNewFile();
		BrowserFragment tab = openPage("https://example.org/docs");
		// a taken name gets "(1)" before the extension
		Dialog popup = blobPopup(tab, "blob:https://example.org/scan", "application/pdf", "data:application/pdf;base64,AAAA");
		assertEquals("scan(1).pdf", text(popup, R.id.fileNameEditTextNewTaskPopup));
		popup.dismiss();
		// a data: address has no path: the platform's default name with the type's extension
		popup = blobPopup(tab, "data:text/plain;base64," + b64("x".getBytes()), "text/plain", "data:text/plain;base64," + b64("x".getBytes()));
		assertEquals("downloadfile.txt", text(popup, R.id.fileNameEditTextNewTaskPopup));
		popup.dismiss();
		// a type without its own extension (octet-stream maps to "bin") is marked unknown
		popup = blobPopup(tab, "blob:https://example.org/raw", "application/octet-stream", "data:application/octet-stream;base64,AAAA");
		assertEquals("raw.unknown", text(popup, R.id.fileNameEditTextNewTaskPopup));
	}

	@Test
	public void dataWithoutABase64MarkerFailsAndLeavesNoFile() throws Exception {
		PickedFolder folder = pickFolder();
		BrowserFragment tab = openPage("https://example.org/docs");
		// The data address has no ";base64," marker, so decoding fails.
		Dialog popup = blobPopup(tab, "blob:https://example.org/bad", "text/plain", "data:text/plain,not-base64");
		popup.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		// The popup shows errorLL with the generic error text, and no bad.txt is left in the
		// folder.
		waitFor(() -> popup.findViewById(R.id.errorLL).getVisibility() == View.VISIBLE);
		assertEquals(tab.host.context.getString(R.string.oops_something_went_wrong_try_again), text(popup, R.id.statusTV));
		assertFalse(new File(folder.dir, "bad.txt").exists());
	}

	@Test
	public void serverWithoutRangesGivesAnUnresumableSingleStreamAndOtherSchemesAreRefused() throws Exception {
		pickFolder();
		try (RangeServer server = new RangeServer()) {
			// false serves this file without range support.
			String file = server.serve("/stream/live.zip", RangeServer.bytes(700), false);
			BrowserFragment tab = openPage("https://example.org/files");
			// An empty content disposition and a length of -1 leave the name to come from the
			// path, live.zip, and the size unknown.
			shadowOf(tab.webView).getDownloadListener().onDownloadStart(file, "UA", "", "application/zip", -1);
			DownloadController sheet = waitForSheet(tab.host.activity);
			// Mode 1 with the segment choice hidden is the single-stream case; the stored task
			// then has resumable 0 and one part.
			assertEquals(1, sheet.host.mode);
			assertEquals("Unresumable", text(sheet.getView(), R.id.pauseResumeSupportedTextViewNewTaskPopup));
			assertEquals(tab.host.context.getString(R.string.unknown), text(sheet.getView(), R.id.fileSizeTextViewNewTaskPopup));
			assertEquals(View.GONE, sheet.getView().findViewById(R.id.segmentsForDownloadLinearLayoutNewTaskPopup).getVisibility());
			sheet.getView().findViewById(R.id.downloadButtonNewTaskPopup).performClick();
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
			DownloadInfo stored = DownloadManager.getTask(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("dId", -1));
			assertEquals("live.zip", stored.fileName);
			assertEquals(0, stored.resumable);
			assertEquals(1, stored.partCount);

			// An ftp address is refused with a toast; the wait covers the toast being posted
			// later.
			shadowOf(tab.webView).getDownloadListener().onDownloadStart("ftp://example.org/a.zip", "UA", "", "application/zip", 10);
			String refused = tab.host.context.getString(R.string.cannot_download_file_from_such_url);
			waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void aTakenNameGetsANumberAndACompletedTaskForTheSameLinkIsPointedOut() throws Exception {
		PickedFolder folder = pickFolder();
		try (RangeServer server = new RangeServer()) {
			String file = server.serve("/files/notes.zip", RangeServer.bytes(64), true);
			// The file name is taken on disk, so the sheet offers notes(1).zip.
			new File(folder.dir, "notes.zip").createNewFile();
			// A completed task with the same address but another name is seeded, so the sheet
			// warns about the same link even though the names differ.
			DownloadInfo done = new DownloadInfo();
			done.fileName = "older.zip";
			done.url = file;
			done.uri = folder.treeUri.toString();
			done.totalSize = 64;
			done.downloadedBytes = 64;
			done.status = 7;
			DownloadManager.addTask(done);
			BrowserFragment tab = openPage("https://example.org/files");
			shadowOf(tab.webView).getDownloadListener().onDownloadStart(file, "UA", "", "application/zip", 64);
			DownloadController sheet = waitForSheet(tab.host.activity);
			assertEquals("notes(1).zip", text(sheet.getView(), R.id.fileNameEditTextNewTaskPopup));
			assertEquals(tab.host.context.getString(R.string.same_link_and_complete), text(sheet.getView(), R.id.statusTextViewNewTaskPopup));
		}
	}

	// --- helpers ---

	private static BrowserFragment openPage(String url) {
		// An ACTION_VIEW intent opens the address in the current tab; the 500 ms idle lets the tab
		// finish setting up before currentPage is read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return activity.browserController.currentPage;
	}

	private static PickedFolder pickFolder() throws Exception {
		PickedFolder folder = new PickedFolder();
		// Called with the application context before the static saveDownloadPath, so the path is
		// saved through an initialised manager.
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		return folder;
	}

	/** The page hands a blob: or data: address to the download listener; the injected script then reads it and calls the bridge. */
	private static Dialog blobPopup(BrowserFragment tab, String address, String mime, String dataUrl) throws Exception {
		ShadowWebView web = shadowOf(tab.webView);
		// The data address's length is passed as the content length.
		web.getDownloadListener().onDownloadStart(address, "UA", "", mime, dataUrl.length());
		// A one-element array lets the lambda keep the script it matched.
		String[] script = {null};
		// Only a script naming this address, with quotes escaped as the script writes them, is
		// accepted, so a script from an earlier popup in the same test is not taken.
		waitFor(() -> (script[0] = web.getLastEvaluatedJavascript()) != null && script[0].contains(address.replace("'", "\\'")));
		// The dialog shown before is remembered so the wait below accepts only a new one that has
		// the copy button.
		Dialog before = ShadowDialog.getLatestDialog();
		runPageScript(script[0], web.getJavascriptInterface("Android"), dataUrl);
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.copyIB) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** What the script PdfDownloadRunnable injects does once its XHR has read the blob: call the bridge with its own variables, in its order. */
	private static void runPageScript(String script, Object bridge, String dataUrl) throws Exception {
		Map<String, String> vars = new HashMap<>();
		vars.put("base64data", dataUrl);
		// Collects each "var name = '...';" literal from the script, undoing its \' and \\
		// escapes; base64data is put first because the script gets it from its XHR at run time,
		// not as a literal.
		Matcher m = Pattern.compile("var (\\w+) = '((?:[^'\\\\]|\\\\.)*)';").matcher(script);
		while (m.find()) vars.put(m.group(1), m.group(2).replace("\\'", "'").replace("\\\\", "\\"));
		Matcher call = Pattern.compile("Android\\.getBase64FromBlobData\\(([^)]*)\\)").matcher(script);
		assertTrue(call.find());
		// Arguments are filled by name in the order the script's call lists them; a name with no
		// matching variable becomes null.
		String[] names = call.group(1).split(",");
		Object[] args = new Object[names.length];
		for (int i = 0; i < names.length; i++) args[i] = vars.get(names[i].trim());
		Class<?>[] types = new Class<?>[names.length];
		Arrays.fill(types, String.class);
		// Every argument is a String, so the bridge method is found by name and that many String
		// parameters, then invoked by reflection.
		bridge.getClass().getMethod("getBase64FromBlobData", types).invoke(bridge, args);
	}

	private static DownloadController waitForSheet(MainActivity activity) throws InterruptedException {
		// Waits for the sheet to be added under its tag, then idles so its views are set up before
		// the caller reads them.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DownloadController") != null);
		idle();
		return (DownloadController) activity.getSupportFragmentManager().findFragmentByTag("DownloadController");
	}

	private static WebResourceRequest request(String url) {
		// A minimal request: a main-frame GET with a user gesture, not a redirect, and no headers.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
		};
	}

	private static String text(Object root, int id) {
		// Accepts either a Dialog or a View as the root and reads the TextView with that id.
		View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static String b64(byte[] b) {
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// moves the clock too: the downloader's monitor runs on timed messages
		Waits.until(() -> "the awaited state", 20_000, 50, done);
		idle();
		// Idling and checking once more makes a timeout fail the test as an assertion, and leaves
		// messages posted by the last step already run.
		assertTrue(done.getAsBoolean());
	}
}
