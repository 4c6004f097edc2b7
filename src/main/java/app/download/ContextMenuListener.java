/*
 * Handles taps on the buttons of a long-press popup shown over a WebView. An action of 0 selects
 * the link menu, and any other value selects the image menu. onClick branches on the tapped view's
 * id, and each matched button dismisses the popup first. It then copies text to the clipboard,
 * opens a share chooser, starts an image download, or opens the URL in a new tab through
 * host.coordinator. Link actions read the URL from hitResult.getExtra() and the link text from
 * hitData's bundle, while image actions prefer the bundle's "src" and fall back to getExtra(); a
 * toast reports an empty value.
 */
package app.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;

/**
 * One instance is bound to one popup and one hit test, and its action is fixed at construction, so
 * a listener serves only one of the two menus.
 */
public final class ContextMenuListener implements View.OnClickListener {
    public final LongPressListener host;
    public final PopupWindow popup;
    /**
     * Holds extra hit data whose bundle may be null; every read of it is null-checked before
     * getString is called.
     */
    public final BundleHandler hitData;
    public final WebView.HitTestResult hitResult;
    /**
     * 0 selects the link menu, and every other value, not only 1, falls to the image menu in
     * onClick.
     */
    public final int action;

    public ContextMenuListener(LongPressListener host, PopupWindow popup, BundleHandler hitData, WebView.HitTestResult hitResult, int action) {
        this.action = action;
        this.host = host;
        this.popup = popup;
        this.hitData = hitData;
        this.hitResult = hitResult;
    }

