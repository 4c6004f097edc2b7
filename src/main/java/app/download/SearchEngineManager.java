package app.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.SearchEngineEntry;
import app.util.StringUtils;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;

/**
 * The "manage search engines" screen: a full-screen dialog listing every engine, with a filter
 * field, an add button and a menu to restore the built-in engines. The title view, icon view and
 * browser controller, when given, are updated when the engine in use changes.
 */
public final class SearchEngineManager {
    public final Context context;
    public final DownloadManager downloads;
    public final TextView titleView;
    public final ViewGroup container;
    public final BrowserController controller;
    public final ImageView iconView;
    public final AppCompatActivity activity;
    public final SearchEngineAdapter adapter;
    public final Dialog dialog;

    public SearchEngineManager(DownloadManager downloads, Context context, TextView titleView, ViewGroup container,
                               BrowserController controller, ImageView iconView, AppCompatActivity activity) {
        this.downloads = downloads;
        this.context = context;
        this.titleView = titleView;
        this.container = container;
        this.controller = controller;
        this.iconView = iconView;
        this.activity = activity;

        View rootView = activity.getLayoutInflater().inflate(R.layout.popup_manage_se, container, false);
        dialog = SearchController.fullScreenDialog(context, rootView);

        ImageButton backButton = rootView.findViewById(R.id.backIBManageSE);
        CustomEditText filterField = rootView.findViewById(R.id.searchEditText);
        ImageButton truncateButton = rootView.findViewById(R.id.truncateETIB);
        ImageButton showMoreButton = rootView.findViewById(R.id.showMoreIB);
        FloatingActionButton addButton = rootView.findViewById(R.id.fabAddSe);
        RecyclerView enginesView = rootView.findViewById(R.id.searchEnginesRV);

        adapter = new SearchEngineAdapter(this);
        enginesView.setLayoutManager(new LinearLayoutManager(context));
        enginesView.setAdapter(adapter);
        SearchEngineAdapter.refreshItems(adapter);

        // Typing filters the list by title; clearing the field restores the whole list.
        filterField.addTextChangedListener(new SearchTextWatcher(this, filterField, adapter, 1));
        EngineDialogClickListener clickListener = new EngineDialogClickListener(this, adapter, filterField, showMoreButton, 2);
        addButton.setOnClickListener(clickListener);
        truncateButton.setOnClickListener(clickListener);
        showMoreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(v -> dialog.dismiss());

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Runs on the UI thread after the built-in engines were restored (DeferredTask): the list is
     * reloaded and engine 1, now the one in use, is shown wherever the manager shows the engine.
     */
    public static void onDefaultsRestored(SearchEngineManager manager, SearchEngineAdapter adapter) {
        SearchEngineAdapter.refreshItems(adapter);
        try {
            SearchEngineEntry engine = DownloadManager.getSearchEngine(1);
            if (engine == null) {
                return;
            }
            int iconRes = R.drawable.search_background;
            try {
                int resId = StringUtils.getResourceId(manager.context, engine.title.toLowerCase(), "drawable",
                        manager.context.getPackageName());
                if (resId != 0) {
                    iconRes = resId;
                }
            } catch (Exception ignored) {
            }
            if (manager.titleView != null) {
                manager.titleView.setText(engine.title);
            }
            if (manager.iconView != null) {
                manager.iconView.setImageResource(0);
                manager.iconView.setImageResource(iconRes);
            }
            if (manager.controller != null) {
                manager.controller.searchEngineIcon = iconRes;
                manager.controller.searchUrl = engine.url;
            }
        } catch (Exception ignored) {
        }
    }
}
