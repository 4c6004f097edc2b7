/*
 * Shows the generic "something went wrong, try again" message for a DownloadTask's host as a
 * Runnable. Type 1 sends it through host.tabState.showMessage; every other type, listed or not,
 * shows it as a toast with host.context.
 */
package app.download;

import talnotro.gbwdm.pro.R;

public final class ErrorMessageRunnable implements Runnable {
    public final DownloadTask owner;
    public final int type;

    public ErrorMessageRunnable(final DownloadTask task, final int type) {
        this.type = type;
        owner = task;
    }

    @Override
    public void run() {
        // Cases 0, 2 to 5, 7, 8 and 10 match the default exactly, so types 6, 9 or any other value
        // behave the same; only case 1 changes where the message appears.
        switch (type) {
            case 0:
                owner.host.showToast(owner.host.context,  R.string.oops_something_went_wrong_try_again);
                break;
            case 1:
                owner.host.tabState.showMessage(R.string.oops_something_went_wrong_try_again);
                break;
            case 2:
                owner.host.showToast(owner.host.context,  R.string.oops_something_went_wrong_try_again);
                break;
            case 3:
                owner.host.showToast(owner.host.context,  R.string.oops_something_went_wrong_try_again);
                break;
            case 4:
                owner.host.showToast(owner.host.context,  R.string.oops_something_went_wrong_try_again);
                break;
            case 5:
                owner.host.showToast(owner.host.context,  R.string.oops_something_went_wrong_try_again);
                break;
            case 7:
                owner.host.showToast(owner.host.context,  R.string.oops_something_went_wrong_try_again);
                break;
            case 8:
                owner.host.showToast(owner.host.context,  R.string.oops_something_went_wrong_try_again);
                break;
            case 10:
                owner.host.showToast(owner.host.context,  R.string.oops_something_went_wrong_try_again);
                break;
            default:
                owner.host.showToast(owner.host.context,  R.string.oops_something_went_wrong_try_again);
                break;
        }
    }
}
