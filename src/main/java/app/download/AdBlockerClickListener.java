/*
 * Handles taps on the buttons of the ad-blocker popup, choosing the action by the tapped view's
 * id. The ad-blocker button flips the stored ad-block setting and sets its own text and icon to
 * the new state. The popup-blocker button only shows a message. The filters button closes the
 * popup and opens AdBlockSettings. The mode chosen at construction picks one of two variants that
 * differ only for the ad-blocker button, where any mode other than 0 also reloads the owner's
 * fragment and uses the per-page messages. Taps from any other view id do nothing.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.AdBlockSettings;
import talnotro.gbwdm.pro.activities.MainActivity;
import androidx.appcompat.content.res.AppCompatResources;

public final class AdBlockerClickListener implements View.OnClickListener {
    /**
     * 0 selects the variant without a page reload; every other value selects the reloading
     * variant.
     */
    public final int mode;
    public final PopupWindow popup;
    /**
     * Its text and icon are set from the branch taken, not read back from the setting, so they
     * show the new state right after each toggle.
     */
    public final MaterialButton button;
    public final SearchController owner;

    public AdBlockerClickListener(final SearchController owner, final MaterialButton button, final PopupWindow popup , int mode) {
        this.mode = mode;
        this.owner = owner;
        this.button = button;
        this.popup = popup;
    }

    @Override
    public void onClick(final View view) {
        final int mode = this.mode;
        final MaterialButton button = this.button;
        final PopupWindow popup = this.popup;
        switch (mode){
            case 0:
                final SearchController owner1 = this.owner;
                final MainActivity activity1 = (MainActivity) ((SearchController) owner1).activity;
                final Context context1 = (Context) ((SearchController) owner1).context;
                if (view.getId() == R.id.adBlockerBtn) {
                    // The current stored setting picks the branch, so one tap always inverts it:
                    // enabled becomes disabled with the off text and icon, and disabled becomes
                    // enabled with the on text and icon.
                    if(AdblockUtils.isAdblockEnabled(context1)) {
                        AdblockUtils.disableAdblock(context1);
                        owner1.browserController.showMessage(R.string.ad_blocker_off_info);
                        button.setText(R.string.ad_blocker_off);
                        final Drawable icon = AppCompatResources.getDrawable(context1, R.drawable.ad_blocker_off);
                        button.setIcon(icon);
                    } else {
                        AdblockUtils.enableAdblock(context1);
                        owner1.browserController.showMessage(R.string.ad_blocker_on_info);
                        button.setText(R.string.ad_blocker_on);
                        final Drawable icon = AppCompatResources.getDrawable(context1, R.drawable.ad_blocker_on);
                        button.setIcon(icon);
                    }
                } else if (view.getId() == R.id.popupBlockerBtn) {
                    owner1.browserController.showMessage(R.string.hurray_popup_blocker);
                } else if (view.getId() == R.id.manageFiltersBtn) {
                    // The popup is dismissed before the settings activity is started.
                    popup.dismiss();
                    activity1.startActivity(new Intent(context1, AdBlockSettings.class));
                }
                break;

            default:
                final SearchController owner = this.owner;
                final MainActivity activity = (MainActivity) ((SearchController) owner).activity;
                final BrowserFragment browser = owner.fragment;
                final Context context = (Context) ((SearchController) owner).context;
                if (view.getId() == R.id.adBlockerBtn) {
                    if(AdblockUtils.isAdblockEnabled(context)) {
                        AdblockUtils.disableAdblock(context);
                        // The setting is written before the reload is requested, so the new value
                        // is already stored when the page is reloaded; mode 0 skips this step.
                        browser.reloadPage();
                        owner.browserController.showMessage(R.string.ad_blocker_off_info_this_page);
                        button.setText(R.string.ad_blocker_off);
                        final Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ad_blocker_off);
                        button.setIcon(icon);
                    } else {
                        AdblockUtils.enableAdblock(context);
                        browser.reloadPage();
                        owner.browserController.showMessage(R.string.ad_blocker_on_info_this_page);
                        button.setText(R.string.ad_blocker_on);
                        final Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ad_blocker_on);
                        button.setIcon(icon);
                    }
                } else if (view.getId() == R.id.popupBlockerBtn) {
                    owner.browserController.showMessage(R.string.hurray_popup_blocker);
                } else if (view.getId() == R.id.manageFiltersBtn) {
                    popup.dismiss();
                    activity.startActivity(new Intent(context, AdBlockSettings.class));
                }

                break;
        }

    }
}
