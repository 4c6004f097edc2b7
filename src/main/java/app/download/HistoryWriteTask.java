/*
 * Saves one bookmark, home page or quick link off the UI thread and reports back on it. The
 * convenience constructors fix taskType from the payload's class, and run switches on that value,
 * so payload and taskType must agree or the cast in run throws. Bookmarks go through the
 * DownloadManager instance reached via owner.owner. Home pages and quick links are inserted
 * straight into DownloadManager's static database, then a ServiceActionRunnable or
 * QuickLinkRunnable carrying a result code is posted.
 */
package app.download;

import android.content.ContentValues;

import app.model.BookmarkEntry;
import app.model.HomePageEntry;
import app.model.QuickLinkEntry;

import talnotro.gbwdm.pro.R;

/**
 * Writes one entry on its own thread and reports the outcome on the UI thread through
 * the menu's BrowserController (owner.owner).activity. taskType 0 saves a bookmark entry, 1 inserts a home page, and 2 or any
 * other value inserts a quick link.
 */
public final class HistoryWriteTask extends Thread {
    /**
     * Cast in run to BookmarkEntry, HomePageEntry or QuickLinkEntry according to taskType; its
     * type is never checked first.
     */
    public final Object payload;
    /**
     * Its owner field must be the BrowserController; every report and the bookmark save go through
     * that cast.
     */
    public final MenuViewHolder owner;
    public int taskType;

    public HistoryWriteTask(MenuViewHolder owner, QuickLinkEntry quickLink) {
        this(owner, quickLink, 2);
    }

    public HistoryWriteTask(MenuViewHolder owner, HomePageEntry entry) {
        this(owner, entry, 1);
    }

    public HistoryWriteTask(MenuViewHolder owner, BookmarkEntry entry) {
        this(owner, entry, 0);
    }

    /**
     * General constructor; a taskType other than 0 or 1 takes the quick-link path in run.
     */
    public HistoryWriteTask(MenuViewHolder owner, Object payload, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Runs on the caller's thread. The payload must be a HomePageEntry, otherwise the cast throws.
     * Makes the page just stored the home page, as the menu does for a page stored before.
     */
    public static void deleteEntry(HistoryWriteTask writeTask) {
        BrowserController store = (BrowserController) writeTask.owner.owner;
        HomePageEntry payload = (HomePageEntry) writeTask.payload;
        String url = payload.url;
        // getClass() here only makes the call fail with a NullPointerException when downloads is
        // null, before the static setHomePage runs.
        store.downloads.getClass();
        DownloadManager.setHomePage(url);
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                super.run();
                try {
                    BrowserController store = (BrowserController) this.owner.owner;
                    DownloadManager history = store.downloads;
                    BookmarkEntry entry = (BookmarkEntry) this.payload;
                    history.addBookmark(entry);
                } catch (Exception ex) {
                    BrowserController store = (BrowserController) this.owner.owner;
                    store.activity.runOnUiThread(() -> store.showToast(R.string.oops_something_went_wrong));
                }
                break;
            case 1: {
                super.run();
                try {
                    HomePageEntry homePageEntry = (HomePageEntry) this.payload;
                    ContentValues values = new ContentValues();
                    values.put("hPItemTitle", homePageEntry.title);
                    values.put("hPItemFaviconPath", homePageEntry.iconPath);
                    values.put("hPItemURL", homePageEntry.url);
                    DownloadManager.database.insert("homePagesTBL", null, values);
                } catch (Exception ex) {
                    BrowserController store = (BrowserController) this.owner.owner;
                    store.activity.runOnUiThread(new ServiceActionRunnable(this, 1));
                    break;
                } catch (Throwable t) {
                    BrowserController store = (BrowserController) this.owner.owner;
                    store.activity.runOnUiThread(new ServiceActionRunnable(this, 2));
                    throw t;
                }
                BrowserController store = (BrowserController) this.owner.owner;
                store.activity.runOnUiThread(new ServiceActionRunnable(this, 0));
                break;
            }
            default:
            case 2: {
                super.run();
                // Set when the insert fails with an exception that was already reported
                boolean failed = false;
                try {
                    try {
                        QuickLinkEntry quickLinkEntry = (QuickLinkEntry) this.payload;
                        ContentValues values = new ContentValues();
                        values.put("qLItemTitle", (String) quickLinkEntry.title);
                        values.put("qLItemFaviconPath", (String) quickLinkEntry.iconPath);
                        values.put("qLItemURL", (String) quickLinkEntry.url);
                        values.put("qLVisiblePosition", (Integer) quickLinkEntry.visiblePosition);
                        DownloadManager.database.insert("quickLinksTBL", null, values);
                    } catch (Exception ex) {
                        // A failed insert posts code 1 here and, through failed, code 2 after the
                        // try, so the UI thread receives two runnables for one failure; a
                        // successful insert posts only code 0.
                        BrowserController store = (BrowserController) this.owner.owner;
                        store.activity.runOnUiThread(new QuickLinkRunnable(this, 1));
                        failed = true;
                    }
                } catch (Throwable t) {
                    BrowserController store = (BrowserController) this.owner.owner;
                    store.activity.runOnUiThread(new QuickLinkRunnable(this, 3));
                    throw t;
                }
                BrowserController store = (BrowserController) this.owner.owner;
                if (failed) {
                    store.activity.runOnUiThread(new QuickLinkRunnable(this, 2));
                } else {
                    store.activity.runOnUiThread(new QuickLinkRunnable(this, 0));
                }
                break;
            }
        }
    }
}
