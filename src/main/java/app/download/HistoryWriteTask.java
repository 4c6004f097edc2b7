package app.download;

import android.content.ContentValues;

import app.bookmark.BookmarkEntry;
import app.homepage.HomePageEntry;
import app.quicklink.ContentInfo;

/**
 * Writes one entry on its own thread and reports the outcome on the UI thread through
 * owner.store.activity. taskType 0 saves a bookmark entry, 1 inserts a home page, and 2 or any
 * other value inserts a quick link.
 */
public final class HistoryWriteTask extends Thread {
    public final Object payload;
    public final DocumentFileHost owner;
    public int taskType;

    public HistoryWriteTask(DocumentFileHost owner, ContentInfo quickLink) {
        this(owner, quickLink, 2);
    }

    public HistoryWriteTask(DocumentFileHost owner, HomePageEntry entry) {
        this(owner, entry, 1);
    }

    public HistoryWriteTask(DocumentFileHost owner, BookmarkEntry entry) {
        this(owner, entry, 0);
    }

    public HistoryWriteTask(DocumentFileHost owner, Object payload, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Runs on the caller's thread. The payload must be a HomePageEntry, otherwise the cast throws.
     */
    public static void deleteEntry(HistoryWriteTask writeTask) {
        DownloadDocument store = (DownloadDocument) writeTask.owner.store;
        HomePageEntry payload = (HomePageEntry) writeTask.payload;
        String url = payload.url;
        store.registry.deleteHomePageByUrl(url);
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                // No Runnable was passed to Thread, so this call does nothing.
                super.run();
                try {
                    DownloadDocument store = (DownloadDocument) this.owner.store;
                    DownloadRegistry history = store.registry;
                    BookmarkEntry entry = (BookmarkEntry) this.payload;
                    history.saveHistoryEntry(entry);
                } catch (Exception ex) {
                    DownloadDocument store = (DownloadDocument) this.owner.store;
                    // Only failure is reported for this type; a successful save posts nothing.
                    store.activity.runOnUiThread(new androidx.activity.b_2(12, this));
                }
                break;
            case 1: {
                super.run();
                try {
                    HomePageEntry homePageEntry = (HomePageEntry) this.payload;
                    ContentValues values = new ContentValues();
                    values.put("hPItemTitle", homePageEntry.title);
                    values.put("hPItemFaviconPath", homePageEntry.faviconPath);
                    values.put("hPItemURL", homePageEntry.url);
                    DownloadRegistry.writeDatabase.insert("homePagesTBL", null, values);
                } catch (Exception ex) {
                    DownloadDocument store = (DownloadDocument) this.owner.store;
                    store.activity.runOnUiThread(new ServiceActionRunnable(this, 1));
                    // Skips the success report below. An Error is reported with code 2 and then
                    // rethrown, ending the thread.
                    break;
                } catch (Throwable t) {
                    DownloadDocument store = (DownloadDocument) this.owner.store;
                    store.activity.runOnUiThread(new ServiceActionRunnable(this, 2));
                    throw t;
                }
                DownloadDocument store = (DownloadDocument) this.owner.store;
                store.activity.runOnUiThread(new ServiceActionRunnable(this, 0));
                break;
            }
            // Any unknown taskType is treated as a quick link.
            default:
            case 2: {
                super.run();
                // Set when the insert fails with an exception that was already reported
                boolean failed = false;
                try {
                    try {
                        ContentInfo quickLinkEntry = (ContentInfo) this.payload;
                        ContentValues values = new ContentValues();
                        values.put("qLItemTitle", (String) quickLinkEntry.title);
                        values.put("qLItemFaviconPath", (String) quickLinkEntry.faviconPath);
                        values.put("qLItemURL", (String) quickLinkEntry.url);
                        values.put("qLVisiblePosition", (Integer) quickLinkEntry.visiblePosition);
                        DownloadRegistry.writeDatabase.insert("quickLinksTBL", null, values);
                    } catch (Exception ex) {
                        DownloadDocument store = (DownloadDocument) this.owner.store;
                        store.activity.runOnUiThread(new QuickLinkRunnable(this, 1));
                        // After an Exception, code 1 is posted here and code 2 after the block, so
                        // the UI gets two posts. Code 3 is sent only when a Throwable escapes;
                        // code 0 is sent only on success.
                        failed = true;
                    }
                } catch (Throwable t) {
                    DownloadDocument store = (DownloadDocument) this.owner.store;
                    store.activity.runOnUiThread(new QuickLinkRunnable(this, 3));
                    throw t;
                }
                DownloadDocument store = (DownloadDocument) this.owner.store;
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
