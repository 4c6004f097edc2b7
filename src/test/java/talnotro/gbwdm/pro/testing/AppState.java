package talnotro.gbwdm.pro.testing;

import androidx.appcompat.app.AppCompatDelegate;
import app.download.DownloadManager;
import java.lang.reflect.Field;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.robolectric.RuntimeEnvironment;

/**
 * A new app process for each test: the app keeps its database helper, the rate prompt and the ad blocker in static
 * fields, and AppCompat keeps the night mode and every open screen in statics, all of which outlive a Robolectric test.
 */
public final class AppState {
	private AppState() {
	}

	public static void reset() throws Exception {
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DownloadManager.database = null;
		app.dialogs.RateUsHelper.instance = null;
		Field initialised = AdblockHelper.class.getDeclaredField("initialised");
		initialised.setAccessible(true);
		initialised.set(AdblockHelper.get(), false);
		AdblockHelper.get().init(RuntimeEnvironment.getApplication());
		Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
		delegates.setAccessible(true);
		((java.util.Collection<?>) delegates.get(null)).clear();
		// setDefaultNightMode refuses MODE_NIGHT_UNSPECIFIED, the value a new process starts with
		Field nightMode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
		nightMode.setAccessible(true);
		nightMode.set(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
	}
}
