/*
 * Answers a web page's device and location permission requests from the buttons of the tab's
 * dialogs, with one behaviour per mode. The pending PermissionRequest lives on the tab's
 * BrowserFragment; the geolocation callback and origin live on its BrowserController. When the
 * Android permissions are already held, the grant paths answer the request and clear it. Otherwise
 * they show a rationale dialog, whose buttons get new handlers, or ask the system.
 * devicePermissions and allGranted turn a page request into Android permissions and test them.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.PermissionRequest;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

public final class PermissionDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final BrowserChromeClient owner;

    /**
     * The Android permissions a page's device request needs: RECORD_AUDIO for the microphone,
     * CAMERA for the camera.
     */
    public static String[] devicePermissions(PermissionRequest request) {
        // Resources other than audio and video capture add nothing, so a request for only those
        // yields an empty array.
        java.util.ArrayList<String> needed = new java.util.ArrayList<>();
        for (String resource : request.getResources()) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) needed.add("android.permission.RECORD_AUDIO");
            else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) needed.add("android.permission.CAMERA");
        }
        return needed.toArray(new String[0]);
    }

    /**
     * Returns true only if every listed permission is granted. An empty array passes, so in mode 1
     * a page request that needs no Android permission is granted at once.
     */
    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public PermissionDialogClickListener(BrowserChromeClient owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    // Modes 1 and 5 handle the microphone permission, modes 2 and 3 the location permission.
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                BrowserChromeClient bcc = owner;
                BrowserFragment tvh = bcc.tab;
                // Mode 0 refuses the page request before closing the dialog that asked the user.
                tvh.denyPermission();
                tvh.downloadDialog.dismiss();
                break;
            case 1:
                BrowserFragment tvh1 = owner.tab;
                tvh1.downloadDialog.dismiss();
                BrowserController bc = tvh1.host;
                Context ctx = bc.context;
                // With every permission granted the page is granted every resource it asked for,
                // and the stored request is cleared so it is not answered twice.
                if (allGranted(ctx, devicePermissions(tvh1.pendingPermissionRequest))) {
                    PermissionRequest pr = tvh1.pendingPermissionRequest;
                    pr.grant(pr.getResources());
                    tvh1.pendingPermissionRequest = null;
                } else {
                    Activity bcAct = bc.activity;
                    // Only the first needed permission decides whether the rationale is shown; for
                    // a microphone-and-camera request, that is RECORD_AUDIO.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(bcAct, devicePermissions(tvh1.pendingPermissionRequest)[0])) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        View view2 = bcAct.getLayoutInflater().inflate(R.layout.popup_permission_needed, bc.container, false);
                        ((TextView) view2.findViewById(R.id.whyNeededTV)).setText(ctx.getString(R.string.why_need_microphone_permission));
                        builder.setView(view2);
                        tvh1.permissionDialog = builder.create();
                        tvh1.permissionDialog.setCanceledOnTouchOutside(true);
                        tvh1.permissionDialog.setCancelable(true);
                        MaterialButton closeButton = view2.findViewById(R.id.close_permission_dialog_button);
                        MaterialButton grantButton = view2.findViewById(R.id.grant_permission_dialog_button);
                        // Modes 4 and 5 are this class's own close and grant handlers for the
                        // rationale dialog built here.
                        closeButton.setOnClickListener(new PermissionDialogClickListener(owner, 4));
                        grantButton.setOnClickListener(new PermissionDialogClickListener(owner, 5));
                        tvh1.permissionDialog.setOnDismissListener(new DialogDismissListener(owner, 3));
                        tvh1.permissionDialog.show();
                    } else {
                        // This path and mode 5 both use request code 11, so the system result for
                        // either arrives under the same code.
                        ActivityCompat.requestPermissions(bcAct, devicePermissions(tvh1.pendingPermissionRequest), 11);
                    }
                }
                break;
            case 2:
                BrowserFragment tvh2 = owner.tab;
                BrowserController bc2 = tvh2.host;
                // invoke(origin, allow, retain) refuses the origin and does not remember the
                // answer. The callback and origin are then cleared so the same request is not
                // answered twice.
                bc2.geolocationCallback.invoke(bc2.geolocationOrigin, false, false);
                BrowserController bc3 = tvh2.host;
                bc3.geolocationCallback = null;
                bc3.geolocationOrigin = null;
                tvh2.blockingDialog.dismiss();
                break;
            case 3:
                BrowserFragment tvh3 = owner.tab;
                tvh3.blockingDialog.dismiss();
                BrowserController bc4 = tvh3.host;
                Context ctx2 = bc4.context;
                // 0 equals PERMISSION_GRANTED; holding either fine or coarse location is enough to
                // allow the origin.
                if (ContextCompat.checkSelfPermission(ctx2, "android.permission.ACCESS_FINE_LOCATION") == 0 || ContextCompat.checkSelfPermission(ctx2, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    // The origin is allowed without retain, so the choice is not remembered for
                    // later requests.
                    bc4.geolocationCallback.invoke(bc4.geolocationOrigin, true, false);
                    bc4.geolocationCallback = null;
                    bc4.geolocationOrigin = null;
                } else {
                    MainActivity mainAct = bc4.activity;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mainAct, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(mainAct, "android.permission.ACCESS_COARSE_LOCATION")) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx2);
                        View popupView = mainAct.getLayoutInflater().inflate(R.layout.popup_permission_needed, bc4.container, false);
                        ((TextView) popupView.findViewById(R.id.whyNeededTV)).setText(ctx2.getString(R.string.why_need_location_permission));
                        alertBuilder.setView(popupView);
                        AlertDialog dialog = alertBuilder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        MaterialButton closeButton2 = popupView.findViewById(R.id.close_permission_dialog_button);
                        MaterialButton grantButton2 = popupView.findViewById(R.id.grant_permission_dialog_button);
                        // The close and grant buttons of the location rationale go to separate
                        // handlers in modes 12 and 13, and each handler is given this dialog.
                        closeButton2.setOnClickListener(new DialogDismissClickListener(dialog, 12));
                        grantButton2.setOnClickListener(new ToolbarClickHandler(owner, 13, dialog));
                        dialog.show();
                    } else {
                        // In this branch and in the rationale branch, the callback and origin stay
                        // set, so the page's request stays open while the system or the user
                        // decides.
                        mainAct.locationPermissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                    }
                }
                break;
            case 4:
                owner.tab.permissionDialog.dismiss();
                break;
            default:
                BrowserFragment tvh5 = owner.tab;
                // The rationale dialog is closed first, then the same permissions that mode 1
                // computes are requested.
                tvh5.permissionDialog.dismiss();
                ActivityCompat.requestPermissions(tvh5.host.activity, devicePermissions(tvh5.pendingPermissionRequest), 11);
                break;
        }
    }
}
