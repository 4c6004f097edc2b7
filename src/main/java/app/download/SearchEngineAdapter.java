/*
 * Lists search engines in a popup RecyclerView by id. refreshItems reloads the id list from
 * DownloadManager and redraws everything; onBindViewHolder looks each id up through host.downloads
 * and fills a SearchEngineViewHolder with title, URL, icon, delete button and selection radio.
 */
package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;

import app.model.SearchEngineEntry;
import app.util.StringUtils;

import java.util.ArrayList;

public final class SearchEngineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public final SearchEngineManager host;
	public final ArrayList <Integer> items = new ArrayList<>();
	public final LayoutInflater inflater;

	public SearchEngineAdapter(final SearchEngineManager recyclerAdapterHost) {
		super();
		host = recyclerAdapterHost;
		inflater = recyclerAdapterHost.activity.getLayoutInflater();
	}

	/**
	 * The id list is replaced, not merged, and notifyDataSetChanged rebinds every row.
	 */
	public static void refreshItems(final SearchEngineAdapter adapter) {
		final ArrayList <Integer> itemsList = adapter.items;
		if (itemsList.size() > 0) itemsList.clear();
		itemsList.addAll(DownloadManager.getSearchEngineIds());
		adapter.notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return new SearchEngineViewHolder(this, inflater.inflate(
				R.layout.search_engine_item_row_popup,
				parent, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		final SearchEngineViewHolder holder = (SearchEngineViewHolder) viewHolder;
		final SearchEngineManager recyclerAdapterHost = host;
		final DownloadManager manager = recyclerAdapterHost.downloads;
		final Context context = recyclerAdapterHost.context;
		final SearchEngineEntry engine = manager.getSearchEngine(items.get(position));
		holder.titleView.setText(engine.title);
		holder.urlView.setText(engine.url);
		final ImageView iconView = holder.icon;
		// Resource 0 clears the icon a recycled row still shows before the new one is picked.
		iconView.setImageResource(0);
		try {
			// An isDefault other than 1 marks a deletable engine with the generic icon. A value
			// of 1 hides delete and uses a drawable named after the engine.
			if (engine.isDefault != 1) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				iconView.setImageResource(R.drawable.search_background);
			} else {
				holder.deleteButton.setVisibility(View.INVISIBLE);
				final int iconId;
				// The lowercased title names the drawable, e.g. an engine titled "Example" looks
				// up drawable "example"; a 0 result is thrown so the catch falls back to the
				// generic icon, as it does for any other failure here.
				final String filteredString = engine.title.toLowerCase();
				// Built-in engines have a drawable named after them
				if ((iconId = StringUtils.getResourceId(
						context, filteredString,
						"drawable", context.getPackageName())) == 0)
					throw new Exception();
				iconView.setImageResource(iconId);
			}
		} catch (final Exception ignored) {
			iconView.setImageResource(R.drawable.search_background);
		}
		// The radio is checked only when isCurrent is 1.
		holder.radio.setChecked(engine.isCurrent == 1);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
