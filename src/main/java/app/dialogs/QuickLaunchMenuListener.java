package app.dialogs;

import android.view.View;

/**
 * Implemented by the host of QuickLaunchMenuDialog, which builds the menu inside the given view.
 */
public interface QuickLaunchMenuListener {

    /**
     * Called once the quick launch menu view has been created
     * @param menuView The parent view of dialog
     */
    void onShowQuickLaunchMenu(View menuView);

}
