package app.model;

/**
 * One bookmark, a row of bookmarkTBL.
 */
public class BookmarkEntry {
    /** bId */
    public int id;
    /** bItemTitle */
    public String title;
    /** bItemURL */
    public String url;
    /** bItemFaviconPath: the favicon file under files/favicon */
    public String iconPath;

    public BookmarkEntry() {
    }
}
