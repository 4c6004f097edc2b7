/*
 * Abstract base for download list rows. It finds the card, name, time-left, speed, start/pause and
 * resumable views once, and wires taps and long presses to handlers that are given this holder.
 */
package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.listeners.ClickDispatcher;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.card.MaterialCardView;
import talnotro.gbwdm.pro.R;

public abstract class DownloadViewHolder extends RecyclerView.ViewHolder {

    public static final int status = 0;
    public final DownloadListAdapter adapter;
    public final TextView fileName;
    public final TextView timeLeft;
    public final TextView downloadSpeed;
    public final ImageButton startPauseButton;
    public final TextView resumableText;
    public final MaterialCardView card;

    public DownloadViewHolder(DownloadListAdapter downloadListAdapter,View itemView) {
        super(itemView);
        this.adapter=downloadListAdapter;
        card = itemView.findViewById(R.id.mcv);
        fileName = itemView.findViewById(R.id.file_name);
        timeLeft = itemView.findViewById(R.id.time_left);
        downloadSpeed = itemView.findViewById(R.id.download_speed);
        startPauseButton=itemView.findViewById(R.id.start_pause_ib);
        resumableText=itemView.findViewById(R.id.resumable_or_not_tv);

        // One ClickDispatcher with code 9 and this holder is shared by the start/pause button and
        // the card. A long press on the card goes to a CardLongClickListener with code 2.
        final ClickDispatcher clickDispatcher = new ClickDispatcher(9,this);
        startPauseButton.setOnClickListener(clickDispatcher);
        card.setOnClickListener(clickDispatcher);
        card.setOnLongClickListener(new CardLongClickListener(this,2));
    }
}
