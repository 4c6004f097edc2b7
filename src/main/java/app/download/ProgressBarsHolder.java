/*
 * View holder for a download row with four progress bars, looked up once in the constructor and
 * kept in final fields.
 */
package app.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import talnotro.gbwdm.pro.R;

public final class ProgressBarsHolder extends DownloadViewHolder {

    public final ProgressBar progressBar1;
    public final ProgressBar progressBar2;
    public final ProgressBar progressBar3;
    public final ProgressBar progressBar4;

    public ProgressBarsHolder(DownloadListAdapter adapter,final View view) {
        super(adapter,view);

        // The bars are searched inside pbContainer only, not the whole row.
        final LinearLayout pbContainer = view.findViewById(R.id.pbContainer);
        this.progressBar1 = pbContainer.findViewById(R.id.t_progressbar1);
        this.progressBar2 = pbContainer.findViewById(R.id.t_progressbar2);
        this.progressBar3 = pbContainer.findViewById(R.id.t_progressbar3);
        this.progressBar4 = pbContainer.findViewById(R.id.t_progressbar4);
    }

}
