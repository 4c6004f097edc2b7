/*
 * Submit callback that hands a non-empty URL from the input field to an UrlCheckThread on the
 * given executor. Along with the URL it passes the download adapter, the DownloadInfo, the
 * navigation and loading views, the status texts, the adapter's refreshDialog and the connection
 * timeout. The field is disabled before the task is submitted, and this callback never enables it
 * again. An empty field submits nothing and instead shows the connection_timed_out string in the
 * status text.
 */
package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.URLEditText;

import java.util.concurrent.ExecutorService;

import app.callbacks.UrlSubmitCallback;
import app.model.DownloadInfo;
import app.util.StringUtils;

public final class UrlSubmitAction2 implements UrlSubmitCallback {
    public final DownloadListAdapter owner;
    public final URLEditText urlInput;
    public final ExecutorService executor;
    public final ImageButton closeButton;
    /**
     * Connection timeout in milliseconds, passed unchanged to each UrlCheckThread.
     */
    public final int timeoutMillis;
    public final ProgressBar progressBar;
    public final MaterialButton backButton, forwardButton, reloadButton, stopButton;
    public final MaterialTextView statusText, errorText, hintText;
    public final DownloadInfo pageTitle;
    public UrlSubmitAction2(final DownloadListAdapter arg0, final URLEditText ivUrl, final ExecutorService downloadExecutor,
                            final DownloadInfo webTitleGrabber, final ImageButton ivClear, final ProgressBar prgLoading,
                            final MaterialButton btnBack, final MaterialButton btnForward, final MaterialButton btnReload,
                            final MaterialButton btnStop, final MaterialTextView statusMessage, final MaterialTextView urlStatus,
                            final MaterialTextView openSensSearch, final int connectionTimeoutMs) {
        owner = arg0;
        urlInput = ivUrl;
        executor = downloadExecutor;
        pageTitle = webTitleGrabber;
        closeButton = ivClear;
        progressBar = prgLoading;
        backButton = btnBack;
        forwardButton = btnForward;
        reloadButton = btnReload;
        stopButton = btnStop;
        statusText = statusMessage;
        errorText = urlStatus;
        hintText = openSensSearch;
        timeoutMillis = connectionTimeoutMs;
    }


    @Override
    public final void onSubmit() {
        final var info = pageTitle;
        final var close = closeButton;
        final var progress = progressBar;
        final var back = backButton;
        final var forward = forwardButton;
        final var reload = reloadButton;
        final var stop = stopButton;
        final var status = statusText;
        final var error = errorText;
        final var hints = hintText;
        final var timeout = timeoutMillis;
        final var url = urlInput.getText();
        // The field text decides the branch, so a blank field never reaches the executor.
        if (StringUtils.isNotEmpty(url)) {
            // The Editable is turned into a String before the task is built, so the worker gets a
            // fixed value and not the field's live text.
            final var prettyUrl = url.toString();
            // Disabling the field before submitting stops further edits and repeat submits from
            // the keyboard while the check runs on the executor.
            urlInput.setEnabled(false);
            final var controller = new UrlCheckThread(owner, info, prettyUrl, close, progress, back, forward,
                    reload, stop, status, error, hints, owner.refreshDialog, timeout);
            // The Future from submit is not kept, so this callback does not wait for the task or
            // see its result.
            executor.submit(controller);
        } else {
            // Both the message and its visibility are set, so the status text appears even if it
            // was hidden before.
            status.setText(R.string.connection_timed_out);
            status.setVisibility(View.VISIBLE);
        }
    }
}
