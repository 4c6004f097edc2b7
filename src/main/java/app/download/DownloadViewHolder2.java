/*
 * Binds one row of the completed-tasks list to its file name, size and status views and its card.
 * A click goes to ClickDispatcher kind 4. A long press goes to CardLongClickListener kind 0, which
 * casts the holder back to this class and reads card and owner.
 */
package app.download;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import talnotro.gbwdm.pro.R;

import app.listeners.ClickDispatcher;

public final class DownloadViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView fileName;
    public final TextView fileSize;
    public final TextView status;
    public final MaterialCardView card;
    public final CompletedTasksAdapter owner;
    public Toast toast = null;

    /**
     * Cancels this holder's previous toast before showing the new one, using the adapter's
     * context.
     */
    public final void showToast(@StringRes int s) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(owner.context, s, Toast.LENGTH_SHORT);
        toast.show();
    }

    public DownloadViewHolder2(CompletedTasksAdapter completedTasksAdapter, View view) {
        super(view);
        owner = completedTasksAdapter;
        card = (MaterialCardView) view.findViewById(R.id.mcv);
        fileName = (TextView) view.findViewById(R.id.file_name);
        fileSize = (TextView) view.findViewById(R.id.file_size);
        status = (TextView) view.findViewById(R.id.download_status);
        card.setOnClickListener(new ClickDispatcher(4, this));
        card.setOnLongClickListener(new CardLongClickListener(this, 0));
    }
}
