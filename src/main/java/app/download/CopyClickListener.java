/*
 * Click handler for the file details screen. Mode 0 copies the download's file URL and any other
 * mode copies its page URL to the system clipboard, each followed by a short confirmation toast.
 * When isNotEmpty rejects the URL, nothing is copied and no toast appears.
 */
package app.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FileDetailsActivity;

import app.model.DownloadInfo;
import app.util.StringUtils;

public final class CopyClickListener implements View.OnClickListener
{
    public final int mode;
    public final FileDetailsActivity activity;
    public final DownloadInfo fileInfo;
    
    public CopyClickListener(final FileDetailsActivity activity, final DownloadInfo fileInfo, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileInfo = fileInfo;
    }
    
    @Override
    public final void onClick(final View view) {
        final int mode = this.mode;
        final DownloadInfo fileInfo = this.fileInfo;
        final FileDetailsActivity activity = this.activity;
        switch (mode) {
            // Although default is written first, it only handles modes other than 0.
            default: {
                if (StringUtils.isNotEmpty(fileInfo.pageUrl)) {
                    // The clipboard service may come back null; the toast still shows in that case
                    // even though nothing was copied.
                    final ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService("clipboard");
                    // The label only describes the clip; the copied text is the URL alone.
                    final ClipData plainText = ClipData.newPlainText("page URL", fileInfo.pageUrl);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(plainText);
                    }
                    Toast.makeText(activity, "Page URL copied", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }
            case 0: {
                if (StringUtils.isNotEmpty(fileInfo.url)) {
                    final ClipboardManager clipboardManager2 = (ClipboardManager)activity.getSystemService("clipboard");
                    final ClipData plainText2 = ClipData.newPlainText("file URL", fileInfo.url);
                    if (clipboardManager2 != null) {
                        clipboardManager2.setPrimaryClip(plainText2);
                    }
                    // 0 is the value of Toast.LENGTH_SHORT, so both branches show the toast for
                    // the same time.
                    Toast.makeText(activity, R.string.file_url_copied, 0).show();
                    break;
                }
                break;
            }
        }
    }
}
