package app.model;

/**
 * One quick link (speed dial) of the home page, a row of quickLinksTBL.
 */
public class QuickLinkEntry {
    /** qLId */
    public int id;
    /** qLItemTitle */
    public String title;
    /** qLItemURL */
    public String url;
    /** qLItemFaviconPath */
    public String iconPath;
    /** qLVisiblePosition: order on the home page */
    public int visiblePosition;

    public QuickLinkEntry() {
    }
}
