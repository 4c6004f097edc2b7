/*
 * Runs the browser screen: the tabs are the items of a RecyclerView whose adapter is
 * BrowserController and whose layout is CarouselLayoutManager, and the two are linked to each
 * other in onCreate before anything else uses them. onCreate stores the saved bundle, registers
 * the result launchers and the media-control receiver, then posts TabRestoreTask to fill the first
 * tabs. The tab list travels under the "list_state" key across recreations. It is also kept as
 * recent sites when the screen stops in startup mode 1. Incoming intents go through getStartUrl
 * and resolveUrl before a tab opens. Once a URL has opened, onUrlOpened chains the start prompts:
 * privacy notice, what's new, then incognito info, tips or the rate prompt.
 */
package talnotro.gbwdm.pro.activities;

import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.dialogs.ActivityHolder;
import app.dialogs.BlockedDialogListener;
import app.dialogs.BottomSheetListener;
import app.dialogs.ConnectionInfoListener;
import app.dialogs.FileChooserListener;
import app.dialogs.IncognitoInfoSheet;
import app.dialogs.IncognitoListener;
import app.dialogs.PrivacyPolicyDialog;
import app.dialogs.QuickLaunchMenuListener;
import app.dialogs.RateUsHelper;
import app.dialogs.ShareListener;
import app.dialogs.ShieldInfoListener;
import app.dialogs.ShieldListener;
import app.dialogs.ShowMoreSheet;
import app.dialogs.TextScaleListener;
import app.dialogs.ThemesListener;
import app.dialogs.TaskListener;
import app.dialogs.TipsDialog;
import app.dialogs.WhatIsNewDialog;
import app.download.ActivityResultHandler;
import app.download.ActivityResultListener;
import app.download.BrowserController;
import app.download.BrowserFragment;
import app.download.CarouselLayoutManager;
import app.download.ClearDataThread;
import app.download.DownloadManager;
import app.download.GestureController;
import app.download.IndicatorPageObserver;
import app.download.LayoutSizeListener;
import app.download.MainActivityTask;
import app.download.PageIndicatorSync;
import app.download.QuickLinksAdapter;
import app.download.RecyclerScrollListener;
import app.download.TabRestoreTask;
import app.download.ThemedActivity;
import talnotro.gbwdm.pro.R;

/**
 * The browser (the launcher screen): tabs are BrowserFragment cards in a carousel RecyclerView
 * driven by BrowserController; a new-tab button and a bottom bar (main menu) show while the tab
 * overview is open; fullscreen video plays in fullscreenContainer.
 */
