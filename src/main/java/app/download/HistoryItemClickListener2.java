/*
 * Click handler for a history card: mode 0 opens the clicked entry's URL through the browser
 * controller, and any other mode asks the owning adapter to delete the card at the holder's
 * position.
 */
package app.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import app.model.HistoryItem;

public final class HistoryItemClickListener2 implements View.OnClickListener {
    public final HistoryCardHolder holder;
    public final int mode;

    public HistoryItemClickListener2(HistoryCardHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                HistoryListAdapter adapter = holder.owner;
                try {
                    ArrayList items = adapter.items;

                    HistoryScreen controllerRef = adapter.controllerRef;
                    try {
                        // The adapter's list holds database ids, not items; the holder's current
                        // position picks the id, which is then looked up as a HistoryItem.
                        int v2 = (Integer) items.get(holder.getAdapterPosition());
                        HistoryItem item = adapter.database.getHistoryItem(v2);
                        // With a tab open the new tab is parked beside it (prepareNewTab) and
                        // opened with 6. Otherwise it is opened with 4.
                        if (controllerRef.controller.currentPage != null) {
                            controllerRef.controller.prepareNewTab();
                            controllerRef.controller.openUrl(6, item.url);
                        } else {
                            controllerRef.controller.openUrl(4, item.url);
                        }
                        // Runs only when the open succeeded, because any exception before it jumps
                        // to the toast instead.
                        HistoryListAdapter.showBackgroundMessage(adapter, (ViewGroup) adapter.container);
                    } catch (Exception ignored) {
                        // Failures in the lookup or the open are reported with a short toast; the
                        // outer catch shows the same toast for failures reading the adapter's
                        // fields.
                        Toast.makeText(adapter.context, "Oops.. something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored3) {
                    Toast.makeText(adapter.context, "Oops.. something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default: {
                // The position is read at click time, so it reflects rows removed since the card
                // was bound.
                holder.owner.deleteItem(holder.getAdapterPosition());
            }
            break;
        }

    }
}
