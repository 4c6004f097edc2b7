/*
 * Receives results from launched activities and routes them by a mode number fixed at
 * construction. Mode 0 delivers picked file URIs to the browser controller's pending file
 * callback. Mode 1 passes the first speech recognition match to the controller. Any other mode
 * stores a chosen download directory, keeps access to it and starts work that was waiting for it.
 * onActivityResult casts the raw result and calls handleResult, which switches on mode again; each
 * branch wraps its work in try/catch, so failures end in a message or are dropped rather than
 * propagating.
 */
package app.download;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import java.util.ArrayList;

public final class ActivityResultHandler implements ActivityResultCallback {
    /**
     * 0 and 1 select their own branches in handleResult; every other value takes the download
     * directory branch.
     */
    public final int mode;
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    /**
     * Every branch treats only result code -1 (Activity.RESULT_OK) as success. On other codes mode
     * 0 still answers its callback with null, while the other modes do nothing.
     */
    public final void handleResult(ActivityResult result) {
        switch (mode) {
            case 0 -> {
                // File chooser result: hand the picked URIs (or null) to the pending callback
                try {
                    Intent intent;
                    if ((result.getResultCode() == -1)) {
                        intent = result.getData();
                        if (intent != null) {
                            final String data = intent.getDataString();
                            final ClipData clipData = intent.getClipData();
                            Uri[] uris = null;
                            // Multi-select pickers return ClipData; each item's URI fills the
                            // array in order, so three picked files give an array of length 3.
                            if (clipData != null) {
                                uris = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); ++i) {
                                    final ClipData.Item item = clipData.getItemAt(i);
                                    uris[i] = item.getUri();
                                }
                            }
                            // A single data string takes precedence: if both ClipData and a data
                            // string are present, the clip array is replaced by a one-element
                            // array holding the parsed string.
                            if (data != null) uris = new Uri[]{Uri.parse(data)};
                            final BrowserController state = activity.browserController;
                            try {
                                // The chooser flag is cleared before the callback runs, so it
                                // stays cleared even if the callback throws.
                                state.fileChosen = false;
                                state.filePathCallback.onReceiveValue(uris);
                            } catch (final Exception e) {
                                state.showMessage(R.string.oops_something_went_wrong);
                            } finally {
                                // Clearing the callback in finally, even when onReceiveValue
                                // throws, means this handler answers each callback at most once.
                                state.filePathCallback = null;
                            }
                            return;
                        }
                    }
                    final BrowserController state = activity.browserController;
                    try {
                        state.fileChosen = false;
                        // Passing null tells the waiting callback that nothing was chosen; a
                        // failure here is ignored because the callback is dropped in finally
                        // either way.
                        state.filePathCallback.onReceiveValue(null);
                    } catch (final Exception e2) {
                    } finally {
                        state.filePathCallback = null;
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.oops_something_went_wrong_try_again), Toast.LENGTH_SHORT).show();
                }
            }
            case 1 -> {
                // Speech recognition result
                try {
                    if (result.getResultCode() == -1) {
                        final Intent intent = result.getData();
                        if (intent != null) {
                            final ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            if (stringArrayListExtra != null) {
                                // Recognizers order matches by decreasing confidence, so only
                                // index 0 is used; an empty list throws and ends in the toast
                                // below.
                                String s = stringArrayListExtra.get(0);
                                activity.browserController.handleVoiceInput(s);
                            }
                        }
                    }
                } catch (final Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.oops_something_went_wrong_try_again), Toast.LENGTH_SHORT).show();
                }
            }
            default -> {
                // Download directory picked: store it, keep access and resume the waiting work
                try {
                    final Intent intent;
                    if (result.getResultCode() == -1) {
                        intent = result.getData();
                        if (intent != null) {
                            final Uri data = intent.getData();
                            if (data != null) {
                                final String string = data.toString();
                                // The path is stored before the permission is taken. If
                                // takePersistableUriPermission throws, the path is already saved,
                                // but the pending work is not started and the toast asks for the
                                // directory again.
                                DownloadManager.saveDownloadPath(string);
                                final ContentResolver contentResolver = activity.getContentResolver();
                                // Persisting the read and write grants keeps access to the picked
                                // URI after the process ends; without this the grant lasts only
                                // for the current process.
                                contentResolver.takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                BrowserController state = activity.browserController;
                                try {
                                    // The pending work is started once and its reference cleared,
                                    // so a later directory pick does not start it again.
                                    if (state.pendingDownloadThread != null) {
                                        state.pendingDownloadThread.start();
                                        state.pendingDownloadThread = null;
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    // The open popup is dismissed after the work is resumed; a
                                    // failure here is ignored and does not reach the outer toast.
                                    if (state.popupDialog != null) state.popupDialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.please_set_download_directory_again), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(Object p0) {
        switch (mode) {
            case 0 -> {
                final ActivityResult result = (ActivityResult) p0;
                handleResult(result);
            }
            case 1 -> {
                final ActivityResult result = (ActivityResult) p0;
                handleResult(result);
            }
            default -> {
                final ActivityResult result = (ActivityResult) p0;
                handleResult(result);
            }
        }
    }
}
