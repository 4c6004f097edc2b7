/*
 * Checks on a background thread whether a download URL still serves the same file and whether it
 * can resume, then reports the result to a dialog. run requests the URL with the file's stored
 * user agent. On a 2xx reply it records Content-Length and sends a second request whose Range
 * header starts at byte 0. A 206 reply to that second request marks the file resumable. The
 * outcome becomes a status and a variant, which are posted in a RowUpdateTask to the UI thread.
 * updateViews turns a status into the visibility and text of the progress bar, the message views
 * and four buttons.
 */
package app.download;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import androidx.appcompat.app.AlertDialog;

import app.model.DownloadInfo;

import talnotro.gbwdm.pro.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class UrlCheckThread extends Thread {
    public final DownloadListAdapter host;
    public final DownloadInfo fileInfo;
    public final String url;
    public final Dialog dialog;
    public final MaterialTextView errorText;
    public final MaterialTextView urlText;
    public final int requestCode;

    public final ProgressBar progressBar;
    public final MaterialTextView statusText;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final MaterialButton tertiaryButton;
    public final MaterialButton quaternaryButton;
    /**
     * Holds the literal "Yes" after a 2xx first reply and stays null otherwise. It is not read
     * from a response header.
     */
    public String acceptRanges = null;
    /**
     * Raw Content-Length text from the first reply, or null when the header is missing. Parsing
     * null or non-numeric text throws NumberFormatException, which updateViews catches.
     */
    public String contentLength = null;
    public String resumeLabel = null;
    /**
     * 1 when the ranged request returns 206 and 0 otherwise. It is set only after a 2xx first
     * reply.
     */
    public int resumable;
    /**
     * Status 0 is a generic failure, 1 compares sizes and resume support, 2 is a malformed URL, 3
     * a network error, 4 a timeout and 5 a non-2xx reply. A status outside 0 to 5 changes no views
     * but still reattaches the listeners.
     */
    public static void updateViews(UrlCheckThread thread, int status) {
        MaterialTextView messageText = thread.statusText;
        ProgressBar progressBar = thread.progressBar;
        MaterialButton $getUrlButton = thread.quaternaryButton;
        MaterialButton $backButton = thread.tertiaryButton;
        MaterialButton $ignoreButton = thread.secondaryButton;
        MaterialButton $proceedButton = thread.primaryButton;
        switch(status) {
            case 0:
                progressBar.setVisibility(View.GONE);
                messageText.setText(R.string.oops_something_went_wrong);
                messageText.setVisibility(View.VISIBLE);
                $proceedButton.setVisibility(View.GONE);
                $backButton.setVisibility(View.VISIBLE);
                $ignoreButton.setVisibility(View.GONE);
                $getUrlButton.setVisibility(View.GONE);
                break;
            case 1:
                try {
                    // Case 1 continues only if the stored total size equals the server's length.
                    // For example, a stored 1048576 against the header "1048576" passes, while a
                    // header of "1048000" shows the size-mismatch layout.
                    if (thread.fileInfo.totalSize == Long.parseLong(thread.contentLength)) {
                        String value = thread.acceptRanges;

                        // Any value other than "Yes" shows the file-not-at-URL message with only
                        // the back button.
                        if (value.equals("Yes")) {
                            MaterialTextView $resumeStatusTV = thread.urlText;

                            try {
                                // Resumable: offer refresh-and-resume along with the get-URL
                                // button, hide ignore, and show the resume label in urlText.
                                if (thread.resumable == 1) {
                                    progressBar.setVisibility(View.GONE);
                                    $proceedButton.setVisibility(View.VISIBLE);
                                    $proceedButton.setEnabled(true);
                                    $proceedButton.setText(R.string.refresh_download_address_and_resume);
                                    $getUrlButton.setVisibility(View.VISIBLE);
                                    $ignoreButton.setVisibility(View.GONE);
                                    value = thread.resumeLabel;

                                    $resumeStatusTV.setText(value);
                                    $resumeStatusTV.setVisibility(View.VISIBLE);
                                    $backButton.setVisibility(View.GONE);
                                } else {
                                    // Not resumable: explain that, hide proceed, and offer ignore
                                    // and get-URL, while still showing the label.
                                    progressBar.setVisibility(View.GONE);
                                    messageText.setText(R.string.file_does_not_support_resuming);
                                    messageText.setVisibility(View.VISIBLE);
                                    $proceedButton.setVisibility(View.GONE);
                                    $ignoreButton.setVisibility(View.VISIBLE);
                                    value = thread.resumeLabel;

                                    $resumeStatusTV.setText(value);
                                    $resumeStatusTV.setVisibility(View.VISIBLE);
                                    $backButton.setVisibility(View.GONE);
                                    $getUrlButton.setVisibility(View.VISIBLE);
                                }
                            } catch (NumberFormatException | NullPointerException e) {
                                progressBar.setVisibility(View.GONE);
                                $proceedButton.setVisibility(View.GONE);
                                $getUrlButton.setVisibility(View.GONE);
                                $backButton.setVisibility(View.VISIBLE);
                                $ignoreButton.setVisibility(View.GONE);
                                messageText = thread.errorText;
                                messageText.setText(R.string.unable_to_find_file_size);
                                messageText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            messageText.setText(R.string.file_not_exists_at_url);
                            messageText.setVisibility(View.VISIBLE);
                            $proceedButton.setVisibility(View.GONE);
                            $backButton.setVisibility(View.VISIBLE);
                            $ignoreButton.setVisibility(View.GONE);
                            $getUrlButton.setVisibility(View.GONE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        messageText.setText(R.string.file_size_mismatched);
                        messageText.setVisibility(View.VISIBLE);
                        $proceedButton.setVisibility(View.GONE);
                        $backButton.setVisibility(View.VISIBLE);
                        $ignoreButton.setVisibility(View.GONE);
                        $getUrlButton.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException | NullPointerException e) {
                    progressBar.setVisibility(View.GONE);
                    $proceedButton.setVisibility(View.GONE);
                    $getUrlButton.setVisibility(View.GONE);
                    $backButton.setVisibility(View.VISIBLE);
                    $ignoreButton.setVisibility(View.GONE);
                    messageText = thread.errorText;
                    messageText.setText(R.string.unable_to_find_file_size);
                    messageText.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                // Cases 2, 3 and 4 write to errorText, while cases 0 and 5 write to statusText.
                messageText = thread.errorText;
                messageText.setText(R.string.check_url);
                messageText.setVisibility(View.VISIBLE);
                $proceedButton.setVisibility(View.GONE);
                $backButton.setVisibility(View.VISIBLE);
                $ignoreButton.setVisibility(View.GONE);
                $getUrlButton.setVisibility(View.GONE);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                messageText = thread.errorText;
                messageText.setText(R.string.network_not_found);
                messageText.setVisibility(View.VISIBLE);
                $proceedButton.setVisibility(View.GONE);
                $backButton.setVisibility(View.VISIBLE);
                $ignoreButton.setVisibility(View.GONE);
                $getUrlButton.setVisibility(View.GONE);
                break;
            case 4:
                progressBar.setVisibility(View.GONE);
                messageText = thread.errorText;
                messageText.setText(R.string.connection_timed_out);
                messageText.setVisibility(View.VISIBLE);
                $proceedButton.setVisibility(View.GONE);
                $backButton.setVisibility(View.VISIBLE);
                $ignoreButton.setVisibility(View.GONE);
                $getUrlButton.setVisibility(View.GONE);
                break;
            case 5:
                progressBar.setVisibility(View.GONE);
                messageText.setText(R.string.file_not_found_on_url);
                messageText.setVisibility(View.VISIBLE);
                $proceedButton.setVisibility(View.GONE);
                $backButton.setVisibility(View.VISIBLE);
                $ignoreButton.setVisibility(View.GONE);
                $getUrlButton.setVisibility(View.GONE);
        }
        // Listeners are reattached on every call whatever the status. The button fields map to
        // DownloadActionListener kinds this way: primaryButton 0, secondaryButton 1,
        // tertiaryButton 2 and quaternaryButton 3.
        DownloadActionListener listener = new DownloadActionListener(thread,0);
        $proceedButton.setOnClickListener(listener);
        listener = new DownloadActionListener(thread,1);
        $ignoreButton.setOnClickListener(listener);
        listener = new DownloadActionListener(thread,2);
        $backButton.setOnClickListener(listener);
        listener = new DownloadActionListener(thread,3);
        $getUrlButton.setOnClickListener(listener);
    }

    /**
     * The constructor changes views directly, so it has to run on the UI thread. It shows the
     * progress bar and hides the check button, which is not kept afterwards.
     */
    public UrlCheckThread(DownloadListAdapter host, DownloadInfo fileInfo, String url, ImageButton checkButton, ProgressBar progressBar, MaterialButton primaryButton, MaterialButton secondaryButton, MaterialButton tertiaryButton, MaterialButton quaternaryButton, MaterialTextView errorText, MaterialTextView urlText, MaterialTextView statusText, AlertDialog dialog, int requestCode) {
        this.host = host;
        this.fileInfo = fileInfo;
        this.url = url;
        this.progressBar = progressBar;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.quaternaryButton = quaternaryButton;
        this.errorText = errorText;
        this.urlText = urlText;
        this.statusText = statusText;
        this.dialog = dialog;
        this.requestCode = requestCode;
        progressBar.setVisibility(View.VISIBLE);
        checkButton.setVisibility(View.GONE);

    }

    @Override
    public final void run() {

        DownloadListAdapter host = this.host;
        // This thread was created without a Runnable target, so Thread.run does nothing here.
        super.run();
        URL fileUrl;
        HttpURLConnection $urlConnection = null;
        HttpURLConnection $urlConnectionResume = null;
        int status;
        int variant;
        try {
            fileUrl = new URL(this.url);
            $urlConnection = (HttpURLConnection) fileUrl.openConnection();
            // Both requests use 45-second connect and read timeouts. Exceeding either raises
            // SocketTimeoutException, which is reported as status 4.
            $urlConnection.setReadTimeout(45000);
            $urlConnection.setConnectTimeout(45000);

            String userAgent;
            userAgent = this.fileInfo.userAgent;
            $urlConnection.setRequestProperty("User-Agent", userAgent);

            // Dividing the response code by 100 gives its class, so 200 or 206 counts as success.
            // Anything else, such as 404 giving 4, yields status 5 with no second request.
            int resultStatus, responseCode = $urlConnection.getResponseCode() / 100;
            if (responseCode == 2) {
                this.acceptRanges = "Yes";
                this.contentLength = $urlConnection.getHeaderField("Content-Length");
                // Sending the second request for ranges.
                $urlConnectionResume = (HttpURLConnection) fileUrl.openConnection();
                // A range starting at byte 0 asks for the whole file. A server that supports
                // ranges answers 206, and one that ignores the header answers 200 instead.
                $urlConnectionResume.setRequestProperty("Range", "bytes=0-");
                $urlConnectionResume.setReadTimeout(45000);
                $urlConnectionResume.setConnectTimeout(45000);

                userAgent = this.fileInfo.userAgent;
                $urlConnectionResume.setRequestProperty("User-Agent", userAgent);

                if ($urlConnectionResume.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    this.resumeLabel = "Resumable";
                    this.resumable = 1;

                } else {
                    this.resumeLabel = "Unresumable";
                    this.resumable = 0;
                }

                resultStatus = 1;
            } else {
                resultStatus = 5;
            }


            // Closing each stream and disconnecting is best effort. getInputStream can throw for
            // error replies, and the empty catch absorbs that.
            try {
                $urlConnection.getInputStream().close();
                $urlConnection.disconnect();
            } catch (Exception ignored) {
            }

            // The ranged connection exists only after a 2xx first reply, hence the null check.
            if ($urlConnectionResume != null) {
                try {
                    $urlConnectionResume.getInputStream().close();
                    $urlConnectionResume.disconnect();
                } catch (Exception ignored) {
                }
            }

            status = resultStatus;
            variant = 0;
        } catch (SocketTimeoutException e) {
            if ($urlConnection != null) {
                try {
                    $urlConnection.getInputStream().close();
                    $urlConnection.disconnect();
                } catch (Exception ignored) {
                }
            }

            if ($urlConnectionResume != null) {
                try {
                    $urlConnectionResume.getInputStream().close();
                    $urlConnectionResume.disconnect();
                } catch (Exception ignored) {
                }
            }

            status = 4;
            variant = 1;
        } catch (MalformedURLException e) {
            if ($urlConnection != null) {
                try {
                    $urlConnection.getInputStream().close();
                    $urlConnection.disconnect();
                } catch (Exception ignored) {
                }
            }

            if ($urlConnectionResume != null) {
                try {
                    $urlConnectionResume.getInputStream().close();
                    $urlConnectionResume.disconnect();
                } catch (Exception ignored) {
                }
            }

            status = 2;
            variant = 2;
        } catch (IOException e) {
            if ($urlConnection != null) {
                try {
                    $urlConnection.getInputStream().close();
                    $urlConnection.disconnect();
                } catch (Exception ignored) {
                }
            }

            if ($urlConnectionResume != null) {
                try {
                    $urlConnectionResume.getInputStream().close();
                    $urlConnectionResume.disconnect();
                } catch (Exception ignored) {
                }
            }

            status = 3;
            variant = 3;
        } catch (Exception e) {
            if ($urlConnection != null) {
                try {
                    $urlConnection.getInputStream().close();
                    $urlConnection.disconnect();
                } catch (Exception ignored) {
                }
            }

            if ($urlConnectionResume != null) {
                try {
                    $urlConnectionResume.getInputStream().close();
                    $urlConnectionResume.disconnect();
                } catch (Exception ignored) {
                }
            }

            status = 0;
            variant = 4;
        } catch (Throwable t) {
            if ($urlConnection != null) {
                try {
                    $urlConnection.getInputStream().close();
                    $urlConnection.disconnect();
                } catch (Exception ignored) {
                }
            }

            if ($urlConnectionResume != null) {
                try {
                    $urlConnectionResume.getInputStream().close();
                    $urlConnectionResume.disconnect();
                } catch (Exception ignored) {
                }
            }

            host.activity.runOnUiThread(new RowUpdateTask(this, 0, 5));
            throw t;
        }

        // The result is handed to the UI thread through runOnUiThread, because this worker thread
        // must not touch views itself.
        Activity activity = host.activity;
        RowUpdateTask runnable = new RowUpdateTask(this, status, variant);
        activity.runOnUiThread(runnable);
    }
}
