/*
 * Holds one browser tab as a RecyclerView item: a card with a preview and title, and a full-size
 * page with an ad-blocking WebView, toolbars and a home page of quick links. The constructor looks
 * up every view, wires click and focus listeners, and configures the WebView's settings, clients
 * and download listener from the shared BrowserController. The static helpers and instance methods
 * switch the tab between card form and full-size form, update loading and blocked-request
 * indicators, and fill the connection, shield and blocked-window sheets. A download that arrives
 * while the tab is a card is parked in pendingDownload until t() shows the tab. A window message
 * parked in pendingMessage gets a new WebView only when the blocked-window dialog is dismissed,
 * and a single-thread executor runs the ClearDataThread task whose Future s() cancels.
 */
package app.download;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.journeyapps.barcodescanner.ScanOptions;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.CustomMCV;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.classes.CustomEditText;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.webview.AdblockWebView;
import org.adblockplus.libadblockplus.android.webview.WebViewCounters;

import app.dialogs.BlockedDialog;
import app.dialogs.ConnectionInfoDialog;
import app.dialogs.QuickLaunchMenuDialog;
import app.dialogs.ShieldInfoDialog;
import app.model.DownloadInfo;
import androidx.documentfile.provider.DocumentFile;
import app.tabs.CustomHolder;
import app.util.StringUtils;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

/**
 * Extends RecyclerView.ViewHolder, so itemView is the tab's root view. It implements
 * View.OnClickListener so that one onClick can tell the close, voice, connection, shield, splash
 * logo and QR buttons apart by view id.
 */
