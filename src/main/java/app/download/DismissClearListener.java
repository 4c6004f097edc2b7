package app.download;

import android.widget.PopupWindow;

/**
 * Runs when a popup closes. Modes 0 and 1 both clear the hosts count view; any other mode clears
 * the popup field of a QuickLinkViewHolder.
 */
public final class DismissClearListener implements PopupWindow.OnDismissListener {
    public final int mode;
    public final Object holder;

    public DismissClearListener(int mode, Object holder) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onDismiss() {
        Object obj = this.holder;
        switch (mode) {
            case 0:
                ((SearchController) obj).fragment.setHostsCountLabel(null);
                break;
            case 1:
                ((SearchController) obj).fragment.setHostsCountLabel(null);
                break;
            default:
                ((QuickLinkViewHolder) obj).popupWindow = null;
                break;
        }
    }
}