public class MainActivity extends ThemedActivity implements View.OnClickListener, ConnectionInfoListener,
        QuickLaunchMenuListener, TextScaleListener, FileChooserListener, ShieldInfoListener, ShieldListener,
        ActivityHolder, BlockedDialogListener, ThemesListener, IncognitoListener, BottomSheetListener, ShareListener, TaskListener {

    public static int initState = 0;

    /**
     * Adapter of the tab list and owner of the tabs, the current page and the gesture controller,
     * so every tab operation here goes through it.
     */
    public BrowserController browserController;
    public CoordinatorLayout coordinatorLayout;
    public RecyclerView recyclerView;
    /**
     * Holds browserController as its holder, and the controller holds it back as its carousel;
     * both links are set in onCreate.
     */
    public CarouselLayoutManager layoutManager;
    public RelativeLayout fullscreenContainer;
    /**
     * The size listener waiting since the last configuration change, kept so the next change can
     * remove it before adding its own.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public boolean themeChanged = false;
    /**
     * While true, onDestroy keeps incognito data even if the activity is finishing.
     */
    public boolean isRecreating = false;
    public AlertDialog gotoSettingsDialog;
    public DownloadManager downloadManager;

    /**
     * All launchers are registered in onCreate, before the activity starts, as the Activity Result
     * API requires. The index given to each handler tells it which launcher the result belongs to.
     */
    public ActivityResultLauncher<Intent> fileChooserLauncher;
    public ActivityResultLauncher<Intent> speechRecognizerLauncher;
    public ActivityResultLauncher<Intent> folderPickerLauncher;
    public ActivityResultLauncher<String> notificationPermissionLauncher;
    public ActivityResultLauncher<String[]> locationPermissionLauncher;
    public ActivityResultLauncher<ScanOptions> qrScanLauncher;
    /** The saved state this screen was recreated from, until TabRestoreTask has reopened its tabs. */
    private Bundle pendingRestore;

    /** Handles the picture-in-picture play/pause actions (broadcast "media_control"). */
    public final BroadcastReceiver mediaControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Anything other than the media_control broadcast is ignored, and so is a null intent.
            if (intent == null || !"media_control".equals(intent.getAction())) return;
            // 2 pauses and 1 plays; any other value does nothing, including the default 0 when the
            // extra is missing.
            final int control = intent.getIntExtra("control_type", 0);
            final BrowserFragment tab = browserController != null ? browserController.currentPage : null;
            if (tab == null) return;
            final GestureController gestures = browserController.gestures;
            // After pausing, the PiP actions are rebuilt with the play code 1 and the start icon.
            // The play branch mirrors this with 2 and the pause icon.
            if (control == 2) {
                tab.webView.evaluateJavascript("(function(){var v=document.querySelectorAll('video');for(var i=0;i<v.length;i++)v[i].pause();})()", null);
                if (gestures != null) gestures.updatePipActions(R.drawable.start_background_light, 1, 1, getString(R.string.app_name));
            } else if (control == 1) {
                // Play starts only the first video element on the page, while pause covers every
                // one.
                tab.webView.evaluateJavascript("(function(){var v=document.querySelector('video');if(v)v.play();})()", null);
                if (gestures != null) gestures.updatePipActions(R.drawable.pause_pip, 2, 2, getString(R.string.app_name));
            }
        }
    };

    /**
     * Uses mode 4, the same value as the new-tab button, and needs onCreate to have set
     * browserController.
     */
    public static void openUrl(MainActivity activity, String url) {
        activity.browserController.openUrl(4, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by onSaveInstanceState to pass these tabs on if the screen is recreated again
        // before TabRestoreTask has rebuilt them.
        pendingRestore = savedInstanceState;
        // The ad-block helper is initialised before the layout is inflated and before any tab is
        // created.
        AdblockHelper.get().init(this);
        setContentView(R.layout.activity_main);
        downloadManager = DownloadManager.getInstance(this);
        coordinatorLayout = findViewById(R.id.mainContainer);
        recyclerView = findViewById(R.id.tabs);
        fullscreenContainer = findViewById(R.id.container);
        final BottomAppBar bottomAppBar = findViewById(R.id.tabsBottomAppBar);
        final FloatingActionButton newTabFab = findViewById(R.id.addBtn);

        // The controller is built first because the layout manager and the RecyclerView both need
        // it.
        browserController = new BrowserController(this, coordinatorLayout, fullscreenContainer);
        layoutManager = new CarouselLayoutManager(this, bottomAppBar, newTabFab, coordinatorLayout);
        layoutManager.holder = browserController;
        browserController.carousel = layoutManager;
        browserController.recyclerView = recyclerView;
        // The fullscreen container serves as both the video frame and the player view.
        browserController.videoFrame = fullscreenContainer;
        browserController.playerView = fullscreenContainer;
        // Without an item animator, tab cards are added and removed without RecyclerView's default
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(browserController);
        newTabFab.setOnClickListener(this);
        // The bottom bar's navigation icon shares onClick with the new-tab button. onClick checks
        // only for addBtn, so this click opens the menu sheet.
        bottomAppBar.setNavigationOnClickListener(this);

        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));
        speechRecognizerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 1));
        folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 2));
        notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultListener(this, 0));
        locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultListener(this, 1));
        qrScanLauncher = registerForActivityResult(new ScanContract(), new ActivityResultListener(this, 2));

        // One static helper is shared by every MainActivity; each onCreate counts as a launch,
        // recreations included.
        if (RateUsHelper.instance == null) RateUsHelper.instance = new RateUsHelper(this);
        RateUsHelper.instance.recordLaunch();

        // Not exported, so it receives only this app's broadcasts; it is unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(this, mediaControlReceiver, new IntentFilter("media_control"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The first tabs are filled once the coordinator has its size
        coordinatorLayout.post(new TabRestoreTask(browserController, coordinatorLayout, this, fullscreenContainer, this,
                savedInstanceState != null, savedInstanceState));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getStartUrl would keep reading the intent that first launched the
        // activity.
        setIntent(intent);
        final String start = getStartUrl();
        // "0" marks a malformed link and "1" means nothing to open; any other text is resolved to
        // a URL or a search.
        if (start.equals("0")) {
            showMessage(R.string.malformed_url);
        } else if (!start.equals("1")) {
            // Posted to the RecyclerView so the tab opens after any pending layout.
            recyclerView.post(new MainActivityTask(this, resolveUrl(start), 0));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new size is applied on the first layout pass that reports it
        if (layoutListener != null) {
            // Removing the earlier listener first leaves at most one waiting, so quick successive
            // changes do not apply an old size.
            coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // Passes the coordinator's size as it is now, before the new layout pass, and 0 while a
        // fullscreen custom view is showing, otherwise 1.
        layoutListener = new LayoutSizeListener(this, coordinatorLayout.getWidth(), coordinatorLayout.getHeight(),
                browserController.customView != null ? 0 : 1);
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        final GestureController gestures = browserController.gestures;
        // The special controls are hidden in PiP and shown again on leaving it.
        if (gestures != null && gestures.specialControls != null) {
            gestures.specialControls.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
        }
        // controlsLayout is only hidden on entering PiP; this method never shows it again.
        if (gestures != null && gestures.controlsLayout != null && isInPictureInPictureMode) {
            gestures.controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Microphone answers: request code 2 is the voice search (started once granted), 11 a page's
     * request to record audio or use the camera (answered here).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A page's camera and microphone request (11) needs every permission it asked for
        boolean allGranted = grantResults.length > 0;
        // Any denial keeps it false; for example [granted, denied] gives false.
        for (int result : grantResults) allGranted &= result == PackageManager.PERMISSION_GRANTED;
        final boolean granted = allGranted;
        final BrowserFragment tab = browserController.currentPage;
        if (requestCode == 2) {
            if (!granted) showMessage(R.string.permission_denied);
            else if (tab != null) tab.menuHandler.startVoiceSearch();
        } else if (requestCode == 11) {
            // The page's request is answered only if the current tab still holds one. The result
            // message is shown either way.
            if (tab != null && tab.pendingPermissionRequest != null) {
                if (granted) {
                    // Grants exactly the resources the page asked for, then drops the request so
                    // it cannot be answered twice.
                    tab.pendingPermissionRequest.grant(tab.pendingPermissionRequest.getResources());
                    tab.pendingPermissionRequest = null;
                } else {
                    tab.denyPermission();
                }
            }
            showMessage(granted ? R.string.permission_granted : R.string.permission_denied);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Recreated again before the tabs were restored (a night-mode change recreates the screen
        // too): hand the tabs on as they were saved
        if (browserController.gestures == null && pendingRestore != null && pendingRestore.getStringArrayList("list_state") != null) {
            outState.putStringArrayList("list_state", pendingRestore.getStringArrayList("list_state"));
            return;
        }
        // Otherwise a copy of the controller's current tab list is saved under the key
        // TabRestoreTask reads from the restored bundle.
        outState.putStringArrayList("list_state", new ArrayList<>(browserController.tabs));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the settings screens: the open tabs follow the stored site settings
        browserController.applySiteSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Startup mode 1 reopens these tabs on the next start (TabRestoreTask)
        try {
            // Incognito tabs are never stored. The old list is cleared before each save, so it
            // holds only the tabs open at this stop.
            if (DownloadManager.getStartupMode() == 1 && !browserController.incognito) {
                DownloadManager.clearRecentSites();
                final ArrayList<String> urls = new ArrayList<>();
                for (String url : browserController.tabs) {
                    // Empty URLs and the entries NewTab and ST are left out.
                    if (!TextUtils.isEmpty(url) && !url.equals("NewTab") && !url.equals("ST")) urls.add(url);
                }
                DownloadManager.saveRecentSites(urls);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch absorbs that.
            unregisterReceiver(mediaControlReceiver);
        } catch (Exception ignored) {
        }
        // Leaving the browser in incognito mode wipes what the pages left behind
        if (browserController != null && browserController.incognito && isFinishing() && !isRecreating) {
            // Runs only when the activity is really finishing and not recreating, so a rotation
            // keeps incognito data. The clearing runs on its own thread.
            new ClearDataThread(this, 0).start();
        }
        super.onDestroy();
    }

    /** A string resource shown as a snackbar over the browser. */
    public void showMessage(int resId) {
        Snackbar.make(coordinatorLayout, resId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * A toast instead of a snackbar, so it does not depend on coordinatorLayout.
     */
    public void showToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * The page the launch intent asks for: "1" when there is none, "0" when it is not a usable
     * URL, otherwise the link or text to open.
     */
    public String getStartUrl() {
        final Intent intent = getIntent();
        // No action, or any action other than the three below (such as the launcher's MAIN), means
        // there is nothing to open.
        if (intent == null || intent.getAction() == null) return "1";
        String text = null;
        switch (intent.getAction()) {
            case Intent.ACTION_VIEW:
                final Uri data = intent.getData();
                if (data == null) return "1";
                text = data.toString();
                // A VIEW URI with no scheme or no host is reported as malformed rather than
                // opened.
                if (data.getScheme() == null || data.getHost() == null) return "0";
                break;
            case Intent.ACTION_SEND:
                text = intent.getStringExtra(Intent.EXTRA_TEXT);
                break;
            case Intent.ACTION_WEB_SEARCH:
                text = intent.getStringExtra("query");
                break;
            default:
                return "1";
        }
        // Whitespace-only text counts as nothing: "  " gives "1" and " a.b " gives "a.b".
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) return "1";
        return text.trim();
    }

    /** A URL as it is (https:// added when no scheme is given), any other text as a search. */
    public String resolveUrl(String input) {
        final String text = input.trim();
        if (browserController.isUrl(text)) {
            return text.contains("://") || text.startsWith("about:") ? text : "https://" + text;
        }
        try {
            String searchUrl = browserController.searchUrl;
            // An empty configured search URL falls back to a default search prefix.
            if (TextUtils.isEmpty(searchUrl)) searchUrl = "https://www.google.com/search?q=";
            // The query is form-encoded, so "a b" becomes "a+b".
            return searchUrl + URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the raw text is returned as is.
            return text;
        }
    }

    /**
     * After the first tab is up: on the first start the privacy notice (its dismissal continues in
     * onPrivacyPolicyDismissed), after an update the what's-new sheet, otherwise straight on.
     */
    public void onUrlOpened() {
        final SharedPreferences prefs = getSharedPreferences("browser_prefs", MODE_PRIVATE);
        long version = 0;
        try {
            // The version stays 0 if the package info cannot be read.
            version = androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (Exception ignored) {
        }
        // -1 means no version was ever stored. The current version is written before any check, so
        // the what's-new sheet appears once per update.
        final long shownVersion = prefs.getLong("whats_new_version", -1);
        prefs.edit().putLong("whats_new_version", version).apply();
        try {
            // The flag is set before the dialog shows, so the notice appears only once. On a first
            // start shownVersion is -1, so no what's-new sheet would follow anyway.
            if (!prefs.getBoolean("privacy_policy_shown", false)) {
                prefs.edit().putBoolean("privacy_policy_shown", true).apply();
                new PrivacyPolicyDialog().show(getSupportFragmentManager(), "privacyPolicySheet");
                return;
            }
            // Stored 41 and current 42 shows the sheet; a stored -1 or an equal version does not.
            if (shownVersion != -1 && shownVersion != version) {
                final WhatIsNewDialog whatIsNew = new WhatIsNewDialog();
                final Bundle args = new Bundle();
                args.putString("whatIsNewText", getString(R.string.what_is_new_info));
                whatIsNew.setArguments(args);
                whatIsNew.show(getSupportFragmentManager(), "whatIsNewSheet");
                return;
            }
        } catch (Exception ignored) {
        }
        // Also reached when showing either dialog threw.
        showStartPrompts(false);
    }

    /** The first start continues with the tips. */
    public void onPrivacyPolicyDismissed() {
        showStartPrompts(true);
    }

    /** The incognito notice while incognito is on (until turned off), else the tips or the rate prompt. */
    public void showStartPrompts(boolean firstStart) {
        // A failure while showing any sheet is swallowed, and then no prompt appears.
        try {
            if (browserController.incognito && DownloadManager.isIncognitoInfoShown()) {
                new IncognitoInfoSheet().show(getSupportFragmentManager(), "incognitoInfoSheet");
            } else if (firstStart) {
                new TipsDialog().show(getSupportFragmentManager(), "tipsSheet");
            } else {
                RateUsHelper.showRateDialogIfNeeded(this);
            }
        } catch (Exception ignored) {
        }
    }

    /** Leaves the browser (menu's exit, back from the overview); with the exit prompt on the user confirms first. */
    public void exitBrowser() {
        try {
            // With the prompt value 1, the user must confirm: Exit finishes the activity and
            // cancel leaves the browser open.
            if (DownloadManager.getExitPrompt() == 1) {
                new AlertDialog.Builder(this).setMessage(R.string.exit_browser_question)
                        .setPositiveButton(R.string.exit, (dialog, which) -> finish())
                        .setNegativeButton(R.string.button_cancel, null).show();
                return;
            }
        } catch (Exception ignored) {
        }
        // Reached when the prompt is off or reading the setting threw.
        finish();
    }

    /** The download list lives in FirstActivity; nothing to refresh here. */
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addBtn) {
            // New tab with the configured home page
            try {
                browserController.openUrl(4, DownloadManager.getHomePageUrl());
            } catch (Exception e) {
                // If reading the home page throws, a NewTab tab opens instead.
                browserController.openUrl(4, "NewTab");
            }
        } else {
            // The overview's menu: the main menu sheet without a page section
            try {
                new ShowMoreSheet().show(getSupportFragmentManager(), "mainMenuBottomSheet");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void showConnectionInformationDialog(View v) {
        // Does nothing when there is no current tab.
        if (browserController.currentPage != null) browserController.currentPage.I(v);
    }

    /** Quick launch sheet: the current tab's quick links as snapping pages with page dots. */
    @Override
    public void onShowQuickLaunchMenu(View menuView) {
        final BrowserFragment tab = browserController.currentPage;
        // Without a current tab, the sheet is left unfilled.
        if (tab == null) return;
        final RecyclerView pages = menuView.findViewById(R.id.viewPager);
        final RVIndicator indicator = menuView.findViewById(R.id.pageIndicator);
        final LinearLayoutManager pagesLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        final QuickLinksAdapter adapter = new QuickLinksAdapter(downloadManager, this, browserController, tab, this, getLayoutInflater());
        pages.setLayoutManager(pagesLayout);
        pages.setAdapter(adapter);
        // Makes the horizontal list come to rest on whole pages.
        new PagerSnapHelper().attachToRecyclerView(pages);
        // PageIndicatorSync holds the list, adapter and indicator, so both scroll events and
        // adapter data changes reach the dots through it.
        final PageIndicatorSync sync = new PageIndicatorSync();
        sync.layoutManager = pagesLayout;
        sync.adapter = adapter;
        sync.indicator = indicator;
        sync.recyclerView = pages;
        sync.pageCallbacks = new RecyclerScrollListener(sync, indicator);
        sync.viewState = new IndicatorPageObserver(sync, indicator);
        pages.addOnScrollListener(sync.pageCallbacks);
        adapter.registerAdapterDataObserver(sync.viewState);
        // Links are loaded only after the observer is registered, so the change notifications
        // reach the indicator.
        adapter.reloadLinks();
        indicator.setDotCount(adapter.getItemCount());
    }

    @Override
    public void showTextScalingPopup(View view) {
        // Does nothing when there is no current tab.
        if (browserController.currentPage != null) browserController.currentPage.menuHandler.setupTextZoomSlider(view);
    }
}
