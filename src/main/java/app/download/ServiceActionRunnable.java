/*
 * Runnable that deletes an entry through HistoryWriteTask.deleteEntry for the stored task; every
 * id value leads to that same call.
 */
package app.download;

public final class ServiceActionRunnable implements Runnable {

    public final int id;
    public final HistoryWriteTask service;

    public ServiceActionRunnable(final HistoryWriteTask historyWriteTask, final int type) {
        id = type;
        service = historyWriteTask;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0:
                HistoryWriteTask.deleteEntry(service);
            break;
            case 1:
                HistoryWriteTask.deleteEntry(service);
            break;
            default:
                HistoryWriteTask.deleteEntry(service);
        }
    }
}
