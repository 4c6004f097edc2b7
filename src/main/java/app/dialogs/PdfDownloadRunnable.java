/*
 * Acts on a PdfDownloadHost's download request according to kind: kind 0 injects JavaScript into
 * the host's web view that fetches the host URL as a blob and hands it back to the app as a data
 * URL, kind 1 shows a cannot-download toast, and any other kind shows a generic error toast.
 */
package app.dialogs;

import android.content.Context;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

import app.download.PdfDownloadHost;
import app.util.StringUtils;

public final class PdfDownloadRunnable implements Runnable {

    public final int kind;

    public final PdfDownloadHost host;

    public PdfDownloadRunnable(PdfDownloadHost host, int kind) {

        this.kind = kind;
        this.host = host;

    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string.
     */
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so it's becomes it\'s; in the reverse
        // order the backslash added for the quote would itself be doubled, giving it\\'s, whose
        // quote ends the string.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public final void run() {
        PdfDownloadHost host = this.host;
        int kind = this.kind;
        switch(kind) {
            case 0:
                AdblockWebView webView = (AdblockWebView) host.webView;
                String url = escapeJs(host.url);
                String rawContentType = host.contentType;
                String contentType = escapeJs(rawContentType);
                // The length is turned into text and placed in quotes, so the script passes it to
                // the bridge as a string.
                String contentLength = String.valueOf(host.contentLength);
                String contentDisposition = escapeJs(host.contentDisposition);
                String pageUrl = escapeJs(host.pageUrl);
                // The two scripts differ only in that the request sets a Content-type header when
                // the raw content type is non-empty. On status 200 the blob is read with
                // FileReader as a data URL and passed with the MIME type, URL, length, page URL
                // and disposition to Android.getBase64FromBlobData; other statuses do nothing, and
                // a null value appears in the script as the text null.
                String script=StringUtils.isNotEmpty(rawContentType)?"javascript: var xhr = new XMLHttpRequest();xhr.open('GET', '"+url+"', true);xhr.setRequestHeader('Content-type','"+contentType+"');xhr.responseType = 'blob';xhr.onload = function(e) {    if (this.status == 200) {        var blobPdf = this.response;        var reader = new FileReader();        reader.readAsDataURL(blobPdf);        reader.onloadend = function() {            base64data = reader.result;            var mimeType = '"+contentType+"';            var blobUrl = '"+url+"';            var pageURL = '"+pageUrl+"';            var contentLength = '"+contentLength+"';            var contentDisposition = '"+contentDisposition+"';            Android.getBase64FromBlobData(base64data,mimeType,blobUrl,contentLength,pageURL,contentDisposition);        }    }};xhr.send();":"javascript: var xhr = new XMLHttpRequest();xhr.open('GET', '"+url+"', true);xhr.responseType = 'blob';xhr.onload = function(e) {    if (this.status == 200) {        var blobPdf = this.response;        var reader = new FileReader();        reader.readAsDataURL(blobPdf);        reader.onloadend = function() {            base64data = reader.result;            var mimeType = '"+contentType+"';            var blobUrl = '"+url+"';            var pageURL = '"+pageUrl+"';            var contentLength = '"+contentLength+"';            var contentDisposition = '"+contentDisposition+"';            Android.getBase64FromBlobData(base64data,mimeType,blobUrl,contentLength,pageURL,contentDisposition);        }    }};xhr.send();";webView.evaluateJavascript(script, null);
                break;
            case 1:
                Toast.makeText((Context) host.context, R.string.cannot_download_file_from_such_url, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText((Context) host.context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
