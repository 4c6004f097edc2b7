/*
 * Row holder for the download list that keeps direct references to sixteen progress bars found
 * inside the row's pbContainer layout, on top of what DownloadViewHolder binds. Binding code can
 * then update each bar without repeating the lookups.
 */
package app.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import talnotro.gbwdm.pro.R;

public final class ProgressBarHolder extends DownloadViewHolder {
    /**
     * Fields progressBar1 to progressBar16 map one to one to the ids t_progressbar1 to
     * t_progressbar16; the number in each name is the only link between a field and its view.
     */
    public final ProgressBar progressBar1;
    public final ProgressBar progressBar2;
    public final ProgressBar progressBar3;
    public final ProgressBar progressBar4;
    public final ProgressBar progressBar5;
    public final ProgressBar progressBar6;
    public final ProgressBar progressBar7;
    public final ProgressBar progressBar8;
    public final ProgressBar progressBar9;
    public final ProgressBar progressBar10;
    public final ProgressBar progressBar11;
    public final ProgressBar progressBar12;
    public final ProgressBar progressBar13;
    public final ProgressBar progressBar14;
    public final ProgressBar progressBar15;
    public final ProgressBar progressBar16;

    public ProgressBarHolder(DownloadListAdapter adapter, View view) {
        super(adapter, view);

        // Lookups are scoped to pbContainer, so the row layout must contain it or the next line
        // throws a NullPointerException; a missing bar id leaves only that field null.
        LinearLayout pbContainer = view.findViewById(R.id.pbContainer);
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
    }
}
