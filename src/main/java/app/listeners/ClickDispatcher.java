/*
 * Routes clicks from many screens through one View.OnClickListener. The int type chosen at
 * construction picks a branch in onClick, and that branch casts target to the class it expects.
 * Row branches read an id from their adapter's id list at the holder's current adapter position,
 * then load or change a database record by that id. The download and completed-file branches also
 * keep a multi-selection state on their adapters and show, hide or restart contextual buttons from
 * the selection count. The remaining branches dismiss sheets, finish activities, open sheets or
 * popups, or run a Runnable.
 */
package app.listeners;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FileDetailsActivity;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.activities.SecurityActivity;
import talnotro.gbwdm.pro.activities.StartupAndExitFeatures;

import app.model.BookmarkEntry;

import app.download.ActionClickListener;
import app.download.BookmarkHolder;
import app.download.BookmarksScreen;
import app.download.BrowserFragment;
import app.download.DownloadManager;
import app.download.DownloadViewHolder;
import app.download.ErrorPopupClickListener;
import app.download.CompletedTasksAdapter;
import app.download.DownloadListAdapter;
import app.download.DownloadViewHolder2;
import app.download.HistoryAdapter;
import app.download.HistoryRowHolder;
import app.download.HistoryViewHolder;
import app.download.ImageCardViewHolder;
import app.download.MultiListAdapter;
import app.download.QuickLinkViewHolder;
import app.download.QuickLinksAdapter;
import app.download.SearchEngineViewHolder2;
import app.download.ThemeAdapter;
import app.download.GestureController;

import app.dialogs.ApkFileInfoSheet;
import app.dialogs.CookieDialog;
import app.dialogs.ResetDefaultsSheet;
import app.dialogs.IncognitoInfoSheet;
import app.dialogs.MessageSheet;
import app.dialogs.ResetSiteSettingsSheet;
import app.sheets.BaseBottomSheet;

import app.util.StringUtils;

import app.model.QuickLinkEntry;
import app.model.SearchEngineEntry;

import app.model.HomePageEntry;

import app.model.DownloadInfo;
import app.model.TaskFileRecord;

