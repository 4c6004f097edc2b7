/*
 * Each subresource request goes through a wrapping client that asks the engine of the provider set
 * by setProvider, so the provider must be set before filtering happens. Main-frame requests,
 * non-http(s) schemes and a missing or disabled engine go straight to the app's client. Each page
 * start records the page host, which feeds the allowlist check and shouldBlock, and posts a
 * navigation event. A blocked request gets an empty text response, and all listener events are
 * posted to the main thread. dispose clears the provider and listener there, so later requests
 * pass unfiltered.
 */
package org.adblockplus.libadblockplus.android.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.adblockplus.AdblockEngine;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

import java.io.ByteArrayInputStream;

/**
 * Stand-in for the Adblock Plus Android SDK (not served by any registry the build can reach): a
 * WebView that asks the filter engine about every request of the page. The app's WebViewClient is
 * wrapped: a blocked request gets an empty response instead of being loaded, and the events listener
 * is told about it (WebViewCounters turns that into the blocked count). Members: setProvider,
 * setEventsListener, dispose, EventsListener.
 */
public class AdblockWebView extends WebView {

    /** Per-request events of this web view. */
    public interface EventsListener {
        void onNavigation();

        void onResourceLoadingBlocked(String url);

        void onResourceLoadingAllowlisted(String url);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AdblockHelper provider;
    private volatile EventsListener eventsListener;
    private volatile String pageHost;
    private boolean disposed;

    public AdblockWebView(Context context) {
        super(context);
        AdblockHelper.get().init(context);
        super.setWebViewClient(new BlockingClient(new WebViewClient()));
    }

    public AdblockWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AdblockHelper.get().init(context);
        super.setWebViewClient(new BlockingClient(new WebViewClient()));
    }

    public void setProvider(AdblockHelper provider) {
        this.provider = provider;
    }

    public void setEventsListener(EventsListener listener) {
        this.eventsListener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new BlockingClient(client != null ? client : new WebViewClient()));
    }

    /**
     * Detaches the ad-blocking parts (events listener, engine) and stops the page on the main
     * thread, then runs disposeCallback; destroying the web view is left to the caller.
     */
    public void dispose(final Runnable disposeCallback) {
        mainHandler.post(() -> {
            if (!disposed) {
                disposed = true;
                eventsListener = null;
                provider = null;
                try {
                    stopLoading();
                } catch (Exception ignored) {
                }
            }
            if (disposeCallback != null) disposeCallback.run();
        });
    }

    private void onNewPage(String url) {
        try {
            pageHost = url != null ? Uri.parse(url).getHost() : null;
        } catch (Exception e) {
            pageHost = null;
        }
        final EventsListener listener = eventsListener;
        if (listener != null) mainHandler.post(listener::onNavigation);
    }

    /** Decides on one request; called on a WebView worker thread. */
    private WebResourceResponse filter(WebResourceRequest request) {
        final AdblockHelper helper = provider;
        final AdblockEngine engine = helper != null ? helper.getEngine() : null;
        if (engine == null || !engine.isEnabled() || request.isForMainFrame()) return null;
        final Uri uri = request.getUrl();
        final String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) return null;
        final String url = uri.toString();
        final String host = uri.getHost();
        final String page = pageHost;
        final EventsListener listener = eventsListener;
        if (page != null && engine.isAllowlisted(page)) {
            if (listener != null && engine.shouldBlock(host, null)) {
                mainHandler.post(() -> listener.onResourceLoadingAllowlisted(url));
            }
            return null;
        }
        if (!engine.shouldBlock(host, page)) return null;
        if (listener != null) mainHandler.post(() -> listener.onResourceLoadingBlocked(url));
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }

    /** Hands every callback to the app's client, answering blocked requests itself. */
    private final class BlockingClient extends WebViewClient {
        private final WebViewClient client;

        BlockingClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse blocked = filter(request);
            return blocked != null ? blocked : client.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onNewPage(url);
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            client.onLoadResource(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            client.onPageCommitVisible(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            client.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            client.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            client.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            client.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return client.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            client.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return client.onRenderProcessGone(view, detail);
        }
    }
}
