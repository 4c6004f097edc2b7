package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.model.HistoryItem;
import talnotro.gbwdm.pro.R;

/**
 * Rows of the history screen, newest first. items holds Integer history ids for the rows
 * (HistoryCardHolder) and, before the first row of each day, that day as a String header
 * (DateViewHolder2).
 */
public final class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_DATE = 0;
    public static final int TYPE_ITEM = 1;

    public final ArrayList<Object> items = new ArrayList<>();
    public final Context context;
    public final DownloadManager database;
    public final HistoryScreen controllerRef;
    public final ViewGroup container;
    public final LayoutInflater inflater;

    public HistoryListAdapter(HistoryScreen screen, Context context, DownloadManager database, ViewGroup container) {
        this.controllerRef = screen;
        this.context = context;
        this.database = database;
        this.container = container;
        this.inflater = LayoutInflater.from(context);
    }

    /** Refills items from historyTBL, adding a date header whenever the day changes. */
    public void loadItems() {
        fillItems(items);
        notifyDataSetChanged();
    }

    /** Newest first: Integer history ids, each day preceded by its date as a String. */
    public static void fillItems(ArrayList<Object> items) {
        items.clear();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Calendar day = Calendar.getInstance();
        int lastYear = -1, lastDay = -1;
        for (Integer id : DownloadManager.getHistoryIds()) {
            HistoryItem item = DownloadManager.getHistoryItem(id);
            if (item == null) continue;
            day.setTimeInMillis(item.time);
            if (day.get(Calendar.YEAR) != lastYear || day.get(Calendar.DAY_OF_YEAR) != lastDay) {
                lastYear = day.get(Calendar.YEAR);
                lastDay = day.get(Calendar.DAY_OF_YEAR);
                items.add(dateFormat.format(new Date(item.time)));
            }
            items.add(id);
        }
    }

    /**
     * Deletes the row's history entry and its favicon file when no bookmark, quick link or home
     * page uses it. A date header left without rows is removed too.
     */
    public void deleteItem(int position) {
        removeEntry(this, items, position);
    }

    /** deleteItem for any list built by fillItems; the adapter is notified of every removed row. */
    public static void removeEntry(RecyclerView.Adapter<?> adapter, ArrayList<Object> items, int position) {
        if (position < 0 || position >= items.size() || !(items.get(position) instanceof Integer)) return;
        int id = (Integer) items.get(position);
        HistoryItem item = DownloadManager.getHistoryItem(id);
        if (item != null && !TextUtils.isEmpty(item.iconPath)
                && DownloadManager.isFaviconUnusedInBookmarks(item.iconPath)
                && DownloadManager.isFaviconUnusedInQuickAccess(item.iconPath)
                && DownloadManager.isFaviconUnusedInTabs(item.iconPath)) {
            File icon = new File(item.iconPath);
            if (icon.exists()) icon.delete();
        }
        DownloadManager.deleteHistoryItem(id);
        items.remove(position);
        adapter.notifyItemRemoved(position);
        int header = position - 1;
        if (header >= 0 && items.get(header) instanceof String
                && (position >= items.size() || items.get(position) instanceof String)) {
            items.remove(header);
            adapter.notifyItemRemoved(header);
        }
    }

    /**
     * Shows the "opened in background" message at the bottom for half a second, as the bookmark
     * list does.
     */
    public static void showBackgroundMessage(HistoryListAdapter adapter, ViewGroup root) {
        View view = adapter.inflater.inflate(R.layout.popup_action_message, root, false);
        ((TextView) view.findViewById(R.id.popup_action_message)).setText(R.string.opened_in_background);
        AlertDialog dialog = new AlertDialog.Builder(adapter.context).setView(view).create();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.DialogStyle2;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 500L);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? TYPE_DATE : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DATE)
            return new DateViewHolder2(inflater.inflate(R.layout.history_date_row, parent, false));
        return new HistoryCardHolder(this, inflater.inflate(R.layout.history_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object value = items.get(position);
        if (holder instanceof DateViewHolder2) {
            ((DateViewHolder2) holder).dateView.setText((String) value);
            return;
        }
        HistoryCardHolder row = (HistoryCardHolder) holder;
        bindRow((Integer) value, row.title, row.searchedURL, row.iconImageView);
    }

    /** Fills one history row: title, URL and the stored favicon (the globe when there is none). */
    public static void bindRow(int id, TextView title, TextView url, android.widget.ImageView iconView) {
        HistoryItem item = DownloadManager.getHistoryItem(id);
        if (item == null) return;
        title.setText(item.title);
        url.setText(item.url);
        Bitmap icon = null;
        try {
            if (!TextUtils.isEmpty(item.iconPath) && new File(item.iconPath).exists())
                icon = BitmapFactory.decodeFile(item.iconPath);
        } catch (Exception ignored) {
        }
        if (icon != null) iconView.setImageBitmap(icon);
        else iconView.setImageResource(R.drawable.earth_background);
    }
}
