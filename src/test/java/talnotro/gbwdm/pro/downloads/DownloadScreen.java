package talnotro.gbwdm.pro.downloads;

import talnotro.gbwdm.pro.testing.Waits;
import talnotro.gbwdm.pro.testing.AppState;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import app.download.DownloadManager;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.classes.URLEditText;

/** Steps on the downloads screen shared by the T3a tests: open it, add a URL, run the service as the system would. */
final class DownloadScreen {
	private DownloadScreen() {
	}

	/** Robolectric gives each test a fresh data dir; the app's DB singleton must follow it. */
	static void freshDatabase() {
		try {
			AppState.reset();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		DownloadManager.getInstance(app());
	}

	static FirstActivity open(Intent intent) {
		service = null;
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return activity;
	}

	static FirstActivity open() {
		return open(new Intent(Intent.ACTION_MAIN));
	}

	/** Polls (idling the main looper) until cond holds, for at most 20 s. */
	static void await(String what, BooleanSupplier cond) {
		await(() -> what, cond);
	}

	static void await(java.util.function.Supplier<String> what, BooleanSupplier cond) {
		Waits.until(what, 20_000, 20, cond);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The add button, then the URL typed into the popup and submitted; waits for the probe's popup. */
	static View addByUrl(FirstActivity activity, String url) {
		activity.findViewById(R.id.addNewTaskIB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		URLEditText field = activity.addTaskDialog.findViewById(R.id.urlEditTextRefreshPopup);
		field.setText(url);
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
		return awaitProbe(activity);
	}

	/** Answers the app's OPEN_DOCUMENT_TREE launch with the picked folder, as the system picker would. */
	static void answerFolderPicker(FirstActivity activity, android.net.Uri treeUri) {
		org.robolectric.shadows.ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
		org.junit.Assert.assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, launched.intent.getAction());
		shadowOf(activity).receiveResult(launched.intent, android.app.Activity.RESULT_OK, new Intent().setData(treeUri));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View awaitProbe(FirstActivity activity) {
		await("the new-task popup", () -> activity.addTaskDialog.findViewById(R.id.metaDataLL).getVisibility() == View.VISIBLE);
		return activity.addTaskDialog.findViewById(R.id.metaDataLL).getRootView();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The service the app's start requests went to in this test (null before the first). */
	static ServiceController<DownloadingService> service;

	/**
	 * Hands the app's next service start request (if any) to the service as the system would: to the running one, or to a
	 * new one once the last one has shut its pool down and stopped itself.
	 */
	static boolean deliverStartedService() {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null) return false;
		if (service == null || service.get().executor.isShutdown()) {
			service = Robolectric.buildService(DownloadingService.class, intent).create();
		} else {
			service.withIntent(intent);
		}
		service.startCommand(0, 1);
		return true;
	}

	static void awaitStatus(int id, int status) {
		await(() -> "task " + id + " status " + status + " (has " + DownloadManager.getTaskStatus(id) + ")", () -> {
			deliverStartedService();
			return DownloadManager.getTaskStatus(id) == status;
		});
	}

	static byte[] read(File dir, String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	/** The row at position in a tab's list, laid out as the screen shows it. */
	static androidx.recyclerview.widget.RecyclerView.ViewHolder row(androidx.recyclerview.widget.RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position);
	}

	/** Presses the popup's download button and waits for the new row; returns its task id. */
	static int startFromPopup(FirstActivity activity, View popup) {
		int before = activity.downloadsTab.taskIds.size();
		popup.findViewById(R.id.downloadButtonNewTaskPopup).performClick();
		await("the new row", () -> activity.downloadsTab.taskIds.size() == before + 1);
		return activity.downloadsTab.taskIds.get(0);
	}

	static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	/** Adds url, downloads it to the end and waits for its row in Completed; returns its task id. */
	static int downloadToCompleted(FirstActivity activity, String url) {
		int id = startFromPopup(activity, addByUrl(activity, url));
		awaitStatus(id, 7);
		await("the row in Completed", () -> activity.otherTab.taskIds.contains(id));
		return id;
	}
}