public final class BrowserFragment extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final CustomMCV tabCard;
    public final RelativeLayout previewFrame;
    public final RelativeLayout titleFrame;
    public final ConstraintLayout outerLayout;
    public final View dividerView;
    public final Guideline guideline;
    public final RelativeLayout webViewContainer;
    public final ConstraintLayout fullscreenControls;
    public final ConstraintLayout bottomToolbar;
    public final ImageButton homeButton;
    public final ImageButton searchButton;
    public final ImageButton showMoreButton;
    public final RelativeLayout tabsCountFrame;
    public final TextView tabsCountView;
    public final ImageButton reloadButton;
    public final ImageButton tabPreviewButton;
    public final CustomEditText searchEditText;
    public final ImageView connectionIcon;
    public final TextView hostsCountView;
    public final ViewStub findBoxStub;
    public final TextView titleView;
    public final ImageView faviconView;
    /**
     * The page view for this tab. Its clients, download listener and ad-block counters are
     * attached in the constructor, and w() and hideTab() pause it when the tab leaves the
     * full-size view.
     */
    public final AdblockWebView webView;
    public final ProgressBar progressBar;
    public final CoordinatorLayout homePageLayout;
    public final RelativeLayout hostsCountInnerFrame;
    public final ImageView connectionIconInner;
    public final RecyclerView quickLinksView;
    public final QuickLinksAdapter quickLinksAdapter;
    public final GridLayoutManager quickLinksLayoutManager;
    /**
     * A single worker thread, so ClearDataThread tasks submitted by x() and hideTab() run one
     * after another in submit order, never side by side.
     */
    public final ExecutorService executor;
    /**
     * Blocked count shown in hostsCountView and in the shield popups. Each refresh reads it again
     * with get(), so the displayed text follows the atomic value instead of a cached copy.
     */
    public final AtomicInteger blockedCount;
    /**
     * Listener returned by WebViewCounters.bindAdblockWebView around this tab's
     * WebViewCounterListener. It is registered on webView with setEventsListener near the end of
     * the constructor.
     */
    public final AdblockWebView.EventsListener webViewEventsListener;
    /**
     * Back-press callback for this tab. t() removes the callback stored in the controller, stores
     * this one in its place and adds it to the dispatcher, so the tab shown last replaces the
     * previous tab's callback.
     */
    public final BackPressHandler navigationHelper;
    /**
     * Receives every touch on webView through the constructor's touch listener and passes the
     * gestures on to a LongPressListener.
     */
    public final GestureDetector gestureDetector;
    public final SearchController menuHandler;
    public final ImageButton splashLogoButton;
    /**
     * Shared controller that supplies the context, activity, inflater, screen metrics, settings,
     * dialogs and tab count read throughout this class.
     */
    public final BrowserController host;

    public RelativeLayout findBox = null;
    public final ArrayMap extraValues = new ArrayMap();
    public String pendingUrl;
    public boolean isFullscreen = false;
    public boolean isLoading = false;
    /**
     * Animator for progressBar. t() cancels it before setting the bar directly, so a running
     * animation cannot overwrite the value it sets.
     */
    public ObjectAnimator progressAnimator = null;
    public String fallbackTitle = " ";
    public String fallbackUrl = " ";
    public View anchorView = null;
    public AlertDialog blockingDialog = null;
    public AlertDialog secondaryDialog = null;
    public boolean isWebViewReady = false;
    public boolean isHomepage = false;
    /**
     * Download requested while the tab was a card and no folder could be resolved. t() consumes it
     * when the tab is shown full size. Only one is kept, so a later request replaces an earlier
     * one.
     */
    public DownloadInfo pendingDownload = null;
    public boolean isToolbarHidden = false;
    /**
     * Page load percentage; 100 means finished. t() maps it onto progressBar at ten times the
     * value, so a fully loaded page gives 1000.
     */
    public int loadProgress = 100;
    /**
     * Future of the ClearDataThread task. While it is non-null, x() and hideTab() submit no
     * further task; s() cancels it and sets it back to null.
     */
    public Future popupTask = null;
    /**
     * When set, t() makes webView visible again and clears the flag before doing anything else.
     */
    public boolean shouldReloadWebView = false;
    /**
     * URL of the loaded page. When it is null or empty, reloadPage loads nothing, the connection
     * sheet is not opened and I() leaves its sheet empty.
     */
    public String currentUrl = null;
    /**
     * Set by bindBlockedDialog and cleared in the finally of onBlockedDialogDismissed, together
     * with pendingMessage.
     */
    public boolean isTransportPending = false;
    /**
     * Also set by bindBlockedDialog. onBlockedDialogDismissed builds and sends a new WebView only
     * while this is still true, and clears it first.
     */
    public boolean needsWebViewTransport = false;
    /**
     * Message whose obj is cast to WebView.WebViewTransport in onBlockedDialogDismissed. While it
     * is non-null, t() shows the blocked-popup sheet again each time the tab comes forward.
     */
    public Message pendingMessage = null;
    /**
     * Tracks titleFrame in card form: x() makes the title visible and sets this true, and
     * hideTab() hides the title and sets it false.
     */
    public boolean isToolbarVisible = true;
    /**
     * True after t() hides previewFrame for the full-size tab; x() and hideTab() set it back to
     * false. startDownload reads it to choose between prompting for a folder now and parking the
     * request.
     */
    public boolean previewHidden;
    public AlertDialog downloadDialog = null;
    public AlertDialog permissionDialog = null;
    /**
     * Web permission request waiting for an answer. denyPermission() denies it and clears the
     * field.
     */
    public PermissionRequest pendingPermissionRequest = null;
    /**
     * Counter label of the shield popup most recently filled for this tab. setHostsCountLabel
     * assigns it each time bindShieldInfo or onClick builds a shield popup.
     */
    public TextView hostsCountLabel = null;
    public boolean isDragging = false;
    /**
     * While true, onClick starts no second rotation of the splash logo and opens no second quick
     * launch menu.
     */
    public boolean isSplashAnimating = false;
    public static final int DEFAULT_FLAGS = View.SYSTEM_UI_FLAG_VISIBLE;

    /**
     * Builds the tab from its inflated layout. Each lookup searches inside a parent field that has
     * already been assigned, so the order of assignments follows the layout nesting. The
     * controller must already hold its context, activity, inflater, downloads, cookie manager and
     * settings, because all of them are read here.
     */
    public BrowserFragment(BrowserController state, View view) {
        super(view);
        this.host = state;
        // A hardware layer on the root view, so the scale changes in x() and the slide-up
        // animations of u() and the close button render from a GPU layer.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // previewFrame and titleFrame live inside the card; the divider, guideline, web container,
        // toolbars and home page live inside outerLayout.
        tabCard = view.findViewById(R.id.emptyCV);
        previewFrame = tabCard.findViewById(R.id.emptyFrameRL);
        titleFrame = previewFrame.findViewById(R.id.emptyFrameLRL);
        outerLayout = view.findViewById(R.id.outerRL);
        dividerView = outerLayout.findViewById(R.id.dividerView);
        guideline = outerLayout.findViewById(R.id.guideLine);
        webViewContainer = outerLayout.findViewById(R.id.webViewContainer);
        fullscreenControls = outerLayout.findViewById(R.id.tabFSControlsRL);
        RelativeLayout titleLayout = titleFrame.findViewById(R.id.titleRL);
        bottomToolbar = outerLayout.findViewById(R.id.bottomToolbarCL);
        homeButton = bottomToolbar.findViewById(R.id.homePageIB);
        searchButton = bottomToolbar.findViewById(R.id.searchIB);
        showMoreButton = bottomToolbar.findViewById(R.id.showMoreIB);
        tabsCountFrame = bottomToolbar.findViewById(R.id.tabsCountChildTVHPRL);
        tabsCountView = tabsCountFrame.findViewById(R.id.tabsCountChildTVHP);
        reloadButton = bottomToolbar.findViewById(R.id.reloadIB);
        tabPreviewButton = previewFrame.findViewById(R.id.tabPreviewIB);
        searchEditText = fullscreenControls.findViewById(R.id.searchEditText);
        connectionIcon = fullscreenControls.findViewById(R.id.connectionInformationIB);
        RelativeLayout hostsCountFrame = fullscreenControls.findViewById(R.id.hostsCountChildRL);
        hostsCountView = hostsCountFrame.findViewById(R.id.hostsCountChildIBHP);
        ImageButton voiceSearchButton = fullscreenControls.findViewById(R.id.voiceLauncherIBTab);
        // The outer toolbar's connection icon, voice button and blocked-count frame all go to
        // onClick, which branches on the view id.
        connectionIcon.setOnClickListener(this);
        voiceSearchButton.setOnClickListener(this);
        hostsCountFrame.setOnClickListener(this);
        findBoxStub = bottomToolbar.findViewById(R.id.findBoxVS);
        // Removes the field's movement method; the home page search field below gets the same
        // setting.
        searchEditText.setMovementMethod(null);
        titleView = titleLayout.findViewById(R.id.cardTitle);
        faviconView = titleLayout.findViewById(R.id.faviconIB);
        ((ImageButton) titleFrame.findViewById(R.id.closeTabIB)).setOnClickListener(this);
        webView = webViewContainer.findViewById(R.id.webView);
        progressBar = webViewContainer.findViewById(R.id.progressBar);
        homePageLayout = outerLayout.findViewById(R.id.homePageCL);
        CollapsingToolbarLayout collapsingToolbar = homePageLayout.findViewById(R.id.collapsingToolbarLayout);
        ConstraintLayout innerControls = collapsingToolbar.findViewById(R.id.tabFSControlsInner);
        hostsCountInnerFrame = innerControls.findViewById(R.id.hostsCountChildRLInner);
        ImageButton voiceSearchInnerButton = innerControls.findViewById(R.id.voiceLauncherIBTabInner);
        connectionIconInner = innerControls.findViewById(R.id.connectionInformationIBInner);
        CustomEditText innerSearchEditText = innerControls.findViewById(R.id.searchEditTextInner);
        innerSearchEditText.setMovementMethod(null);
        // Each URL field gets its own UrlFieldFocusListener bound to that field, so focus changes
        // report which field they came from.
        innerSearchEditText.setOnFocusChangeListener(new UrlFieldFocusListener(this, innerSearchEditText));
        connectionIconInner.setOnClickListener(this);
        voiceSearchInnerButton.setOnClickListener(this);
        hostsCountInnerFrame.setOnClickListener(this);
        ImageButton btnQrCode = collapsingToolbar.findViewById(R.id.qrCodeScannerIB);
        splashLogoButton = collapsingToolbar.findViewById(R.id.splashLogoIB);
        splashLogoButton.setOnClickListener(this);
        btnQrCode.setOnClickListener(this);
        quickLinksView = homePageLayout.findViewById(R.id.quickLinksRV);
        // The adapter takes the controller's download list, context, activity and inflater along
        // with this tab.
        quickLinksAdapter = new QuickLinksAdapter(state.downloads, state.context, state, this, state.activity, state.inflater);
        // The span of 4 given here is only a starting value; updateGridSpan() replaces it right
        // away from the screen size.
        quickLinksLayoutManager = new GridLayoutManager(state.context, 4);
        quickLinksView.setLayoutManager(this.quickLinksLayoutManager);
        quickLinksView.setAdapter(quickLinksAdapter);
        // Must run after quickLinksAdapter and quickLinksLayoutManager are assigned, because it
        // sets the span on one and reloads the links of the other.
        updateGridSpan();
        executor = Executors.newSingleThreadExecutor();
        blockedCount = new AtomicInteger(0);
        // The counter label starts at 0, matching the new blockedCount.
        hostsCountView.setText(String.valueOf(0));
        webViewEventsListener = WebViewCounters.bindAdblockWebView(new WebViewCounterListener(this));
        navigationHelper = new BackPressHandler(this, view);
        View.OnFocusChangeListener controller = new UrlFieldFocusListener(this, searchEditText);
        searchEditText.setOnFocusChangeListener(controller);
        // The card's listener is built from this tab and the controller with mode 0.
        tabCard.setListener(new CustomHolder(this, state, 0));
        // The chrome client, WebView client and gesture listener are created here but attached
        // only after the WebView settings below are in place.
        BrowserChromeClient chromeClient = new BrowserChromeClient(this, view);
        TabWebViewClient webClient = new TabWebViewClient(this, state, 1);
        GestureDetector.OnGestureListener gestureListener = new LongPressListener(this, state.activity, state, state.context);
        gestureDetector = new GestureDetector(state.context, gestureListener);
        // Passes every touch to gestureDetector and returns false, so the event is not consumed
        // and the WebView still scrolls, zooms and follows links.
        View.OnTouchListener touchListener = (v, event) -> {
            this.gestureDetector.onTouchEvent(event);
            return false;
        };
        webView.setBackgroundColor(state.backgroundColor);
        webView.setLongClickable(true);
        // Autofill is switched off for the page view, only on API 26 and later where the call
        // exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        final WebSettings settings = webView.getSettings();

        // Dark mode on API 33 and later uses the platform's algorithmic darkening. Older WebViews
        // use androidx force dark only when the feature is supported, and prefer the page's own
        // dark theme only when the strategy feature also exists. If neither is supported, nothing
        // is set.
        if (state.darkMode) {
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                // The platform call (API 33+) is what algorithmic darkening comes down to there.
                settings.setAlgorithmicDarkeningAllowed(true);
            } else {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON);
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                        WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING);
                    }
                }
            }
        } else {
            // Light mode switches darkening off explicitly on both paths; no dark strategy is set
            // there.
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                settings.setAlgorithmicDarkeningAllowed(false);
            } else {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF);
                }
            }
        }
        // JavaScript follows the controller's setting; the new WebView built in
        // onBlockedDialogDismissed copies the same value.
        settings.setJavaScriptEnabled(state.javaScriptEnabled);
        // Ad-block provider shared through AdblockHelper; onBlockedDialogDismissed gives its new
        // WebView the same provider.
        webView.setProvider(AdblockHelper.get().getProvider());
        settings.setGeolocationEnabled(state.geolocationEnabled);
        // A scale of 0 leaves the initial zoom to WebView's default, which together with overview
        // mode and a wide viewport below fits the page to the view width.
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        // File URLs cannot be loaded, while DOM storage stays on for pages that use localStorage.
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Together with the next line, page scripts may open new windows, which then reach the
        // chrome client's window-creation callback instead of loading in place.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // An https page may not load http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The user agent is WebView's default plus a product token, with the "; wv" marker
        // removed, e.g. "(Linux; Android N; model; wv)" becomes "(Linux; Android N; model)", so
        // sites see a plain mobile browser string.
        String ua = WebSettings.getDefaultUserAgent(state.context) + " ExampleBrowser/13.0";
        ua = ua.replace("; wv", "");
        settings.setUserAgentString(ua);
        // Saving form data is switched off only up to API 26; the setting is deprecated after
        // that.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
            //noinspection deprecation
            settings.setSaveFormData(false);
        // Third-party cookies are set per WebView from the controller's preference.
        state.cookieManager.setAcceptThirdPartyCookies(webView, state.acceptThirdPartyCookies);
        // Exposes BlobDownloadBridge to page JavaScript as the global object "Android", so any
        // script running in this WebView can call the methods it exposes.
        webView.addJavascriptInterface(new BlobDownloadBridge(state.activity, state.context, state, state.downloads, tabCard), "Android");
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);
        // Downloads started by the page go to a DownloadStartListener bound to this tab.
        webView.setDownloadListener(new DownloadStartListener(this));
        webView.setOnTouchListener(touchListener);
        webView.setEventsListener(webViewEventsListener);
        // Created last, once the WebView is configured; onClick and bindShieldInfo use it for
        // voice search, the search engine menu and favicons.
        menuHandler = new SearchController(this, state.context, state.activity, state.rootLayout, state, state.downloads);
        // Posted, so it runs on a later pass of the main thread, after this holder has been
        // constructed.
        view.post(new BrowserTaskRunnable(this, 1));
    }

    /**
     * Cancels the ClearDataThread future, interrupting it if it is running, unless it was already
     * cancelled. popupTask is set to null in the finally even if cancel throws, so x() or
     * hideTab() can submit a new task. Every exception is swallowed.
     */
    public static void s(BrowserFragment browserFragment) {
        try {
            if (browserFragment.popupTask != null) {
                try {
                    if (!browserFragment.popupTask.isCancelled())
                        browserFragment.popupTask.cancel(true);
                } finally {
                    browserFragment.popupTask = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Brings the tab to full size and makes it the controller's current page. It restores the
     * WebView if flagged, hides the preview, swaps back callbacks, then refreshes the tab count
     * and tutorial check and shows again any dialogs this tab still holds. After that come the
     * parked download, the progress bar, the URL, the blocked-popup sheet and the counter. Most
     * later steps have their own try, so one failure does not skip the rest. carousel.prepareView
     * runs in the finally when isSourceAddWebView is true.
     */
    public static void t(BrowserFragment browserFragment, boolean isSourceAddWebView) {
        ImageButton tabPreview = browserFragment.tabPreviewButton;
        BrowserController state = browserFragment.host;
        View emptyView = browserFragment.itemView;
        try {
            if (browserFragment.shouldReloadWebView) {
                browserFragment.shouldReloadWebView = false;
                browserFragment.webView.setVisibility(View.VISIBLE);
            }

            browserFragment.previewFrame.setVisibility(View.INVISIBLE);
            browserFragment.previewHidden = true;
            state.currentPage = browserFragment;
            Context context = state.context;
            MainActivity activity = state.activity;

            // Clears the preview image and its background while the live page is shown.
            tabPreview.setImageBitmap(null);
            tabPreview.setBackgroundColor(Color.TRANSPARENT);
            browserFragment.updateGridSpan();

            // Removes the previously shown tab's back callback before registering this tab's, so
            // the dispatcher is not left holding both.
            final OnBackPressedCallback backCallback = state.backCallback;
            if (backCallback != null) {
                backCallback.remove();
            }

            final OnBackPressedCallback tabBackCallback = browserFragment.navigationHelper;
            state.backCallback = tabBackCallback;
            state.backDispatcher.addCallback(activity, tabBackCallback);
            tabBackCallback.setEnabled(true);

            // The tab count shown in this tab's toolbar comes from the controller at the moment
            // the tab comes forward.
            final int count = state.getTabCount();
            BrowserController.showTabsCount(browserFragment.tabsCountView, count);
            // The first tab shown full size in this start checks for the tutorial (BrowserTaskRunnable 1);
            // the check posted from the constructor runs while the tab is still a card.
            if (!state.tutorialChecked) {
                state.tutorialChecked = true;
                browserFragment.itemView.post(new BrowserTaskRunnable(browserFragment, 1));
            }

            // Any dialog this tab still references is shown again when the tab comes forward.
            if (browserFragment.blockingDialog != null)
                browserFragment.blockingDialog.show();

            if (browserFragment.secondaryDialog != null)
                browserFragment.secondaryDialog.show();

            if (browserFragment.downloadDialog != null)
                browserFragment.downloadDialog.show();

            // A download parked by startDownload while the tab was a card. It starts at once if
            // the stored folder URI resolves to a name; otherwise, or on any exception, the folder
            // prompt is shown.
            if (browserFragment.pendingDownload != null) {
                try {
                    // a download folder has to be chosen before downloading
                    if (DocumentFile.fromTreeUri(context, Uri.parse(DownloadManager.getDownloadPath())).getName() != null) {
                        new PdfDownloadHost(browserFragment.pendingDownload.url, browserFragment.pendingDownload.userAgent,
                                browserFragment.pendingDownload.contentDisposition, browserFragment.pendingDownload.mimeType,
                                browserFragment.pendingDownload.fileName,
                                browserFragment.pendingDownload.totalSize, browserFragment.pendingDownload.pageUrl,
                                state, state.downloads, state.context, state.activity,
                                browserFragment.webView).start();
                    } else throw new Exception();
                } catch (Exception e) {
                    // The same "folder not chosen" popup that startDownload builds, but with click
                    // modes 1 and 2 and dismiss mode 0 for this path.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.popup_storage_path_not_choosen, state.rootLayout, false);
                    ((MaterialButton) view.findViewById(R.id.chooseDownloadLocationBtn)).setOnClickListener(new BrowserClickListener(browserFragment, 1));
                    ((MaterialButton) view.findViewById(R.id.closeBtn)).setOnClickListener(new BrowserClickListener(browserFragment, 2));
                    builder.setView(view);
                    state.popupDialog = builder.create();
                    Window window = state.popupDialog.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        if (layoutParams != null) {
                            layoutParams.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
                            window.setAttributes(layoutParams);
                        }
                    }
                    state.popupDialog.setOnDismissListener(new DialogDismissListener3(browserFragment, 0));
                    { // the newest request waits for the folder; ActivityResultHandler starts it
                        state.pendingDownloadThread = state.downloadHost = new PdfDownloadHost(browserFragment.pendingDownload.url, browserFragment.pendingDownload.userAgent,
                                browserFragment.pendingDownload.contentDisposition, browserFragment.pendingDownload.mimeType,
                                browserFragment.pendingDownload.fileName,
                                browserFragment.pendingDownload.totalSize, browserFragment.pendingDownload.pageUrl,
                                state, state.downloads, state.context, state.activity,
                                browserFragment.webView);
                    }
                    state.popupDialog.show();
                } finally {
                    // Cleared even if the prompt fails to build, so the same download is not
                    // offered again on the next t().
                    browserFragment.pendingDownload = null;
                }
            }

            try {
                // At 100 the stop icon is swapped back and the bar filled to 1000. Otherwise the
                // bar is set from the percentage, e.g. 37 becomes 370, and stays visible.
                if (browserFragment.loadProgress == 100) {
                    if (browserFragment.progressAnimator != null)
                        browserFragment.progressAnimator.cancel();
                    browserFragment.hideStopIcon();
                    browserFragment.progressBar.setProgress(1000);
                } else {
                    if (browserFragment.progressAnimator != null)
                        browserFragment.progressAnimator.cancel();
                    browserFragment.progressBar.setProgress(browserFragment.loadProgress * 10);
                }
            } catch (Exception ignored) {
            }

            try {
                // Passes this tab's URL back to the controller so the address it shows matches the
                // tab now in front.
                if (StringUtils.isNotEmpty(browserFragment.currentUrl)) {
                    state.updateUrl(browserFragment, browserFragment.currentUrl);
                }
            } catch (Exception ignored) {
            }

            try {
                // A window request still parked in pendingMessage brings the blocked-popup sheet
                // back.
                if (browserFragment.pendingMessage != null)
                    new BlockedDialog().show(activity.getSupportFragmentManager(), "popupBlockedSheet");
            } catch (Exception ignored) {
            }

            try {
                // Syncs the counter label with blockedCount, which may have changed while the tab
                // was a card.
                browserFragment.hostsCountView.setText(String.valueOf(browserFragment.blockedCount.get()));
            } catch (Exception ignored) {
            }
        } finally {
            // Runs even when anything above throws.
            if (isSourceAddWebView) {
                try {
                    state.carousel.prepareView(emptyView);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Slides the tab up by the full screen height over 175 ms, e.g. 2340 px moves it completely
     * above the screen, and then runs BrowserTaskRunnable mode 5. slideOutPending is set before
     * the animation starts.
     */
    public static void u(BrowserFragment browserFragment) {
        BrowserController state = browserFragment.host;
        state.slideOutPending = true;
        browserFragment.itemView.animate().translationY(-state.screenHeight)
                .withEndAction(new BrowserTaskRunnable(browserFragment, 5)).setDuration(175L).start();
    }

    /**
     * Resets the URL bar. The inner connection icon goes back to the controller's default, the
     * outer field is emptied and unfocused, and currentUrl becomes null, after which reloadPage,
     * the connection sheet and I() do nothing.
     */
    public static void v(BrowserFragment browserFragment) {
        ImageView connectionIconInner = browserFragment.connectionIconInner;
        // Setting 0 first makes ImageView load the drawable again even when the resource id is
        // unchanged.
        connectionIconInner.setImageResource(0);
        connectionIconInner.setImageResource(browserFragment.host.defaultIconRes);
        CustomEditText searchEdit = browserFragment.searchEditText;
        Editable text = searchEdit.getText();
        if (StringUtils.isNotEmpty(text)) {
            text.clear();
        }
        if (searchEdit.hasFocus()) {
            searchEdit.clearFocus();
        }
        browserFragment.currentUrl = null;
    }

    /**
     * Hides the keyboard for this tab's window, then pauses the WebView. A failing keyboard call
     * is swallowed, so the pause still happens.
     */
    public static void w(BrowserFragment browserFragment) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) browserFragment.host.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(browserFragment.itemView.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
        browserFragment.webView.onPause();
    }

    /**
     * Turns the tab into its card form at 60% scale, with card elevation and radius from the
     * controller and both the preview and title frames visible. It then submits the
     * ClearDataThread task unless popupTask already holds one; if submitting throws, the preview
     * button gets the controller's background color instead.
     */
    public static void x(BrowserFragment browserFragment) {
        browserFragment.previewHidden = false;
        BrowserController state = browserFragment.host;
        MaterialCardView card = browserFragment.tabCard;
        card.setCardElevation(state.cardElevation);
        card.setRadius(state.cardRadius);
        View itemView = browserFragment.itemView;
        itemView.setScaleX(0.6f);
        itemView.setScaleY(0.6f);
        browserFragment.previewFrame.setVisibility(View.VISIBLE);
        browserFragment.titleFrame.setVisibility(View.VISIBLE);
        browserFragment.isToolbarVisible = true;
        try {
            if (browserFragment.popupTask == null) {
                browserFragment.popupTask = browserFragment.executor.submit(new ClearDataThread(browserFragment, 1));
            }
        } catch (Exception e) {
            browserFragment.tabPreviewButton.setBackgroundColor(state.backgroundColor);
        }
    }

    /**
     * Marks loading finished, hides the bar and shows the reload icon; setting 0 first makes the
     * icon load again even if the id is unchanged.
     */
    public final void hideStopIcon() {
        isLoading = false;
        progressBar.setVisibility(View.INVISIBLE);
        ImageView reload = reloadButton;
        try {
            reload.setImageResource(0);
            reload.setImageResource(R.drawable.reload_background_light);
        } catch (Exception ignored) {
        }
    }

    /**
     * The reverse of hideStopIcon: the bar restarts at 0 and becomes visible, isLoading turns
     * true, and the reload button shows the close drawable while the page loads.
     */
    public final void showStopIcon() {
        ProgressBar progress = progressBar;
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);
        isLoading = true;
        ImageView reload = reloadButton;
        try {
            reload.setImageResource(0);
            reload.setImageResource(R.drawable.close_tab_background);
        } catch (Exception ignored) {
        }
    }

    public final void startDownload(String url, String userAgent, String contentDisposition, String mimeType, String referer, long contentLength, String suggestedName) {
        String fileName = !StringUtils.isNotEmpty(suggestedName) ? StringUtils.isNotEmpty(url) ? url : "Unknown" : suggestedName;
        // Card form: without a folder the request is parked in pendingDownload for t(), replacing
        // any earlier one, and no prompt appears now.
        if (!previewHidden) {
            try {
                if (DocumentFile.fromTreeUri(host.context, Uri.parse(DownloadManager.getDownloadPath())).getName() != null) {
                    new PdfDownloadHost(url, userAgent, contentDisposition, mimeType, fileName, contentLength, referer, host, host.downloads, host.context, host.activity, webView).start();
                } else throw new Exception();
            } catch (Exception e) {
                pendingDownload = new DownloadInfo();
                pendingDownload.url = url;
                pendingDownload.userAgent = userAgent;
                pendingDownload.contentDisposition = contentDisposition;
                pendingDownload.mimeType = mimeType;
                pendingDownload.fileName = fileName;
                pendingDownload.totalSize = contentLength;
                pendingDownload.pageUrl = referer;
            }
        } else {
            // Full-size form: without a folder the prompt appears at once, with click modes 3 and
            // 4 and dismiss mode 1.
            try {
                if (DocumentFile.fromTreeUri(host.context, Uri.parse(DownloadManager.getDownloadPath())).getName() != null) {
                    new PdfDownloadHost(url, userAgent, contentDisposition, mimeType, fileName, contentLength, referer, host, host.downloads, host.context, host.activity, webView).start();
                    // The download has started, so nothing more is done.
                    return;
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                Context context = host.context;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = host.activity.getLayoutInflater();
                @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.popup_storage_path_not_choosen, host.rootLayout, false);
                ((MaterialButton) view.findViewById(R.id.chooseDownloadLocationBtn)).setOnClickListener(new BrowserClickListener(this, 3));
                ((MaterialButton) view.findViewById(R.id.closeBtn)).setOnClickListener(new BrowserClickListener(this, 4));
                builder.setView(view);
                host.popupDialog = builder.create();
                Window window = host.popupDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    if (layoutParams != null) {
                        layoutParams.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
                        window.setAttributes(layoutParams);
                    }
                }
                host.popupDialog.setOnDismissListener(new DialogDismissListener3(this, 1));
                { // the newest request waits for the folder; ActivityResultHandler starts it
                    host.pendingDownloadThread = host.downloadHost =
                            new PdfDownloadHost(url, userAgent, contentDisposition, mimeType, fileName, contentLength, referer, host, host.downloads, context, host.activity, webView);
                }
                host.popupDialog.show();
            }
        }
    }

    /**
     * Completes a parked window request while needsWebViewTransport is still set. A new
     * AdblockWebView with the same JavaScript setting and ad-block provider is placed in the
     * message's WebViewTransport and sent to its target, which hands that view to the window being
     * opened. The finally clears pendingMessage and isTransportPending on every path, even if
     * building the view throws.
     */
    public final void onBlockedDialogDismissed() {
        BrowserController state = this.host;
        try {
            if (needsWebViewTransport) {
                needsWebViewTransport = false;
                AdblockWebView webView = new AdblockWebView(state.context);
                webView.getSettings().setJavaScriptEnabled(state.javaScriptEnabled);
                webView.setProvider(AdblockHelper.get().getProvider());
                // The new view gets its own TabWebViewClient bound to it with mode 0, not the
                // tab's main client.
                webView.setWebViewClient(new TabWebViewClient(this, webView, 0));
                ((WebView.WebViewTransport) pendingMessage.obj).setWebView(webView);
                pendingMessage.sendToTarget();
            }
        } finally {
            pendingMessage = null;
            isTransportPending = false;
        }
    }

    /**
     * Stores the popup's counter label for this tab; it is reassigned each time a shield popup is
     * filled.
     */
    public final void setHostsCountLabel(TextView textView) {
        try {
            hostsCountLabel = textView;
        } catch (Exception e) {
            hostsCountLabel = null;
        }
    }

    /**
     * Sets one quick-link column per 80 dp of the shorter screen side, then reloads the links.
     */
    public final void updateGridSpan() {
        BrowserController state = this.host;
        try {
            // One column per 80 dp of the shorter screen side
            quickLinksLayoutManager.setSpanCount(Math.max(1, (int) (Math.min(state.screenWidth, state.screenHeight) / state.density / 80)));
        } catch (Exception ignored) {
        }
        // The links are reloaded after the span change, and also when the span update throws.
        quickLinksAdapter.reloadLinks();
    }

    /**
     * Fills the blocked-window sheet. It asks the WebView for the focused node's href through a
     * main-looper BundleHandler, then takes the link from the hit test result: for type 7 from
     * getExtra, for type 8 from the handler's bundle under "url". The link row becomes visible
     * only when a non-empty link was found.
     */
    public final void bindBlockedDialog(View popupView, BlockedDialog dialog) {
        MaterialButton openInBtn = popupView.findViewById(R.id.openBlockedPopup);
        RelativeLayout linkLayout = (RelativeLayout) popupView.findViewById(R.id.linkRL);
        TextView linkText = linkLayout.findViewById(R.id.linkTV);
        MaterialButton linkBtn = linkLayout.findViewById(R.id.openLink);
        BundleHandler handler = new BundleHandler(Looper.getMainLooper(), 1);
        Message message = handler.obtainMessage();
        webView.requestFocusNodeHref(message);
        String href = null;
        try {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result.getType() == 7) {
                href = result.getExtra();
            } else if (result.getType() == 8) {
                BaseBundle data = handler.getBundle();
                if (data != null) {
                    href = data.getString("url");
                }
            }
            if (!TextUtils.isEmpty(href)) {
                linkText.setText(href);
                linkLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
        // Set before the buttons are wired; dismissing the sheet later builds the new window in
        // onBlockedDialogDismissed unless something clears this flag first.
        needsWebViewTransport = true;
        linkBtn.setOnClickListener(new ActionClickListener2(this, dialog, href, 3));
        openInBtn.setOnClickListener(new ToolbarClickHandler(this, 10, dialog));
        // Marks a transport as pending; onBlockedDialogDismissed clears it whichever way it ends.
        isTransportPending = true;
    }

    /**
     * Fills the connection information sheet for currentUrl; when the URL is empty the sheet stays
     * as inflated.
     */
    public final void I(View view) {
        BrowserController state = this.host;
        try {
            if (StringUtils.isNotEmpty(currentUrl)) {
                ImageView infoIV = (ImageButton) view.findViewById(R.id.infoIV);
                ImageButton shareBtn = view.findViewById(R.id.shareIB);
                ImageButton copyBtn = view.findViewById(R.id.copyIB);
                MaterialTextView urlTV = view.findViewById(R.id.urlTV);
                MaterialTextView secureOrNotTV = view.findViewById(R.id.secureOrNotTV);
                MaterialTextView infoTV = view.findViewById(R.id.informationTV);
                try {
                    String protocol = new URL(currentUrl).getProtocol();
                    if (protocol.equals("https")) {
                        secureOrNotTV.setText(state.context.getString(R.string.connection_is_secure));
                        infoTV.setText(state.context.getString(R.string.connection_secure_info));
                        infoIV.setImageResource(0);
                        infoIV.setImageResource(R.drawable.lock_background_light);
                    } else {
                        secureOrNotTV.setText(state.context.getString(R.string.connection_is_not_secure));
                        infoTV.setText(state.context.getString(R.string.connection_not_secure_info));
                        infoIV.setImageResource(0);
                        infoIV.setImageResource(R.drawable.info_background_light);
                    }
                    SpannableStringBuilder spannableTitle = new SpannableStringBuilder(currentUrl);
                    spannableTitle.setSpan(new ForegroundColorSpan(state.linkColor), 0,
                            protocol.length(), android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    urlTV.setText(spannableTitle);
                } catch (Exception e) {
                    // A URL that java.net.URL rejects, e.g. "about:blank", is marked not secure,
                    // and the text before its first colon, "about", is colored.
                    try {
                        secureOrNotTV.setText(state.context.getString(R.string.connection_is_not_secure));
                        infoTV.setText(state.context.getString(R.string.connection_not_secure_info));
                        infoIV.setImageResource(0);
                        infoIV.setImageResource(R.drawable.info_background_light);
                        String firstPart = currentUrl.split(":")[0];
                        SpannableStringBuilder spannableTitle = new SpannableStringBuilder(currentUrl);
                        spannableTitle.setSpan(new ForegroundColorSpan(state.linkColor), 0,
                                firstPart.length(), android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        urlTV.setText(spannableTitle);
                    } catch (Exception ignored2) {
                    }
                }
                // Share and copy both use one BrowserClickListener in mode 0.
                BrowserClickListener clickListener = new BrowserClickListener(this, 0);
                shareBtn.setOnClickListener(clickListener);
                copyBtn.setOnClickListener(clickListener);
            }
        } catch (Exception ignored) {
        }
    }

    public final void bindShieldInfo(View popupView, ShieldInfoDialog dialog) {
        BrowserController state = this.host;
        try {
            MaterialButton manageFiltersBtn = popupView.findViewById(R.id.manageFiltersBtn);
            TextView titleTV = popupView.findViewById(R.id.siteTitleTV);
            TextView blockedCountTV = popupView.findViewById(R.id.blockedCounter);
            ImageView faviconIV = popupView.findViewById(R.id.siteFaviconIV);
            MaterialButton adBlockerBtn = popupView.findViewById(R.id.adBlockerBtn);
            MaterialButton popupBlockerBtn = popupView.findViewById(R.id.popupBlockerBtn);
            try {
                blockedCountTV.setText(String.valueOf(blockedCount.get()));
            } catch (Exception ignored) {
            }
            // Keeps the label so this tab holds the counter view of the sheet now shown.
            setHostsCountLabel(blockedCountTV);
            BrowserFragment fragment = state.currentPage;
            Context context = state.context;
            boolean isHomePage = fragment.isHomepage;
            String name = "Unknown";
            if (isHomePage) {
                try {
                    titleTV.setText(R.string.default_homepage);
                    faviconIV.setBackground(null);
                    faviconIV.setImageBitmap(null);
                    faviconIV.setBackground(AppCompatResources.getDrawable(context, R.drawable.earth_background));
                } catch (Exception ignored) {
                    // If setting the homepage title or icon throws, the method returns before the
                    // ad-blocker buttons are wired.
                    return;
                }
            } else {
                try {
                    String host = new URL(state.currentPage.currentUrl).getHost();
                    // An empty host keeps "Unknown", so the substring below always has at least
                    // one character.
                    if (StringUtils.isNotEmpty(host)) {
                        name = host;
                    }
                    titleTV.setText(name);
                    SearchController menuHandler = state.currentPage.menuHandler;
                    String firstChar = name.substring(0, 1);
                    menuHandler.loadFavicon(faviconIV, firstChar);
                } catch (Exception e) {
                    try {
                        // Any failure, including a null or malformed URL, falls back to "Unknown"
                        // with the letter "U"; if even that throws, the buttons are left unwired.
                        titleTV.setText("Unknown");
                        state.currentPage.menuHandler.loadFavicon(faviconIV, "U");
                    } catch (Exception ignored2) {
                        return;
                    }
                }
            }
            try {
                Drawable drawableForAdBlocker;
                int textForAdBlocker;
                // The button text and icon reflect whether the ad blocker is enabled at the moment
                // the sheet opens.
                if (AdblockUtils.isAdblockEnabled(context)) {
                    drawableForAdBlocker = AppCompatResources.getDrawable(context, R.drawable.ad_blocker_on);
                    textForAdBlocker = R.string.ad_blocker_on;
                } else {
                    drawableForAdBlocker = AppCompatResources.getDrawable(context, R.drawable.ad_blocker_off);
                    textForAdBlocker = R.string.ad_blocker_off;
                }
                adBlockerBtn.setText(textForAdBlocker);
                adBlockerBtn.setIcon(drawableForAdBlocker);
                // A single listener in mode 4 serves all three buttons.
                ActionClickListener2 listener =
                        new ActionClickListener2(this, adBlockerBtn, dialog, 4);
                adBlockerBtn.setOnClickListener(listener);
                popupBlockerBtn.setOnClickListener(listener);
                manageFiltersBtn.setOnClickListener(listener);
                // Closes the keyboard so it does not cover the sheet.
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(popupView.getWindowToken(), 0);
                }
            } catch (Exception ignored2) {
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes the tab out of full-size view: the preview is shown, the title hidden, the keyboard
     * closed and the WebView paused, and hidden toolbars are restored. After 275 ms the
     * ClearDataThread task is submitted unless popupTask was set in the meantime. The check is
     * repeated inside the delayed runnable because x() may submit a task during that delay.
     */
    public final void hideTab() {
        previewHidden = false;
        previewFrame.setVisibility(View.VISIBLE);
        titleFrame.setVisibility(View.INVISIBLE);
        isToolbarVisible = false;
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) host.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
        webView.onPause();

        // Toolbars hidden in full-size view are shown again, so the card is never left without
        // them.
        if (isToolbarHidden) {
            showToolbars();
        }

        if (popupTask == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                if (popupTask == null) popupTask = executor.submit(new ClearDataThread(this, 1));
            }, 275L);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        SearchController menuHandler = this.menuHandler;
        // Both voice buttons, in the toolbar and on the home page, start the same voice search.
        if (id == R.id.voiceLauncherIBTab || id == R.id.voiceLauncherIBTabInner) {
            menuHandler.startVoiceSearch();
        } else {
            BrowserController state = this.host;
            boolean idle;
            if (id == R.id.closeTabIB) {
                // The tab is closed only when the carousel is not busy; otherwise the click is
                // ignored.
                if (state.carousel.isNotBusy()) {
                    idle = true;
                } else {
                    idle = false;
                }
                if (idle) {
                    // The same slide-up as u(), but ending with BrowserTaskRunnable mode 2.
                    state.slideOutPending = true;
                    itemView.animate().translationY((float) (-state.screenHeight)).withEndAction(new BrowserTaskRunnable(this, 2)).setDuration(175L).start();
                }
                return;
            }
            if (id == R.id.connectionInformationIBInner) {
                // The inner connection icon opens the search engine menu, with the outer
                // connectionIcon as the first argument and the clicked view as the second.
                menuHandler.showSearchEnginesMenu(connectionIcon, view);
            } else if (id == R.id.connectionInformationIB) {
                try {
                    // The connection sheet opens only for a tab with a URL; any failure is
                    // swallowed.
                    if (StringUtils.isNotEmpty(currentUrl)) {
                        new ConnectionInfoDialog().show(state.activity.getSupportFragmentManager(), "connectionInformationSheet");
                    }
                } catch (Exception ignored) {
                }
            } else if (id == R.id.hostsCountChildRLInner) {
                // Home page shield popup: a fixed homepage title and earth icon, with click and
                // dismiss listeners in mode 0.
                try {
                    View popupView = state.inflater.inflate(R.layout.popup_shield_info, (ViewGroup) this.itemView, false);
                    // Popup width is 80% of the shorter screen side, e.g. 0.8 × 1080 gives 864 px.
                    int width = (int) (0.8 * (double) Math.min(state.screenWidth, state.screenHeight));
                    PopupWindow popupWindow = new PopupWindow(popupView, width, -2, true);
                    popupWindow.setElevation(state.elevation);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setAnimationStyle(R.style.PopupWindowAnimationStyleSmallPopupWindow);
                    MaterialButton manageFiltersBtn = popupView.findViewById(R.id.manageFiltersBtn);
                    TextView titleTV = popupView.findViewById(R.id.siteTitleTV);
                    TextView blockedCountTV = popupView.findViewById(R.id.blockedCounter);
                    ImageView faviconIV = popupView.findViewById(R.id.siteFaviconIV);
                    MaterialButton adBlockerBtn = popupView.findViewById(R.id.adBlockerBtn);
                    MaterialButton popupBlockerBtn = popupView.findViewById(R.id.popupBlockerBtn);
                    try {
                        blockedCountTV.setText(String.valueOf(this.blockedCount.get()));
                    } catch (Exception ignored) {
                    }
                    // The popup's counter label is stored on this tab like the one in
                    // bindShieldInfo.
                    this.setHostsCountLabel(blockedCountTV);
                    titleTV.setText(R.string.default_homepage);
                    faviconIV.setBackground(null);
                    faviconIV.setImageBitmap(null);
                    faviconIV.setBackground(AppCompatResources.getDrawable(state.context, R.drawable.earth_background));
                    Drawable drawable;
                    int text;
                    if (AdblockUtils.isAdblockEnabled(state.context)) {
                        drawable = AppCompatResources.getDrawable(state.context, R.drawable.ad_blocker_on);
                        text = R.string.ad_blocker_on;
                    } else {
                        drawable = AppCompatResources.getDrawable(state.context, R.drawable.ad_blocker_off);
                        text = R.string.ad_blocker_off;
                    }
                    adBlockerBtn.setText(text);
                    adBlockerBtn.setIcon(drawable);
                    AdBlockerClickListener adBlockerClickListener = new AdBlockerClickListener(menuHandler, adBlockerBtn, popupWindow, 0);
                    adBlockerBtn.setOnClickListener(adBlockerClickListener);
                    popupBlockerBtn.setOnClickListener(adBlockerClickListener);
                    manageFiltersBtn.setOnClickListener(adBlockerClickListener);
                    popupWindow.setOnDismissListener(new DismissClearListener(0, menuHandler));
                    // Drops down from the clicked frame, aligned to its end edge.
                    popupWindow.showAsDropDown(view, 0, 0, Gravity.END);
                } catch (Exception e) {
                    // A failure while building or showing the popup shows a message and skips
                    // hiding the keyboard.
                    state.showMessage(R.string.oops_something_went_wrong_try_again);
                    return;
                }
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) (state.context).getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception ignored) {
                }
            } else if (id == R.id.hostsCountChildRL) {
                try {
                    // Site shield popup: the host as title and a favicon from its first letter,
                    // with listeners and the dismiss listener in mode 1.
                    View popupView = state.inflater.inflate(R.layout.popup_shield_info, (ViewGroup) this.itemView, false);
                    int width = (int) (0.8 * (double) Math.min(state.screenWidth, state.screenHeight));
                    PopupWindow popupWindow = new PopupWindow(popupView, width, -2, true);
                    popupWindow.setElevation(state.elevation);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setAnimationStyle(R.style.PopupWindowAnimationStyleSmallPopupWindow);
                    MaterialButton manageFiltersBtn = popupView.findViewById(R.id.manageFiltersBtn);
                    TextView titleTV = popupView.findViewById(R.id.siteTitleTV);
                    TextView blockedCountTV = popupView.findViewById(R.id.blockedCounter);
                    ImageView faviconIV = popupView.findViewById(R.id.siteFaviconIV);
                    MaterialButton adBlockerBtn = popupView.findViewById(R.id.adBlockerBtn);
                    MaterialButton popupBlockerBtn = popupView.findViewById(R.id.popupBlockerBtn);
                    try {
                        blockedCountTV.setText(String.valueOf(this.blockedCount.get()));
                    } catch (Exception ignored) {
                    }
                    this.setHostsCountLabel(blockedCountTV);
                    String firstChar = "U";
                    try {
                        String host = new URL(this.currentUrl).getHost();
                        // An empty host becomes "Unknown", so substring(0, 1) always has a
                        // character to take.
                        if (!StringUtils.isNotEmpty(host)) {
                            host = "Unknown";
                        }
                        titleTV.setText(host);
                        firstChar = host.substring(0, 1);
                    } catch (Exception e) {
                        titleTV.setText("Unknown");
                        firstChar = "U";
                    } finally {
                        // Runs in the finally, so the favicon is loaded with "U" when reading the
                        // URL fails.
                        menuHandler.loadFavicon(faviconIV, firstChar);
                    }
                    Drawable drawable;
                    int text;
                    if (AdblockUtils.isAdblockEnabled(state.context)) {
                            drawable = AppCompatResources.getDrawable(state.context, R.drawable.ad_blocker_on);
                        text = R.string.ad_blocker_on;
                    } else {
                            drawable = AppCompatResources.getDrawable(state.context, R.drawable.ad_blocker_off);
                        text = R.string.ad_blocker_off;
                    }
                    adBlockerBtn.setText(text);
                    adBlockerBtn.setIcon(drawable);
                    AdBlockerClickListener adBlockerClickListener = new AdBlockerClickListener(menuHandler, adBlockerBtn, popupWindow, 1);
                    adBlockerBtn.setOnClickListener(adBlockerClickListener);
                    popupBlockerBtn.setOnClickListener(adBlockerClickListener);
                    manageFiltersBtn.setOnClickListener(adBlockerClickListener);
                    popupWindow.setOnDismissListener(new DismissClearListener(1, menuHandler));
                    popupWindow.showAsDropDown(view, 0, 0, Gravity.END);
                } catch (Exception e) {
                    state.showMessage(R.string.oops_something_went_wrong_try_again);
                    return;
                }
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) (state.context).getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception ignored) {
                }
            } else if (id == R.id.splashLogoIB) {
                try {
                    // A click while the logo is turning is ignored, and no menu opens.
                    if (isSplashAnimating) {
                        return;
                    }
                    isSplashAnimating = true;
                    // A full turn in 350 ms on a hardware layer; BrowserTaskRunnable mode 3 runs
                    // when it ends.
                    splashLogoButton.animate().withLayer().rotationBy(360f).withEndAction(new BrowserTaskRunnable(this, 3)).setDuration(350L).start();
                } catch (Exception e) {
                    try {
                        // If the animation cannot start, the flag is cleared and the quick launch
                        // menu is not shown.
                        isSplashAnimating = false;
                        return;
                    } catch (Exception ignored) {
                    }
                }
                try {
                    // The menu opens right away, while the logo is still turning.
                    new QuickLaunchMenuDialog().show(state.activity.getSupportFragmentManager(), "quickLaunchMenuSheet");
                } catch (Exception e) {
                }
            } else if (id == R.id.qrCodeScannerIB) {
                try {
                    // Starts the QR scanner through the activity's launcher; if launching fails, a
                    // message is shown.
                    state.activity.qrScanLauncher.launch(new ScanOptions());
                } catch (Exception e) {
                    state.showMessage(R.string.unable_to_find_contents);
                }
            }
        }
    }

    /**
     * Undoes toolbar hiding: both toolbars and the divider become visible and the guideline
     * returns to the controller's guidelineBegin. Clearing isToolbarHidden keeps hideTab from
     * calling this again.
     */
    public final void showToolbars() {
        isToolbarHidden = false;
        fullscreenControls.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        bottomToolbar.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        layoutParams.guideBegin = host.guidelineBegin;
        guideline.setLayoutParams(layoutParams);
    }

    /**
     * Shows the stop icon first, then reloads currentUrl with loadUrl only when it is non-empty.
     */
    public final void reloadPage() {
        showStopIcon();
        if (StringUtils.isNotEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * Denies the parked web permission request and clears the field; a request must already be
     * parked when this is called.
     */
    public final void denyPermission() {
        pendingPermissionRequest.deny();
        pendingPermissionRequest = null;
    }

}
