/*
 * Click handler that deletes one search engine entry from the searchEnginesTBL table and from the
 * adapter's list, then refreshes the list and closes its dialog. When the entry has isCurrent
 * equal to 1, it first switches the stored URL and selection to engine 1. It also updates the
 * host's title view and icon view and the BrowserController's icon and search URL to match.
 */
package app.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;

import app.model.SearchEngineEntry;
import app.util.StringUtils;

public final class EngineSelectListener implements View.OnClickListener {
    public final SearchEngineAdapter owner;
    public final SearchEngineEntry engine;
    public final int position;
    public final SearchEngineAdapter adapterOwner;
    public final AlertDialog dialog;

    public EngineSelectListener(SearchEngineAdapter argument0, SearchEngineEntry engineInfo, final int currentPosition, SearchEngineAdapter list, AlertDialog popupWindow) {
        owner = argument0;
        engine = engineInfo;
        position = currentPosition;
        adapterOwner = list;
        dialog = popupWindow;
    }

    @Override
    public void onClick(View arg0) {
        int selected = engine.isCurrent;
        SearchEngineManager controller = owner.host;
        // Deleting the selected engine falls back to engine 1
        if (selected == 1) {
            Context context = controller.context;
            SearchEngineEntry fallbackEngine = DownloadManager.getSearchEngine(1);
            String searchUrl = fallbackEngine.url;
            DownloadManager.setSearchEngineUrl(searchUrl);
            DownloadManager.setSelectedSearchEngine(1);
            TextView engineTitle = controller.titleView;
            if (engineTitle != null) {
                engineTitle.setText(fallbackEngine.title);
            }
            // The default drawable is kept if the lookup by lowercased title throws. For example,
            // a title "MyEngine" is looked up as drawable "myengine".
            int iconRes = R.drawable.search_background;
            try {
                iconRes = StringUtils.getResourceId(context, fallbackEngine.title.toLowerCase(), "drawable", context.getPackageName());
            } catch (Exception ignored) {
            }
            ImageView engineIcon = controller.iconView;
            if (engineIcon != null) {
                // Setting 0 first makes the ImageView reload the drawable even when iconRes equals
                // the resource it already shows.
                engineIcon.setImageResource(0);
                engineIcon.setImageResource(iconRes);
            }
            BrowserController browserController = controller.controller;
            if (browserController != null) {
                // Each of these targets is checked for null, so a host without a title view, an
                // icon view or a controller still gets the stored settings changed.
                browserController.searchEngineIcon = iconRes;
                browserController.searchUrl = searchUrl;
            }
        }
        int engineId = engine.id;
        // The row is deleted before the list entry. position must still be this engine's index in
        // items, or another entry is removed.
        DownloadManager.database.delete("searchEnginesTBL", "sEId=?", new String[]{String.valueOf(engineId)});
        owner.items.remove(position);
        adapterOwner.notifyDataSetChanged();
        dialog.dismiss();
    }
}
