package app.model;

/**
 * One saved home page, a row of homePagesTBL (the "NewTab" row stands for the built-in new-tab page).
 */
public class HomePageEntry {
    /** hPId */
    public int id;
    /** hPItemTitle */
    public String title;
    /** hPItemURL */
    public String url;
    /** hPItemFaviconPath */
    public String iconPath;

    public HomePageEntry() {
    }
}
