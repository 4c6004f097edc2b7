/*
 * Download row holder that adds the progress bar found by its view id to the base holder.
 */
package app.download;

import android.view.View;
import android.widget.ProgressBar;

import talnotro.gbwdm.pro.R;

public final class ProgressViewHolder2 extends DownloadViewHolder {
    public final ProgressBar progressBar;
    public ProgressViewHolder2(DownloadListAdapter downloadListAdapter, View view) {
        super(downloadListAdapter, view);
        progressBar = view.findViewById(R.id.t_progressbar1);
    }
}
