package app.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.p4_2;

import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;

import app.model.ContentInfo;
import app.storage.documents.AppDialog;
import app.util.StringUtils;

/**
 * Deletes one search engine from the database and from the shown list, then closes the dialog.
 */
public final class EngineSelectListener implements View.OnClickListener {
    public final SearchEngineHelper owner;
    public final ContentInfo engine;
    public final int position;
    public final SearchEngineHelper adapterOwner;
    public final AppDialog dialog;

    public EngineSelectListener(SearchEngineHelper argument0, ContentInfo engineInfo, final int currentPosition, SearchEngineHelper list, AppDialog popupWindow) {
        owner = argument0;
        engine = engineInfo;
        position = currentPosition;
        adapterOwner = list;
        dialog = popupWindow;
    }

    @Override
    public void onClick(View arg0) {
        // selected and id are unboxed from Integer, so a null value throws here.
        int selected = (Integer) engine.selected;
        p4_2 controller = owner.controller;
        // Deleting the selected engine falls back to engine 1
        if (selected == 1) {
            // The stored URL and id are reset before any view is touched. The title, icon and
            // browser controller are updated only when present.
            Context context = controller.a;
            ContentInfo fallbackEngine = DatabaseHelper.getSearchEngine(1);
            String searchUrl = (String) fallbackEngine.url;
            DatabaseHelper.setSearchUrl(searchUrl);
            DatabaseHelper.setSearchEngineId(1);
            TextView engineTitle = (MaterialTextView) controller.c;
            if (engineTitle != null) {
                engineTitle.setText((String) fallbackEngine.name);
            }
            // Stays search_background when the lookup by lowercased engine name throws.
            int iconRes = R.drawable.search_background;
            try {
                iconRes = StringUtils.getResourceId(context, ((String) fallbackEngine.name).toLowerCase(), "drawable", context.getPackageName());
            } catch (Exception ignored) {
            }
            ImageView engineIcon = (ImageView) controller.f;
            if (engineIcon != null) {
                engineIcon.setImageResource(0);
                engineIcon.setImageResource(iconRes);
            }
            BrowserController browserController = (BrowserController) controller.e;
            if (browserController != null) {
                browserController.searchIconRes = iconRes;
                browserController.searchUrl = searchUrl;
            }
        }
        int engineId = (Integer) engine.id;
        // The row is deleted before the list entry. position must still be this engine's index in
        // searchEngines, or another entry is removed.
        DatabaseHelper.database.delete("searchEnginesTBL", "sEId=?", new String[]{String.valueOf(engineId)});
        owner.searchEngines.remove(position);
        adapterOwner.notifyChanged();
        dialog.dismiss();
    }
}
