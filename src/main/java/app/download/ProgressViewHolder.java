/*
 * Extends the download row holder with eight progress bars looked up inside the row's pbContainer
 * layout.
 */
package app.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import talnotro.gbwdm.pro.R;

public final class ProgressViewHolder extends DownloadViewHolder {

    /**
     * The eight bars are only found here; their progress and visibility are left to whatever binds
     * this holder.
     */
    public final ProgressBar progressBar1;
    public final ProgressBar progressBar2;
    public final ProgressBar progressBar3;
    public final ProgressBar progressBar4;
    public final ProgressBar progressBar5;
    public final ProgressBar progressBar6;
    public final ProgressBar progressBar7;
    public final ProgressBar progressBar8;

    public ProgressViewHolder(DownloadListAdapter downloadListAdapter, View itemView) {
        super(downloadListAdapter, itemView);

        // The superclass constructor runs first with the same adapter and row. The lookups then
        // start from pbContainer rather than the whole row, so the bar ids need to be unique only
        // inside that container.
        LinearLayout pbContainer = itemView.findViewById(R.id.pbContainer);

        progressBar1 = pbContainer.findViewById(R.id.t_progressbar1);
        progressBar2 = pbContainer.findViewById(R.id.t_progressbar2);
        progressBar3 = pbContainer.findViewById(R.id.t_progressbar3);
        progressBar4 = pbContainer.findViewById(R.id.t_progressbar4);
        progressBar5 = pbContainer.findViewById(R.id.t_progressbar5);
        progressBar6 = pbContainer.findViewById(R.id.t_progressbar6);
        progressBar7 = pbContainer.findViewById(R.id.t_progressbar7);
        progressBar8 = pbContainer.findViewById(R.id.t_progressbar8);
    }
}
