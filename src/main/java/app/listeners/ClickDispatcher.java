package app.listeners;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import app.storage.documents.c_2;
import app.storage.documents.k_2;
import app.storage.documents.l_2;
import app.storage.documents.t_2;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FileDetailsActivity;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.activities.SecurityActivity;
import talnotro.gbwdm.pro.activities.StartupAndExitFeatures;

import h.BookmarkEntry;

import p1.ForegroundCompat;

import app.download.ActionClickListener;
import app.download.BookmarkHolder;
import app.download.BrowserTab;
import app.download.DownloadManager;
import app.download.DownloadViewHolder;
import app.download.ErrorPopupClickListener;
import app.download.FileListAdapter;
import app.download.FileViewHolder;
import app.download.HistoryAdapter;
import app.download.HistoryRowHolder;
import app.download.HistoryViewHolder;
import app.download.ImageCardViewHolder;
import app.download.MultiListAdapter;
import app.download.QuickLinkViewHolder;
import app.download.QuickLinksAdapter;
import app.download.SearchEngineViewHolder2;
import app.download.ThemeAdapter;
import app.download.PlayerGestureController;

import app.dialogs.AboutSheet;
import app.dialogs.ApkFileInfoSheet;
import app.dialogs.CookieDialog;
import app.dialogs.ResetDefaultsSheet;
import app.dialogs.IncognitoInfoSheet;
import app.dialogs.MessageSheet;
import app.dialogs.ResetSiteSheet;
import app.dialogs.SearchFragment;

import q5.StringUtils;

import s1.ContentInfo;

import s4.HomePageEntry;

import t4.DownloadInfo;

import u4.TaskRunner;

import x4.d_2;