    @Override
    public final void onClick(View v) {
        // Ids that match no branch in either menu reach the final break without dismissing the
        // popup or showing a toast.
        switch (action) {
            case 0: {
                // link menu
                LongPressListener h = host;
                int id = v.getId();
                Context ctx = h.context;
                if (id == R.id.copyLinkText) {
                    popup.dismiss();
                    BaseBundle bundle = hitData.getBundle();
                    // The link text is read from the bundle's "title" key; a missing bundle and a
                    // missing key both lead to the empty-text toast.
                    String string = bundle != null ? bundle.getString("title") : null;
                    String msg;
                    if (string != null) {
                        ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("link text", string);
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(clipData);
                        }
                        msg = "Link text copied";
                    } else {
                        msg = "Cannot copy empty link text";
                    }
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                    break;
                } else if (id == R.id.shareLink) {
                    popup.dismiss();
                    // For a link hit, getExtra() holds the link URL; null means there is nothing
                    // to share.
                    String msg = hitResult.getExtra();
                    if (msg != null) {
                        // Starting the chooser can throw, for example ActivityNotFoundException,
                        // and any exception becomes the no-app toast instead of escaping the click
                        // handler.
                        try {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setTypeAndNormalize("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                            // createChooser wraps the send intent so the user is shown a picker of
                            // target apps.
                            h.activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
                        } catch (Exception ex) {
                            Toast.makeText(ctx, R.string.no_app_found_to_open_this_file, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // msg is reused here for the toast text once getExtra() has returned null.
                        msg = "Cannot share empty link";
                        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                } else if(id == R.id.copyLink){
                    popup.dismiss();
                    String msg = hitResult.getExtra();
                    if (msg != null) {
                        ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("link text", msg);
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(clip);
                        }
                        msg = "Link copied";
                    } else {
                        msg = "Cannot copy empty link";
                    }
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                    break;
                } else if (id == R.id.openInNewTab) {
                    popup.dismiss();
                    String msg = hitResult.getExtra();
                    if (msg != null) {
                        // prepareNewTab is called before openUrl with mode 1 here, while the
                        // switching branch below calls openUrl with mode 4 and no prepareNewTab.
                        h.coordinator.prepareNewTab();
                        // opened in the background
                        h.coordinator.openUrl(1, msg);
                        // Breaking here skips the empty-URL toast below, which runs only when
                        // getExtra() gave null.
                        break;
                    }
                    msg = "Cannot open empty URL";
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                    break;
                } else if (id == R.id.openInNewTabAndSwitch) {
                    popup.dismiss();
                    String msg = hitResult.getExtra();
                    BrowserFragment fragment = h.owner;
                    if (msg != null) {
                        // Toolbars are shown only when the fragment flags them hidden, and this
                        // happens before the tab is opened.
                        if (fragment.isToolbarHidden) {
                            fragment.showToolbars();
                        }
                        // opened and switched to
                        h.coordinator.openUrl(4, msg);
                        // hideTab() runs after openUrl with mode 4, the same order the image
                        // branch uses.
                        fragment.hideTab();
                        break;
                    }
                    msg = "Cannot open empty URL";
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            }
            default: {
                // image menu
                LongPressListener h = host;
                int id = v.getId();
                Context ctx = h.context;
                // msg first holds the image URL and is later overwritten with toast text when the
                // URL is missing or has been copied.
                String msg = null;
                if(id == R.id.saveImage) {
                    popup.dismiss();
                    BaseBundle bundle = hitData.getBundle();
                    // Every image branch looks up "src" first and uses getExtra() only when that
                    // yields null; for example, a bundle with no "src" key falls through to the
                    // hit result's URL.
                    msg = bundle != null ? bundle.getString("src") : null;
                    if (msg == null) {
                        msg = hitResult.getExtra();
                    }

                    if (msg != null) {
                        // The page URL from the owner's WebView is passed along with the image
                        // URL, start() launches the task, and the break skips the toast.
                        new DownloadTaskOwner(h, msg, h.owner.webView.getUrl()).start();
                        break;
                    }
                    else
                    {
                        // Without a URL the branch ends after this toast through the outer break.
                        Toast.makeText(ctx, R.string.cannot_download_image_from_empty_url, Toast.LENGTH_SHORT).show();
                    }

                } else if (id == R.id.openImageInNewTabAndSwitch) {
                    popup.dismiss();
                    BaseBundle bundle = hitData.getBundle();
                    msg = bundle != null ? bundle.getString("src") : null;
                    if (msg == null) {
                        msg = hitResult.getExtra();
                    }

                    BrowserFragment fragment = h.owner;
                    if (msg != null) {
                        if (fragment.isToolbarHidden) {
                            fragment.showToolbars();
                        }
                        h.coordinator.openUrl(4, msg);
                        fragment.hideTab();
                        break;
                    }
                    msg = "Cannot open empty image URL";
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }else if (id == R.id.openImageInNewTab) {
                    popup.dismiss();
                    BaseBundle bundle = hitData.getBundle();
                    msg = bundle != null ? bundle.getString("src") : null;
                    if (msg == null) {
                        msg = hitResult.getExtra();
                    }

                    if (msg != null) {
                        h.coordinator.prepareNewTab();
                        // Same order as the link new-tab branch: prepareNewTab first, then openUrl
                        // with mode 1.
                        h.coordinator.openUrl(1, msg);
                        break;
                    }
                    msg = "Cannot open empty image URL";
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                    break;
                } else if (id == R.id.shareImageURL) {
                    popup.dismiss();
                    BaseBundle bundle = hitData.getBundle();
                    msg = bundle != null ? bundle.getString("src") : null;
                    if (msg == null) {
                        msg = hitResult.getExtra();
                    }

                    if (msg != null) {
                        try {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setTypeAndNormalize("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                            // As in the link branch, any exception from starting the chooser turns
                            // into the no-app toast.
                            h.activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
                        } catch (Exception ex) {
                            Toast.makeText(ctx, R.string.no_app_found_to_open_this_file, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        msg = "Cannot share empty image URL";
                        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                } else if (id == R.id.copyImageURL) {
                    popup.dismiss();
                    BaseBundle bundle = hitData.getBundle();
                    msg = bundle != null ? bundle.getString("src") : null;
                    if (msg == null) {
                        msg = hitResult.getExtra();
                    }

                    if (msg != null) {
                        ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip is labelled "image URL", unlike the "link text" label used by
                        // both link copy branches.
                        ClipData clip = ClipData.newPlainText("image URL", msg);
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(clip);
                        }
                        msg = "Image URL copied";
                    }
                    else
                    {
                        msg = "Cannot copy empty image URL";
                    }
                    // A single toast covers both outcomes, because msg was set to the status text
                    // in each arm.
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
