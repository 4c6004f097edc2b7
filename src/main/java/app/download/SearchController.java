/*
 * Runs the browser's search popup and turns what the user types into a page load. showSearchPopup
 * builds a full-screen dialog holding the clipboard row, the search field and a history list, and
 * hands this controller to the text-watcher, click and editor-action listeners it attaches.
 * openSearchResult passes the text through resolveInput, which chooses between a direct address
 * and a search-engine query and may record the text in the search history table, then loads the
 * result in the fragment's WebView. The pending-runnable, handler and request-queue fields are
 * shared state that cancelPendingWork clears. The remaining methods serve the same screen with
 * voice input, the search-engine menu and the text-zoom slider.
 */
package app.download;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.classes.CustomEditText;

import app.drawable.LetterIconDrawable;
import app.util.StringUtils;

import java.net.URL;
import java.util.Objects;

public final class SearchController {
    public BrowserFragment fragment;
    public Context context;
    public MainActivity activity;
    public CoordinatorLayout coordinatorLayout;
    public DownloadManager downloadRegistry;
    public BrowserController browserController;

    /**
     * Held as an Object and cast to Runnable only when cancelPendingWork removes it from handler.
     */
    public Object pendingRunnable = null;
    public Handler handler = null;
    /**
     * Null until the first popup; cancelPendingWork tolerates that through its catch.
     */
    public RequestQueue requestQueue = null;

    /**
     * Tag of every suggestion request, so cancelPendingWork can drop the ones still queued.
     */
    public static final String REQUEST_TAG = "MyTag";

    /**
     * Address of the search-suggestion server; the typed text is appended URL-encoded. A test can
     * point it at a local stand-in.
     */
    public static String suggestionUrl = "http://suggestqueries.google.com/complete/search?client=firefox&q=";

    public SearchController(BrowserFragment fragment, Context context, MainActivity activity, CoordinatorLayout coordinatorLayout, BrowserController browserController, DownloadManager downloadRegistry) {
        this.fragment = fragment;
        this.context = context;
        this.activity = activity;
        this.coordinatorLayout = coordinatorLayout;
        this.browserController = browserController;
        this.downloadRegistry = downloadRegistry;
    }

    /**
     * Both steps sit in separate try blocks, so a failure in the first, such as a null handler or
     * a pendingRunnable that is not a Runnable, still lets the queued suggestion requests be
     * cancelled. A null requestQueue before any popup has been shown is swallowed the same way.
     */
    public final void cancelPendingWork() {
        try {
            if (pendingRunnable != null) {
                handler.removeCallbacks((Runnable) pendingRunnable);
                // Cleared only after a successful removal, so a failed cast leaves the field set.
                pendingRunnable = null;
            }
        } catch (Exception ignored) {
        }

        try {
            requestQueue.cancelAll(REQUEST_TAG);
        } catch (Exception ignored) {
        }
    }

