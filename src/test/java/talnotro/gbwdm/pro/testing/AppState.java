package talnotro.gbwdm.pro.testing;

import app.download.DownloadManager;
import java.lang.reflect.Field;

/** The app keeps its database helper (and the rate prompt) in static fields: each test starts from a new database. */
public final class AppState {
	private AppState() {
	}

	public static void reset() throws Exception {
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DownloadManager.database = null;
		app.dialogs.RateUsHelper.instance = null;
	}
}
