/*
 * Handles long presses on cards in three lists, choosing the branch by the kind given at
 * construction. Kind 0 puts the completed-tasks adapter into selection mode. Kind 1 opens a popup
 * menu for a quick link. Any other kind puts the download list into selection mode and sorts the
 * task into one of two selection collections by its status. Every branch returns true, so the long
 * press is always consumed and never also delivered as a click.
 */
package app.download;

import android.app.NotificationManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import talnotro.gbwdm.pro.R;

import app.model.QuickLinkEntry;

public final class CardLongClickListener implements View.OnLongClickListener {
    /**
     * Selects both the branch and the holder class that holder is cast to: DownloadViewHolder2 for
     * 0, QuickLinkViewHolder for 1, DownloadViewHolder otherwise. A mismatched pair fails with
     * ClassCastException.
     */
    public final int kind;
    public final RecyclerView.ViewHolder holder;

    public CardLongClickListener(RecyclerView.ViewHolder holderBase, int typeForDispatcher) {
        this.kind = typeForDispatcher;
        this.holder = holderBase;
    }

    @Override
    public final boolean onLongClick(final View view) {
        int i;
        switch (kind) {
            case 0: {
                DownloadViewHolder2 v4 = (DownloadViewHolder2) this.holder;
                MaterialCardView cardView = v4.card;
                // A long press on a card that is already checked changes nothing, so the same task
                // id is not added twice.
                if (!cardView.isChecked()) {
                    CompletedTasksAdapter outer = v4.owner;
                    outer.selectionMode = true;
                    outer.footerLayout.setVisibility(View.VISIBLE);
                    outer.headerLayout.setVisibility(View.GONE);
                    outer.primaryButton.setVisibility(View.VISIBLE);
                    outer.secondaryButton.setVisibility(View.INVISIBLE);
                    cardView.setChecked(true);
                    // The task id stored in taskIds at the holder's adapter position is recorded,
                    // not the position itself. The count is sent to the activity after the add.
                    outer.selectedIds.add((int) outer.taskIds.get(v4.getAdapterPosition()));
                    outer.activity.setSelectedCount(outer.selectedIds.size());
                }
                return true;
            }
            case 1: {
                QuickLinkViewHolder v0 = (QuickLinkViewHolder) this.holder;
                // The value from d() is used both as the index into adapter.links and as the
                // position handed to ContentMenuListener.
                final int position = v0.d();
                QuickLinksAdapter adapter = v0.adapter;
                QuickLinkEntry quickLinkEntry = DownloadManager.getQuickLink((int) adapter.links.get(position));
                final View menuView = adapter.activity.getLayoutInflater()
                        .inflate(R.layout.show_more_ql_options, (ViewGroup) adapter.browser.itemView, false);
                // Nudges the inflated menu 10 pixels left and 10 pixels up from where it would
                // otherwise sit.
                menuView.setTranslationX(menuView.getTranslationX() - 10.0f);
                menuView.setTranslationY(menuView.getTranslationY() - 10.0f);
                BrowserController tab = adapter.tabManager;
                // The popup is half the shorter screen side wide. For example, 1080 by 2340 gives
                // 540. Its height wraps the content, and focusable true lets it take input focus.
                int ratio = (int) (Math.min(tab.screenWidth, tab.screenHeight) * 0.5);
                v0.popupWindow = new PopupWindow(menuView, ratio, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                v0.popupWindow.setElevation(tab.elevation);
                v0.popupWindow.setOutsideTouchable(true);
                v0.popupWindow.setAnimationStyle(R.style.PopupWindowAnimationStyleSmallPopupWindow);
                MaterialButton r1 = menuView.findViewById(R.id.smOpenInBackground);
                MaterialButton r2 = menuView.findViewById(R.id.smOpenInNewTabAndSwitch);
                MaterialButton r3 = menuView.findViewById(R.id.smEditName);
                MaterialButton r4 = menuView.findViewById(R.id.smRemoveQL);
                // One listener instance, holding the holder, the entry and the position, serves
                // all four menu buttons.
                ContentMenuListener contentMenuListener = new ContentMenuListener(v0, quickLinkEntry, position);
                r1.setOnClickListener(contentMenuListener);
                r2.setOnClickListener(contentMenuListener);
                r3.setOnClickListener(contentMenuListener);
                r4.setOnClickListener(contentMenuListener);
                v0.popupWindow.setOnDismissListener(new DismissClearListener(2, v0));
                // Anchored below the long-pressed view and aligned to its start edge.
                v0.popupWindow.showAsDropDown(view, 0, 0, Gravity.START);
                return true;
            }
            default: {
                DownloadViewHolder v5 = (DownloadViewHolder) this.holder;
                MaterialCardView cardView = v5.card;
                if (!cardView.isChecked()) {
                    DownloadListAdapter listAdapter = v5.adapter;
                    listAdapter.selectionMode = true;
                    listAdapter.containerLayout.setVisibility(View.VISIBLE);
                    listAdapter.footerLayout.setVisibility(View.GONE);
                    listAdapter.firstActionButton.setVisibility(View.VISIBLE);
                    int position = v5.getAdapterPosition();
                    // selectedPosition receives the task id, while expandedPosition receives the
                    // adapter position.
                    listAdapter.selectedPosition = (int) listAdapter.taskIds.get(position);
                    listAdapter.expandedPosition = position;
                    // The second action button is shown only when getResumeSupport for this task
                    // returns non-zero.
                    if (DownloadManager.getResumeSupport((int) listAdapter.taskIds.get(position)) != 0) {
                        i = View.VISIBLE;
                    } else i = View.INVISIBLE;
                    listAdapter.secondActionButton.setVisibility(i);
                    cardView.setChecked(true);
                    int taskState = DownloadManager.getTaskStatus((int) listAdapter.taskIds.get(position));
                    // Statuses 2, 1 and 6 put the id in selectedIds. Any other status puts it in
                    // pendingSelectionIds and cancels the notification whose id equals the task
                    // id. A failure to reach the notification service is ignored.
                    if (taskState == 2 || taskState == 1 || taskState == 6) {
                        listAdapter.selectedIds.add((int) listAdapter.taskIds.get(position));
                    } else {
                        int taskId = (int) listAdapter.taskIds.get(position);
                        listAdapter.pendingSelectionIds.add(taskId);
                        try {
                            NotificationManager nm = (NotificationManager) listAdapter.context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (nm != null) nm.cancel(taskId);
                        } catch (Exception ignored) { }
                    }
                    // The count shown is the size of both collections added together.
                    listAdapter.activity.setSelectedCount(listAdapter.selectedIds.size() + listAdapter.pendingSelectionIds.size());
                }
                return true;
            }
        }
    }
}
