/*
 * Bridges a browser tab's WebView to the rest of the app: it decides popup windows, permission
 * prompts, progress, title, favicon, fullscreen video and file choosing, writing the results into
 * fields of the tab and of its host. Prompts are built as dialogs stored on the tab, and the
 * origin, callback or request they answer is parked on the tab or host so the click and dismiss
 * listeners can resolve it later. Dialogs and the progress animation are only shown while
 * tab.previewHidden is true. Fullscreen video moves between onShowCustomView and onHideCustomView,
 * which share host.customView, host.customViewCallback and host.videoFrame.
 */
package app.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.button.MaterialButton;

import app.dialogs.BlockedDialog;
import app.dialogs.FileChooserSheet;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import java.net.URL;

public final class BrowserChromeClient extends WebChromeClient {

    public final BrowserFragment tab;
    public final View container;
    /**
     * Last page URL whose title was shown; a title is only applied when the URL differs, and " "
     * is the reset value that lets the next title through.
     */
    public String lastUrl = " ";

    public BrowserChromeClient(BrowserFragment tab, View container) {
        this.tab = tab;
        this.container = container;
    }

    /**
     * Puts the browser layout back after fullscreen: it clears the carousel height, re-reads the
     * screen size from the root layout, recomputes the grid span and asks the list to lay out
     * again.
     */
    public static void restoreWebLayout(BrowserChromeClient client) {
        BrowserFragment tab = client.tab;
        try {
            tab.host.carousel.viewHeight = 0;
            tab.host.setScreenSize(tab.host.rootLayout.getWidth(), tab.host.rootLayout.getHeight());
            tab.updateGridSpan();
            tab.host.carousel.action = 5;
            tab.host.recyclerView.requestLayout();
        } catch (Exception e) {
        } finally {
            // Runs even if a step above throws, so the video frame is always hidden.
            tab.host.videoFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true tells WebView the app will handle the new window through resultMsg, which is
     * parked in tab.pendingMessage; returning false, taken only while a transport is pending,
     * creates no window.
     */
    @Override
    public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        if(!tab.isTransportPending){
            tab.pendingMessage = resultMsg;
            if(tab.previewHidden){
                try {
                    new BlockedDialog().show(tab.host.activity.getSupportFragmentManager(),"popupBlockedSheet");
                } catch (Exception e) {
                }
            }
            // The popup is claimed even when tab.previewHidden is false and no dialog is shown.
            return true;
        }

        return false;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

        // Only when geolocation is enabled and the tab is not its homepage is a dialog built;
        // otherwise the origin is refused at once with retain false, so the choice is not
        // remembered.
        if(tab.host.geolocationEnabled && !tab.isHomepage){
            AlertDialog.Builder builder = new AlertDialog.Builder(tab.host.context);
            View view = tab.host.activity.getLayoutInflater().inflate(R.layout.popup_location_allow_or_not,tab.host.rootLayout,false);

            TextView domainTV = view.findViewById(R.id.domainTV);
            try {
                domainTV.setText(new URL(tab.currentUrl).getHost() + " " + tab.host.context.getString(R.string.wants_to_use_device_location));
            } catch (Exception e) {
                domainTV.setText(R.string.this_site_wants_to_use_device_location);
            }

            builder.setView(view);

            tab.blockingDialog = builder.create();
            tab.blockingDialog.setCanceledOnTouchOutside(false);
            tab.blockingDialog.setCancelable(false);
            final MaterialButton blockBtn = view.findViewById(R.id.blockBtn);
            final MaterialButton allowBtn = view.findViewById(R.id.allowBtn);

            // The dialog's listeners read origin and callback from the host to answer WebView once
            // the user picks; codes 2 and 3 select block and allow.
            tab.host.geolocationOrigin = origin;
            tab.host.geolocationCallback = callback;

            tab.blockingDialog.setOnDismissListener(new DialogDismissListener(this,2));
            blockBtn.setOnClickListener(new PermissionDialogClickListener(this,2));
            allowBtn.setOnClickListener(new PermissionDialogClickListener(this,3));
            if(tab.previewHidden){
                tab.blockingDialog.show();
            }

        }else
            callback.invoke(origin, false, false);

        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * Leaves fullscreen video in a fixed order: WebView is told the view is hidden, gesture state
     * and brightness are reset, the view is removed, system bars return, the stored view and
     * callback are cleared, and the activity leaves picture-in-picture and forced landscape.
     */
    @Override
    public final void onHideCustomView() {
        Window window = tab.host.activity.getWindow();
        final View decor = window.getDecorView();
        try {
            // With no fullscreen view stored, this call throws, which skips every step below and
            // posts code 1.
            tab.host.customViewCallback.onCustomViewHidden();
            try {
                tab.host.gestures.overlayView = null;
            } catch (Exception e) {
            }
            // Brightness is captured before the window override is cleared on the next steps.
            tab.host.gestures.captureScreenBrightness();
            tab.host.videoFrame.removeView(tab.host.customView);

            try {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                window.setAttributes(attrs);
            } catch (Exception e) {
            }

            // Undoes the edge-to-edge layout set in onShowCustomView, so content fits inside the
            // bars again.
            WindowCompat.setDecorFitsSystemWindows(window, true);
            CoordinatorLayout rootLayout = tab.host.rootLayout;
            // Pick the insets controller implementation for the running API level
            WindowInsetsControllerCompat uiController = new WindowInsetsControllerCompat(window, rootLayout);
            uiController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT);
            uiController.show(WindowInsetsCompat.Type.systemBars());
            tab.host.videoFrame.setKeepScreenOn(false);
            tab.host.customViewCallback = null;
            tab.host.customView = null;

            try{
                // Picture-in-picture is checked only above API 25 and with the system feature,
                // since isInPictureInPictureMode needs both; reordering MainActivity to front
                // brings the full activity back.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && tab.host.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && tab.host.activity.isInPictureInPictureMode()) {
                    Intent intent = new Intent(tab.host.context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    tab.host.activity.startActivity(intent);
                }
            }catch (Exception e){
            }

            try{
                // Releases the landscape lock set in onShowCustomView.
                tab.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }catch (Exception e){
            }

            tab.webView.clearFocus();
        } catch (Exception e) {
            // Exactly one ScreenRevealTask is posted on every path. Code 0 follows success, 1
            // follows an Exception, and 2 follows any other Throwable, which is then rethrown.
            decor.post(new ScreenRevealTask(this, 1));
            return;
        } catch (Throwable t) {
            decor.post(new ScreenRevealTask(this, 2));
            throw t;
        }
        decor.post(new ScreenRevealTask(this, 0));
    }

    /**
     * Walks each requested resource: camera or microphone gets one dialog in tab.downloadDialog,
     * protected media gets one in tab.permissionDialog, and any other resource only shows a
     * message.
     */
    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        try {
            String[] resources = request.getResources();
            for (String permission : resources) {
                // The pendingPermissionRequest check keeps a request from building a second camera
                // or microphone dialog.
                if((permission.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE) || permission.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) && tab.pendingPermissionRequest != request){
                    AlertDialog.Builder builder = new AlertDialog.Builder(tab.host.context);
                    View view = tab.host.activity.getLayoutInflater().inflate(R.layout.popup_web_microphone_allow_or_not,tab.host.rootLayout,false);

                    TextView domainTV = (TextView)view.findViewById(R.id.domainTV);
                    try {
                        // More than one device permission in the request gives the combined camera
                        // and microphone text; otherwise the current resource picks camera or
                        // microphone.
                        domainTV.setText(new URL(tab.currentUrl).getHost() + (PermissionDialogClickListener.devicePermissions(request).length > 1 ? " wants to use your camera and microphone" : permission.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE) ? " wants to use your camera" : " wants to use your microphone"));
                    } catch (Exception e) {
                        domainTV.setText("This site" + (PermissionDialogClickListener.devicePermissions(request).length > 1 ? " wants to use your camera and microphone" : permission.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE) ? " wants to use your camera" : " wants to use your microphone"));
                    }

                    builder.setView(view);

                    tab.downloadDialog = builder.create();
                    tab.downloadDialog.setCanceledOnTouchOutside(false);
                    tab.downloadDialog.setCancelable(false);
                    final MaterialButton blockBtn = view.findViewById(R.id.blockBtn);
                    final MaterialButton allowBtn = view.findViewById(R.id.allowBtn);

                    // Stored so the listeners can grant or deny it and so a cancel can find it.
                    tab.pendingPermissionRequest = request;

                    tab.downloadDialog.setOnDismissListener(new DialogDismissListener(this,0));
                    blockBtn.setOnClickListener(new PermissionDialogClickListener(this,0));
                    allowBtn.setOnClickListener(new PermissionDialogClickListener(this,1));
                    if(tab.previewHidden){
                        tab.downloadDialog.show();
                    }
                }else if(permission.equals(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(tab.host.context);
                    View view = tab.host.activity.getLayoutInflater().inflate(R.layout.popup_location_allow_or_not,tab.host.rootLayout,false);
                    TextView domainTV = (TextView)view.findViewById(R.id.domainTV);
                    domainTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.content_info_background, 0, 0, 0);
                    try {
                        domainTV.setText(new URL(tab.currentUrl).getHost() + " " + tab.host.context.getString(R.string.wants_to_play_protected_content));
                    } catch (Exception e) {
                        domainTV.setText(R.string.this_site_wants_to_play_protected_content);
                    }

                    builder.setView(view);

                    tab.permissionDialog = builder.create();
                    tab.permissionDialog.setCanceledOnTouchOutside(false);
                    tab.permissionDialog.setCancelable(false);
                    final MaterialButton blockBtn = view.findViewById(R.id.blockBtn);
                    final MaterialButton allowBtn = view.findViewById(R.id.allowBtn);

                    tab.permissionDialog.setOnDismissListener(new DialogDismissListener(this,1));
                    blockBtn.setOnClickListener(new ToolbarClickHandler(this, 12, request));
                    allowBtn.setOnClickListener(new ActionClickListener2(this, request, resources, 5));
                    if(tab.previewHidden){
                        tab.permissionDialog.show();
                    }
                }else{
                    tab.host.showMessage(R.string.unable_to_grant_permission);
                }
            }
        } catch (ActivityNotFoundException e) {
            tab.host.showMessage(R.string.oops_voice_recognizer_activity_not_found);
        } catch (Exception e) {
            tab.host.showMessage(R.string.oops_something_went_wrong);
        }
    }

    /**
     * WebView withdrew the request, so the pending request is cleared and every permission dialog
     * on the tab is dismissed; nulls are skipped and failures ignored.
     */
    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        try{
            tab.pendingPermissionRequest = null;
            if(tab.downloadDialog != null){
                tab.downloadDialog.dismiss();
            }
            if(tab.secondaryDialog != null){
                tab.secondaryDialog.dismiss();
            }
            if(tab.permissionDialog != null){
                tab.permissionDialog.dismiss();
            }
        }catch (Exception e){
        }
    }

    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Animates the tab's bar, whose values are ten times WebView's 0 to 100 progress, from its
     * current value to the new one; a running animation is cancelled first so two never fight.
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        try{
            if(tab.isLoading){
                tab.loadProgress = newProgress;
                if(tab.previewHidden){
                    int currentProgress = tab.progressBar.getProgress();
                    if(tab.progressAnimator != null){
                        tab.progressAnimator.cancel();
                    }
                    // At 100 the bar is animated to 1000 and, once the animation ends, hidden.
                    if(newProgress == 100){
                        tab.progressAnimator = ObjectAnimator.ofInt(tab.progressBar, "progress", currentProgress, newProgress * 10);
                        tab.progressAnimator.setDuration(1000);
                        tab.progressAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The finished load hides the bar and turns stop back into reload.
                                tab.hideStopIcon();
                            }
                        });
                    }else{
                        // For example 45 becomes 450; a value below the bar's current one, as on a
                        // new load, is set at once with no animation.
                        newProgress = newProgress * 10;
                        if(newProgress < currentProgress){
                            tab.progressBar.setProgress(newProgress);
                            return;
                        }
                        tab.progressAnimator = ObjectAnimator.ofInt(tab.progressBar, "progress", currentProgress, newProgress);
                        tab.progressAnimator.setDuration(1000);
                    }
                    tab.progressAnimator.start();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Shows the page icon on the tab, then records the title and icon on a separate thread; the
     * homepage and untitled pages are skipped.
     */
    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        try{
            if(!tab.isHomepage){
                try {
                    tab.faviconView.setBackground(null);
                    tab.faviconView.setImageBitmap(null);
                    tab.faviconView.setImageBitmap(icon);
                }catch (Exception e){
                }
                String title = view.getTitle();
                if(!TextUtils.isEmpty(title)){
                    Thread thread = new Thread(new PageRecordTask(this,title,icon,4));
                    thread.start();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * The title is applied only when the URL is new, so repeat titles for the same URL are
     * ignored.
     */
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        try{
            String url = view.getUrl();
            if(!TextUtils.isEmpty(url) && !url.equals(lastUrl)){
                lastUrl = url;
                if(!tab.isHomepage){
                    tab.titleView.setText(title);
                }else{
                    // The homepage shows the new-tab label and resets lastUrl, so the next page's
                    // title is always applied.
                    lastUrl = " ";
                    tab.titleView.setText(R.string.new_tab);
                }
            }
        }catch (Exception e){
            try {
                // Any failure falls back to the new-tab label and the reset value.
                lastUrl = " ";
                tab.titleView.setText(R.string.new_tab);
            }catch (Exception e2){
            }
        }
    }

    /**
     * Enters fullscreen video: an optional tips dialog, forced landscape, hidden system bars and
     * the view added to the host's video frame.
     */
    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // If a fullscreen view is already up, its own callback is told to hide and the new view is
        // not shown.
        if (tab.host.customView != null) {
            tab.host.customViewCallback.onCustomViewHidden();
            return;
        }

        // Fullscreen starts only when the container is at full scale; at any other scale the call
        // does nothing.
        if(container.getScaleX() == 1.0f){

            try{
                // Row 1 of videoPlayerTipsTBL holds the tip status; an empty result or any
                // database error only skips the tips.
                Cursor cursor = DownloadManager.database.query("videoPlayerTipsTBL", new String[]{"vPTTipStatus"}, "vPTId=?",
                        new String[]{String.valueOf(1)}, null, null, null);
                cursor.moveToFirst();
                int videoPlayerTipStatus = cursor.getInt(cursor.getColumnIndexOrThrow("vPTTipStatus"));
                cursor.close();
                if(videoPlayerTipStatus == 1) {

                    View tipsBgView = tab.host.activity.getLayoutInflater().inflate(R.layout.popup_show_player_tips,tab.host.rootLayout, false);

                    final Dialog dialog = new Dialog(tab.host.context);
                    dialog.setContentView(tipsBgView);

                    Window window = dialog.getWindow();

                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                        WindowManager.LayoutParams lp = window.getAttributes();
                        if (lp != null) {
                            lp.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
                            window.setAttributes(lp);
                        }

                    }

                    final MaterialButton gotItBtn = tipsBgView.findViewById(R.id.gotItBtn);
                    final LinearLayout controlsTipLL = tipsBgView.findViewById(R.id.controlsTipLL);
                    final LinearLayout brightnessTipLL = tipsBgView.findViewById(R.id.brightnessTipLL);

                    // Listener code 0 steps through the tip panels and closes the dialog.
                    gotItBtn.setOnClickListener(new EngineDialogClickListener(this,brightnessTipLL, controlsTipLL, dialog,0));

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            } catch (Exception ignored) {

            }

            tab.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            tab.host.customView = view;
            tab.host.customViewCallback = callback;

            Window window = tab.host.activity.getWindow();
            // The layout runs edge to edge so the video can fill the space behind the hidden bars.
            WindowCompat.setDecorFitsSystemWindows(window, false);

            CoordinatorLayout rootLayout = tab.host.rootLayout;
            // Pick the insets controller implementation for the running API level
            WindowInsetsControllerCompat uiController = new WindowInsetsControllerCompat(window, rootLayout);
            uiController.hide(WindowInsetsCompat.Type.systemBars());
            // Hidden bars come back briefly on a swipe and then hide again.
            uiController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

            // Index 0 puts the video beneath any other children of the frame.
            tab.host.videoFrame.addView(tab.host.customView, 0, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View decor = window.getDecorView();
            // Code 3 marks the entry into fullscreen, as opposed to codes 0 to 2 on exit.
            decor.post(new ScreenRevealTask(this, 3));
        }
    }

    /**
     * Only one chooser may be open: a callback already waiting makes this return false; otherwise
     * the callback is parked on the host for the sheet to answer and true is returned.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            if (tab.host.filePathCallback != null) return false;
            tab.host.filePathCallback = filePathCallback;
            FileChooserSheet f = new FileChooserSheet();
            f.show(tab.host.activity.getSupportFragmentManager(),"fileChooserSheet");
        }catch (Exception e){
         // Cleared so a failed sheet does not block every later chooser.
         tab.host.filePathCallback = null;
         return false;
        }
        return true;
    }
}
