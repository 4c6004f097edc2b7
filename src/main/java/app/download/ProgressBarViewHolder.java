/*
 * Caches the thirty-two progress bars of one download list row so binding code can reach each bar
 * directly. The constructor passes the adapter and row view to DownloadViewHolder, finds the
 * pbContainer layout inside the row, and looks up each bar by its own id within that container.
 * All lookups run once, when the holder is created, so later updates need no view search.
 */
package app.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import talnotro.gbwdm.pro.R;

public final class ProgressBarViewHolder extends DownloadViewHolder {

    /**
     * Fields are final and set only in the constructor; the bar with id t_progressbarN goes into
     * progressBarN for N from 1 to 32, so field number and layout id match.
     */
    public final ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5;
    public final ProgressBar progressBar6, progressBar7, progressBar8, progressBar9, progressBar10;
    public final ProgressBar progressBar11, progressBar12, progressBar13, progressBar14, progressBar15;
    public final ProgressBar progressBar16, progressBar17, progressBar18, progressBar19, progressBar20;
    public final ProgressBar progressBar21, progressBar22, progressBar23, progressBar24, progressBar25;
    public final ProgressBar progressBar26, progressBar27, progressBar28, progressBar29, progressBar30;
    public final ProgressBar progressBar31, progressBar32;

    public ProgressBarViewHolder(DownloadListAdapter adapter, View itemView) {
        super(adapter, itemView);

        // Searching within pbContainer limits each lookup to that subtree; if the row has no
        // pbContainer, the first lookup below throws a NullPointerException and the holder is not
        // built.
        final LinearLayout pbContainer = itemView.findViewById(R.id.pbContainer);
        // findViewById returns null for an id the container lacks, so a layout missing some bar
        // leaves that field null instead of failing here.
        progressBar1 = pbContainer.findViewById(R.id.t_progressbar1);
        progressBar2 = pbContainer.findViewById(R.id.t_progressbar2);
        progressBar3 = pbContainer.findViewById(R.id.t_progressbar3);
        progressBar4 = pbContainer.findViewById(R.id.t_progressbar4);
        progressBar5 = pbContainer.findViewById(R.id.t_progressbar5);
        progressBar6 = pbContainer.findViewById(R.id.t_progressbar6);
        progressBar7 = pbContainer.findViewById(R.id.t_progressbar7);
        progressBar8 = pbContainer.findViewById(R.id.t_progressbar8);
        progressBar9 = pbContainer.findViewById(R.id.t_progressbar9);
        progressBar10 = pbContainer.findViewById(R.id.t_progressbar10);
        progressBar11 = pbContainer.findViewById(R.id.t_progressbar11);
        progressBar12 = pbContainer.findViewById(R.id.t_progressbar12);
        progressBar13 = pbContainer.findViewById(R.id.t_progressbar13);
        progressBar14 = pbContainer.findViewById(R.id.t_progressbar14);
        progressBar15 = pbContainer.findViewById(R.id.t_progressbar15);
        progressBar16 = pbContainer.findViewById(R.id.t_progressbar16);
        progressBar17 = pbContainer.findViewById(R.id.t_progressbar17);
        progressBar18 = pbContainer.findViewById(R.id.t_progressbar18);
        progressBar19 = pbContainer.findViewById(R.id.t_progressbar19);
        progressBar20 = pbContainer.findViewById(R.id.t_progressbar20);
        progressBar21 = pbContainer.findViewById(R.id.t_progressbar21);
        progressBar22 = pbContainer.findViewById(R.id.t_progressbar22);
        progressBar23 = pbContainer.findViewById(R.id.t_progressbar23);
        progressBar24 = pbContainer.findViewById(R.id.t_progressbar24);
        progressBar25 = pbContainer.findViewById(R.id.t_progressbar25);
        progressBar26 = pbContainer.findViewById(R.id.t_progressbar26);
        progressBar27 = pbContainer.findViewById(R.id.t_progressbar27);
        progressBar28 = pbContainer.findViewById(R.id.t_progressbar28);
        progressBar29 = pbContainer.findViewById(R.id.t_progressbar29);
        progressBar30 = pbContainer.findViewById(R.id.t_progressbar30);
        progressBar31 = pbContainer.findViewById(R.id.t_progressbar31);
        progressBar32 = pbContainer.findViewById(R.id.t_progressbar32);
    }
}
