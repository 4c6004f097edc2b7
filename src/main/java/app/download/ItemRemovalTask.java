/*
 * Runnable that removes a download task id from a list for a NotificationCancelThread, either
 * directly from its adapter or through its removeItem helper.
 */
package app.download;

public final class ItemRemovalTask implements Runnable {
    public final Integer item;
    public final NotificationCancelThread owner;
    public final int mode;

    public ItemRemovalTask(NotificationCancelThread owner, Integer item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
            {
                DownloadListAdapter adapter = owner.state;
                // The index is read before removal so notifyItemRemoved gets the row the id held;
                // remove(Object) removes by value because item is an Integer. A missing id gives
                // index -1.
                int indexOf = adapter.taskIds.indexOf(item);
                adapter.taskIds.remove(item);
                adapter.notifyItemRemoved(indexOf);
                break;
            }
            case 1:
            {
                // Modes 1, 2 and any other value all delegate to
                // NotificationCancelThread.removeItem.
                NotificationCancelThread.removeItem(owner, item);
                break;
            }
            case 2:
            {
                NotificationCancelThread.removeItem(owner, item);
                break;
            }
            default:
            {
                NotificationCancelThread.removeItem(owner, item);
                break;
            }
        }
    }
}
