package app.download;

import android.view.View;

import app.dialogs.ShowMoreSheet;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

/**
 * Binds the "show more" menu sheet (layout show_more_layout_wp). The page section acts on the
 * open tab and is shown only when there is one; the main section and the settings and exit
 * buttons are always there. Every menu button closes the sheet through state.menuSheet.
 */
public final class ShowMoreMenu {

    private ShowMoreMenu() {
    }

    public static void setup(View view, ShowMoreSheet sheet, MainActivity activity, BrowserFragment tab,
                             BrowserController state) {
        state.menuSheet = sheet;
        NavigationClickListener navigation = new NavigationClickListener(tab, state, sheet, activity, activity);
        View pageSection = view.findViewById(R.id.pageMenuLL);
        View forwardButton = view.findViewById(R.id.forwardBtn);
        View fullScreenButton = view.findViewById(R.id.fullScreenBtn);
        if (tab != null) {
            new MenuViewHolder(state, pageSection, 1);
            forwardButton.setOnClickListener(navigation);
            fullScreenButton.setOnClickListener(navigation);
        } else {
            // Without a tab there is no page to act on, go forward in or show full screen.
            pageSection.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            fullScreenButton.setVisibility(View.GONE);
        }
        new MenuViewHolder(state, view.findViewById(R.id.mainMenuLL), 0);
        view.findViewById(R.id.settingsBtn).setOnClickListener(navigation);
        view.findViewById(R.id.exitBtn).setOnClickListener(navigation);
    }
}
