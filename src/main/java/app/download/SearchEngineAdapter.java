package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.documents.ItemCallback;

import talnotro.gbwdm.pro.R;

import recycler.RecyclerAdapterBase;
import recycler.RecyclerViewHolderBase;

import utils.StringUtils;

import data.ContentInfo;

import java.util.ArrayList;

/**
 * Lists search engines. items holds their ids in the order DownloadManager returns them.
 */
public final class SearchEngineAdapter extends RecyclerAdapterBase {
	public final androidx.appcompat.widget.p4_2 host;
	public final ArrayList <Integer> items = new ArrayList<>();
	public final LayoutInflater inflater;

	public SearchEngineAdapter(final androidx.appcompat.widget.p4_2 recyclerAdapterHost) {
		super();
		host = recyclerAdapterHost;
		inflater = ((ItemCallback)recyclerAdapterHost.g).getLayoutInflater();
	}

	public static void refreshItems(final SearchEngineAdapter adapter) {
		final ArrayList <Integer> itemsList = adapter.items;
		// Replaces the whole id list and rebinds every row.
		if (itemsList.size() > 0) itemsList.clear();
		itemsList.addAll(DownloadManager.getSearchEngineIds());
		adapter.notifyDataSetChanged();
	}

	@Override
	public RecyclerViewHolderBase onCreateViewHolder(final RecyclerView parent, final int viewType) {
		return new SearchEngineViewHolder(this, inflater.inflate(
				R.layout.search_engine_item_row_popup,
				parent, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerViewHolderBase viewHolder, final int position) {
		final SearchEngineViewHolder holder = (SearchEngineViewHolder) viewHolder;
		final androidx.appcompat.widget.p4_2 recyclerAdapterHost = host;
		final DownloadManager manager = (DownloadManager)recyclerAdapterHost.b;
		final Context context = recyclerAdapterHost.a;
		final ContentInfo engine = manager.getSearchEngine(items.get(position));
		holder.titleView.setText((String)engine.first);
		holder.urlView.setText((String)engine.fourth);
		final ImageView iconView = holder.icon;
		// Cleared first so a recycled row never shows the previous engine's icon.
		iconView.setImageResource(0);
		try {
			// A third field other than 1 marks a deletable engine with the generic icon. A value
			// of 1 hides delete and uses a drawable named after the engine.
			if ((int)engine.third != 1) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				iconView.setImageResource(R.drawable.search_background);
			} else {
				holder.deleteButton.setVisibility(View.INVISIBLE);
				final int iconId;
				final String filteredString = ((String) engine.first).toLowerCase();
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
		// The radio is checked only when the fifth field is 1.
		holder.radio.setChecked((int) engine.fifth == 1);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