    /**
     * A full-screen dialog with the given content, sized and animated as the search popup's window is: the
     * browser's other full-screen lists (bookmarks, history, search engines) open through it.
     */
    public static Dialog fullScreenDialog(Context context, View content) {
        Dialog dialog = new Dialog(context, R.style.full_screen_dialog);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.windowAnimations = R.style.NetworkPopupWindowAnimationStyle;
                window.setAttributes(params);
            }
        }
        return dialog;
    }

    /**
     * Builds the popup the same way fullScreenDialog does, but keeps it on
     * browserController.searchDialog, which the history adapter also receives; each call replaces
     * the dialog stored there.
     */
    public final void showSearchPopup(String url) {
        View textRootView = browserController.inflater.inflate(R.layout.popup_search, coordinatorLayout, false);
        browserController.searchDialog = new Dialog(context, R.style.full_screen_dialog);
        browserController.searchDialog.setContentView(textRootView);
        Window window = browserController.searchDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (params != null) {
                params.windowAnimations = R.style.NetworkPopupWindowAnimationStyle;
                window.setAttributes(params);
            }
        }

        ConstraintLayout clipBoardMetaDataRL = textRootView.findViewById(R.id.cbMetaDataRL);
        ImageButton editCBIB = clipBoardMetaDataRL.findViewById(R.id.editCBIB);
        ImageButton loadCBIB = clipBoardMetaDataRL.findViewById(R.id.loadCBIB);
        TextView clipBoardDataTV = clipBoardMetaDataRL.findViewById(R.id.clipBoardDataTV);

        RelativeLayout searchETRL = textRootView.findViewById(R.id.searchETRL);
        ImageView innerSearchEngineIV = searchETRL.findViewById(R.id.innerSearchEngineIV);
        ImageButton voiceLauncherIB = searchETRL.findViewById(R.id.voiceLauncherIB);
        ImageButton closeSearchET = searchETRL.findViewById(R.id.closeSearchETHP);
        CustomEditText popupSearchET = searchETRL.findViewById(R.id.popupSearchETHP);

        innerSearchEngineIV.setImageResource(0);
        innerSearchEngineIV.setImageResource(browserController.searchEngineIcon);
        popupSearchET.requestFocus();

        RecyclerView searchRV = textRootView.findViewById(R.id.searchRVHomePage);
        searchRV.setLayoutManager(new LinearLayoutManager(context));
        SearchHistoryAdapter searchAdapter = new SearchHistoryAdapter(popupSearchET,
                browserController.searchDialog, clipBoardMetaDataRL, voiceLauncherIB, closeSearchET, downloadRegistry, fragment, browserController);
        searchAdapter.setHasStableIds(false);
        searchRV.setAdapter(searchAdapter);

        searchAdapter.loadSearchHistory();

        try {
            // The current address is offered for editing only off the home page and only when it
            // is non-empty. It is cleared and appended, then fully selected so typing replaces it,
            // and the voice button gives way to the clear button because the field now holds text.
            // Any exception leaves the field as it was.
            if (!fragment.isHomepage) {
                if (StringUtils.isNotEmpty(url)) {
                    Editable editable = popupSearchET.getText();
                    if (editable != null) editable.clear();
                    popupSearchET.append(url);
                    popupSearchET.selectAll();

                    voiceLauncherIB.setVisibility(View.INVISIBLE);
                    closeSearchET.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // Reading the clipboard can fail or yield nothing; both cases hide the clipboard row,
            // so the row is visible only when there is text to offer.
            String clipBoardData = StringUtils.readClipboard(context);

            if (StringUtils.isNotEmpty(clipBoardData)) {
                clipBoardMetaDataRL.setVisibility(View.VISIBLE);

                // Line breaks become spaces for the one-line preview; replaceAll treats the
                // separator as a regular expression, and the clipBoardData string itself stays
                // unchanged.
                String cbData = clipBoardData.replaceAll(System.lineSeparator(), " ");
                clipBoardDataTV.setText(cbData);
            } else {
                clipBoardMetaDataRL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            clipBoardMetaDataRL.setVisibility(View.GONE);
        }

        // The queue is created by the first popup and reused; a fresh main-thread handler is
        // created per popup. cancelPendingWork acts on the queue and the last handler.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        handler = new Handler(Looper.getMainLooper());
        // The watcher and the click listener receive this controller plus the views they toggle;
        // one click listener instance serves all five buttons below.
        SearchTextWatcher2 searchTextWatcher = new SearchTextWatcher2(this, popupSearchET, voiceLauncherIB, closeSearchET, clipBoardMetaDataRL, searchAdapter, clipBoardDataTV);
        popupSearchET.addTextChangedListener(searchTextWatcher);
        SearchClickListener onClickListener = new SearchClickListener(this, innerSearchEngineIV, popupSearchET, closeSearchET, voiceLauncherIB, clipBoardDataTV, clipBoardMetaDataRL);
        innerSearchEngineIV.setOnClickListener(onClickListener);
        voiceLauncherIB.setOnClickListener(onClickListener);
        closeSearchET.setOnClickListener(onClickListener);
        editCBIB.setOnClickListener(onClickListener);
        loadCBIB.setOnClickListener(onClickListener);

        popupSearchET.setOnEditorActionListener(new SearchActionListener(this, popupSearchET));

        // The dismiss listener gets the same watcher instance attached above, together with the
        // field it is attached to.
        browserController.searchDialog.setOnDismissListener(new DismissCleanupListener(this, popupSearchET, searchTextWatcher));

        // Touching outside or pressing back cancels the dialog, and a cancelled dialog is
        // dismissed, so the dismiss listener runs on each of these ways out.
        browserController.searchDialog.setCanceledOnTouchOutside(true);
        browserController.searchDialog.setCancelable(true);

        browserController.searchDialog.show();
    }

    /**
     * resolveInput runs before the dialog closes, so any history write happens first. The text is
     * then loaded as the resolved address; for example, "hello world" becomes searchUrl followed
     * by hello%20world.
     */
    public final void openSearchResult(final String url, final Dialog dialog) {
        String query = resolveInput(url);

        dialog.dismiss();

        // The flag is read here before the lines below clear isHomepage, so isDragging is set only
        // when leaving the home page.
        if (fragment.isHomepage) fragment.isDragging = true;

        fragment.homePageLayout.setVisibility(View.INVISIBLE);
        fragment.isHomepage = false;

        fragment.webViewContainer.setVisibility(View.VISIBLE);
        // The current document is emptied by script before loadUrl, so the old page's content is
        // gone while the new one loads.
        fragment.webView.evaluateJavascript("javascript:document.open();document.close();", null);
        fragment.webView.loadUrl(query);

        if (!fragment.isLoading) fragment.showStopIcon();

        // updateUrl receives the resolved URL rather than the raw input.
        browserController.updateUrl(fragment, query);
    }

    /**
     * The favicon comes from the fragment's WebView, meaning the page currently loaded, not from
     * url; url only feeds the letter icon used when the WebView has no favicon. Both the
     * background and the bitmap are cleared first so an earlier icon on a reused view never shows
     * through, and any exception leaves the earth background.
     */
    public final void loadFavicon(ImageView favicon, String url) {
        try {
            favicon.setBackground(null);
            favicon.setImageBitmap(null);

            Bitmap bm = fragment.webView.getFavicon();
            if (bm != null) {
                favicon.setImageBitmap(bm);
            } else {
                LetterIconDrawable letterIconDrawable = new LetterIconDrawable(context, url);
                favicon.setBackground(letterIconDrawable);
            }
        } catch (Exception e) {
            favicon.setBackground(ContextCompat.getDrawable(context, R.drawable.earth_background));
        }
    }

    public final String resolveInput(String input) {
        try {
            // Constructed only to test the syntax and then discarded. A MalformedURLException
            // sends control to the catch below, as does any exception from the history write
            // inside this block.
            new URL(input);

            if (browserController.isUrl(input)) {
                if (!browserController.incognito) {
                    Integer sHCheck = downloadRegistry.getSearchHistoryEnabled();
                    // sHCheck is unboxed for the comparison, so a null from
                    // getSearchHistoryEnabled throws here.
                    if (sHCheck == 1) {
                        boolean eligibleToAdd = downloadRegistry.shouldSaveSearch(input);
                        if (eligibleToAdd) {
                            ContentValues values = new ContentValues();
                            values.put("sItemTitle", input);
                            DownloadManager.database.insert("searchItemTBL", null, values);
                        }
                    }
                }
                return input;
            } else {
                if (!browserController.incognito) {
                    Integer sHCheck = downloadRegistry.getSearchHistoryEnabled();
                    if (sHCheck == 1) {
                        boolean eligibleToAdd = downloadRegistry.shouldSaveSearch(input);
                        if (eligibleToAdd) {
                            ContentValues values = new ContentValues();
                            values.put("sItemTitle", input);
                            DownloadManager.database.insert("searchItemTBL", null, values);
                        }
                    }
                }
                return browserController.searchUrl + android.net.Uri.encode(input);
            }
        } catch (Exception e) {
            try {
                if (UrlValidator.instance.isValid(input)) {
                    if (!browserController.incognito) {
                        Integer sHCheck = downloadRegistry.getSearchHistoryEnabled();
                        if (sHCheck == 1) {
                            boolean eligibleToAdd = downloadRegistry.shouldSaveSearch(input);
                            if (eligibleToAdd) {
                                ContentValues values = new ContentValues();
                                values.put("sItemTitle", input);
                                DownloadManager.database.insert("searchItemTBL", null, values);
                            }
                        }
                    }
                    return URLUtil.guessUrl(input);
                }

                // requireNonNull makes null input throw into the last catch, which then builds a
                // search query. The parser's publicSuffixIndex and parts decide the rest. An index
                // other than -1 together with more than one part, or an index of exactly 1, is
                // treated as an address; everything else, such as plain words, is searched.
                UrlParser parser = new UrlParser(Objects.requireNonNull(input));
                boolean hasPort = parser.publicSuffixIndex != -1;
                boolean hasPath = parser.parts.size() > 1;
                if (hasPort && hasPath) {
                    if (!browserController.incognito) {
                        Integer sHCheck = downloadRegistry.getSearchHistoryEnabled();
                        if (sHCheck == 1) {
                            boolean eligibleToAdd = downloadRegistry.shouldSaveSearch(input);
                            if (eligibleToAdd) {
                                ContentValues values = new ContentValues();
                                values.put("sItemTitle", input);
                                DownloadManager.database.insert("searchItemTBL", null, values);
                            }
                        }
                    }
                    return URLUtil.guessUrl(input);
                } else if (parser.publicSuffixIndex == 1) {
                    if (!browserController.incognito) {
                        Integer sHCheck = downloadRegistry.getSearchHistoryEnabled();
                        if (sHCheck == 1) {
                            boolean eligibleToAdd = downloadRegistry.shouldSaveSearch(input);
                            if (eligibleToAdd) {
                                ContentValues values = new ContentValues();
                                values.put("sItemTitle", input);
                                DownloadManager.database.insert("searchItemTBL", null, values);
                            }
                        }
                    }
                    return URLUtil.guessUrl(input);
                } else {
                    if (!browserController.incognito) {
                        Integer sHCheck = downloadRegistry.getSearchHistoryEnabled();
                        if (sHCheck == 1) {
                            boolean eligibleToAdd = downloadRegistry.shouldSaveSearch(input);
                            if (eligibleToAdd) {
                                ContentValues values = new ContentValues();
                                values.put("sItemTitle", input);
                                DownloadManager.database.insert("searchItemTBL", null, values);
                            }
                        }
                    }
                    return browserController.searchUrl + android.net.Uri.encode(input);
                }
            } catch (Exception e1) {
                // Any exception from the validator, the parser or guessUrl ends here, so input
                // that cannot be judged is sent to the search engine.
                if (!browserController.incognito) {
                    Integer sHCheck = downloadRegistry.getSearchHistoryEnabled();
                    if (sHCheck == 1) {
                        boolean eligibleToAdd = downloadRegistry.shouldSaveSearch(input);
                        if (eligibleToAdd) {
                            ContentValues values = new ContentValues();
                            values.put("sItemTitle", input);
                            DownloadManager.database.insert("searchItemTBL", null, values);
                        }
                    }
                }
                return browserController.searchUrl + android.net.Uri.encode(input);
            }
        }
    }

    /**
     * Starts speech input in one of three ways depending on the microphone permission. When it is
     * granted, a free-form recognition intent goes out through the activity's launcher. When
     * Android advises showing a rationale, an explanation dialog appears whose grant button is
     * handled by ToolbarClickHandler. Otherwise the permission is requested directly with request
     * code 2.
     */
    public final void startVoiceSearch() {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                activity.speechRecognizerLauncher.launch(speechIntent);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    View microPhonePermissionLayout = browserController.inflater.inflate(R.layout.popup_permission_needed, coordinatorLayout, false);
                    TextView permissionTV = microPhonePermissionLayout.findViewById(R.id.whyNeededTV);
                    permissionTV.setText(context.getString(R.string.why_need_microphone_permission));
                    alertBuilder.setView(microPhonePermissionLayout);
                    final AlertDialog alertDialog = alertBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setCancelable(true);

                    MaterialButton close = microPhonePermissionLayout.findViewById(R.id.close_permission_dialog_button);
                    MaterialButton grant = microPhonePermissionLayout.findViewById(R.id.grant_permission_dialog_button);

                    close.setOnClickListener(new DialogDismissClickListener(alertDialog, 5));

                    grant.setOnClickListener(new ToolbarClickHandler(this, 2, alertDialog));

                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                }
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.oops_voice_recognizer_activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the search-engine list as a drop-down under searchRL. The popup is 60 percent of the
     * shorter screen side, for example 648 pixels on a 1080 by 2340 screen; it is focusable and
     * closes on an outside touch. The adapter's engineIds are cleared and refilled from the
     * registry before notifyDataSetChanged. After the popup shows, the keyboard is hidden using
     * the anchor's window token. Any exception is swallowed and leaves no popup.
     */
    public final void showSearchEnginesMenu(ImageView searchEngineIconIV, View searchRL) {
        try {
            RecyclerView searchEnginesRV;
            View showMoreSEView = browserController.inflater.inflate(R.layout.show_more_se, (ViewGroup) fragment.itemView, false);
            int viewWidth = (int) (Math.min(browserController.screenWidth, browserController.screenHeight) * 0.6);
            final PopupWindow showSEPopupWindow = new PopupWindow(showMoreSEView, viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            showSEPopupWindow.setElevation(browserController.elevation);
            showSEPopupWindow.setOutsideTouchable(true);
            showSEPopupWindow.setAnimationStyle(R.style.PopupWindowAnimationStyleSmallPopupWindow);

            MaterialButton manageCE = showMoreSEView.findViewById(R.id.manageSEBtn);
            manageCE.setOnClickListener(new ActionClickListener2(this, searchEngineIconIV, showSEPopupWindow, 2));

            searchEnginesRV = showMoreSEView.findViewById(R.id.searchEnginesRV);
            searchEnginesRV.setLayoutManager(new LinearLayoutManager(context));
            HistoryAdapter historyAdapter = new HistoryAdapter(searchEngineIconIV, downloadRegistry, context,
                    browserController, fragment, browserController.inflater);
            historyAdapter.setHasStableIds(false);
            searchEnginesRV.setAdapter(historyAdapter);
            if (historyAdapter.engineIds.size() > 0) {
                historyAdapter.engineIds.clear();
            }
            historyAdapter.engineIds.addAll(downloadRegistry.getSearchEngineIds());
            historyAdapter.notifyDataSetChanged();

            showSEPopupWindow.showAsDropDown(searchRL, 0, 0, Gravity.START);

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchRL.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The slider and its label start from the WebView's current text zoom percentage, and
     * SliderChangeListener receives the same label and WebSettings. Any failure, such as a missing
     * view, shows a try-again message instead.
     */
    public final void setupTextZoomSlider(View customDialogView) {
        try {
            MaterialTextView tv = customDialogView.findViewById(R.id.sliderValueTV);
            Slider scaleSlider = customDialogView.findViewById(R.id.scaleSlider);

            WebSettings webSettings = fragment.webView.getSettings();
            int textZoom = webSettings.getTextZoom();

            scaleSlider.setValue((float) textZoom);
            tv.setText(String.valueOf(textZoom));
            SliderChangeListener onChangeListener = new SliderChangeListener(tv, webSettings, 1);
            scaleSlider.addOnChangeListener(onChangeListener);
        } catch (Exception ex) {
            browserController.showMessage(R.string.oops_something_went_wrong_try_again);
        }
    }
}
