package app.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The browser's tab controller (one object for the activity state, the tab list and the host of
 * the tabs): the adapter of the carousel RecyclerView whose items are BrowserFragment cards.
 */
public final class BrowserController extends RecyclerView.Adapter<BrowserFragment> {
    public final MainActivity activity;
    public final Context context;
    public final LayoutInflater inflater;
    public final CoordinatorLayout rootLayout;
    public final RelativeLayout container;
    public RecyclerView recyclerView;
    public CarouselLayoutManager carousel;
    public DownloadManager downloads;

    // tabs: one URL per card; tabKeys (a key per tab) and tabStates (the tab's BrowserFragment once
    // bound) run parallel to it
    public final ArrayList<String> tabs = new ArrayList<>();
    public final ArrayList<String> tabKeys = new ArrayList<>();
    public final ArrayList<Object> tabStates = new ArrayList<>();

    public BrowserFragment currentPage;

    public int screenWidth, screenHeight;
    public float density;
    public float elevation, cardElevation, cardRadius;
    public int backgroundColor, previewBackgroundColor, linkColor;
    public int guidelineBegin, toolbarHeight, swipeArea;
    public boolean darkMode, javaScriptEnabled, geolocationEnabled, acceptThirdPartyCookies, incognito;
    public CookieManager cookieManager;
    public int cookieSetting = 1;
    public int defaultIconRes;
    public String iconDir, defaultIconPath;

    public Dialog popupDialog, searchDialog;
    public PdfDownloadHost downloadHost;
    public OnBackPressedCallback backCallback;
    public OnBackPressedDispatcher backDispatcher;

    public boolean slideOutPending, isClosingAll, isRemovingTab, swipeInProgress, isBusy, isAnimating;
    public boolean gestureEnabled = true;
    public boolean fileChosen;
    /** Set once the first full-size tab has looked for the first-run tutorial. */
    public boolean tutorialChecked;
    public ValueCallback<Uri[]> filePathCallback;
    public Thread pendingDownloadThread;
    public GeolocationPermissions.Callback geolocationCallback;
    public String geolocationOrigin;

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public RelativeLayout videoFrame;
    public View playerView, overlayView;
    public GestureController gestures;

    public String searchUrl;
    public int searchEngineIcon;
    public RequestQueue requestQueue;
    public Toast toast;
    public String title;
    public final ArrayDeque<Message> messageQueue = new ArrayDeque<>();
    public int thumbWidth, thumbHeight;
    public final float thumbScaleX = 1f / 3, thumbScaleY = 1f / 3;
    public final Paint thumbPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // --- requests ---
    /** (H6) The open "show more" menu sheet; its menu buttons dismiss it (ShowMoreMenu sets it). */
    public app.dialogs.ShowMoreSheet menuSheet;

