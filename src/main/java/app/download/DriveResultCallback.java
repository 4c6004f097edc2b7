/*
 * Turns a JSON file-metadata response into a background URL probe. The listener is built with the
 * activity, an executor and the add-task dialog's widgets. onResponse checks the response and
 * submits a DownloadTask2 for its download link to the executor, so the probe runs off the thread
 * that delivers the response. If the object lacks an expected key, the activity's add-task dialog
 * is dismissed and a generic error message is shown instead.
 */
package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;

import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a JSON object describing a remote file and starts the URL probe (DownloadTask2) on its
 * download link. All three modes behave the same way.
 */
public final class DriveResultCallback
implements Response.Listener {
    /**
     * Chooses the onResponse branch: 1 and 2 have their own cases, and any other value falls to
     * default.
     */
    public final int mode;
    public final FirstActivity activity;
    /**
     * Runs the DownloadTask2 probe; onResponse only submits to it and does not wait for the
     * result.
     */
    public final ExecutorService executor;
    /**
     * These four views are not touched here; each is handed unchanged to the DownloadTask2 that is
     * submitted.
     */
    public final View rootView;
    public final ImageButton button;
    public final MaterialTextView label;
    public final LinearLayout layout;

    public DriveResultCallback(FirstActivity firstActivity, ExecutorService executorService, View view, ImageButton imageButton, MaterialTextView materialTextView, LinearLayout linearLayout, int n) {
        this.mode = n;
        this.activity = firstActivity;
        this.executor = executorService;
        this.rootView = view;
        this.button = imageButton;
        this.label = materialTextView;
        this.layout = linearLayout;
    }

    /**
     * Precondition: the response must be a JSONObject. The cast throws ClassCastException
     * otherwise, and the JSONException handler does not catch that.
     */
    @Override
    public final void onResponse(Object object) {
        int n2 = this.mode;
        FirstActivity firstActivity = this.activity;
        ExecutorService executorService = this.executor;
        switch (n2) {
            default: {
                View view = this.rootView;
                ImageButton imageButton = this.button;
                MaterialTextView materialTextView = this.label;
                LinearLayout linearLayout = this.layout;
                JSONObject jsonObject = (JSONObject)object;
                int n = FirstActivity.INITIAL_TAB;
                firstActivity.getClass();
                try {
                    // All four reads must succeed before the task is submitted. A missing name,
                    // mimeType or size key, or a size that cannot be read as a number, throws
                    // JSONException and no probe starts, even though only webContentLink is passed
                    // on.
                    String string2 = jsonObject.getString("name");
                    String string = jsonObject.getString("webContentLink");
                    String string3 = jsonObject.getString("mimeType");
                    long l = jsonObject.getLong("size");
                    // The activity's add-task dialog is read at response time and handed to the
                    // probe along with the link.
                    AlertDialog appDialog = firstActivity.addTaskDialog;
                    executorService.submit(new DownloadTask2(firstActivity, string, view, appDialog, imageButton, materialTextView, linearLayout));
                }
                catch (JSONException jSONException) {
                    // The dialog is dismissed before the message is shown, so no add-task dialog
                    // is left open after a bad response.
                    firstActivity.addTaskDialog.dismiss();
                    firstActivity.showMessage(R.string.oops_something_went_wrong);
                }
                break;
            }
            case 2: {
                View view = this.rootView;
                ImageButton imageButton = this.button;
                MaterialTextView materialTextView = this.label;
                LinearLayout linearLayout = this.layout;
                JSONObject jsonObject = (JSONObject)object;
                int n = FirstActivity.INITIAL_TAB;
                firstActivity.getClass();
                try {
                    String string4 = jsonObject.getString("name");
                    // Same checks as the default branch; webContentLink is again the only value
                    // forwarded.
                    String string5 = jsonObject.getString("webContentLink");
                    String string6 = jsonObject.getString("mimeType");
                    long l2 = jsonObject.getLong("size");
                    AlertDialog appDialog = firstActivity.addTaskDialog;
                    executorService.submit(new DownloadTask2(firstActivity, string5, view, appDialog, imageButton, materialTextView, linearLayout));
                }
                catch (JSONException jSONException) {
                    firstActivity.addTaskDialog.dismiss();
                    firstActivity.showMessage(R.string.oops_something_went_wrong);
                }
                break;
            }
            case 1: {
                View view = this.rootView;
                ImageButton imageButton = this.button;
                MaterialTextView materialTextView = this.label;
                LinearLayout linearLayout = this.layout;
                JSONObject jsonObject = (JSONObject)object;
                int n = FirstActivity.INITIAL_TAB;
                firstActivity.getClass();
                try {
                    String string2 = jsonObject.getString("name");
                    // Same as the other branches: the name, mimeType and size reads only gate
                    // submission.
                    String string = jsonObject.getString("webContentLink");
                    String string7 = jsonObject.getString("mimeType");
                    long l = jsonObject.getLong("size");
                    AlertDialog appDialog = firstActivity.addTaskDialog;
                    executorService.submit(new DownloadTask2(firstActivity, string, view, appDialog, imageButton, materialTextView, linearLayout));
                }
                catch (JSONException jSONException) {
                    firstActivity.addTaskDialog.dismiss();
                    firstActivity.showMessage(R.string.oops_something_went_wrong);
                }
                break;
            }
        }
    }
}
