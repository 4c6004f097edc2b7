package app.download;

import android.app.Activity;

import app.model.BrowserSettings;

/**
 * The settings as last read from the database: the browser settings row and the site settings
 * (sId 1). refresh reads them again after the settings screens rewrite those rows.
 */
public final class SettingsCache {
    public static BrowserSettings settings;
    public static int javaScript = 1;
    public static int cookies = 1;
    public static int location = 1;
    public static int saveSitesInHistory = 1;
    public static int saveSearchHistory = 1;

    private SettingsCache() {
    }

    public static void refresh(Activity activity) {
        DownloadManager.getInstance(activity);
        settings = DownloadManager.getBrowserSettings();
        javaScript = DownloadManager.getJavaScriptSetting();
        cookies = DownloadManager.getCookieSetting();
        location = DownloadManager.getLocationSetting();
        saveSitesInHistory = DownloadManager.getSaveSitesInHistory();
        Integer searchHistory = DownloadManager.getSearchHistoryEnabled();
        saveSearchHistory = searchHistory == null ? 1 : searchHistory;
    }
}
