/*
 * Passes each WebView download request to BrowserFragment.startDownload and adds the fragment's
 * current page URL.
 */
package app.download;

import android.webkit.DownloadListener;

import app.util.StringUtils;

public final class DownloadStartListener implements DownloadListener {
public final BrowserFragment host;

public DownloadStartListener(final BrowserFragment owner) {
        super();
        host = owner;
        }

public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
final BrowserFragment vm = this.host;
// When StringUtils.isNotEmpty rejects currentUrl, an empty string is sent as the page URL instead.
final var pageUrl = StringUtils.isNotEmpty(vm.currentUrl) ? vm.currentUrl : "";
vm.startDownload(url, userAgent, contentDisposition, mimetype, pageUrl, contentLength, null);
        }
        }