// One click listener shared by many views: the type picks the action,
// the target is the object the action works on.
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Type codes for the constructor, compared against type by the switch in onClick; the values
     * are only keys and carry no order.
     */
    public static final int SEARCH_BOX_CLEAR = 0;
    public static final int DROPDOWN_TOGGLE = 1;
    public static final int PASSWORD_TOGGLE = 2;
    public static final int BOOKMARK = 3;
    public static final int OPEN_FILE = 4;
    public static final int GOTO_HOME = 5;
    public static final int HISTORY_ROW = 6;
    public static final int HISTORY_VIEW_HOLDER = 7;
    public static final int QUICK_LINK = 8;
    public static final int DOWNLOAD_VIEW_HOLDER = 9;
    public static final int SEARCH_ENGINE = 10;
    public static final int OPEN_COOKIE_SHEET = 11;
    public static final int RESET_SITE = 12;
    public static final int RESET_SETTINGS = 13;
    public static final int FINISH_STARTUP_ACTIVITY = 14;
    public static final int QUICK_LINK_AD = 15;
    public static final int CAST_PAUSE = 16;
    public static final int APK_FILE_INFO = 17;
    public static final int INCOGNITO_INFO = 18;
    public static final int MESSAGE_SHEET = 19;
    public static final int ABOUT_SHEET = 20;
    public static final int TASK_RUNNER = 21;

    /**
     * Fixed at construction, so a view that needs another action must be given a new
     * ClickDispatcher.
     */
    public final int type;
    /**
     * The object the chosen branch casts and works on; every branch dereferences it, so it must
     * not be null.
     */
    public final Object target;

    /**
     * Stores both values without checks; a type paired with the wrong target class only shows up
     * as a ClassCastException when the view is clicked.
     */
    public ClickDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Each case casts target again on every click, so the class passed to the constructor must
        // match what that case expects.
        switch (type) {
            // SEARCH_BOX_CLEAR, DROPDOWN_TOGGLE and PASSWORD_TOGGLE were the end-icon clicks of the
            // Material text field (clear text, dropdown, password toggle) that the shrinker had merged
            // into this class. That code lives in the Material library and nothing here creates
            // these types, so they have no case of their own.
            case BOOKMARK:
                // The bookmark id comes from the adapter's items list at the holder's current
                // adapter position, and dbHelper turns it into the full entry.
                BookmarkHolder hBookmark = (BookmarkHolder) target;
                MultiListAdapter adBookmark = hBookmark.adapter;
                try {
                    // This read is inside the try: if the holder is no longer bound,
                    // getAdapterPosition returns -1, items.get(-1) throws, and the catch turns
                    // that into the toast.
                    int id = (Integer) adBookmark.items.get(hBookmark.getAdapterPosition());
                    BookmarkEntry entry = adBookmark.dbHelper.getBookmark(id);
                    // When a tab is already open the new card is parked beside it first, and the URL
                    // is then opened with code 6 instead of 4.
                    if (((BookmarksScreen) adBookmark.query).controller.currentPage != null) {
                        ((BookmarksScreen) adBookmark.query).controller.prepareNewTab();
                        ((BookmarksScreen) adBookmark.query).controller.openUrl(6, (String) entry.url);
                    } else
                        ((BookmarksScreen) adBookmark.query).controller.openUrl(4, (String) entry.url);
                    // Runs only after openUrl returned without throwing; the adapter's callback is
                    // cast to ViewGroup to serve as the parent for the holder's message.
                    hBookmark.showBackgroundMessage((ViewGroup) adBookmark.callback);
                } catch (Exception e) {
                    // The toast text is a literal, not a string resource.
                    Toast.makeText(adBookmark.context, "Oops.. something went wrong",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case OPEN_FILE: {
                // A completed-file row acts in one of two ways: in selectionMode a click toggles
                // the card and the id in selectedIds, otherwise it opens the file or the APK
                // sheet.
                DownloadViewHolder2 hFile = (DownloadViewHolder2) target;
                CompletedTasksAdapter adFile = hFile.owner;
                // taskIds is indexed by the holder position, and the id is the key for both
                // selection and lookup.
                int fileId = (Integer) adFile.taskIds.get(hFile.getAdapterPosition());
                if (adFile.selectionMode) {
                    if (!hFile.card.isChecked()) {
                        hFile.card.setChecked(true);
                        adFile.selectedIds.add(Integer.valueOf(fileId));
                    } else {
                        hFile.card.setChecked(false);
                        // Integer.valueOf makes this remove the id as an object; on a List, an
                        // unboxed int would pick remove by index instead.
                        adFile.selectedIds.remove(Integer.valueOf(fileId));
                    }
                    // Button visibility follows the count: 2 or more hides primaryButton, exactly
                    // 1 shows it, and 0 leaves selection mode.
                    int selectedCount = adFile.selectedIds.size();
                    adFile.activity.setSelectedCount(selectedCount);
                    if (selectedCount > 1) {
                        adFile.primaryButton.setVisibility(View.INVISIBLE);
                    } else if (selectedCount < 1) {
                        // With the flag cleared, the next click on any row opens its file instead
                        // of toggling selection.
                        adFile.selectionMode = false;
                        adFile.activity.exitContextualMode();
                        // Leaving selection mode breaks out early, so secondaryButton keeps its
                        // current visibility.
                        break;
                    } else {
                        adFile.primaryButton.setVisibility(View.VISIBLE);
                    }
                    // Reached only for a count of 1 or more, and secondaryButton is hidden in both
                    // of those cases.
                    adFile.secondaryButton.setVisibility(View.INVISIBLE);
                } else {
                    // Declared outside the try because every catch path breaks, so the compiler
                    // knows it is assigned when the APK sheet below reads its file name.
                    TaskFileRecord fileInfo;
                    try {
                        // Lookup chain: the record gives a tree URI and a file name, and findFile
                        // searches that tree for the name. A throw anywhere in the chain,
                        // including a null record or a null from fromTreeUri, ends in the no-app
                        // toast.
                        fileInfo = adFile.database.getTaskFile(fileId);
                        DocumentFile file = DocumentFile.fromTreeUri(adFile.context, Uri.parse((String) fileInfo.folderUri)).findFile((String) fileInfo.fileName);
                        // findFile returns null when no child of the tree has that name.
                        if (file == null) {
                            hFile.showToast(R.string.unable_to_locate_file);
                            break;
                        }
                        String mime = file.getType();
                        // a directory has no file type to open
                        if ("vnd.android.document/directory".equals(mime))
                            mime = null;
                        // A directory reaches this check with mime set to null by the line above.
                        if (!StringUtils.isNotEmpty(mime)) {
                            hFile.showToast(R.string.unknown_file_type);
                            break;
                        }
                        // Only non-APK types are opened here; an APK type skips this block, leaves
                        // the try and falls through to the info sheet below.
                        if (!mime.equals("application/vnd.android.package-archive")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType((Uri) file.getUri(), mime);
                            // setFlags replaces all flags rather than adding one; the read grant
                            // lets the chosen app open the document URI.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Throws ActivityNotFoundException when no installed app handles the
                            // type, which the catch reports as no app found.
                            adFile.activity.startActivity(intent);
                            break;
                        }
                    } catch (Exception e) {
                        hFile.showToast(R.string.no_app_found_to_open_this_file);
                        break;
                    }
                    try {
                        ApkFileInfoSheet apkFileInfoSheet = new ApkFileInfoSheet();
                        Bundle bundle = new Bundle();
                        // The sheet receives only the file name under the key fileName, not the
                        // folder URI.
                        bundle.putString("fileName", (String) fileInfo.fileName);
                        apkFileInfoSheet.setArguments(bundle);
                        // show can throw, for example after the activity has saved its state; such
                        // failures are swallowed and no sheet appears.
                        apkFileInfoSheet.show(adFile.activity.getSupportFragmentManager(), "apkFileInfoSheet");
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            case HISTORY_VIEW_HOLDER:
                // Sets the clicked entry's URL as the home page: the id from items at the holder's
                // position selects a HomePageEntry, and its url is passed to setHomePage.
                HistoryViewHolder hHistory = (HistoryViewHolder) target;
                MultiListAdapter adHistory = hHistory.adapter;
                HomePageEntry hBook = adHistory.dbHelper.getHomePageEntry((Integer) adHistory.items.get(hHistory.getAdapterPosition()));
                adHistory.dbHelper.setHomePage(hBook.url);
                Toast.makeText(adHistory.context, hBook.title + " is your homepage from now",
                        Toast.LENGTH_SHORT).show();
                // Rebinds every row rather than only the clicked one, so any row that reflects the
                // current home page is redrawn.
                adHistory.notifyDataSetChanged();
                break;
            case HISTORY_ROW:
                HistoryRowHolder hHistoryRow = (HistoryRowHolder) target;
                // Deletion is handed to the owner by adapter position, not by id; a holder that is
                // no longer bound passes -1.
                hHistoryRow.owner.deleteItem(hHistoryRow.getAdapterPosition());
                break;
            case QUICK_LINK:
                QuickLinkViewHolder hQuickLink = (QuickLinkViewHolder) target;
                QuickLinksAdapter adQuickLink = hQuickLink.adapter;
                try {
                    // The quick link's id is read from the adapter's links list and resolved
                    // through linkDatabase.
                    QuickLinkEntry value = adQuickLink.linkDatabase.getQuickLink(
                            (Integer) adQuickLink.links.get(hQuickLink.d()));
                    // Opening and closing the document empties the current page before the new URL
                    // loads.
                    adQuickLink.browser.webView.evaluateJavascript("javascript:document.open();document.close();", null);
                    // These steps hide the home page layout, clear isHomepage and show the web
                    // view container, so the tab switches from its home screen to page mode within
                    // one click.
                    adQuickLink.browser.homePageLayout.setVisibility(View.INVISIBLE);
                    adQuickLink.browser.isHomepage = false;
                    adQuickLink.browser.webViewContainer.setVisibility(View.VISIBLE);
                    // isDragging (the tab has left its home page) is set before loadUrl so that it is
                    // already true when the load starts.
                    adQuickLink.browser.isDragging = true;
                    adQuickLink.browser.webView.loadUrl((String) value.url);
                    // showStopIcon is called only while isLoading is still false at this point.
                    if (!adQuickLink.browser.isLoading)
                        adQuickLink.browser.showStopIcon();
                    // tabManager is told about the tab and URL after the load starts. Everything
                    // sits in one try, so a failure midway leaves the earlier steps applied and
                    // shows nothing.
                    adQuickLink.tabManager.onPageNavigated(adQuickLink.browser, (String) value.url);
                } catch (Exception ignored) {
                }
                break;
            case SEARCH_ENGINE:
                SearchEngineViewHolder2 hSearchEngine = (SearchEngineViewHolder2) target;
                HistoryAdapter adSearchEngine = hSearchEngine.adapter;
                // The previous selection is cleared first, and setSelectedSearchEngine then marks
                // the clicked id.
                adSearchEngine.database.clearSelectedSearchEngine();
                SearchEngineEntry item = adSearchEngine.database.getSearchEngine(
                        (Integer) adSearchEngine.engineIds.get(hSearchEngine.getAdapterPosition()));
                // url holds the engine URL. It is written to the database and also to the
                // tab controller, so the current screen uses it without re-reading.
                String str = (String) item.url;
                adSearchEngine.database.setSearchEngineUrl(str);
                adSearchEngine.database.setSelectedSearchEngine((Integer) adSearchEngine.engineIds.get(hSearchEngine.getAdapterPosition()));
                // Rebinding after the database writes lets the rows show the newly selected
                // engine.
                adSearchEngine.notifyDataSetChanged();
                adSearchEngine.controller.searchUrl = str;
                // This is the fallback icon. It stays in place when isDefault is not 1 or when the
                // lookup below throws.
                int newSearch = R.drawable.search_background;
                try {
                    // Example: an engine titled "Example" with isDefault 1 is looked up as a
                    // drawable named example in the app's own package.
                    int original = item.isDefault;
                    if (original == 1) {
                        // When isDefault is 1, the icon is looked up as a drawable named after the
                        // engine's lowercased title.
                        int icon = StringUtils.getResourceId(adSearchEngine.context,
                                ((String) item.title).toLowerCase(),
                                "drawable",
                                adSearchEngine.context.getPackageName());
                        adSearchEngine.controller.searchEngineIcon = icon;
                        newSearch = icon;
                    } else
                        adSearchEngine.controller.searchEngineIcon = R.drawable.search_background;
                } catch (Exception ignored) {
                    adSearchEngine.controller.searchEngineIcon = R.drawable.search_background;
                } finally {
                    // The finally block runs on every path, so the icon views always get
                    // newSearch, which is still the fallback when the lookup threw.
                    ImageView iconView = (ImageView) adSearchEngine.engineIconView;
                    if (iconView != null) {
                        // Clearing to 0 first means the second call starts from an empty view,
                        // also when newSearch equals the id already shown.
                        iconView.setImageResource(0);
                        iconView.setImageResource(newSearch);
                    }
                    // The tab's connection icon shows the engine icon only while the tab is on its
                    // home page.
                    BrowserFragment tab = adSearchEngine.tab;
                    if (tab.isHomepage) {
                        tab.connectionIconInner.setImageResource(0);
                        tab.connectionIconInner.setImageResource(newSearch);
                    }
                }
                break;
            case QUICK_LINK_AD:
                ImageCardViewHolder hQuickLinkAd = (ImageCardViewHolder) target;
                ThemeAdapter adQuickLinkAd = hQuickLinkAd.owner;
                // The chooser is dismissed before the theme selection is written.
                adQuickLinkAd.listener.dismiss();
                int itemId = (Integer) adQuickLinkAd.themeIds.get(hQuickLinkAd.getAdapterPosition());
                // The old theme id is deselected and the clicked one selected; if they are the
                // same id, it is deselected and then selected again.
                adQuickLinkAd.database.deselectTheme(adQuickLinkAd.selectedThemeId);
                adQuickLinkAd.database.selectTheme(itemId);
                // themeChanged is set on the main activity before any recreate below.
                adQuickLinkAd.mainActivity.themeChanged = true;
                // currentThemeId is the list the card is in: 1 for the dark themes, which offer
                // dark web pages; a light theme offers to turn them off.
                if (adQuickLinkAd.currentThemeId == 1) {
                    // A dark-list card with dark web pages already on, or a light-list card with
                    // them already off, needs no question and applies the night mode at once; the
                    // other two combinations show a popup.
                    if (adQuickLinkAd.database.getDarkWebUi() != 1) {
                        try {
                            AlertDialog.Builder enable = new AlertDialog.Builder(adQuickLinkAd.context);
                            // Inflating with attachToRoot false uses rootLayout only for layout
                            // parameters; the view is then handed to the dialog.
                            View darkEnableView = adQuickLinkAd.mainActivity.getLayoutInflater().inflate(R.layout.popup_dark_web_ui_chooser, adQuickLinkAd.rootLayout, false);
                            enable.setView(darkEnableView);
                            AlertDialog darkEnableDialog = enable.create();
                            MaterialButton no = darkEnableView.findViewById(R.id.noBtn);
                            MaterialButton yes = darkEnableView.findViewById(R.id.yesBtn);
                            // The codes 0 and 1 here and 2 and 3 in the disabler are all distinct,
                            // so one ActionClickListener class can tell the four buttons apart.
                            no.setOnClickListener(new ActionClickListener(hQuickLinkAd, darkEnableDialog, 0));
                            yes.setOnClickListener(new ActionClickListener(hQuickLinkAd, darkEnableDialog, 1));
                            // Neither an outside touch nor back cancels the popup, so the user has
                            // to press one of its buttons.
                            darkEnableDialog.setCanceledOnTouchOutside(false);
                            darkEnableDialog.setCancelable(false);
                            darkEnableDialog.show();
                        } catch (Exception ignored) {
                        }
                    } else {
                        // The default night mode is set first and the activity is then recreated,
                        // so it is rebuilt with the new mode.
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        adQuickLinkAd.mainActivity.recreate();
                    }
                } else if (adQuickLinkAd.database.getDarkWebUi() == 1) {
                    try {
                        AlertDialog.Builder disable = new AlertDialog.Builder(adQuickLinkAd.context);
                        // Same layout steps as the enable popup, but with the disabler layout and
                        // codes 2 and 3.
                        View darkDisableView = adQuickLinkAd.mainActivity.getLayoutInflater().inflate(R.layout.popup_dark_web_ui_disabler, adQuickLinkAd.rootLayout, false);
                        disable.setView(darkDisableView);
                        AlertDialog darkDisableDialog = disable.create();
                        MaterialButton no = darkDisableView.findViewById(R.id.noBtn);
                        MaterialButton yes = darkDisableView.findViewById(R.id.yesBtn);
                        no.setOnClickListener(new ActionClickListener(hQuickLinkAd, darkDisableDialog, 2));
                        yes.setOnClickListener(new ActionClickListener(hQuickLinkAd, darkDisableDialog, 3));
                        darkDisableDialog.setCanceledOnTouchOutside(false);
                        darkDisableDialog.setCancelable(false);
                        darkDisableDialog.show();
                    } catch (Exception ignored) {
                    }
                } else {
                    // Light theme with dark web pages already off: night mode is switched off and
                    // the activity rebuilt.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    adQuickLinkAd.mainActivity.recreate();
                }
                break;
            case DOWNLOAD_VIEW_HOLDER:
                DownloadViewHolder hDownload = (DownloadViewHolder) target;
                // taskIds is indexed by the holder position. The same id is used as the
                // notification id below.
                int id = (Integer) hDownload.adapter.taskIds.get(hDownload.getAdapterPosition());
                if (hDownload.adapter.selectionMode) {
                    if (!hDownload.card.isChecked()) {
                        hDownload.card.setChecked(true);
                        // This local type shadows the type field; it holds the task's status, not
                        // the click type.
                        int type = hDownload.adapter.taskDatabase.getTaskStatus(id);
                        // Statuses 2, 1 and 6 count as active and go to selectedIds. Every other
                        // status goes to pendingSelectionIds and has its notification cancelled.
                        if (type == 2 || type == 1 || type == 6)
                            hDownload.adapter.selectedIds.add(id);
                        else {
                            // A pending id gets its notification cancelled at once, using the task
                            // id as the notification id.
                            hDownload.adapter.pendingSelectionIds.add(id);
                            try {
                                NotificationManager notificationManager1 = (NotificationManager) hDownload.adapter.context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notificationManager1 != null)
                                    notificationManager1.cancel(id);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        hDownload.card.setChecked(false);
                        // In this branch a check adds the id to one list only, so the uncheck
                        // looks in selectedIds first and then in pendingSelectionIds.
                        if (hDownload.adapter.selectedIds.contains(id))
                            hDownload.adapter.selectedIds.remove((Integer) id);
                        else if (hDownload.adapter.pendingSelectionIds.contains(id))
                            hDownload.adapter.pendingSelectionIds.remove((Integer) id);
                    }
                    // The count shown is the sum of both lists; for example, 1 active and 1
                    // pending gives 2, which hides both action buttons.
                    int countOfSelectedItems = hDownload.adapter.selectedIds.size();
                    int sum = hDownload.adapter.pendingSelectionIds.size() + countOfSelectedItems;
                    hDownload.adapter.activity.setSelectedCount(sum);
                    if (sum > 1) {
                        hDownload.adapter.firstActionButton.setVisibility(View.INVISIBLE);
                        hDownload.adapter.secondActionButton.setVisibility(View.INVISIBLE);
                    } else if (sum < 1) {
                        // The flag is cleared before exitContextualMode, so later row clicks act
                        // on the download rather than toggling selection.
                        hDownload.adapter.selectionMode = false;
                        hDownload.adapter.activity.exitContextualMode();
                    } else {
                        // With exactly one item, selectedPosition holds that task id, taken from
                        // whichever list is non-empty. expandedPosition is its index in taskIds:
                        // for taskIds [7, 9, 12] with only 9 selected, selectedPosition is 9 and
                        // expandedPosition is 1.
                        hDownload.adapter.selectedPosition = (Integer) (countOfSelectedItems > 0
                                ? hDownload.adapter.selectedIds.get(0)
                                : hDownload.adapter.pendingSelectionIds.get(0));
                        hDownload.adapter.expandedPosition = hDownload.adapter.taskIds.indexOf(hDownload.adapter.selectedPosition);
                        hDownload.adapter.firstActionButton.setVisibility(View.VISIBLE);
                        // The second action button is offered only when the stored resume support
                        // value for that task is non-zero.
                        if (hDownload.adapter.taskDatabase.getResumeSupport(hDownload.adapter.selectedPosition) != 0)
                            hDownload.adapter.secondActionButton.setVisibility(View.VISIBLE);
                        else
                            hDownload.adapter.secondActionButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Captured before the dialog is built, so the error listener and
                    // notifyItemChanged both refer to this row.
                    int num = hDownload.getAdapterPosition();
                    DownloadInfo info = hDownload.adapter.taskDatabase.getTask(id);
                    // Status 5 opens the error details popup, statuses 3, 2, 1 and 6 send a pause
                    // to the service, and 4 requeues and resumes; any other status does nothing.
                    switch (info.status) {
                        case 5:
                            hDownload.startPauseButton.setBackgroundResource(R.drawable.error_background);
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(hDownload.adapter.context);
                            View dialogView = hDownload.adapter.layoutInflater.inflate(R.layout.popup_error_details_dialog, hDownload.adapter.rootLayout, false);
                            alertBuilder.setView(dialogView);
                            AlertDialog dialog = alertBuilder.create();
                            MaterialTextView fileName = dialogView.findViewById(R.id.fileNameErrorDetailsPopupTV);
                            MaterialTextView errorTV = dialogView.findViewById(R.id.errorErrorDetailsPopupTV);
                            MaterialTextView youMay = dialogView.findViewById(R.id.youMayErrorDetailsPopupTV);
                            MaterialButton refreshDAddressTV = dialogView.findViewById(R.id.refreshDownloadAddressButtonErrorDetailsPopup);
                            MaterialButton startFromBeginningTV = dialogView.findViewById(R.id.startFromBeginningButtonErrorDetailsPopup);
                            MaterialButton retryTV = dialogView.findViewById(R.id.retryButtonErrorDetailsPopup);
                            MaterialButton closeTV = dialogView.findViewById(R.id.closeButtonErrorDetailsPopup);
                            // The record is read again by id, and its errorName picks the message
                            // and the buttons shown. An errorName not listed leaves the layout's
                            // default text and button visibility.
                            DownloadInfo errorInfo = hDownload.adapter.taskDatabase.getTask(info.id);
                            fileName.setText(errorInfo.fileName);
                            // errorName must be non-null, since a switch on a String throws
                            // NullPointerException for null.
                            switch (errorInfo.errorName) {
                                case "UnknownError":
                                    errorTV.setText(R.string.unknown_error);
                                    youMay.setText(R.string.you_may);
                                    refreshDAddressTV.setVisibility(View.VISIBLE);
                                    startFromBeginningTV.setVisibility(View.GONE);
                                    retryTV.setVisibility(View.VISIBLE);
                                    break;
                                case "ConnectionTimedOutException":
                                    errorTV.setText(R.string.connection_timed_out);
                                    youMay.setText(R.string.you_may);
                                    refreshDAddressTV.setVisibility(View.VISIBLE);
                                    startFromBeginningTV.setVisibility(View.GONE);
                                    retryTV.setVisibility(View.VISIBLE);
                                    break;
                                case "ServerTemporarilyUnavailable":
                                    errorTV.setText(R.string.server_temporarily_unavailable);
                                    youMay.setText(R.string.you_may);
                                    refreshDAddressTV.setVisibility(View.VISIBLE);
                                    startFromBeginningTV.setVisibility(View.GONE);
                                    retryTV.setVisibility(View.VISIBLE);
                                    break;
                                case "MalformedURLException":
                                    errorTV.setText(R.string.file_not_found_on_url);
                                    youMay.setText(R.string.you_may);
                                    refreshDAddressTV.setVisibility(View.VISIBLE);
                                    startFromBeginningTV.setVisibility(View.GONE);
                                    retryTV.setVisibility(View.VISIBLE);
                                    break;
                                // Both names share the pause-resume message and leave only the
                                // start-from-beginning button visible.
                                case "PauseResumeNotSupportedException":
                                case "NetworkInterruptedAndPRNOException":
                                    errorTV.setText(R.string.pause_resume_not_supported);
                                    youMay.setText(R.string.you_may);
                                    refreshDAddressTV.setVisibility(View.GONE);
                                    startFromBeginningTV.setVisibility(View.VISIBLE);
                                    retryTV.setVisibility(View.GONE);
                                    break;
                                // Here youMay is hidden instead of given text, and retry is the
                                // only button offered.
                                case "DirectoryNotFoundException":
                                    errorTV.setText(R.string.download_directory_not_found);
                                    youMay.setVisibility(View.GONE);
                                    refreshDAddressTV.setVisibility(View.GONE);
                                    startFromBeginningTV.setVisibility(View.GONE);
                                    retryTV.setVisibility(View.VISIBLE);
                                    break;
                                case "SeveralRetriesException":
                                    errorTV.setText(R.string.failed_after_several_retries);
                                    youMay.setText(R.string.you_may);
                                    refreshDAddressTV.setVisibility(View.VISIBLE);
                                    startFromBeginningTV.setVisibility(View.GONE);
                                    retryTV.setVisibility(View.VISIBLE);
                                    break;
                                // Retry stays available, but the hint changes to the
                                // you_may_delete_some_files_and_then text.
                                case "OutOfSpaceException":
                                    errorTV.setText(R.string.insufficient_storage_space);
                                    youMay.setText(R.string.you_may_delete_some_files_and_then);
                                    refreshDAddressTV.setVisibility(View.GONE);
                                    startFromBeginningTV.setVisibility(View.GONE);
                                    retryTV.setVisibility(View.VISIBLE);
                                    break;
                            }
                            // One listener instance is attached to all four buttons and receives
                            // the dialog, task id, row position, record and start-pause button.
                            ErrorPopupClickListener errorPopupClickListener = new ErrorPopupClickListener(
                                    hDownload.adapter, dialog, info.id, num, errorInfo, hDownload.startPauseButton
                            );
                            refreshDAddressTV.setOnClickListener(errorPopupClickListener);
                            startFromBeginningTV.setOnClickListener(errorPopupClickListener);
                            retryTV.setOnClickListener(errorPopupClickListener);
                            closeTV.setOnClickListener(errorPopupClickListener);
                            dialog.show();
                            break;
                        case 3:
                        case 2:
                        case 1:
                        case 6:
                            Intent pause = new Intent(hDownload.adapter.context, DownloadingService.class);
                            Bundle b = new Bundle();
                            // The extras carry the action under dStatus and the task id under dId.
                            b.putString("dStatus", "Pause");
                            b.putInt("dId", info.id);
                            pause.putExtras(b);
                            hDownload.adapter.context.startService(pause);
                            // The button shows the start drawable at once, without waiting for the
                            // service to act on the pause.
                            hDownload.startPauseButton.setBackgroundResource(R.drawable.start_background_light);
                            break;
                        case 4:
                            hDownload.startPauseButton.setBackgroundResource(R.drawable.pause_background_light);
                            // Status 1 with the text Queued is written before the service starts,
                            // and notifyItemChanged later rebinds this row from the updated
                            // record.
                            hDownload.adapter.taskDatabase.updateDownloadStatus(info.id, 1, "Queued", "-");
                            Intent resume = new Intent(hDownload.adapter.context, DownloadingService.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("dStatus", "ResumeFromRv");
                            bundle2.putInt("dId", info.id);
                            resume.putExtras(bundle2);
                            // From API 26 a service started while the app may be in the background
                            // must be started as foreground, so
                            // ContextCompat.startForegroundService is used there.
                            if (Build.VERSION.SDK_INT >= 26)
                                ContextCompat.startForegroundService(hDownload.adapter.context, resume);
                            else
                                hDownload.adapter.context.startService(resume);
                            hDownload.adapter.notifyItemChanged(num);
                            break;
                    }
                }
                break;
            case GOTO_HOME:
                FileDetailsActivity activity = (FileDetailsActivity) target;
                // Finishing the details activity returns to the activity below it in the back
                // stack.
                activity.finish();
                break;
            case OPEN_COOKIE_SHEET:
                SecurityActivity securityActivity = (SecurityActivity) target;
                // This type serves several controls on the security screen; the clicked view's id
                // picks the action, and an id not listed does nothing.
                int id1 = v.getId();
                if (id1 == R.id.cookiesInfoIB) {
                    try {
                        CookieDialog cookieDialog = new CookieDialog();
                        // The tag cookieSheet names the sheet in the fragment manager; a failure
                        // to show it is ignored.
                        cookieDialog.show(securityActivity.getSupportFragmentManager(), "cookieSheet");
                    } catch (Exception ignored) {
                    }
                } else if (id1 == R.id.resetSiteSettingsBtn) {
                    try {
                        ResetSiteSettingsSheet resetSiteSheet = new ResetSiteSettingsSheet();
                        resetSiteSheet.show(securityActivity.getSupportFragmentManager(), "resetSiteSettingsSheet");
                    } catch (Exception ignored) {
                    }
                } else if (id1 == R.id.backIB)
                    securityActivity.finish();
                break;
            case RESET_SITE:
                ResetSiteSettingsSheet resetSite = (ResetSiteSettingsSheet) target;
                // RESET_SITE and RESET_SETTINGS only close their sheets; no reset work happens in
                // these branches.
                resetSite.dismiss();
                break;
            case RESET_SETTINGS:
                ResetDefaultsSheet resetDefaults = (ResetDefaultsSheet) target;
                resetDefaults.dismiss();
                break;
            case FINISH_STARTUP_ACTIVITY:
                StartupAndExitFeatures startupExit = (StartupAndExitFeatures) target;
                startupExit.finish();
                break;
            case CAST_PAUSE:
                GestureController castCtrl = (GestureController) target;
                try {
                    // Failures of enterPip are ignored, and the finally block still schedules
                    // hiding the controls, so they hide whether or not enterPip succeeded.
                    castCtrl.enterPip();
                } catch (Exception ignored) {
                } finally {
                    castCtrl.hideControlsAfterDelay();
                }
                break;
            case APK_FILE_INFO:
                ApkFileInfoSheet apkSheet = (ApkFileInfoSheet) target;
                apkSheet.dismiss();
                break;
            case INCOGNITO_INFO:
                IncognitoInfoSheet incognitoSheet = (IncognitoInfoSheet) target;
                // The opt-out is stored only when the box is ticked. The sheet is dismissed either way.
                if (incognitoSheet.doNotShowCheckBox.isChecked()) {
                    // The sheet's listener is cast to MainActivity, so when the box is ticked that
                    // listener must be a MainActivity.
                    DownloadManager.getInstance(incognitoSheet.getContext()).hideIncognitoInfo();
                    ((MainActivity) incognitoSheet.listener).showMessage(R.string.done);
                }
                incognitoSheet.dismiss();
                break;
            case MESSAGE_SHEET:
                MessageSheet messageSheet = (MessageSheet) target;
                messageSheet.dismiss();
                break;
            case ABOUT_SHEET:
                // Typed as BaseBottomSheet, so any subclass of it can be dismissed through this
                // type.
                BaseBottomSheet aboutSheet = (BaseBottomSheet) target;
                aboutSheet.dismiss();
                break;
            case TASK_RUNNER:
            // Any type value not listed above, including out-of-range values, expects a Runnable
            // target.
            default:
                // Example: a dispatcher built with SEARCH_BOX_CLEAR and a Runnable target reaches
                // this line and runs that Runnable on the click.
                Runnable taskRunner = (Runnable) target;
                taskRunner.run();
                break;
        }
    }
}
