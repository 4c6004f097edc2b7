/*
 * Runs one of two background jobs chosen by type, casting target to match. Type 0 treats target as
 * MainActivity and wipes browsing data: cookies, the app data directory apart from favicon and
 * databases entries and the task database, favicons that no history, bookmark, quick-access or tab
 * entry uses, saved HTTP auth, form data below API 26, and web storage. Any other type treats
 * target as a BrowserFragment, draws its outer layout into a thumbnail and posts it to the UI
 * thread through DispatchTask type 11. Each cleanup step has its own try, so one failing step does
 * not skip the rest.
 */
package app.download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import app.storage.documents.DispatchTask;

import talnotro.gbwdm.pro.activities.MainActivity;

import java.io.File;

public final class ClearDataThread extends Thread {
	public final View.OnClickListener target;
	public final int type;

	public ClearDataThread(final View.OnClickListener target, final int type) {
		super();
		this.type = type;
		this.target = target;
	}

	// Deletes a file or directory tree, sparing "favicon" and "databases" entries
	public static void deleteRecursively(final File f) {
		if (f.isDirectory()) {
			final String[] childs = f.list();
			if (childs != null) {
				for (final String c : childs) {
					if (!c.equals("favicon") && !c.equals(
							"databases"))
						deleteRecursively(new File(
								f, c));
				}
			}
		}
		// f is deleted after its children; a directory that still holds a kept favicon or
		// databases entry is not empty, so File.delete leaves it in place.
		f.delete();
	}

	public void clearAppData() {
		final MainActivity activity = (MainActivity) target;
		// The parent of the cache directory is the app's private data directory, whose top-level
		// entries are walked here.
		final String appCacheDir = activity.getCacheDir().getParent();
		if (appCacheDir != null) {
			final File d = new File(appCacheDir);
			if (d.exists()) {
				final String[] childs = d.list();
				final String dbPath = activity.getDatabasePath(
						"downloadTasksDB").getAbsolutePath();
				if (childs != null) {
					for (final String c : childs) {
						if (!c.equals("favicon") && !c.equals(
								"databases")) {
							final File cf = new File(
									d, c);
							final String cfPath = cf.getAbsolutePath();
							// A top-level entry is kept when its name is favicon or databases, or
							// when its absolute path equals the downloadTasksDB path.
							if (!cfPath.equals(dbPath))
								deleteRecursively(cf);
						}
					}
				}
			}
		}
	}

	@Override
	public void run() {
		switch (type) {
			case 0:
				super.run();
				try {
					final CookieManager cookieManager = CookieManager.getInstance();
					// null means no callback is wanted for when removal finishes.
					cookieManager.removeAllCookies(null);
				} catch (final Exception ignored) {}
				try {
					clearAppData();
				} catch (final Exception ignored) {}
				try {
					final File faviconDir = new File(
							((MainActivity) target).getFilesDir(),
							"favicon");
					if (faviconDir.exists()) {
						final String[] favicons = faviconDir.list();
						if (favicons != null) {
							for (final String f : favicons) {
								final File c_f = new File(
										faviconDir, f);
								if (c_f.exists()) {
									final String c_f_path = c_f.getPath();
									// Only favicons that nothing refers to any more are removed
									if (DownloadManager.isFaviconUnusedInHistory(c_f_path) && DownloadManager.isFaviconUnusedInBookmarks(c_f_path) && DownloadManager.isFaviconUnusedInQuickAccess(c_f_path) &&
											DownloadManager.isFaviconUnusedInTabs(c_f_path))
										c_f.delete();
								}
							}
						}
					}
				} catch (final Exception ignored) {}
				try {
					final WebViewDatabase database = WebViewDatabase.getInstance(
							(MainActivity) target);
					database.clearHttpAuthUsernamePassword();
					if (Build.VERSION.SDK_INT < 26)
						//noinspection deprecation
						database.clearFormData();
				} catch (final Exception ignored) {}
				try {
					final WebStorage storage = WebStorage.getInstance();
					storage.deleteAllData();
				} catch (final Exception ignored) {}
				break;
			default:
				super.run();
				// Renders the page into a bitmap and scales it down to a thumbnail
				try {
					// The full-screen RGB_565 capture is drawn into a thumbWidth by thumbHeight
					// bitmap through a matrix scaled from the origin; for example a scale of 0.25
					// turns a 1080 by 2400 capture into 270 by 600.
					final Bitmap blurredBitmap = Bitmap.createBitmap(
							((BrowserFragment) target).host.screenWidth,
							((BrowserFragment) target).host.screenHeight,
							Bitmap.Config.RGB_565);
					final Canvas c = new Canvas(blurredBitmap);
					((BrowserFragment) target).outerLayout.draw(
							c);

					final Bitmap scaledBitmap = Bitmap.createBitmap(
							((BrowserFragment) target).host.thumbWidth,
							((BrowserFragment) target).host.thumbHeight,
							Bitmap.Config.RGB_565);
					final Matrix scaleMatrix = new Matrix();
					scaleMatrix.setScale(((BrowserFragment) target).host.thumbScaleX, ((BrowserFragment) target).host.thumbScaleY, 0, 0);
					final Canvas b = new Canvas(scaledBitmap);
					b.setMatrix(scaleMatrix);
					b.drawBitmap(blurredBitmap, 0, 0, ((BrowserFragment) target).host.thumbPaint);

					// Only the full-size bitmap is recycled; the scaled one goes on to the UI
					// thread inside DispatchTask.
					blurredBitmap.recycle();
					((BrowserFragment) target).host.activity.runOnUiThread(new DispatchTask(
							this,
							11,
							scaledBitmap));
				} catch (final Exception e) {
					// Without a thumbnail the preview shows the plain background colour.
					final BrowserFragment tab = (BrowserFragment) target;
					tab.host.activity.runOnUiThread(() -> {
						tab.tabPreviewButton.setBackgroundColor(tab.host.backgroundColor);
						tab.popupTask = null;
					});
				}
				break;
		}
	}
}
