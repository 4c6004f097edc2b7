package app.model;

/**
 * One search engine, a row of searchEnginesTBL.
 */
public class SearchEngineEntry {
    /** sEId */
    public int id;
    /** sEItemTitle; a built-in engine's icon is the drawable named after the lowercased title */
    public String title;
    /** sEItemURL: the query is appended to it */
    public String url;
    /** sEIsDefault: 1 for a built-in engine (cannot be deleted) */
    public int isDefault;
    /** sEItemIsCurrent: 1 for the selected engine */
    public int isCurrent;

    public SearchEngineEntry() {
    }
}
