/*
 * Handles the submit click of the URL entry. It reads the clipboard and rejects anything
 * StringUtils.isWebUrl does not accept. A valid URL is put into the input field, the field is
 * disabled, and the URL goes to a UrlCheckThread on the given executor. The constructor only
 * stores the views and values that task needs, and onClick passes them on unchanged together with
 * the adapter's refreshDialog. Every failure path shows the check_url message in the error text.
 */
package app.download;

import android.text.Editable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import app.model.DownloadInfo;
import app.util.StringUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.URLEditText;

import java.util.concurrent.ExecutorService;

public final class UrlSubmitClickListener implements View.OnClickListener {
    /**
     * Supplies the context for the clipboard read and the refreshDialog given to the background
     * task.
     */
    public final DownloadListAdapter urlState;
    public final URLEditText urlInput;
    public final ExecutorService executor;
    public final DownloadInfo fetcher;
    public final ImageButton faviconButton;
    public final ProgressBar progressBar;
    public final MaterialButton downloadButton, pauseButton, resumeButton, cancelButton;
    public final MaterialTextView errorText, statusText, infoText;
    /**
     * Passed straight to UrlCheckThread; this class does not read it.
     */
    public final int timeout;

    public UrlSubmitClickListener(DownloadListAdapter urlState,
                                  URLEditText urlInput,
                                  ExecutorService executor,
                                  DownloadInfo fetcher,
                                  ImageButton faviconButton,
                                  ProgressBar progressBar,
                                  MaterialButton downloadButton,
                                  MaterialButton pauseButton,
                                  MaterialButton resumeButton,
                                  MaterialButton cancelButton,
                                  MaterialTextView errorText,
                                  MaterialTextView statusText,
                                  MaterialTextView infoText,
                                  int timeout) {
        this.urlState = urlState;
        this.urlInput = urlInput;
        this.executor = executor;
        this.fetcher = fetcher;
        this.faviconButton = faviconButton;
        this.progressBar = progressBar;
        this.downloadButton = downloadButton;
        this.pauseButton = pauseButton;
        this.resumeButton = resumeButton;
        this.cancelButton = cancelButton;
        this.errorText = errorText;
        this.statusText = statusText;
        this.infoText = infoText;
        this.timeout = timeout;
    }

    // Puts a valid URL into the input, locks it and checks the URL in the background
    @Override
    public final void onClick(View v) {
        DownloadListAdapter state = this.urlState;
        
        URLEditText submitInput = this.urlInput;
        ExecutorService exec = this.executor;
        DownloadInfo fetch = this.fetcher;
        ImageButton favIcon = this.faviconButton;
        ProgressBar progress = this.progressBar;
        MaterialButton downBtn = this.downloadButton;
        MaterialButton pauseBtn = this.pauseButton;
        MaterialButton resumeBtn = this.resumeButton;
        MaterialButton cancelBtn = this.cancelButton;
        MaterialTextView errorTxt = this.errorText;
        MaterialTextView statusTxt = this.statusText;
        MaterialTextView infoTxt = this.infoText;
        int timeouts = this.timeout;
        
        try {
            // The URL comes from the clipboard, not from what was typed into the input.
            String url = StringUtils.readClipboard(state.context);
            // Text that fails isWebUrl stops here and leaves the input field untouched.
            if (!StringUtils.isWebUrl(url)) {
                try {
                    errorTxt.setText(R.string.check_url);
                    errorTxt.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    errorTxt.setText(R.string.check_url);
                    errorTxt.setVisibility(View.VISIBLE);
                }
                return;
            }
            
            try {
                // Existing text is cleared before appending so the field holds exactly the
                // clipboard URL; if clearing fails, nothing is appended or submitted.
                Editable clipboardText = submitInput.getText();
                if (clipboardText != null) clipboardText.clear();
            } catch (Exception e) {
                errorTxt.setText(R.string.check_url);
                errorTxt.setVisibility(View.VISIBLE);
                return;
            }
            
            submitInput.append(url);
            // Disabling the field keeps the user from editing the URL while the background check
            // runs.
            submitInput.setEnabled(false);
            // The adapter's current refreshDialog is read at click time and handed to the task.
            AlertDialog reformatDialog = state.refreshDialog;
            try {
                // The check runs on the executor, so the click returns at once. If submit throws,
                // for example because the executor rejects the task, the error is shown and the
                // field stays disabled with the URL in it.
                exec.submit(new UrlCheckThread(state, fetch, url, favIcon, progress, downBtn, pauseBtn, resumeBtn, cancelBtn, errorTxt, statusTxt, infoTxt, reformatDialog, timeouts));
            } catch (Exception e) {
                errorTxt.setText(R.string.check_url);
                errorTxt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any other failure, such as one in the clipboard read, ends with the same error
            // message.
            try {
                errorTxt.setText(R.string.check_url);
                errorTxt.setVisibility(View.VISIBLE);
            } catch (Exception e1) {
                errorTxt.setText(R.string.check_url);
                errorTxt.setVisibility(View.VISIBLE);
            }
        }
    }
}
