package app.model;

/**
 * The browser settings kept in the preferences row (userPreferencesTBL, upId=1).
 */
public class BrowserSettings {
    /** upId */
    public Integer id;
    /** uDownloadPath */
    public String downloadPath;
    /** uSearchEngineId */
    public Integer searchEngineId;
    /** uSearchUrl */
    public String searchUrl;
    /** uHomePage: a URL, or "NewTab" for the built-in page */
    public String newTabPage;
    /** uAdBlock */
    public Integer adBlockEnabled;
    /** uTextZoom, percent */
    public Integer textZoom;
    /** uFontSize */
    public Integer fontSize;
    /** uUserAgent */
    public String userAgent;
    /** uDesktopMode */
    public Integer desktopMode;
    /** uSaveHistory */
    public Integer saveHistory;
    /** uSaveSearchHistory */
    public Integer saveSearchHistory;
    /** uIncognitoMode */
    public Integer incognitoMode;
    /** uForceDark */
    public Integer forceDark;
    /** uMaxDownloads */
    public Integer maxDownloads;
    /** uShowImages */
    public Integer showImages;
    /** uBlockPopups */
    public Integer blockPopups;
    /** uAllowCookies */
    public Integer allowCookies;

    public BrowserSettings() {
    }
}
