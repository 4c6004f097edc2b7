/*
 * Handles the share, copy and load buttons of the QR content sheet, choosing the action by the
 * clicked view's id. Each action first checks hasContent and otherwise shows the matching
 * empty-content toast through the owner, so toasts replace one another; any exception falls back
 * to a generic error toast.
 */
package app.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

public final class ContentActionListener implements View.OnClickListener {

    public final QrContentDialog owner;

    /**
     * Set by the dialog only when the content is non-empty, so it is false for both null and empty
     * content.
     */
    public final boolean hasContent;

    public final String content;

    /**
     * The sheet's root view; only used here to reach a Context for the clipboard service.
     */
    public final View anchorView;

    public ContentActionListener(QrContentDialog owner, boolean hasContent, String content, View anchorView) {

        this.owner = owner;
        this.hasContent = hasContent;
        this.content = content;
        this.anchorView = anchorView;

    }

    @Override
    public final void onClick(View view) {
        View anchorView = this.anchorView;
        QrContentDialog owner = this.owner;
        int id = view.getId();
        boolean hasContent = this.hasContent;
        String content = this.content;

        try {
            if (id == R.id.shareBtn) {
                if (hasContent) {
                    owner.dismiss();
                    Intent intent = new Intent("android.intent.action.SEND");
                    // setTypeAndNormalize lowercases the MIME type before setting it on the
                    // intent.
                    intent.setTypeAndNormalize("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", content);
                    owner.getActivity().startActivity(Intent.createChooser(intent, "Share via"));
                } else {
                    owner.showToast(owner.getContext(), R.string.cannot_share_empty_content);
                }
            } else if (id == R.id.copyBtn) {
                if (hasContent) {
                    ClipboardManager clipboard = (ClipboardManager) anchorView.getContext().getSystemService("clipboard");
                    ClipData clip = ClipData.newPlainText("Content", content);
                    // getSystemService can return null, in which case nothing is copied; the
                    // confirmation toast follows either way.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    owner.showToast(owner.getContext(), R.string.copied_to_clipboard);
                } else {
                    owner.showToast(owner.getContext(), R.string.cannot_copy_empty_content);
                }
            } else if (id == R.id.loadBtn) {
                if (hasContent) {
                    owner.dismiss();
                    // The owner's listener is the host activity set in its onAttach; a load
                    // failure gets its own message through the activity, while the outer catch
                    // covers errors before this point.
                    MainActivity mainActivity = (MainActivity) owner.listener;
                    try {
                        mainActivity.browserController.loadContent(content);
                    } catch (Exception e) {
                        mainActivity.showMessage(R.string.oops_something_went_wrong);
                    }
                } else {
                    owner.showToast(owner.getContext(), R.string.cannot_load_empty_content);
                }
            }
        } catch (Exception e) {
            owner.showToast(owner.getContext(), R.string.oops_something_went_wrong);
        }
    }
}
