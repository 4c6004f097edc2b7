package app.download;

import android.app.Activity;

/**
 * The site settings (sId 1) as last read from the database. refresh reads them again;
 * BrowserController.applySiteSettings calls it and applies them to the tabs.
 */
public final class SettingsCache {
    public static int javaScript = 1;
    public static int cookies = 1;
    public static int location = 1;

    private SettingsCache() {
    }

    public static void refresh(Activity activity) {
        DownloadManager.getInstance(activity);
        javaScript = DownloadManager.getJavaScriptSetting();
        cookies = DownloadManager.getCookieSetting();
        location = DownloadManager.getLocationSetting();
    }
}
