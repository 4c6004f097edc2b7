package talnotro.gbwdm.pro.downloads;

import talnotro.gbwdm.pro.testing.Waits;
import talnotro.gbwdm.pro.testing.AppState;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import app.download.DownloadManager;
import app.model.DownloadInfo;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.testing.PickedFolder;

/** T3b's test harness: stored task rows as the add-task chain writes them, the downloads screen, and the service. */
final class StoredTasks {
	private StoredTasks() {
	}

	/** A fresh database for this test (the helper keeps a static handle across tests). */
	static void freshDatabase() throws Exception {
		AppState.reset();
		DownloadManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Leaves no database behind for tests that don't reset it (the helper's handle is static). */
	static void dropDatabase() throws Exception {
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DownloadManager.database = null;
	}

	/** A folder picked as the download folder, as the folder picker stores it. */
	static PickedFolder pickFolder() throws Exception {
		PickedFolder folder = new PickedFolder();
		DownloadManager.saveDownloadPath(folder.treeUri.toString());
		return folder;
	}

	/** A task row as CreateTaskThread writes it (known size, ranged when parts > 0), then given status and error. */
	static int addTask(PickedFolder folder, String url, String name, long size, int parts, int resumable) {
		DownloadInfo info = new DownloadInfo();
		info.fileName = name;
		info.url = url;
		info.uri = folder.treeUri.toString();
		info.totalSize = size;
		info.status = 1;
		info.speed = "Queued";
		info.timeLeft = "-";
		info.errorName = "NotAny";
		info.resumable = resumable;
		info.resumeLabel = resumable == 1 ? "Resumable" : "Unresumable";
		info.partCount = parts;
		info.mode = size > 0 ? 0 : 1;
		info.userAgent = "test-agent";
		info.pageUrl = "http://pages.example/page.html";
		info.mimeType = "application/zip";
		DownloadManager.addTask(info);
		return DownloadManager.getLastTaskId();
	}

	static void setError(int id, String errorName) {
		DownloadInfo info = DownloadManager.getTask(id);
		info.status = 5;
		info.timeLeft = "Error";
		info.speed = "";
		info.errorName = errorName;
		DownloadManager.updateDownloadInfo(info);
	}

	static FirstActivity openScreen() {
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		idle(50);
		return activity;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The row view of the task at the given list position of a tab's list, laid out. */
	static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		assertTrue("row " + position + " is shown", holder != null);
		return holder.itemView;
	}

	/** Runs the service for the next start request the app made, as the system would. */
	static ServiceController<DownloadingService> startRequestedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		assertTrue("a service start was requested", intent != null);
		ServiceController<DownloadingService> controller = Robolectric.buildService(DownloadingService.class, intent);
		controller.create().startCommand(0, 1);
		return controller;
	}

	/** The service run for "downloadNow" of each task, as StartDownloadTask asks for it once a task is created. */
	static DownloadingService startNow(int... ids) {
		DownloadingService service = null;
		for (int id : ids) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadingService.class)
					.putExtra("dStatus", "downloadNow").putExtra("dId", id);
			if (service == null) service = Robolectric.buildService(DownloadingService.class, intent).create().get();
			service.onStartCommand(intent, 0, id);
		}
		return service;
	}

	/**
	 * Hands a start request the app made to the service, as the system does: to the running one, or to a new one when
	 * the last one stopped itself.
	 */
	static DownloadingService deliver(DownloadingService service, Intent intent) {
		if (service == null || shadowOf(service).isStoppedBySelf()) {
			if (service != null) service.onDestroy();
			service = Robolectric.buildService(DownloadingService.class, intent).create().get();
		}
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	static Intent nextServiceRequest() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue("a service start was requested", intent != null);
		return intent;
	}

	/** Waits (bounded) for a condition that background threads make true, idling the main looper meanwhile. */
	static void waitFor(String what, BooleanSupplier condition) {
		Waits.until(() -> what, 15000, 20, condition);
		idle(20);
	}

	/** The active network offers internet access (on) or not, as the downloader's retry checks read it. */
	static void setInternet(boolean on) {
		android.net.ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		if (on) shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
	}

	static int status(int id) {
		return DownloadManager.getTaskStatus(id);
	}
}
