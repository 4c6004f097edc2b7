/*
 * Binds quick-link rows in a RecyclerView, showing a title and an icon. The icon comes from a
 * named drawable, a favicon file, a letter tile, or the earth_background fallback. reloadLinks
 * queries the ids ordered by qLVisiblePosition and diffs them against the shown ids with
 * IntListDiffCallback. It then swaps the list contents and dispatches the changes, so only altered
 * rows are rebound.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.drawable.LetterIconDrawable;
import app.model.QuickLinkEntry;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter over quick-link ids. The links field holds the ids in visible order, and each row is
 * read from DownloadManager by id when it is bound.
 */
public final class QuickLinksAdapter extends RecyclerView.Adapter<QuickLinkViewHolder> {

    public final Context context;
    public final BrowserController tabManager;
    public final LayoutInflater inflater;
    public final DownloadManager linkDatabase;
    public final MainActivity activity;
    /**
     * Changed in place by reloadLinks, so the adapter keeps reading the same list instance.
     */
    public final ArrayList links;
    public final BrowserFragment browser;
    /**
     * A favicon path that counts as no icon: a row whose iconPath equals it gets the letter or
     * default icon even if the file exists.
     */
    public final String faviconPlaceholderPath;

    @Override
    public final int getItemCount() {
        return links.size();
    }

    @Override
    public final QuickLinkViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        View v = inflater.inflate(R.layout.quick_link_item_row_hp, recyclerView, false);
        return new QuickLinkViewHolder(this, v);
    }

    @Override
    public final void onBindViewHolder(QuickLinkViewHolder holder, int position) {

        // The value at position is the quick-link id passed to getQuickLink, not a row offset.
        int index = (int) links.get(position);
        QuickLinkEntry cursorData = DownloadManager.getQuickLink(index);
        // The background and the bitmap are both cleared first because holders are recycled and
        // the code below sets only one of them.
        holder.iconView.setBackground(null);
        holder.iconView.setImageBitmap(null);

        // The "R.drawable" marker means the icon is a bundled drawable named after the lower-cased
        // title; for example, a title "News" looks up the drawable "news".
        if (cursorData.iconPath != null && cursorData.iconPath.equals("R.drawable")) {
            try {
                int drawableResId = StringUtils.getResourceId(context, ((String) cursorData.title).toLowerCase(), "drawable", context.getPackageName());
                if (drawableResId != 0) {
                    holder.iconView.setBackgroundResource(drawableResId);
                } else {
                    // A lookup result of 0 means no such drawable, and throwing sends it to the
                    // same fallback as any other failure.
                    throw new Exception();
                }
            } catch (Exception e) {
                // Titles other than "No title" get a LetterIconDrawable of their first character,
                // and the "No title" placeholder gets earth_background instead.
                if (!cursorData.title.equals("No title")) {
                    holder.iconView.setBackground(new LetterIconDrawable(context, ((String) cursorData.title).substring(0, 1)));
                } else {
                    holder.iconView.setBackgroundResource(R.drawable.earth_background);
                }
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 drops alpha and uses two bytes per pixel, half the memory of ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                File favFile = new File((String) cursorData.iconPath);
                // A missing file and the placeholder path are handled alike, so neither is
                // decoded.
                if (!favFile.exists() || ((String) cursorData.iconPath).equals(faviconPlaceholderPath)) {
                    if (!cursorData.title.equals("No title")) {
                        holder.iconView.setBackground(new LetterIconDrawable(context, ((String) cursorData.title).substring(0, 1)));
                    } else {
                        holder.iconView.setBackgroundResource(R.drawable.earth_background);
                    }
                } else {
                    holder.iconView.setImageBitmap(BitmapFactory.decodeFile((String) cursorData.iconPath, options));
                }
            } catch (Exception e) {
                // Any failure, such as a null iconPath making new File throw, ends in the same
                // letter or default icon.
                if (!cursorData.title.equals("No title")) {
                    holder.iconView.setBackground(new LetterIconDrawable(context, ((String) cursorData.title).substring(0, 1)));
                } else {
                    holder.iconView.setBackgroundResource(R.drawable.earth_background);
                }
            }
        }
        holder.titleView.setText((String) cursorData.title);
    }

    public final void reloadLinks() {
        ArrayList newIds = new ArrayList<>();
        // Selects only the qLId column of every row, with no filter, in ascending visible
        // position.
        Cursor c = DownloadManager.database.query(
                "quickLinksTBL",
                new String[]{"qLId"},
                null, //WHERE
                null, //Values for WHERE
                null,
                null,
                "qLVisiblePosition ASC",
                null
        );
        while (c.moveToNext()) {
            newIds.add(c.getInt(c.getColumnIndexOrThrow("qLId")));
        }
        c.close();

        // Myers diff between the shown ids and the freshly loaded ones
        DiffUtil.DiffResult mResult = DiffUtil.calculateDiff(new IntListDiffCallback(new ArrayList(links), newIds));
        // The old ids were copied into a new list for the diff, so clearing links here does not
        // change what DiffUtil compared against.
        if (links.size() > 0) {
            links.clear();
        }
        links.addAll(newIds);

        // dispatch the changes to the adapter in batches
        mResult.dispatchUpdatesTo(this);
    }

    public QuickLinksAdapter(DownloadManager linkDatabase, Context context, BrowserController tabManager, BrowserFragment browser, MainActivity activity, LayoutInflater layoutInflater) {
        super();
        this.linkDatabase = linkDatabase;
        this.context = context;
        this.tabManager = tabManager;
        this.browser = browser;
        this.activity = activity;
        this.inflater = layoutInflater;
        links = new ArrayList();
        // Built once from the app files directory, so the equality check in onBindViewHolder
        // matches only this exact absolute path.
        faviconPlaceholderPath = context.getFilesDir().getAbsolutePath() + File.separator + "favicon" + File.separator + "no_file_ABC_XYZ";
    }
}
