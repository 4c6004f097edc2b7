package app.download;

import talnotro.gbwdm.pro.R;

/**
 * Posted by HistoryWriteTask after it stores a quick link. Code 0 (stored) reloads the quick links
 * of the page on screen; any other code reports the failure.
 */
public final class QuickLinkRunnable implements Runnable {
    public final HistoryWriteTask task;
    public final int code;

    public QuickLinkRunnable(HistoryWriteTask task, int code) {
        this.task = task;
        this.code = code;
    }

    @Override
    public void run() {
        BrowserController controller = (BrowserController) task.owner.owner;
        if (code == 0) {
            BrowserFragment page = controller.currentPage;
            if (page != null) {
                page.quickLinksAdapter.reloadLinks();
            }
        } else {
            controller.showToast(R.string.oops_something_went_wrong);
        }
    }
}
