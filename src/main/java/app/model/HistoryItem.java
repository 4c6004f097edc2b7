package app.model;

/**
 * One visited page, a row of historyTBL.
 */
public class HistoryItem {
    /** hId */
    public int id;
    /** hItemTitle */
    public String title;
    /** hItemURL */
    public String url;
    /** hItemFaviconPath */
    public String iconPath;
    /** hItemTime: visit time, ms since the epoch */
    public long time;

    public HistoryItem() {
    }
}
