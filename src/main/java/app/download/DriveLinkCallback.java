/*
 * Handles a JSON file-metadata response. It reads the name, download link, MIME type and size,
 * builds a user agent from the WebView default and asks the tab to start a download with an
 * "attachment" disposition. A missing or invalid field, or a request error, shows a generic error
 * message instead.
 */
package app.download;

import android.webkit.WebSettings;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import talnotro.gbwdm.pro.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class DriveLinkCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final TabWebViewClient holder;

    @Override
    public final void onResponse(JSONObject obj) {
        JSONObject response = obj;
        TabWebViewClient manager = holder;
        BrowserFragment tab = manager.tab;
        try {
            String name = response.getString("name");
            String link = response.getString("webContentLink");
            String mime = response.getString("mimeType");
            // org.json's getLong also accepts the size as a numeric string and converts it.
            long size = response.getLong("size");
            String defaultUa = WebSettings.getDefaultUserAgent(tab.host.context);
            String fileUa = defaultUa + " FileGrabber/13.0";
            String finalUa = fileUa.replace("; wv", "");
            String contentDisposition = "attachment";
            // The link is passed in both the first and fifth positions. The file name goes
            // separately, since the disposition carries no name.
            manager.tab.startDownload(link, finalUa, contentDisposition, mime, link, size, name);
        } catch (JSONException e) {
            // Only JSONException is caught here. Other exceptions from startDownload propagate to
            // the caller.
            tab.host.showMessage(R.string.oops_something_went_wrong);
        }
    }

    public DriveLinkCallback(TabWebViewClient listener) {
        holder = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        holder.tab.host.showMessage(R.string.oops_something_went_wrong);
    }
}
