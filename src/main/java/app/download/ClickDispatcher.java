/*
 * Serves as one click listener for three dialogs, and the constructor used fixes the mode: 0 from
 * FirstActivity, 1 from HistoryScreen, 2 from ManageHistory. Untyped fields act as shared slots
 * whose meaning depends on the mode, and onClick casts them back in that same arrangement. Mode 0
 * takes a URL from the clipboard, checks it and shows it in the URL field. It then either queues a
 * Google Drive metadata request on the Volley queue or submits DownloadTask2 to a second executor.
 * Modes 1 and 2 both build a FileDeleteTask: mode 1 submits it to an executor and mode 2 calls its
 * start().
 */
package app.download;

import android.text.Editable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.activities.ManageHistory;
import talnotro.gbwdm.pro.classes.URLEditText;

import app.util.StringUtils;

import java.util.concurrent.ExecutorService;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Each slot holds a different type per mode, for example executor is an ExecutorService in
     * modes 0 and 1 but a TextView in mode 2. Any change to a constructor's assignments must be
     * matched in its onClick case, or the casts fail.
     */
    public final View resultView;
    public final Object target;
    public final Object holder;
    public final Object executor;
    public final View anchorView;
    public final TextView urlField;
    public final View actionView;
    public final View buttonView;
    public final int mode;
    public final Object extra;

    /**
     * Mode 0: executorService goes to the Drive callback path, while executorService2 (stored in
     * extra) runs DownloadTask2.
     */
    public ClickDispatcher(FirstActivity activity, URLEditText urlEditText, ExecutorService executorService, View view, ImageButton imageButton, MaterialTextView mtv, LinearLayout layout, RequestQueue requestQueue, ExecutorService executorService2) {
        this.mode = 0;
        this.target = activity;
        this.urlField = urlEditText;
        this.executor = executorService;
        this.anchorView = view;
        this.actionView = imageButton;
        this.resultView = mtv;
        this.buttonView = layout;
        this.holder = requestQueue;
        this.extra = executorService2;
    }

    /**
     * Parameters are stored by position, not by their names: the TextView named imageView lands in
     * extra and the ImageView progressTextView in resultView.
     */
    public ClickDispatcher(HistoryScreen _this, ExecutorService executorService, TextView urlEditText, TextView imageView, TextView sizeTextView, ProgressBar pb, ImageView progressTextView, MaterialButton md, AlertDialog alertDialogHandle) {
        this.mode = 1;
        this.target = _this;
        this.executor = executorService;
        this.urlField = urlEditText;
        this.extra = imageView;
        this.anchorView = sizeTextView;
        this.actionView = pb;
        this.resultView = progressTextView;
        this.buttonView = md;
        this.holder = alertDialogHandle;
    }

    /**
     * In mode 2, executor holds a TextView and holder the dialog, and no ExecutorService is kept.
     */
    public ClickDispatcher(ManageHistory history, TextView mv, TextView tv, TextView tv2, ProgressBar pb, ImageView checkPlace, MaterialButton md, LinearLayout layout, AlertDialog alertDialogHandle) {
        this.mode = 2;
        this.target = history;
        this.urlField = mv;
        this.executor = tv;
        this.extra = tv2;
        this.anchorView = pb;
        this.actionView = checkPlace;
        this.resultView = md;
        this.buttonView = layout;
        this.holder = alertDialogHandle;
    }

    @Override
    public final void onClick(View view) {
        ExecutorService mStarter;
        // Any mode other than 0 and 1 takes the default case, and only the ManageHistory
        // constructor sets such a mode.
        switch(this.mode) {
            case 0: {
                FirstActivity activity = (FirstActivity)this.target;
                URLEditText editText = (URLEditText)this.urlField;
                ExecutorService cdl = (ExecutorService)this.executor;
                ImageButton button = (ImageButton)this.actionView;
                MaterialTextView textView = (MaterialTextView)this.resultView;
                LinearLayout layout = (LinearLayout)this.buttonView;
                RequestQueue requestQueue = (RequestQueue)this.holder;
                mStarter = (ExecutorService)this.extra;
                try {
                    String url = StringUtils.readClipboard(activity);//first of all read clipboard
                    // A clipboard value that fails the web-URL test closes the add-task dialog and
                    // shows the check-URL message, the same outcome as the catch block below.
                    if(!StringUtils.isWebUrl(url)) {
                        activity.addTaskDialog.dismiss();
                        activity.showMessage(R.string.check_url);
                        return;
                    }
                    Editable editable = editText.getText();
                    if(editable != null) {
                        editable.clear();//clear previous text
                    }
                    editText.append(url);
                    // The field is cleared, filled with the clipboard URL, then disabled so it
                    // cannot be edited while the request runs.
                    editText.setEnabled(false);
                    // Google Drive download link: query the file's metadata first
                    if(url.contains("export=download") && url.contains("id=")) {
                        // Extracts the file id: substring from the first "id=", strip "id=", cut
                        // at the first "&". Example: "...?export=download&id=ABC&x=1" gives
                        // "id=ABC&x=1", then "ABC&x=1", then "ABC". That id is appended to
                        // TabWebViewClient.driveFilesUrl along with the requested fields.
                        url = TabWebViewClient.driveFilesUrl + url.substring(url.indexOf("id=")).replace("id=", "").split("&")[0] + "?fields=mimeType%2C%20name%2C%20size%2C%20webContentLink&key=YOUR_API_KEY";
                        // On success DriveResultCallback (mode 1) receives the JSON with the views
                        // and executor; on error PermissionCallback runs with mode 3.
                        JsonObjectRequest fileReq = new JsonObjectRequest(url, null, new DriveResultCallback(activity, cdl, this.anchorView, button, textView, layout, 1), new PermissionCallback(activity, 3));
                        // The tag lets all requests carrying it be cancelled together through the
                        // Volley queue.
                        fileReq.setTag("MyTag");
                        requestQueue.add(fileReq);
                        // The Drive path returns here, so DownloadTask2 is not submitted for it.
                        return;
                    }
                    AlertDialog dialog = activity.addTaskDialog;
                    // Plain links skip the metadata lookup and go straight to DownloadTask2 on the
                    // second executor.
                    mStarter.submit(new DownloadTask2(activity, url, this.anchorView, dialog, button, textView, layout));
                }
                catch(Exception e) {
                    activity.addTaskDialog.dismiss();
                    activity.showMessage(R.string.check_url);
                }
                return;
            }
            case 1: {
                HistoryScreen w = (HistoryScreen)this.target;
                mStarter = (ExecutorService)this.executor;
                TextView tv = (TextView)this.urlField;
                TextView tv1 = (TextView)this.extra;
                TextView tv2 = (TextView)this.anchorView;
                ProgressBar pb = (ProgressBar)this.actionView;
                ImageView urlImageView = (ImageView)this.resultView;
                MaterialButton s = (MaterialButton)this.buttonView;
                AlertDialog d = (AlertDialog)this.holder;
                mStarter.submit(new FileDeleteTask(w, tv, tv1, tv2, pb, urlImageView, s, d, 0));
                return;
            }
            default: {
                ManageHistory h = (ManageHistory)this.target;
                TextView mv = (TextView)this.urlField;
                TextView tv = (TextView)this.executor;
                TextView tv1 = (TextView)this.extra;
                ProgressBar pb = (ProgressBar)this.anchorView;
                ImageView checkPlace = (ImageView)this.actionView;
                MaterialButton md = (MaterialButton)this.resultView;
                LinearLayout layout = (LinearLayout)this.buttonView;
                AlertDialog alertDialogHandle = (AlertDialog)this.holder;
                // Mode 2 uses another FileDeleteTask constructor, with the layout added, and runs
                // it through its own start() rather than an executor.
                FileDeleteTask mover = new FileDeleteTask(h, mv, tv, tv1, pb, checkPlace, md, layout, alertDialogHandle, 0);
                mover.start();
            }
        }
    }
}
