/*
 * Routes taps from a browser tab's views to one of several actions, picked by the actionType fixed
 * at construction. Type 0 uses the clicked view's id to share or copy the tab's current URL. Types
 * 1 and 3 open the system folder-tree picker through the activity's launcher, and types 2 and 4
 * dismiss the controller's popup dialog. Type 5 steps backward through the page's find-in-page
 * matches, and any other value steps forward. Each branch reads the fragment's host controller
 * when the click happens, so it uses whichever controller the fragment holds at that moment.
 */
package app.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import talnotro.gbwdm.pro.R;

public final class BrowserClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value outside 0 to 5 falls to the default branch, the
     * forward find.
     */
    public final int actionType;
    public final BrowserFragment browser;

    @Override
    public final void onClick(View view) {
        switch (actionType){
            case 0:
            {
                // For type 0, one listener serves both the share and the copy button, so the view
                // id decides; any other id does nothing.
                final int id = view.getId();
                if (id == R.id.shareIB) {
                    final BrowserController controller = browser.host;
                    try {
                        // ACTION_SEND with a text/plain type and the URL as EXTRA_TEXT, wrapped in
                        // a chooser; if starting it throws, a toast says no app was found instead
                        // of the app crashing.
                        Intent sendIntent = new Intent("android.intent.action.SEND");
                        sendIntent.setTypeAndNormalize("text/plain");
                        sendIntent.putExtra("android.intent.extra.TEXT", browser.currentUrl);
                        controller.activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
                    } catch (Exception ignored) {
                        controller.showToast(R.string.no_app_found_to_open_this_file);
                    }
                } else if (id == R.id.copyIB) {
                    final BrowserController controller = browser.host;
                    // getSystemService can return null, so the check below shows an error toast
                    // instead of setting the clip in that case.
                    final ClipboardManager clipboard = (ClipboardManager) controller.context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("page URL", browser.currentUrl);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        controller.showToast(R.string.url_copied);
                    } else {
                        controller.showToast(R.string.oops_something_went_wrong);
                    }
                }
                break;
            }
            case 1:
            {
                final BrowserController controller = browser.host;
                try {
                    // ACTION_OPEN_DOCUMENT_TREE asks the user to choose a directory; the result
                    // goes to the callback folderPickerLauncher was registered with in the
                    // activity, and a launch failure becomes a toast.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    controller.activity.folderPickerLauncher.launch(intent);
                } catch (Exception ignored) {
                    controller.showToast(R.string.maybe_you_have_disabled);
                }
                break;
            }
            case 2: browser.host.popupDialog.dismiss(); break;
            case 3:
            {
                final BrowserController controller = browser.host;
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    controller.activity.folderPickerLauncher.launch(intent);
                } catch (Exception ignored) {
                    controller.showToast(R.string.maybe_you_have_disabled);
                }
                break;
            }
            case 4: browser.host.popupDialog.dismiss(); break;
            // findNext(false) moves to the previous match of the WebView's current find-in-page
            // search; the default branch passes true to move to the next one.
            case 5: browser.webView.findNext(false); break;
            default: browser.webView.findNext(true); break;
        }
    }

    public BrowserClickListener(BrowserFragment browser, final int actionType) {
        this.actionType = actionType;
        this.browser = browser;
    }
}
