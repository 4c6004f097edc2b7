/*
 * Runs the app headlessly under Robolectric. It registers LocalDocumentsProvider over a folder
 * under target and resolves the launcher activity from the manifest through the package manager.
 * It then drives that activity through setup and visibility, runs the main looper briefly, and
 * prints every visible non-empty text in the window tree. Only when the native graphics mode is
 * selected does it lay the window out at 480x800, draw it into a bitmap and write it out as a PNG.
 */
package talnotro.gbwdm.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import localdocs.LocalDocumentsProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (not a test; run by name, see README): launches the activity that the manifest's
 * MAIN/LAUNCHER intent resolves to, prints the texts its window shows and, where native graphics load,
 * saves a screenshot to target/screenshots/launcher.png (the README passes -Drobolectric.graphicsMode=NATIVE on x86_64).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// the host's storage provider: a folder picked through OPEN_DOCUMENT_TREE is answered with LocalDocumentsProvider.treeUri()
		java.io.File folder = new java.io.File("target/start-folder");
		folder.mkdirs();
		// Points the provider at the folder created above before the provider is registered under
		// its authority.
		LocalDocumentsProvider.setRoot(folder);
		Robolectric.setupContentProvider(LocalDocumentsProvider.class, LocalDocumentsProvider.AUTHORITY);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		// Takes the first match; if the manifest declares no launcher activity, found is empty and
		// get(0) throws IndexOutOfBoundsException.
		String cls = found.get(0).activityInfo.name;
		System.out.println("launcher: " + cls);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(cls);
		// The intent keeps ACTION_MAIN and the launcher category but is addressed explicitly to
		// the resolved class, as the system would start it.
		try (ActivityController<? extends Activity> c = Robolectric.buildActivity(type, new Intent(main).setClassName(ctx, cls))) {
			Activity activity = c.setup().visible().get();
			// Runs main-looper work posted during startup, up to 100 ms of virtual time, so
			// delayed UI updates show before the texts are read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
				System.out.println("no screenshot: native graphics are off on this machine");
				return;
			}
			// EXACTLY specs force the decor view to 480x800 whatever the simulated display size,
			// matching the bitmap it is drawn into.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File png = new File("target/screenshots/launcher.png");
			png.getParentFile().mkdirs();
			try (FileOutputStream os = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument of 100 is ignored for this format.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
		}
	}

	/**
	 * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree, so
	 * hidden texts never print. A TextView with empty text prints nothing.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
