package app.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import s4.HistoryItem;

/**
 * Mode 0 opens the clicked history entry in the browser. Other modes delete the entry at the
 * holder's position.
 */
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
                HistoryAdapter adapter = holder.owner;
                try {
                    ArrayList items = adapter.items;

                    Object controllerRef = adapter.controllerRef;
                    try {
                        // items holds history ids, looked up at the holder's current position.
                        int v2 = (Integer) items.get(holder.d());
                        HistoryItem item = adapter.database.getHistoryItem(v2);
                        // With a fragment attached it is detached first and navigate is called
                        // with 6. Otherwise navigate is called with 4.
                        if (((BrowserController) ((androidx.appcompat.widget.w_2) controllerRef).e).fragment != null) {
                            ((BrowserController) ((androidx.appcompat.widget.w_2) controllerRef).e).detachFragment();
                            ((BrowserController) ((androidx.appcompat.widget.w_2) controllerRef).e).navigate(6, item.url);
                        } else {
                            ((BrowserController) ((androidx.appcompat.widget.w_2) controllerRef).e).navigate(4, item.url);
                        }
                        HistoryAdapter.refreshContainer(adapter, (ViewGroup) adapter.container);
                    } catch (Exception ignored) {
                        // Any failure, including a stale position, ends in a short toast instead
                        // of a crash.
                        Toast.makeText(adapter.context, "Oops.. something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored3) {
                    Toast.makeText(adapter.context, "Oops.. something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default: {
                holder.owner.deleteItem(holder.d());
            }
            break;
        }

    }
}
