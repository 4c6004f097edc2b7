package app.download;

import android.view.View;
import app.dialogs.RenameFileDialog;
import app.model.QuickLinkEntry;
import talnotro.gbwdm.pro.R;

/**
 * The four buttons of a quick link's options popup (show_more_ql_options), opened by a long press
 * on the tile (CardLongClickListener kind 1). The entry and position are the ones captured at
 * long-press time.
 */
public final class ContentMenuListener implements View.OnClickListener {
    public final QuickLinkViewHolder holder;
    public final QuickLinkEntry entry;
    public final int position;

    public ContentMenuListener(QuickLinkViewHolder holder, QuickLinkEntry entry, int position) {
        this.holder = holder;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        final QuickLinksAdapter adapter = holder.adapter;
        if (holder.popupWindow != null) {
            holder.popupWindow.dismiss();
        }
        int id = view.getId();
        if (id == R.id.smOpenInBackground) {
            // Mode 1 opens the link in a new tab and stays on the current one.
            adapter.tabManager.prepareNewTab();
            adapter.tabManager.openUrl(1, entry.url);
        } else if (id == R.id.smOpenInNewTabAndSwitch) {
            // Mode 4 opens the link in a new tab and switches to it.
            adapter.tabManager.openUrl(4, entry.url);
        } else if (id == R.id.smEditName) {
            // The rename sheet's button (FileNameChangeListener) writes the new title and
            // refreshes this tile.
            RenameFileDialog.newInstance(entry.id, position, entry.title)
                    .show(adapter.activity.getSupportFragmentManager(), "renameQuickLinkSheet");
        } else if (id == R.id.smRemoveQL) {
            DownloadManager.deleteQuickLink(entry.id);
            // links holds Integer ids, so the id is removed by value.
            adapter.links.remove(Integer.valueOf(entry.id));
            adapter.notifyItemRemoved(position);
        }
    }
}
