package app.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import talnotro.gbwdm.pro.R;

/**
 * Row holder for a two-part download: the base row plus two progress bars inside pbContainer.
 */
public final class ProgressBarPairHolder extends DownloadViewHolder {
    public final ProgressBar progressBar1;
    public final ProgressBar progressBar2;

    public ProgressBarPairHolder(DownloadListAdapter adapter, View view) {
        super(adapter, view);
        LinearLayout pbContainer = view.findViewById(R.id.pbContainer);
        progressBar1 = pbContainer.findViewById(R.id.t_progressbar1);
        progressBar2 = pbContainer.findViewById(R.id.t_progressbar2);
    }
}