// One click listener shared by many views: the type picks the action,
// the target is the object the action works on.
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Each constant selects one case in onClick, and that case casts target to one fixed class. A
     * target of any other class throws ClassCastException on the first click.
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

    public final int type;
    public final Object target;

    /**
     * Nothing here checks that target suits type. The mismatch shows only when the view is
     * clicked.
     */
    public ClickDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case SEARCH_BOX_CLEAR:
                // A null editText makes this click do nothing, and onTextCleared is not called
                // either.
                SearchBoxHolder hSearch = (SearchBoxHolder) target;
                if (hSearch.editText != null) {
                    Editable editable = hSearch.editText.getText();
                    if (editable != null) editable.clear();
                    hSearch.onTextCleared();
                }
                break;
            case DROPDOWN_TOGGLE:
                DropdownToggleHolder hDropdown = (DropdownToggleHolder) target;
                hDropdown.toggle();
                break;
            case PASSWORD_TOGGLE:
                PasswordToggleHolder hPwd = (PasswordToggleHolder) target;
                if (hPwd.textView != null) {
                    TextView tv = hPwd.textView;
                    // The cursor end is read before the transformation method is swapped and put
                    // back afterwards. getSelectionEnd returns -1 when the text has no selection,
                    // and that value is never restored.
                    int selection = tv.getSelectionEnd();
                    boolean isPassword = tv != null &&
                            tv.getTransformationMethod() instanceof PasswordTransformationMethod;
                    // Plain text is shown by removing the method (null). Any other method, or
                    // none, is replaced by password masking.
                    hPwd.textView.setTransformationMethod(isPassword
                            ? null : PasswordTransformationMethod.getInstance());
                    if (selection >= 0) hPwd.textView.setSelection(selection);
                    hPwd.onToggled();
                }
                break;
            case BOOKMARK:
                BookmarkHolder hBookmark = (BookmarkHolder) target;
                MultiListAdapter adBookmark = hBookmark.adapter;
                try {
                    // items holds Integer ids indexed by the holder position. A stale position or
                    // a missing bookmark lands in the catch below and only shows a toast.
                    int id = (Integer) adBookmark.items.get(hBookmark.d());
                    BookmarkEntry entry = adBookmark.dbHelper.getBookmark(id);
                    // When a page is already open it is closed first, and the URL is then opened
                    // with code 6 instead of 4.
                    if (((SearchFragment) ((ContentInfo) adBookmark.query).second).openedPage != null) {
                        ((SearchFragment) ((ContentInfo) adBookmark.query).second).closeOpenedPage();
                        ((SearchFragment) ((ContentInfo) adBookmark.query).second).open(6, (String) entry.url);
                    } else
                        ((SearchFragment) ((ContentInfo) adBookmark.query).second).open(4, (String) entry.url);
                    hBookmark.onItemOpened((ViewGroup) adBookmark.callback);
                } catch (Exception e) {
                    Toast.makeText(adBookmark.context, "Oops.. something went wrong",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case OPEN_FILE: {
                FileViewHolder hFile = (FileViewHolder) target;
                FileListAdapter adFile = hFile.adapter;
                // fileIds is indexed by the holder position, and the id is the key for both
                // selection and lookup.
                int fileId = (Integer) adFile.fileIds.get(hFile.d());
                if (adFile.selectionMode) {
                    if (!hFile.card.isChecked()) {
                        hFile.card.setChecked(true);
                        // The same Integer.valueOf form is used for add and remove.
                        // remove(Integer) removes by value, whereas remove(int) would remove by
                        // index.
                        adFile.selectedIds.add(Integer.valueOf(fileId));
                    } else {
                        hFile.card.setChecked(false);
                        adFile.selectedIds.remove(Integer.valueOf(fileId));
                    }
                    int selectedCount = adFile.selectedIds.size();
                    adFile.activity.updateCountText(selectedCount);
                    // With 2 or more selected, single-item actions are hidden. With exactly 1 they
                    // are shown again. With 0, selection mode ends.
                    if (selectedCount > 1) {
                        adFile.singleItemView.setVisibility(View.INVISIBLE);
                    } else if (selectedCount < 1) {
                        adFile.selectionMode = false;
                        adFile.activity.hideEditBar();
                        // Leaving selection mode breaks out early, so secondaryView keeps its
                        // current visibility.
                        break;
                    } else {
                        adFile.singleItemView.setVisibility(View.VISIBLE);
                    }
                    adFile.secondaryView.setVisibility(View.INVISIBLE);
                } else {
                    c_2 fileInfo;
                    try {
                        fileInfo = adFile.database.getFileInfo(fileId);
                        // The stored URI and file name are resolved to a document. A null result
                        // means the file is no longer at that location.
                        c_2 file = c_2.m(adFile.context, Uri.parse((String) fileInfo.d)).l((String) fileInfo.c);
                        if (file == null) {
                            hFile.showToast(R.string.unable_to_locate_file);
                            break;
                        }
                        String mime = d_2.r0((Context) file.c, (Uri) file.d, "mime_type");
                        // a directory has no file type to open
                        if ("vnd.android.document/directory".equals(mime))
                            mime = null;
                        if (!StringUtils.hasText(mime)) {
                            hFile.showToast(R.string.unknown_file_type);
                            break;
                        }
                        // Every type except an APK opens in another app, and only APKs fall
                        // through to the info sheet below.
                        if (!mime.equals("application/vnd.android.package-archive")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType((Uri) file.d, mime);
                            // The receiving app is granted read access to the content URI, because
                            // without the grant it cannot read the document.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            adFile.activity.startActivity(intent);
                            break;
                        }
                    } catch (Exception e) {
                        hFile.showToast(R.string.no_app_found_to_open_this_file);
                        break;
                    }
                    // fileInfo is assigned at this point, because the only way out of the try
                    // block without a break is the APK path.
                    try {
                        ApkFileInfoSheet apkFileInfoSheet = new ApkFileInfoSheet();
                        Bundle bundle = new Bundle();
                        bundle.putString("fileName", (String) fileInfo.c);
                        apkFileInfoSheet.setArguments(bundle);
                        apkFileInfoSheet.j(adFile.activity.j(), "apkFileInfoSheet");
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            case HISTORY_VIEW_HOLDER:
                HistoryViewHolder hHistory = (HistoryViewHolder) target;
                MultiListAdapter adHistory = hHistory.adapter;
                // items holds Integer ids indexed by the holder position. The entry's url becomes
                // the stored home page.
                HomePageEntry hBook = adHistory.dbHelper.getHomePageEntry((Integer) adHistory.items.get(hHistory.d()));
                adHistory.dbHelper.setHomePage(hBook.url);
                Toast.makeText(adHistory.context, hBook.title + " is your homepage from now",
                        Toast.LENGTH_SHORT).show();
                adHistory.d();
                break;
            case HISTORY_ROW:
                HistoryRowHolder hHistoryRow = (HistoryRowHolder) target;
                hHistoryRow.owner.openItem(hHistoryRow.d());
                break;
            case QUICK_LINK:
                QuickLinkViewHolder hQuickLink = (QuickLinkViewHolder) target;
                QuickLinksAdapter adQuickLink = hQuickLink.adapter;
                try {
                    ContentInfo value = adQuickLink.database.getQuickLink(
                            (Integer) adQuickLink.linkIds.get(hQuickLink.d()));
                    // The current document is emptied before the new URL loads, so the old page
                    // does not show while the new one is loading.
                    adQuickLink.browser.webView.evaluateJavascript("javascript:document.open();document.close();", null);
                    adQuickLink.browser.homePageView.setVisibility(View.INVISIBLE);
                    adQuickLink.browser.homePageShown = false;
                    adQuickLink.browser.webContainer.setVisibility(View.VISIBLE);
                    // loadRequested is set before loadUrl so that it is already true when the load
                    // starts.
                    adQuickLink.browser.loadRequested = true;
                    adQuickLink.browser.webView.loadUrl((String) value.third);
                    if (!adQuickLink.browser.toolbarShown)
                        adQuickLink.browser.showToolbar();
                    adQuickLink.listener.onLinkOpened(adQuickLink.browser, (String) value.third);
                } catch (Exception ignored) {
                }
                break;
            case SEARCH_ENGINE:
                SearchEngineViewHolder2 hSearchEngine = (SearchEngineViewHolder2) target;
                HistoryAdapter adSearchEngine = hSearchEngine.adapter;
                // The previous selection is cleared before the new one is stored, so only one
                // engine is ever marked selected.
                adSearchEngine.database.clearSelectedSearchEngine();
                ContentInfo item = adSearchEngine.database.getSearchEngine(
                        (Integer) adSearchEngine.engineIds.get(hSearchEngine.d()));
                // fourth holds the engine URL. It is written to the database and also to the
                // fragment, so the current screen uses it without re-reading.
                String str = (String) item.fourth;
                adSearchEngine.database.setSearchEngineUrl(str);
                adSearchEngine.database.setSelectedSearchEngine((Integer) adSearchEngine.engineIds.get(hSearchEngine.d()));
                adSearchEngine.d();
                ((SearchFragment) adSearchEngine.searchFragment).searchEngineUrl = str;
                // This is the fallback icon. It stays in place when third is not 1 or when the
                // lookup below throws.
                int newSearch = R.drawable.search_background;
                try {
                    int original = (Integer) item.third;
                    if (original == 1) {
                        // When third is 1, the icon is looked up as a drawable named after the
                        // engine's lowercased first field.
                        int icon = StringUtils.getIdentifier(adSearchEngine.context,
                                ((String) item.first).toLowerCase(),
                                "drawable",
                                adSearchEngine.context.getPackageName());
                        ((SearchFragment) adSearchEngine.searchFragment).searchEngineIcon = icon;
                        newSearch = icon;
                    } else
                        ((SearchFragment) adSearchEngine.searchFragment).searchEngineIcon = R.drawable.search_background;
                } catch (Exception ignored) {
                    ((SearchFragment) adSearchEngine.searchFragment).searchEngineIcon = R.drawable.search_background;
                } finally {
                    // The finally block runs on every path, so the visible icons always get either
                    // the fallback or the resolved icon.
                    ImageView iconView = (ImageView) adSearchEngine.engineIconView;
                    if (iconView != null) {
                        // The view is set to 0 first, clearing the current drawable before the new
                        // id is set.
                        iconView.setImageResource(0);
                        iconView.setImageResource(newSearch);
                    }
                    BrowserTab tab = (BrowserTab) adSearchEngine.tab;
                    // The tab's icon is updated only while its home page is visible.
                    if (tab.homePageShown) {
                        tab.searchEngineIcon.setImageResource(0);
                        tab.searchEngineIcon.setImageResource(newSearch);
                    }
                }
                break;
            case QUICK_LINK_AD:
                ImageCardViewHolder hQuickLinkAd = (ImageCardViewHolder) target;
                ThemeAdapter adQuickLinkAd = hQuickLinkAd.owner;
                adQuickLinkAd.listener.k();
                int itemId = (Integer) adQuickLinkAd.themeIds.get(hQuickLinkAd.d());
                // The old theme is deselected before the tapped one is selected, keeping a single
                // theme marked selected.
                adQuickLinkAd.database.deselectTheme(adQuickLinkAd.selectedThemeId);
                adQuickLinkAd.database.selectTheme(itemId);
                adQuickLinkAd.mainActivity.themeChanged = true;
                // This test reads selectedThemeId as it stands after the two database calls, not
                // the tapped itemId.
                if (adQuickLinkAd.selectedThemeId == 1) {
                    if (adQuickLinkAd.database.getDarkWebUi() != 1) {
                        try {
                            k_2 enable = new k_2(adQuickLinkAd.context);
                            // The dialog offers dark web UI. ActionClickListener receives codes 0
                            // (no) and 1 (yes) for this dialog.
                            View darkEnableView = adQuickLinkAd.mainActivity.getLayoutInflater().inflate(R.layout.popup_dark_web_ui_chooser, adQuickLinkAd.rootLayout, false);
                            enable.c(darkEnableView);
                            l_2 darkEnableDialog = enable.b();
                            MaterialButton no = darkEnableView.findViewById(R.id.noBtn);
                            MaterialButton yes = darkEnableView.findViewById(R.id.yesBtn);
                            no.setOnClickListener(new ActionClickListener(hQuickLinkAd, darkEnableDialog, 0));
                            yes.setOnClickListener(new ActionClickListener(hQuickLinkAd, darkEnableDialog, 1));
                            // The dialog cannot be dismissed by back or outside touch, so one of
                            // the two buttons must be used.
                            darkEnableDialog.setCanceledOnTouchOutside(false);
                            darkEnableDialog.setCancelable(false);
                            darkEnableDialog.show();
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Dark web UI is already set, so no question is asked and the activity is
                        // recreated at once.
                        t_2.n(2);
                        adQuickLinkAd.mainActivity.recreate();
                    }
                } else if (adQuickLinkAd.database.getDarkWebUi() == 1) {
                    try {
                        k_2 disable = new k_2(adQuickLinkAd.context);
                        // This dialog uses codes 2 (no) and 3 (yes). It appears only when dark web
                        // UI is currently 1.
                        View darkDisableView = adQuickLinkAd.mainActivity.getLayoutInflater().inflate(R.layout.popup_dark_web_ui_disabler, adQuickLinkAd.rootLayout, false);
                        disable.c(darkDisableView);
                        l_2 darkDisableDialog = disable.b();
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
                    t_2.n(1);
                    adQuickLinkAd.mainActivity.recreate();
                }
                break;
            case DOWNLOAD_VIEW_HOLDER:
                DownloadViewHolder hDownload = (DownloadViewHolder) target;
                // downloadIds is indexed by the holder position. The same id is used as the
                // notification id below.
                int id = (Integer) hDownload.adapter.downloadIds.get(hDownload.d());
                if (hDownload.adapter.selectionMode) {
                    if (!hDownload.card.isChecked()) {
                        hDownload.card.setChecked(true);
                        int type = hDownload.adapter.database.getDownloadStatus(id);
                        // Statuses 2, 1 and 6 count as active and go to activeIds. Every other
                        // status goes to inactiveIds and has its notification cancelled.
                        if (type == 2 || type == 1 || type == 6)
                            hDownload.adapter.activeIds.add(id);
                        else {
                            hDownload.adapter.inactiveIds.add(id);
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
                        // The (Integer) cast picks List.remove(Object). Passing a bare int would
                        // remove by index instead.
                        if (hDownload.adapter.activeIds.contains(id))
                            hDownload.adapter.activeIds.remove((Integer) id);
                        else if (hDownload.adapter.inactiveIds.contains(id))
                            hDownload.adapter.inactiveIds.remove((Integer) id);
                    }
                    int countOfSelectedItems = hDownload.adapter.activeIds.size();
                    // The total across both lists drives the edit bar. For example, 1 active and 1
                    // inactive gives 2, which hides the single-item and resume actions.
                    int sum = hDownload.adapter.inactiveIds.size() + countOfSelectedItems;
                    hDownload.adapter.activity.updateCountText(sum);
                    if (sum > 1) {
                        hDownload.adapter.singleItemView.setVisibility(View.INVISIBLE);
                        hDownload.adapter.resumeActionView.setVisibility(View.INVISIBLE);
                    } else if (sum < 1) {
                        hDownload.adapter.selectionMode = false;
                        hDownload.adapter.activity.hideEditBar();
                    } else {
                        // When exactly one item is selected, it is taken from whichever list is
                        // non-empty, with active checked first.
                        hDownload.adapter.selectedId = (Integer) (countOfSelectedItems > 0
                                ? hDownload.adapter.activeIds.get(0)
                                : hDownload.adapter.inactiveIds.get(0));
                        hDownload.adapter.selectedPosition = hDownload.adapter.downloadIds.indexOf(hDownload.adapter.selectedId);
                        hDownload.adapter.singleItemView.setVisibility(View.VISIBLE);
                        // Resume is offered only when the stored resume support is non-zero.
                        if (hDownload.adapter.database.getResumeSupport(hDownload.adapter.selectedId) != 0)
                            hDownload.adapter.resumeActionView.setVisibility(View.VISIBLE);
                        else
                            hDownload.adapter.resumeActionView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    int num = hDownload.d();
                    DownloadInfo info = hDownload.adapter.database.getDownloadInfo(id);
                    // Status 5 shows error details, statuses 3, 2, 1 and 6 pause, and status 4
                    // resumes. Any other status ignores the click.
                    switch (info.status) {
                        case 5:
                            hDownload.actionButton.setBackgroundResource(R.drawable.error_background);
                            k_2 alertBuilder = new k_2(hDownload.adapter.context);
                            View dialogView = hDownload.adapter.inflater.inflate(R.layout.popup_error_details_dialog, hDownload.adapter.rootLayout, false);
                            alertBuilder.c(dialogView);
                            l_2 dialog = alertBuilder.b();
                            MaterialTextView fileName = dialogView.findViewById(R.id.fileNameErrorDetailsPopupTV);
                            MaterialTextView errorTV = dialogView.findViewById(R.id.errorErrorDetailsPopupTV);
                            MaterialTextView youMay = dialogView.findViewById(R.id.youMayErrorDetailsPopupTV);
                            MaterialButton refreshDAddressTV = dialogView.findViewById(R.id.refreshDownloadAddressButtonErrorDetailsPopup);
                            MaterialButton startFromBeginningTV = dialogView.findViewById(R.id.startFromBeginningButtonErrorDetailsPopup);
                            MaterialButton retryTV = dialogView.findViewById(R.id.retryButtonErrorDetailsPopup);
                            MaterialButton closeTV = dialogView.findViewById(R.id.closeButtonErrorDetailsPopup);
                            // The record is read again by id, and its errorType picks the message
                            // and the buttons shown. An errorType not listed leaves the layout's
                            // default text and button visibility.
                            DownloadInfo errorInfo = hDownload.adapter.database.getDownloadInfo(info.id);
                            fileName.setText(errorInfo.fileName);
                            switch (errorInfo.errorType) {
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
                                case "PauseResumeNotSupportedException":
                                case "NetworkInterruptedAndPRNOException":
                                    errorTV.setText(R.string.pause_resume_not_supported);
                                    youMay.setText(R.string.you_may);
                                    refreshDAddressTV.setVisibility(View.GONE);
                                    startFromBeginningTV.setVisibility(View.VISIBLE);
                                    retryTV.setVisibility(View.GONE);
                                    break;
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
                                case "OutOfSpaceException":
                                    errorTV.setText(R.string.insufficient_storage_space);
                                    youMay.setText(R.string.you_may_delete_some_files_and_then);
                                    refreshDAddressTV.setVisibility(View.GONE);
                                    startFromBeginningTV.setVisibility(View.GONE);
                                    retryTV.setVisibility(View.VISIBLE);
                                    break;
                            }
                            // One listener serves all four buttons. It gets the adapter position
                            // and the action button so it can update this row.
                            ErrorPopupClickListener errorPopupClickListener = new ErrorPopupClickListener(
                                    hDownload.adapter, dialog, info.id, num, errorInfo, hDownload.actionButton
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
                            // The service reads the "dStatus" and "dId" extras to learn the
                            // command and the download.
                            b.putString("dStatus", "Pause");
                            b.putInt("dId", info.id);
                            pause.putExtras(b);
                            hDownload.adapter.context.startService(pause);
                            hDownload.actionButton.setBackgroundResource(R.drawable.start_background_light);
                            break;
                        case 4:
                            hDownload.actionButton.setBackgroundResource(R.drawable.pause_background_light);
                            // The row is marked Queued (status 1) in the database before the
                            // service is started.
                            hDownload.adapter.database.updateDownloadStatus(info.id, 1, "Queued", "-");
                            Intent resume = new Intent(hDownload.adapter.context, DownloadingService.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("dStatus", "ResumeFromRv");
                            bundle2.putInt("dId", info.id);
                            resume.putExtras(bundle2);
                            // From API 26 a background app must start the service as a foreground
                            // service. Older versions use a plain startService.
                            if (Build.VERSION.SDK_INT >= 26)
                                ForegroundCompat.startForegroundService(hDownload.adapter.context, resume);
                            else
                                hDownload.adapter.context.startService(resume);
                            hDownload.adapter.e(num);
                            break;
                    }
                }
                break;
            case GOTO_HOME:
                FileDetailsActivity activity = (FileDetailsActivity) target;
                activity.finish();
                break;
            case OPEN_COOKIE_SHEET:
                SecurityActivity securityActivity = (SecurityActivity) target;
                // One listener is shared by several views on this screen, so the view id picks the
                // action. Ids not listed here are ignored.
                int id1 = v.getId();
                if (id1 == R.id.cookiesInfoIB) {
                    try {
                        CookieDialog cookieDialog = new CookieDialog();
                        cookieDialog.j(securityActivity.j(), "cookieSheet");
                    } catch (Exception ignored) {
                    }
                } else if (id1 == R.id.resetSiteSettingsBtn) {
                    try {
                        ResetSiteSheet resetSiteSheet = new ResetSiteSheet();
                        resetSiteSheet.j(securityActivity.j(), "resetSiteSettingsSheet");
                    } catch (Exception ignored) {
                    }
                } else if (id1 == R.id.backIB)
                    securityActivity.finish();
                break;
            case RESET_SITE:
                ResetSiteSheet resetSite = (ResetSiteSheet) target;
                resetSite.k();
                break;
            case RESET_SETTINGS:
                ResetDefaultsSheet resetDefaults = (ResetDefaultsSheet) target;
                resetDefaults.k();
                break;
            case FINISH_STARTUP_ACTIVITY:
                StartupAndExitFeatures startupExit = (StartupAndExitFeatures) target;
                startupExit.finish();
                break;
            case CAST_PAUSE:
                PlayerGestureController castCtrl = (PlayerGestureController) target;
                try {
                    castCtrl.enterPip();
                } catch (Exception ignored) {
                } finally {
                    // Controls are scheduled to hide even when enterPip throws.
                    castCtrl.hideControlsAfterDelay();
                }
                break;
            case APK_FILE_INFO:
                ApkFileInfoSheet apkSheet = (ApkFileInfoSheet) target;
                apkSheet.k();
                break;
            case INCOGNITO_INFO:
                IncognitoInfoSheet incognitoSheet = (IncognitoInfoSheet) target;
                // The opt-out is stored only when the box is ticked. k() is called either way.
                if (incognitoSheet.doNotShowCheckBox.isChecked()) {
                    DownloadManager.getInstance(incognitoSheet.getContext()).disableIncognitoInfo();
                    ((MainActivity) incognitoSheet.listener).showMessage(R.string.done);
                }
                incognitoSheet.k();
                break;
            case MESSAGE_SHEET:
                MessageSheet messageSheet = (MessageSheet) target;
                messageSheet.k();
                break;
            case ABOUT_SHEET:
                AboutSheet aboutSheet = (AboutSheet) target;
                aboutSheet.k();
                break;
            case TASK_RUNNER:
            // Any type value not listed above, including out-of-range values, expects a TaskRunner
            // target.
            default:
                TaskRunner taskRunner = (TaskRunner) target;
                taskRunner.run();
                break;
        }
    }
}
