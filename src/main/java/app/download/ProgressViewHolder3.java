package app.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import talnotro.gbwdm.pro.R;

/**
 * Extends the download-row holder with six progress bars. The base constructor runs first, so the
 * inherited views and listeners are set before the bars are looked up.
 */
public final class ProgressViewHolder3 extends DownloadViewHolder {
    public final ProgressBar progressBar1;
    public final ProgressBar progressBar2;
    public final ProgressBar progressBar3;
    public final ProgressBar progressBar4;
    public final ProgressBar progressBar5;
    public final ProgressBar progressBar6;

    public ProgressViewHolder3(DownloadListAdapter downloadListAdapter, View view) {
        super(downloadListAdapter, view);
        // Each bar is found through the container, so only the pbContainer subtree is searched.
        // Ids outside it resolve to null.
        LinearLayout progressContainer = view.findViewById(R.id.pbContainer);
        progressBar1 = progressContainer.findViewById(R.id.t_progressbar1);
        progressBar2 = progressContainer.findViewById(R.id.t_progressbar2);
        progressBar3 = progressContainer.findViewById(R.id.t_progressbar3);
        progressBar4 = progressContainer.findViewById(R.id.t_progressbar4);
        progressBar5 = progressContainer.findViewById(R.id.t_progressbar5);
        progressBar6 = progressContainer.findViewById(R.id.t_progressbar6);
    }
}