    public BrowserController(MainActivity activity, CoordinatorLayout coordinator, RelativeLayout container) {
        this.activity = activity;
        this.context = activity;
        this.inflater = activity.getLayoutInflater();
        this.rootLayout = coordinator;
        this.container = container;
        this.downloads = DownloadManager.getInstance(activity);
        this.backDispatcher = activity.getOnBackPressedDispatcher();
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        setScreenSize(metrics.widthPixels, metrics.heightPixels);
        elevation = 8 * density;
        cardElevation = activity.getResources().getDimensionPixelSize(R.dimen.two);
        cardRadius = activity.getResources().getDimensionPixelSize(R.dimen.six);
        toolbarHeight = (int) (56 * density);
        guidelineBegin = toolbarHeight;
        swipeArea = activity.getResources().getDimensionPixelSize(R.dimen.six);
        final TypedValue value = new TypedValue();
        // darkMode: web pages are drawn dark too; the card background follows the app theme
        final boolean darkTheme = !(activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true) && value.data != 0);
        darkMode = darkTheme && DownloadManager.getDarkWebUi() == 1;
        backgroundColor = darkTheme ? Color.rgb(18, 18, 18) : Color.WHITE;
        previewBackgroundColor = backgroundColor;
        linkColor = activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true) ? value.data : Color.BLUE;
        cookieManager = CookieManager.getInstance();
        try {
            applySiteSettings();
            final Integer incognitoMode = DownloadManager.getBrowserSettings().incognitoMode;
            incognito = incognitoMode != null && incognitoMode == 1;
            searchUrl = DownloadManager.getSearchUrl();
        } catch (Exception e) {
            javaScriptEnabled = true;
        }
        defaultIconRes = R.drawable.search_background;
        searchEngineIcon = R.drawable.search_background;
        final File dir = new File(activity.getFilesDir(), "favicon");
        iconDir = dir.getAbsolutePath() + File.separator;
        defaultIconPath = new File(dir, "no_file_ABC_XYZ").getAbsolutePath();
        title = activity.getString(R.string.app_name);
    }

    /**
     * Reads the site settings again (SettingsCache) and applies them to the cookie manager and to
     * each open tab's web view; new tabs take them from these fields.
     */
    public void applySiteSettings() {
        SettingsCache.refresh(activity);
        javaScriptEnabled = SettingsCache.javaScript == 1;
        geolocationEnabled = SettingsCache.location == 1;
        // sCookies: 0 blocks all cookies, 1 allows all, 2 blocks third-party ones
        cookieSetting = SettingsCache.cookies;
        acceptThirdPartyCookies = cookieSetting == 1;
        cookieManager.setAcceptCookie(cookieSetting != 0);
        for (Object tab : tabStates) {
            if (tab != null) applySiteSettings(((BrowserFragment) tab).webView);
        }
    }

    public void applySiteSettings(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
        webView.getSettings().setGeolocationEnabled(geolocationEnabled);
        cookieManager.setAcceptThirdPartyCookies(webView, acceptThirdPartyCookies);
    }

    public void showMessage(int resId) {
        activity.showMessage(resId);
    }

    public void showToast(int resId) {
        activity.showToast(resId);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public static void showTabsCount(TextView view, int count) {
        view.setText(count > 99 ? ":D" : String.valueOf(count));
    }

    /**
     * Screen size in px; the tab thumbnails are a third of it.
     */
    public void setScreenSize(int width, int height) {
        if (width <= 0 || height <= 0) return;
        screenWidth = width;
        screenHeight = height;
        thumbWidth = Math.max(1, (int) (width * thumbScaleX));
        thumbHeight = Math.max(1, (int) (height * thumbScaleY));
    }

    /**
     * Adds a tab for url at the end. Mode 1 keeps the current tab in front (the new one waits on
     * the right); any other mode (4: new tab and switch to it) brings the new tab in full size.
     */
    public void openUrl(int mode, String url) {
        tabs.add(url);
        tabKeys.add(UUID.randomUUID().toString());
        tabStates.add(null);
        if (carousel != null && carousel.action == -1) {
            carousel.action = mode == 1 ? (carousel.selectedView != null ? 6 : 3) : 4;
        }
        if (recyclerView != null) recyclerView.setItemViewCacheSize(tabs.size());
        notifyItemInserted(tabs.size() - 1);
    }

    /**
     * Same as openUrl; a tab opened for "ST" takes the next pending popup window (messageQueue).
     */
    public void post(int mode, String url) {
        openUrl(mode, url);
    }

    /**
     * Before a background tab is added: the new card is parked to the right of the current one
     * (action 6), or the overview is arranged again with it (action 3).
     */
    public void prepareNewTab() {
        if (carousel != null) carousel.action = carousel.selectedView != null ? 6 : 3;
    }

    /** Loads url in the given tab, leaving its home page if it shows one. */
    public void navigateTo(BrowserFragment tab, String url) {
        if (tab == null || TextUtils.isEmpty(url)) return;
        tab.homePageLayout.setVisibility(View.INVISIBLE);
        tab.isHomepage = false;
        tab.webViewContainer.setVisibility(View.VISIBLE);
        updateUrl(tab, url);
        if (!tab.isLoading) tab.showStopIcon();
        tab.webView.loadUrl(url);
    }

    /** Shows url in the tab's address field and remembers it as the tab's URL. */
    public void updateUrl(BrowserFragment tab, String url) {
        tab.currentUrl = url;
        final int position = tab.getBindingAdapterPosition();
        if (position >= 0 && position < tabs.size()) tabs.set(position, url);
        if (!tab.searchEditText.hasFocus()) tab.searchEditText.setText(url);
    }

    /** The tab moved to another page: keep its URL (history is written when the page finishes). */
    public void onPageNavigated(BrowserFragment tab, String url) {
        if (url == null || url.equals("about:blank")) return;
        updateUrl(tab, url);
    }

    /** Input typed in the tab's search popup was turned into a URL and is opened there. */
    public void recordNavigation(BrowserFragment tab, String url) {
        navigateTo(tab, url);
    }

    public boolean isUrl(String input) {
        if (input == null) return false;
        final String text = input.trim();
        if (text.isEmpty() || text.contains(" ")) return false;
        if (URLUtil.isNetworkUrl(text) || URLUtil.isFileUrl(text) || URLUtil.isAboutUrl(text)) return true;
        return Patterns.WEB_URL.matcher(text).matches();
    }

    /** Loads scanned or pasted text: a URL as it is, anything else as a search. */
    public void loadContent(String content) {
        final String url = activity.resolveUrl(content);
        if (currentPage != null) navigateTo(currentPage, url);
        else openUrl(4, url);
    }

    /** Recognised speech opens in the current tab, as a URL or as a search. */
    public void handleVoiceInput(String text) {
        if (currentPage != null) {
            if (searchDialog != null && searchDialog.isShowing()) searchDialog.dismiss();
            navigateTo(currentPage, currentPage.menuHandler.resolveInput(text));
        } else {
            openUrl(4, activity.resolveUrl(text));
        }
    }

    /** Drops the tab at position; the carousel closes the gap. */
    public void removeTab(View itemView, int position) {
        if (position < 0 || position >= tabs.size()) return;
        tabs.remove(position);
        tabKeys.remove(position);
        tabStates.remove(position);
        if (currentPage != null && currentPage.itemView == itemView) currentPage = null;
        if (carousel != null) {
            carousel.centerIndex = position;
            carousel.selectedView = null;
            carousel.pendingIndex = -1;
            carousel.action = 0;
        }
        notifyItemRemoved(position);
        if (tabs.isEmpty() && carousel != null) {
            carousel.bottomBar.getBehavior().slideUp(carousel.bottomBar);
            carousel.fab.show();
        }
    }

    /** The tab list was filled in one go (restored tabs). */
    public void refreshTabs() {
        // tabs was filled directly (restored tabs): each new entry gets its key and state slot
        while (tabKeys.size() < tabs.size()) {
            tabKeys.add(UUID.randomUUID().toString());
            tabStates.add(null);
        }
        notifyDataSetChanged();
    }

    @Override
    public BrowserFragment onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BrowserFragment(this, inflater.inflate(R.layout.tab_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BrowserFragment holder, int position) {
        // A tab keeps its page in its own web view, so a holder is filled only once for its tab
        // (the item view's tag is the tab's key); a holder reused for another tab loads that one.
        final String key = tabKeys.get(position);
        if (key.equals(holder.itemView.getTag())) return;
        holder.itemView.setTag(key);
        tabStates.set(position, holder);
        // a holder reused for a new tab may still have the settings of an older one
        applySiteSettings(holder.webView);
        BrowserController.showTabsCount(holder.tabsCountView, tabs.size());
        final String url = tabs.get(position);
        if ("ST".equals(url) && !messageQueue.isEmpty()) {
            // A popup window the page opened: the new tab's web view becomes its target
            final Message message = messageQueue.poll();
            holder.homePageLayout.setVisibility(View.INVISIBLE);
            holder.isHomepage = false;
            holder.webViewContainer.setVisibility(View.VISIBLE);
            ((WebView.WebViewTransport) message.obj).setWebView(holder.webView);
            message.sendToTarget();
        } else if (TextUtils.isEmpty(url) || url.equals("NewTab") || url.equals("ST")) {
            holder.isHomepage = true;
            holder.webViewContainer.setVisibility(View.INVISIBLE);
            holder.homePageLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(R.string.new_tab);
        } else {
            navigateTo(holder, url);
        }
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }
}
