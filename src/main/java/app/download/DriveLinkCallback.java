package app.download;

import android.webkit.WebSettings;

import app.request.ErrorListener;
import app.request.ResponseListener;

import talnotro.gbwdm.pro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a download from a JSON file description that has name, webContentLink, mimeType and size.
 */
public final class DriveLinkCallback implements ResponseListener, ErrorListener {
    public final TabWebViewClient holder;

    @Override
    public final void onResponse(Object obj) {
        JSONObject response = (JSONObject) obj;
        TabWebViewClient manager = holder;
        TabViewHolder tab = manager.tab;
        try {
            String name = response.getString("name");
            String link = response.getString("webContentLink");
            String mime = response.getString("mimeType");
            long size = response.getLong("size");
            String defaultUa = WebSettings.getDefaultUserAgent(tab.host.context);
            String fileUa = defaultUa + " FileGrabber/13.0";
            // Uses the same user agent form as DownloadTask: the app suffix is appended and "; wv"
            // is removed.
            String finalUa = fileUa.replace("; wv", "");
            String contentDisposition = "attachment";
            manager.tab.startDownload(link, finalUa, contentDisposition, mime, link, size, name);
        } catch (JSONException e) {
            tab.host.showMessage(R.string.oops_something_went_wrong);
        }
    }

    public DriveLinkCallback(TabWebViewClient listener) {
        holder = listener;
    }

    @Override
    public final void onError() {
        holder.tab.host.showMessage(R.string.oops_something_went_wrong);
    }
}
