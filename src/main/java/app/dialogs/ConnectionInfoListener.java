package app.dialogs;

import android.view.View;

/**
 * Implemented by the activity hosting ConnectionInfoDialog, which calls it from onViewCreated.
 */
public interface ConnectionInfoListener {

    /**
     * Called once the connection information view has been created
     * @param v view
     */
    void showConnectionInformationDialog(View v);

}
