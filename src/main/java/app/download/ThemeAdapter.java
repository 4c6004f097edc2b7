/*
 * Lists colour themes as cards. For each theme id it reads the accent colour and accent TC colour
 * from differentThemesTBL and paints the card with the first. On the card whose id equals
 * selectedThemeId, it shows a check mark tinted with the second. themeIds starts empty, so the
 * list shows nothing until ids are added to it.
 */
package app.download;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import app.dialogs.ThemesSheet;

import java.util.ArrayList;

public final class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ThemesSheet listener;
    public final CoordinatorLayout rootLayout;
    public final int currentThemeId;
    public final int selectedThemeId;
    /**
     * Owned by this adapter and created empty; positions index into it, so changes need a matching
     * notify call on the adapter.
     */
    public final ArrayList<Integer> themeIds;
    public final MainActivity mainActivity;
    public final Context context;
    public final LayoutInflater inflater;
    public final DownloadManager database;

    public ThemeAdapter(MainActivity context, int currentThemeId, MainActivity mainActivity, ThemesSheet listener,
                        CoordinatorLayout rootLayout, int selectedThemeId) {
        this.context = context;
        this.currentThemeId = currentThemeId;
        this.mainActivity = mainActivity;
        this.listener = listener;
        this.rootLayout = rootLayout;
        this.selectedThemeId = selectedThemeId;

        // The registry is fetched for this adapter, but row reads below go through the static
        // database.
        this.database = DownloadManager.getInstance(context);
        this.themeIds = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ImageCardViewHolder cardViewHolder = (ImageCardViewHolder) holder;
        int themeId = themeIds.get(position);

        String accentColor, accentTCVariantColor;

        String[] resultColumns2 = new String[]{
                "dTHAccentColor",
                "dTHAccentTC",
        };

        // One query runs per bind, on the theme's id. A row must exist for every id: if it is
        // missing, moveToFirst returns false and the following read throws.
        final Cursor cursor2 = DownloadManager.database.query("differentThemesTBL", resultColumns2, "dTHId=?",
                new String[]{String.valueOf(themeId)}, null, null, null);
        cursor2.moveToFirst();

        accentColor = cursor2.getString(cursor2.getColumnIndexOrThrow("dTHAccentColor"));
        accentTCVariantColor = cursor2.getString(cursor2.getColumnIndexOrThrow("dTHAccentTC"));

        cursor2.close();

        // parseColor needs a stored value such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException otherwise.
        cardViewHolder.card.setCardBackgroundColor(Color.parseColor(accentColor));
        if (selectedThemeId == themeId) {
            cardViewHolder.checkedIcon.setVisibility(View.VISIBLE);
            cardViewHolder.checkedIcon.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(accentTCVariantColor)));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rebinding a recycled card
            // clears any old check mark without shifting the layout.
            cardViewHolder.checkedIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        return themeIds.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.theme_item_row, parent, false);
        return new ImageCardViewHolder(this, layout);
    }
}
