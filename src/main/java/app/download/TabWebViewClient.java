/*
 * WebViewClient for browser tabs whose behaviour depends on mode. Mode 1 reports navigations to
 * the tab's controller, records finished pages on a background thread, saves and restores each
 * URL's scroll position as a fraction of content height, forces a 1024px-wide viewport, shows its
 * own HTTP auth dialog and routes links to other apps, PDF viewers or a Drive file lookup. Mode 0
 * keeps WebView defaults except that it disposes the AdblockWebView passed as extra when a page
 * starts. Other modes get the mode 1 page-start and link handling but defaults everywhere else.
 */
package app.download;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;

import app.util.StringUtils;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

public final class TabWebViewClient extends WebViewClient {

    public final BrowserFragment tab;
    /**
     * Read only in mode 0, where it must be an AdblockWebView.
     */
    public final Object extra;
    public final int mode;

    /**
     * Address of the Drive files API the file info is asked from; a test can point it at a local
     * stand-in.
     */
    public static String driveFilesUrl = "https://www.googleapis.com/drive/v3/files/";

    public TabWebViewClient(BrowserFragment tab, Object object, int i) {
        this.mode = i;
        this.tab = tab;
        this.extra = object;
    }

    // Stores the current scroll offset of the page as a fraction of its content height.
    public final void saveScrollPosition() {
        BrowserFragment browserFragment = this.tab;
        try {
            // extraValues maps each URL to its saved fraction: an existing key is updated at its
            // index, a new one is added. With scrollY 1500, top 0 and content height 3000 it
            // stores 0.5; a content height of 0 stores infinity or NaN.
            if (browserFragment.host.currentPage.extraValues.containsKey(browserFragment.host.currentPage.currentUrl)) {
                BrowserController browserController = browserFragment.host;
                BrowserFragment browserFragment2 = browserController.currentPage;
                // Reads and writes the controller's current page, not this client's tab field.
                browserController.currentPage.extraValues.setValueAt(browserFragment2.extraValues.indexOfKey(browserFragment2.currentUrl), (browserController.currentPage.webView.getScrollY() - (float) browserController.currentPage.webView.getTop()) / (float) browserController.currentPage.webView.getContentHeight());
            } else {
                BrowserController browserController2 = browserFragment.host;
                browserController2.currentPage.extraValues.put(browserController2.currentPage.currentUrl, (browserController2.currentPage.webView.getScrollY() - (float) browserController2.currentPage.webView.getTop()) / (float) browserController2.currentPage.webView.getContentHeight());
            }
        } catch (Exception unused) {
        }
    }

    public final void requestDriveFileInfo(String str) {
        // The file id is the text after the first "id=" up to the next "&":
        // "...?export=download&id=abc&x=1" gives "abc". The request asks only for mimeType, name,
        // size and webContentLink.
        String str2 = driveFilesUrl + str.substring(str.indexOf("id=")).replace("id=", "").split("&")[0] + "?fields=mimeType%2C%20name%2C%20size%2C%20webContentLink&key=" + "YOUR_API_KEY";
        BrowserController browserController = this.tab.host;
        // The controller's request queue is created on first use and reused afterwards.
        if (browserController.requestQueue == null) {
            browserController.requestQueue = Volley.newRequestQueue(browserController.context);
        }
        // Two DriveLinkCallback instances serve as the response listener and the error listener.
        JsonObjectRequest driveFileRequest = new JsonObjectRequest(str2, new DriveLinkCallback(this), new DriveLinkCallback(this));
        // The tag lets all requests with it be cancelled together through the queue's cancelAll.
        driveFileRequest.setTag("MyTag");
        this.tab.host.requestQueue.add(driveFileRequest);
    }

    @Override
    public void doUpdateVisitedHistory(final WebView view, String str, boolean z) {
        if (this.mode != 1) {
            super.doUpdateVisitedHistory(view, str, z);
        } else {
            // Homepage tabs, empty URLs and about:blank are not reported as navigations; the
            // default handler runs either way.
            if (!this.tab.isHomepage && !TextUtils.isEmpty(str) && !str.equals("about:blank")) {
                this.tab.host.onPageNavigated(this.tab, str);
            }
            super.doUpdateVisitedHistory(view, str, z);
        }
    }

