/*
 * Defers small jobs behind one Runnable. The constructor stores a kind code, a target object and
 * an argument. When it executes, run() casts the target and argument to the types that kind
 * expects and performs that one job. Five branches delete a cached favicon file, but only after
 * DownloadManager reports that the icon is unused in each other store that may point to it. The
 * other branches update the completed-task list, queue a search-suggestion request, hand work to
 * the UI thread, or set a tab preview image. A target or argument of the wrong type for the kind
 * fails with a ClassCastException when run() executes.
 */
package app.storage.documents;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.toolbox.JsonArrayRequest;

import talnotro.gbwdm.pro.activities.MainActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.Objects;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

import app.download.BookmarkHolder;
import app.download.BookmarkViewHolder;
import app.download.BrowserController;
import app.download.BrowserFragment;
import app.download.BrowserTaskRunnable;
import app.download.ClearDataThread;
import app.download.CompletedTasksAdapter;
import app.download.ConfigLoadCallback;
import app.download.DownloadManager;
import app.download.HistoryViewHolder;
import app.download.MenuViewHolder;
import app.download.MultiListAdapter;
import app.download.NotificationCancelThread2;
import app.download.QuickLinkViewHolder;
import app.download.QuickLinksAdapter;
import app.download.SearchController;
import app.download.SearchTextWatcher2;
import app.download.TabWebViewClient;
import app.model.BookmarkEntry;
import app.model.HomePageEntry;
import app.model.QuickLinkEntry;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on {@code target} with {@code argument}.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). Kinds 3 to 11 have their own cases, and every other value,
     * including 0 to 2 and negatives, falls to the default quick-link cleanup.
     */
    public final int kind;
    /**
     * Object the action works on; its required type depends on kind, for example a BookmarkHolder
     * for 3 or a TabWebViewClient for 10.
     */
    public final Object target;
    /**
     * Per-action value, such as the entry whose icon is checked, a task id, a search query, a
     * webview or a bitmap.
     */
    public final Object argument;

    /**
     * Every branch returns on its own. The default branch takes any kind above 11. (Kinds 0 to 2
     * were library internals merged into this class and are not part of the app.)
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                BookmarkHolder bookmarkHolder = (BookmarkHolder) this.target;
                BookmarkEntry bookmarkEntry = (BookmarkEntry) this.argument;
                int i3 = BookmarkHolder.defaultIndex;
                // Dereferences the holder, so a null target throws NullPointerException before any
                // file work starts.
                bookmarkHolder.getClass();
                String entityProperty = ((String) bookmarkEntry.iconPath);
                MultiListAdapter adapter = bookmarkHolder.adapter;
                adapter.dbHelper.getClass();
                // The icon file is removed only when history, quick access and open tabs all
                // report no other use. The && chain stops at the first store that still uses it,
                // and the file is then left in place.
                if (DownloadManager.isFaviconUnusedInHistory(entityProperty)) {
                    adapter.dbHelper.getClass();
                    if (DownloadManager.isFaviconUnusedInQuickAccess(entityProperty) && DownloadManager.isFaviconUnusedInTabs(entityProperty)) {
                        // The exists() check makes an already missing file a quiet no-op, and the
                        // result of delete() is ignored.
                        File file = new File(entityProperty);
                        if (file.exists()) {
                            file.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                NotificationCancelThread2 notificationCancelThread2 = (NotificationCancelThread2) this.target;
                Integer num = (Integer) this.argument;
                CompletedTasksAdapter completedTasksAdapter = notificationCancelThread2.host;
                // The position has to be read before removal so the adapter can be told which row
                // vanished. Passing the boxed Integer picks List.remove(Object), so the id is
                // removed by value, not by index. For example, with ids [5, 9, 12] and num 9,
                // indexOf gives 1, the list becomes [5, 12], and row 1 is removed.
                int indexOf = completedTasksAdapter.taskIds.indexOf(num);
                completedTasksAdapter.taskIds.remove(num);
                completedTasksAdapter.notifyItemRemoved(indexOf);
                return;
            case 5:
                SearchTextWatcher2 searchTextWatcher2 = (SearchTextWatcher2) this.target;
                String str2 = (String) this.argument;
                SearchController searchController = searchTextWatcher2.owner;
                try {
                    // The query is URL-encoded as UTF-8 and appended to the suggestion URL, so "a
                    // b" becomes "a+b". Success and error each get their own ConfigLoadCallback
                    // built from the same layout, helper and query.
                    JsonArrayRequest driveFileRequest = new JsonArrayRequest(SearchController.suggestionUrl + URLEncoder.encode(str2, "UTF-8"), new ConfigLoadCallback(searchTextWatcher2.layout, searchTextWatcher2.helper, str2), new ConfigLoadCallback(searchTextWatcher2.layout, searchTextWatcher2.helper, str2));
                    // A null queue throws here and, like an encoding failure, lands in the catch,
                    // so no request is sent.
                    Objects.requireNonNull(searchController.requestQueue);
                    // The tag lets all suggestion requests be cancelled together through the
                    // queue's tag-based cancel.
                    driveFileRequest.setTag("MyTag");
                    searchController.requestQueue.add(driveFileRequest);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 6:
                Activity activity2 = (MainActivity) this.target;
                BrowserFragment tabViewHolder = (BrowserFragment) this.argument;
                int i4 = MainActivity.initState;
                activity2.getClass();
                // The BrowserTaskRunnable with mode 0 runs later on the activity's main thread,
                // not on the thread that called run().
                activity2.runOnUiThread(new BrowserTaskRunnable(tabViewHolder, 0));
                return;
            case 7:
                BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) this.target;
                BookmarkEntry bookmarkEntry2 = (BookmarkEntry) this.argument;
                int i5 = BookmarkViewHolder.VIEW_TYPE;
                bookmarkViewHolder.getClass();
                String entityProperty2 = ((String) bookmarkEntry2.iconPath);
                MultiListAdapter adapter2 = bookmarkViewHolder.adapter;
                adapter2.dbHelper.getClass();
                // Same three-store check as kind 3, reached from a bookmark list row instead of
                // the bookmark holder.
                if (DownloadManager.isFaviconUnusedInHistory(entityProperty2)) {
                    adapter2.dbHelper.getClass();
                    if (DownloadManager.isFaviconUnusedInQuickAccess(entityProperty2) && DownloadManager.isFaviconUnusedInTabs(entityProperty2)) {
                        File file2 = new File(entityProperty2);
                        if (file2.exists()) {
                            file2.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 8:
                HistoryViewHolder historyViewHolder = (HistoryViewHolder) this.target;
                HomePageEntry bookmarkEntity = (HomePageEntry) this.argument;
                int i6 = HistoryViewHolder.defaultType;
                historyViewHolder.getClass();
                // A history entry's icon can also be shared by bookmarks, so this branch checks
                // four stores: history, bookmarks, quick access and tabs.
                String entityProperty3 = bookmarkEntity.iconPath;
                MultiListAdapter adapter3 = historyViewHolder.adapter;
                adapter3.dbHelper.getClass();
                if (DownloadManager.isFaviconUnusedInHistory(entityProperty3)) {
                    adapter3.dbHelper.getClass();
                    if (DownloadManager.isFaviconUnusedInBookmarks(entityProperty3) && DownloadManager.isFaviconUnusedInQuickAccess(entityProperty3) && DownloadManager.isFaviconUnusedInTabs(entityProperty3)) {
                        File file3 = new File(entityProperty3);
                        if (file3.exists()) {
                            file3.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 9:
                MenuViewHolder menuViewHolder = (MenuViewHolder) this.target;
                BookmarkEntry bookmarkEntry3 = (BookmarkEntry) this.argument;
                int i7 = MenuViewHolder.TYPE_DEFAULT;
                menuViewHolder.getClass();
                String entityProperty4 = ((String) bookmarkEntry3.iconPath);
                // This holder reaches DownloadManager through the owning BrowserController rather
                // than a list adapter; the checks are the same as for kind 3.
                BrowserController tabHost = (BrowserController) menuViewHolder.owner;
                tabHost.downloads.getClass();
                if (DownloadManager.isFaviconUnusedInHistory(entityProperty4)) {
                    tabHost.downloads.getClass();
                    if (DownloadManager.isFaviconUnusedInQuickAccess(entityProperty4) && DownloadManager.isFaviconUnusedInTabs(entityProperty4)) {
                        File file4 = new File(entityProperty4);
                        if (file4.exists()) {
                            file4.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 10:
                TabWebViewClient tabWebViewClient = (TabWebViewClient) this.target;
                AdblockWebView adblockWebView = (AdblockWebView) this.argument;
                // WebView teardown must happen on the main thread, so destroy is posted to the
                // tab's activity. The method reference captures this webview now, not when it
                // runs.
                tabWebViewClient.tab.host.activity.runOnUiThread(adblockWebView::destroy);
                return;
            case 11:
                ClearDataThread imageViewHolder = (ClearDataThread) this.target;
                Bitmap bitmap2 = (Bitmap) this.argument;
                // The listener is treated as the BrowserFragment whose preview button receives the
                // bitmap; on success popupTask is cleared.
                View.OnClickListener onClickListener = imageViewHolder.target;
                // A ClassCastException, when the listener is not a BrowserFragment, is caught here
                // as well.
                try {
                    ((BrowserFragment) onClickListener).tabPreviewButton.setImageBitmap(bitmap2);
                    ((BrowserFragment) onClickListener).popupTask = null;
                    return;
                } catch (Exception e2) {
                    // If setting the bitmap fails, the button falls back to the host's background
                    // color. A failure here is ignored as well, and popupTask then stays set.
                    try {
                        ((BrowserFragment) onClickListener).tabPreviewButton.setBackgroundColor(((BrowserFragment) onClickListener).host.backgroundColor);
                        ((BrowserFragment) onClickListener).popupTask = null;
                        return;
                    } catch (Exception e3) {
                        return;
                    }
                }
            default:
                // Quick-link icons are checked against history, bookmarks and tabs; quick access
                // itself is not consulted in this branch.
                QuickLinkViewHolder quickLinkViewHolder = (QuickLinkViewHolder) this.target;
                QuickLinkEntry contentInfo = (QuickLinkEntry) this.argument;
                int i8 = QuickLinkViewHolder.defaultViewType;
                quickLinkViewHolder.getClass();
                String entityProperty5 = ((String) contentInfo.iconPath);
                QuickLinksAdapter quickLinksAdapter = quickLinkViewHolder.adapter;
                quickLinksAdapter.linkDatabase.getClass();
                if (DownloadManager.isFaviconUnusedInHistory(entityProperty5)) {
                    quickLinksAdapter.linkDatabase.getClass();
                    if (DownloadManager.isFaviconUnusedInBookmarks(entityProperty5) && DownloadManager.isFaviconUnusedInTabs(entityProperty5)) {
                        File file5 = new File(entityProperty5);
                        if (file5.exists()) {
                            file5.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Parameters come in the order target, kind, argument. For example, new DispatchTask(watcher,
     * 5, "cats") queues a suggestion lookup for "cats" when run.
     */
    public DispatchTask(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }
}
