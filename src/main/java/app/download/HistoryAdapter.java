package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SearchEngineEntry;
import app.util.StringUtils;

import talnotro.gbwdm.pro.R;

import java.util.ArrayList;

/**
 * The search-engine drop-down of the search popup (SearchController.showSearchEnginesMenu): one
 * row per engine with its icon, title and a radio button on the engine in use. A tap on a row
 * (app.listeners.ClickDispatcher SEARCH_ENGINE) selects that engine.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The engine icon of the search popup, updated when another engine is chosen. */
    public final ImageView engineIconView;
    public final DownloadManager database;
    public final Context context;
    /** Takes the chosen engine's search URL and icon. */
    public final BrowserController controller;
    public final BrowserFragment tab;
    public final LayoutInflater inflater;
    /** Engine ids, in the order the rows show them. */
    public final ArrayList<Integer> engineIds = new ArrayList<>();

    public HistoryAdapter(ImageView engineIconView, DownloadManager database, Context context,
                          BrowserController controller, BrowserFragment tab, LayoutInflater inflater) {
        this.engineIconView = engineIconView;
        this.database = database;
        this.context = context;
        this.controller = controller;
        this.tab = tab;
        this.inflater = inflater;
    }

    @Override
    public int getItemCount() {
        return engineIds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchEngineViewHolder2(this, inflater.inflate(R.layout.search_engine_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SearchEngineViewHolder2 holder = (SearchEngineViewHolder2) viewHolder;
        SearchEngineEntry engine = DownloadManager.getSearchEngine(engineIds.get(position));
        holder.title.setText(engine.title);
        holder.icon.setImageResource(0);
        int iconRes = R.drawable.search_background;
        // Built-in engines have a drawable named after their lowercased title.
        if (engine.isDefault == 1) {
            try {
                int resId = StringUtils.getResourceId(context, engine.title.toLowerCase(), "drawable", context.getPackageName());
                if (resId != 0) {
                    iconRes = resId;
                }
            } catch (Exception ignored) {
            }
        }
        holder.icon.setImageResource(iconRes);
        holder.radioButton.setChecked(engine.isCurrent == 1);
    }
}