    @Override
    public void onLoadResource(WebView view, String str) {
        if (this.mode != 1) {
            super.onLoadResource(view, str);
        } else {
            super.onLoadResource(view, str);
            try {
                // Rewrites the page's viewport tag to a 1024px width scaled to fit the screen, so
                // a 412px-wide screen gets an initial scale of about 0.40. It runs on every
                // resource load once the tab is ready.
                if (this.tab.isWebViewReady) {
                    view.evaluateJavascript("document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024px, initial-scale=' + (window.screen.width / 1024));", null);
                }
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, final String str) {
        if (this.mode != 1) {
            super.onPageFinished(view, str);
        } else {
            BrowserFragment browserFragment = this.tab;
            try {
                // fallbackUrl holds the last finished URL, so repeated finish events for the same
                // URL do nothing.
                if (!browserFragment.fallbackUrl.equals(str)) {
                    browserFragment.fallbackUrl = str;
                    try {
                        String string = view.getTitle();
                        // The URL and title are read here on the UI thread, where WebView calls
                        // must run, and only the recording runs on the new thread.
                        new Thread(new PageRecordTask(this, str, string, 5)).start();
                    } catch (Exception ignored) {
                    }
                    BrowserFragment browserFragment2 = this.tab;
                    // Restore the scroll position saved for this URL once.
                    if (browserFragment2.isFullscreen) {
                        browserFragment2.isFullscreen = false;
                        if (StringUtils.isNotEmpty(this.tab.currentUrl)) {
                            // The saved value is looked up by the tab's currentUrl, not by the
                            // finished URL.
                            final Float f = (Float) this.tab.extraValues.get(this.tab.currentUrl);
                            if (f != null) {
                                // Posted with a 10 ms delay; a fraction of 0.5 with content height
                                // 3000 and top 0 scrolls to y 1500.
                                this.tab.webView.postDelayed(() -> {
                                    // Back to the saved fraction of the content height.
                                    WebView webView = this.tab.webView;
                                    webView.scrollTo(0, (int) (f * webView.getContentHeight() + webView.getTop()));
                                }, 10);
                            }
                        }
                    }
                }
            } catch (Exception ignored2) {
            }
            super.onPageFinished(view, str);
        }
    }

    @Override
    public void onPageStarted(WebView view, final String str, Bitmap bitmap) {
        if (this.mode == 0) {
            super.onPageStarted(view, str, bitmap);
            ((AdblockWebView) this.extra).dispose(((AdblockWebView) this.extra)::destroy);
        } else {
            BrowserFragment browserFragment = this.tab;
            try {
                // fallbackTitle holds the last started URL here, so a repeated start for the same
                // URL skips the report and the history clearing.
                if (!browserFragment.fallbackTitle.equals(str)) {
                    browserFragment.fallbackTitle = str;
                    if (!this.tab.isHomepage) {
                        BrowserFragment browserFragment2 = this.tab;
                        if (!browserFragment2.isLoading) {
                            // The stop icon is shown only when the tab is not already marked as
                            // loading.
                            browserFragment2.showStopIcon();
                        }
                        this.tab.host.onPageNavigated(this.tab, str);
                    }
                    BrowserFragment browserFragment3 = this.tab;
                    // isDragging is a one-shot flag: when set, the next new page start clears the
                    // back history and the cache, disk files included, then resets it.
                    if (browserFragment3.isDragging) {
                        browserFragment3.isDragging = false;
                        view.clearHistory();
                        view.clearCache(true);
                    }
                }
            } catch (Exception ignored) {
            }
            super.onPageStarted(view, str, bitmap);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler httpAuthHandler, final String msg, final String str2) {
        // Only mode 1 shows its own dialog; other modes use the default handling, which cancels
        // the request.
        if (this.mode != 1) {
            super.onReceivedHttpAuthRequest(view, httpAuthHandler, msg, str2);
            return;
        }
        final BrowserFragment browser = this.tab;

        try {
            final BrowserController browserController = browser.host;

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(browserController.context);

            View view1 = browserController.activity.getLayoutInflater().inflate(R.layout.auth_dialog, browserController.rootLayout, false);

            alertDialog.setView(view1);

            final AlertDialog dialog1 = alertDialog.create();

            final MaterialTextView hostMTV = view1.findViewById(R.id.hostMTV);
            final TextInputEditText userNameET = view1.findViewById(R.id.userNameET);
            final TextInputEditText passwordET = view1.findViewById(R.id.passwordET);
            // The dialog shows the host that asked for credentials.
            hostMTV.setText(msg);

            passwordET.setOnEditorActionListener(new EditorActionListener(this, userNameET, passwordET, dialog1, httpAuthHandler, 1));

            view1.findViewById(R.id.cancelBtn).setOnClickListener(new DialogDismissClickListener(dialog1, 13));

            view1.findViewById(R.id.signInBtn).setOnClickListener(new EngineDialogClickListener(userNameET, passwordET, dialog1, httpAuthHandler, 1));

            // The dismiss listener receives the handler and runs on every dismissal, including
            // back presses and taps outside.
            dialog1.setOnDismissListener(new DialogDismissListener2(1, httpAuthHandler));
            dialog1.setCanceledOnTouchOutside(true);
            dialog1.setCancelable(true);
            dialog1.show();
        } catch (Exception ignored2) {
            // If building the dialog fails, the default handling applies instead.
            super.onReceivedHttpAuthRequest(view, httpAuthHandler, msg, str2);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load the URL itself; true means this method handled it.
        // Mode 0 always returns false.
        int i = this.mode;
        if (i == 0) {
            return false;
        }
        String obj = request.getUrl().toString();
        BrowserFragment browserFragment = this.tab;
        // For web URLs the current page's scroll position is saved before leaving it and the
        // navigation is reported; the URL then loads in place unless it ends with ".pdf".
        if (StringUtils.isWebUrl(obj)) {
            try {
                saveScrollPosition();
            } catch (Exception ignored) {
            }
            if (!this.tab.isHomepage) {
                BrowserFragment browserFragment2 = this.tab;
                if (!browserFragment2.isLoading) {
                    browserFragment2.showStopIcon();
                }
                this.tab.host.onPageNavigated(this.tab, obj);
            }
            if (!obj.endsWith(".pdf")) {
                // Drive download links still load in the WebView, and they also start a file info
                // request.
                if (obj.contains("export=download") && obj.contains("id=")) {
                    requestDriveFileInfo(obj);
                }
                return false;
            }
            // PDF links go to an external viewer and are not loaded here; with no viewer a toast
            // is shown.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(obj), "application/pdf");
            try {
                browserFragment.host.activity.startActivity(intent);
            } catch (Exception unused) {
                browserFragment.host.showToast(R.string.your_device_does_not_have_pdf_viewer_installed);
            }
        } else {
            try {
                // data: URLs take the same steps as web URLs.
                if (obj.startsWith("data:")) {
                    try {
                        saveScrollPosition();
                    } catch (Exception ignored) {
                    }
                    if (!this.tab.isHomepage) {
                        BrowserFragment browserFragment3 = this.tab;
                        if (!browserFragment3.isLoading) {
                            browserFragment3.showStopIcon();
                        }
                        this.tab.host.onPageNavigated(this.tab, obj);
                    }
                    if (!obj.endsWith(".pdf")) {
                        if (obj.contains("export=download") && obj.contains("id=")) {
                            requestDriveFileInfo(obj);
                        }
                        return false;
                    }
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setDataAndType(Uri.parse(obj), "application/pdf");
                    try {
                        browserFragment.host.activity.startActivity(intent2);
                    } catch (Exception unused2) {
                        browserFragment.host.showToast(R.string.your_device_does_not_have_pdf_viewer_installed);
                    }
                } else {
                    if (obj.startsWith("intent://")) {
                        Intent parseUri = Intent.parseUri(obj, 1);
                        parseUri.addCategory(Intent.CATEGORY_BROWSABLE);
                        parseUri.setComponent(null);
                        parseUri.setSelector(null);
                        if (browserFragment.host.context.getPackageManager().resolveActivity(parseUri, 65536) != null) {
                            browserFragment.host.context.startActivity(parseUri);
                        }
                    } else if (obj.startsWith("mailto:")) {
                        browserFragment.host.activity.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse(obj)));
                    } else if (obj.startsWith("tel:")) {
                        browserFragment.host.activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(obj)));
                    } else {
                        // Any other scheme goes to whichever app handles VIEW for it; if none
                        // does, the exception is swallowed and the back step below is skipped.
                        Intent intent3 = new Intent("android.intent.action.VIEW");
                        intent3.setData(Uri.parse(obj));
                        browserFragment.host.activity.startActivity(intent3);
                    }
                    // After a link is handed to another app, the WebView steps back one page when
                    // it can.
                    if (view.canGoBack()) {
                        view.goBack();
                    }
                }
            } catch (Exception ignored2) {
            }
        }
        // PDF links and all non-web links except data: URLs that are not PDFs reach this line, so
        // the WebView does not load them.
        return true;
    }
}
