/*
 * Dispatches a click to one of ten branches chosen by kind: nine numbered cases and a default for
 * every other value. Each branch casts the untyped first, second and third fields to the types it
 * expects, so a listener built with objects that do not match its kind throws ClassCastException
 * on click. The branches cover link actions from a long-press popup, a delete-all-history dialog,
 * SearchEngineManager popups, a BlockedDialog, ad-blocker buttons in a dialog and in a sheet, a
 * WebView permission grant and a gesture toggle. Kind 6 builds a new kind 7 listener for its
 * confirm button, so those two kinds run in sequence.
 */
package app.download;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.AdBlockSettings;

import app.dialogs.BlockedDialog;
import app.dialogs.ShieldInfoDialog;
import app.dialogs.ShieldInfoSheet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Selects the branch in onClick; it is fixed at construction, so one instance always runs the
     * same branch.
     */
    public final int kind;

    /**
     * Collaborators whose meaning depends on kind; for example, kind 0 reads a LongPressListener,
     * a BundleHandler and a PopupWindow from them.
     */
    public final Object first, second, third;


    /**
     * Stores the arguments in field order. Because the third parameter is typed PopupWindow, Java
     * picks this more specific overload only when the third argument's static type is PopupWindow.
     */
    public ActionClickListener2(Object first, Object second, PopupWindow third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View v) {
        // Any kind outside 0 to 8 falls to the default ShieldInfoSheet branch rather than being
        // ignored.
        switch (kind) {
        case 0:
            LongPressListener longPressListener = (LongPressListener) this.first;
            PopupWindow window = (PopupWindow) this.third;
            BundleHandler bundleHandler = (BundleHandler) this.second;
            // getClass() is called only so that a null listener throws NullPointerException before
            // any view work starts; the same pattern recurs in later branches.
            longPressListener.getClass();
            // Kind 0 serves several popup items. The clicked view's id picks the action, and an
            // unmatched id does nothing, not even dismissing the popup.
            int id = v.getId();
            Context context = longPressListener.context;

            Toast toast;

            // Each matched item dismisses the popup first and then reads the bundle. A null bundle
            // or a missing key gives a null string, which leads to an error toast instead of the
            // action.
            if (id == R.id.copyLinkText) {
                window.dismiss();
                // Copy link text reads the "title" entry, while the share, copy and open items
                // below read "url".
                BaseBundle bundle = bundleHandler.getBundle();
                String s = bundle != null ? bundle.getString("title") : null;
                // The toast text is chosen before copying and shown afterwards, whether or not a
                // clipboard service was found.
                toast = Toast.makeText(context, s != null ? "Link text copied" : "Cannot copy empty link text", Toast.LENGTH_SHORT);

                if (s!=null) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("link text", s);
                    if (clipboard != null)
                        clipboard.setPrimaryClip(clip);
                }
                toast.show();
            } else if (id == R.id.shareLink) {
                window.dismiss();
                BaseBundle bundle = bundleHandler.getBundle();
                String s = bundle != null ? bundle.getString("url") : null;
                if (s!=null) {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setTypeAndNormalize("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, s);

                        // If no activity can handle the chooser, startActivity throws and the
                        // catch shows the no-app toast.
                        Intent chooser = Intent.createChooser(share, "Share via");
                        longPressListener.activity.startActivity(chooser);
                    } catch (Exception e) {
                        toast = Toast.makeText(context, R.string.no_app_found_to_open_this_file, 0);
                        toast.show();
                    }
                } else {
                    // A duration of 0 is Toast.LENGTH_SHORT, here and in the branches below.
                    toast = Toast.makeText(context, "Cannot share empty link", 0);
                    toast.show();
                }
            } else if (id == R.id.copyLink) {
                window.dismiss();
                BaseBundle bundle = bundleHandler.getBundle();
                String s = bundle != null ? bundle.getString("url") : null;
                toast = Toast.makeText(context, s != null ? "Link copied" : "Cannot copy empty link", 0);
                if (s!=null) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("link text", s);
                    if (clipboard != null)
                        clipboard.setPrimaryClip(clip);
                }
                toast.show();
            } else if (id == R.id.openInNewTab) {
                window.dismiss();
                BaseBundle bundle = bundleHandler.getBundle();
                String s = bundle != null ? bundle.getString("url") : null;
                if (s != null) {
                    BrowserController controller = longPressListener.coordinator;
                    // prepareNewTab is called before openUrl with mode 1; the switch item below
                    // uses mode 4 and does not call it.
                    controller.prepareNewTab();
                    controller.openUrl(1, s);
                } else {
                    toast = Toast.makeText(context, "Cannot open empty URL", 0);
                    toast.show();
                }
            } else if (id == R.id.openInNewTabAndSwitch) {
                window.dismiss();
                BaseBundle bundle = bundleHandler.getBundle();
                String s = bundle != null ? bundle.getString("url") : null;
                if (s != null) {
                    BrowserController controller = longPressListener.coordinator;
                    BrowserFragment viewHolder = longPressListener.owner;
                    // Toolbars are restored before the page opens, and hideTab runs last.
                    if (viewHolder.isToolbarHidden)
                        viewHolder.showToolbars();
                    controller.openUrl(4, s);
                    viewHolder.hideTab();
                } else {
                    toast = Toast.makeText(context, "Cannot open empty URL", 0);
                    toast.show();
                }
            }
            break;
        case 1:
            // Kind 1: third is a Context and second is the parent ViewGroup, which inflate uses
            // only for layout parameters because attachToRoot is false.
            HistoryScreen w2 = (HistoryScreen) this.first;
            Context c = (Context) this.third;
            ViewGroup viewGroup = (ViewGroup) this.second;

            Activity activity = w2.activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            View sheetView = activity.getLayoutInflater().inflate(R.layout.popup_delete_all_history, viewGroup, false);

            MaterialButton yesButton = sheetView.findViewById(R.id.yesButtonDeleteHistory);
            MaterialButton noButton = sheetView.findViewById(R.id.noButtonDeleteHistory);
            TextView heyText = sheetView.findViewById(R.id.heyHTV);
            TextView doYouReallyText = sheetView.findViewById(R.id.doYouReallyHTV);
            ProgressBar progressBar = sheetView.findViewById(R.id.deletingProgressBarH);
            ImageView deletedIcon = sheetView.findViewById(R.id.deletedIVH);
            TextView doneText = sheetView.findViewById(R.id.doneTVH);
            MaterialButton closeButton = sheetView.findViewById(R.id.closeButtonH);

            // w2.buttonsRow keeps a reference to the yes/no button row of the new sheet, so code holding w2
            // can reach it after this method returns.
            w2.buttonsRow = sheetView.findViewById(R.id.yesNoButtonsLLH);

            builder.setView(sheetView);
            AlertDialog dialog = builder.create();

            // Each click creates its own single-thread executor, which is passed to both the
            // dismiss listener and the yes handler of this one dialog.
            ExecutorService executorService = Executors.newSingleThreadExecutor();


            dialog.setOnDismissListener(new ExecutorShutdownListener(executorService, 1));

            yesButton.setOnClickListener(new ClickDispatcher(w2, executorService, heyText, doYouReallyText, doneText, progressBar, deletedIcon, closeButton, dialog));

            // The no and close buttons both get a DialogDismissClickListener on the same dialog,
            // differing only in kinds 3 and 4.
            noButton.setOnClickListener(new DialogDismissClickListener(dialog, 3));

            closeButton.setOnClickListener(new DialogDismissClickListener(dialog, 4));

            // Tapping outside or pressing back also closes the dialog, which then reaches the
            // dismiss listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);



            dialog.show();
            break;
        case 2:
            SearchController search = (SearchController) this.first;
            ImageView iv = (ImageView) this.second;
            PopupWindow pw = (PopupWindow) this.third;
            // The SearchEngineManager instance is not kept, so constructing it is the whole
            // action; null is passed as its third argument, and the popup is dismissed afterwards.
            new SearchEngineManager(search.downloadRegistry, search.context, null, search.coordinatorLayout, search.browserController, iv, search.activity);
            pw.dismiss();
            break;
        case 3:
            BrowserFragment tabViewHolder = (BrowserFragment) this.first;
            BlockedDialog rocket = (BlockedDialog) third;
            String url1 = (String) second;
            // The flag is set before the dialog is dismissed and the URL opened with mode 4, so
            // those calls already see it as true.
            tabViewHolder.needsWebViewTransport = true;
            rocket.dismiss();
            tabViewHolder.host.openUrl(4, url1);
            tabViewHolder.hideTab();
            break;
        case 4:
            BrowserFragment tabViewHolder1 = (BrowserFragment) this.first;
            MaterialButton button2 = (MaterialButton) this.third;
            ShieldInfoDialog dialog1 = (ShieldInfoDialog) this.second;
            tabViewHolder1.getClass();
            // Kind 4: second is a ShieldInfoDialog and third is the ad-blocker button whose text
            // and icon are refreshed.
            int clickedId = v.getId();
            BrowserController tabHost = tabViewHolder1.host;
            if (clickedId == R.id.adBlockerBtn) {
                Context hostContext = tabHost.context;
                Drawable drawable;
                int label;
                // Toggles the stored ad-block setting and reloads the page unless it is the
                // homepage, using the "this page" message when it reloads. Example: with blocking
                // enabled on a site, the result is disable, reload, then
                // ad_blocker_off_info_this_page.
                if (AdblockUtils.isAdblockEnabled(hostContext)) {
                    AdblockUtils.disableAdblock(hostContext);
                    int info = R.string.ad_blocker_off_info;
                    if (!tabHost.currentPage.isHomepage) {
                        tabViewHolder1.reloadPage();
                        info = R.string.ad_blocker_off_info_this_page;
                    }
                    tabHost.showMessage(info);
                    drawable = ContextCompat.getDrawable(hostContext, R.drawable.ad_blocker_off);
                    label = R.string.ad_blocker_off;
                } else {
                    AdblockUtils.enableAdblock(hostContext);
                    int info;
                    if (tabHost.currentPage.isHomepage) {
                        info = R.string.ad_blocker_on_info;
                    } else {
                        tabViewHolder1.reloadPage();
                        info = R.string.ad_blocker_on_info_this_page;
                    }
                    tabHost.showMessage(info);
                    drawable = ContextCompat.getDrawable(hostContext, R.drawable.ad_blocker_on);
                    label = R.string.ad_blocker_on;
                }
                // The button is relabelled to the state just set.
                button2.setText(label);
                button2.setIcon(drawable);
            } else if (clickedId == R.id.popupBlockerBtn) {
                // The popup-blocker button only shows a message and changes no setting.
                tabHost.showMessage(R.string.hurray_popup_blocker);
            } else if (clickedId == R.id.manageFiltersBtn) {
                // The dialog is dismissed before the settings activity starts.
                dialog1.dismiss();
                tabHost.activity.startActivity(new Intent(tabHost.context, AdBlockSettings.class));
            }
            break;
        case 5:
            BrowserChromeClient dialogHost = (BrowserChromeClient) this.first;
            // Kind 5: second holds the resources to grant and third holds the pending request.
            PermissionRequest request = (PermissionRequest) this.third;
            String[] grantResources = (String[]) this.second;
            dialogHost.getClass();
            // The request is granted before the tab's permission dialog is dismissed.
            request.grant(grantResources);
            dialogHost.tab.permissionDialog.dismiss();
            break;
        case 6:
            SearchEngineManager w5 = (SearchEngineManager) this.first;
            SearchEngineAdapter adapter = (SearchEngineAdapter) this.second;
            PopupWindow window2 = (PopupWindow) this.third;
            AlertDialog.Builder builder1 = new AlertDialog.Builder(w5.context);
            View sheet = w5.activity.getLayoutInflater().inflate(R.layout.popup_reset_quick_links, w5.container, false);
            builder1.setView(sheet);
            AlertDialog qrBSD = builder1.create();
            // getWindow can return null, so the custom animation is applied only when a window
            // exists.
            Window window1 = qrBSD.getWindow();
            if (window1 != null) {
                WindowManager.LayoutParams params = window1.getAttributes();
                params.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
                window1.setAttributes(params);
            }
            MaterialButton yesButton1 = sheet.findViewById(R.id.resetBtn);
            MaterialButton noButton1 = sheet.findViewById(R.id.cancelBtn);

            noButton1.setOnClickListener(new DialogDismissClickListener(qrBSD, 14));

            // The third argument is not a PopupWindow, so the Object overload is chosen. It stores
            // qrBSD in third and adapter in second, which matches what kind 7 casts.
            yesButton1.setOnClickListener(new ActionClickListener2(w5, qrBSD, adapter, 7));

            qrBSD.setCancelable(true);
            qrBSD.setCanceledOnTouchOutside(true);
            qrBSD.show();
            // The originating popup is dismissed only after the confirmation is shown.
            window2.dismiss();
            break;

        case 7:
            w5 = (SearchEngineManager) this.first;
            AlertDialog qrBSD1 = (AlertDialog) this.third;
            SearchEngineAdapter adapter1 = (SearchEngineAdapter) this.second;
            w5.getClass();
            // The confirmation closes first; DeferredTask kind 0 then runs with the manager and
            // adapter on a new thread, off the UI thread.
            qrBSD1.dismiss();
            Thread forceDelete = new Thread(new DeferredTask(w5, adapter1, 0));
            forceDelete.start();
            break;

        case 8:
            // Kind 8: second is the Context for the toast and third is the button whose image
            // shows the state.
            GestureController controller = (GestureController) this.first;
            ImageButton btn = (ImageButton) this.third;
            Context ctx = (Context) this.second;
            controller.getClass();
            try {
                if (controller.gestureEnabled) {
                    controller.gestureEnabled = false;
                    // setImageResource(0) clears the current image before the new drawable is set.
                    btn.setImageResource(0);
                    btn.setImageResource(R.drawable.gestures_off);
                    // The previous toast is cancelled so that repeated toggles replace the message
                    // instead of queueing it.
                    if (controller.toast != null)
                        controller.toast.cancel();
                    controller.toast = Toast.makeText(ctx, "Gestures disabled", 0);
                } else {
                    controller.gestureEnabled = true;
                    btn.setImageResource(0);
                    btn.setImageResource(R.drawable.gestures_on);
                    if (controller.toast != null)
                        controller.toast.cancel();
                    controller.toast = Toast.makeText(ctx, "Gestures enabled", 0);
                }
                controller.toast.show();
            } catch (Exception ignored) {
            } finally {
                // Any exception in the toggle is swallowed, and because this call sits in finally
                // it runs in every case.
                controller.hideControlsAfterDelay();
            }

            break;
        default:
            // Default: the same buttons as kind 4, but for a ShieldInfoSheet, with the button in
            // second and the Context in third. Nothing is reloaded here, and messages go through
            // the sheet's showToast.
            ShieldInfoSheet sheet1 = (ShieldInfoSheet) this.first;
            Context context1 = (Context) this.third;
            MaterialButton button = (MaterialButton) this.second;
            sheet1.getClass();
            int buttonId = v.getId();
            if (buttonId == R.id.adBlockerBtn) {
                Drawable drawable;
                int label;
                if (AdblockUtils.isAdblockEnabled(context1)) {
                    AdblockUtils.disableAdblock(context1);
                    sheet1.showToast(context1, R.string.ad_blocker_off_info);
                    drawable = ContextCompat.getDrawable(context1, R.drawable.ad_blocker_off);
                    label = R.string.ad_blocker_off;
                } else {
                    AdblockUtils.enableAdblock(context1);
                    sheet1.showToast(context1, R.string.ad_blocker_on_info);
                    drawable = ContextCompat.getDrawable(context1, R.drawable.ad_blocker_on);
                    label = R.string.ad_blocker_on;
                }
                button.setText(label);
                button.setIcon(drawable);
            } else if (buttonId == R.id.popupBlockerBtn) {
                sheet1.showToast(context1, R.string.hurray_popup_blocker);
            } else if (buttonId == R.id.manageFiltersBtn) {
                sheet1.dismiss();
                // The cast to MainActivity sits outside the try, so a listener of another type
                // throws ClassCastException; only startActivity failures are ignored.
                Context activityContext = (talnotro.gbwdm.pro.activities.MainActivity) sheet1.listener;
                activityContext.getClass();
                try {
                    activityContext.startActivity(new Intent(activityContext, AdBlockSettings.class));
                } catch (Exception ignored) {
                }
            }
            break;
        }
    }

    /**
     * The parameter order is first, third, second: new ActionClickListener2(a, b, c, k) stores b
     * in third and c in second. This overload applies whenever the third argument's static type is
     * not PopupWindow.
     */
    public ActionClickListener2(Object first, Object third, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
    }
}
