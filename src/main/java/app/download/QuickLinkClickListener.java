/*
 * Handles clicks on a row of the search engine list, with behaviour chosen by a mode number. Mode
 * 0 makes the row's entry the selected search engine: it records the id and URL in
 * DownloadManager, refreshes the adapter, shows the title, and sets the icon on the shared
 * controller and header image. Any other mode opens a confirmation dialog whose remove button is
 * wired to EngineSelectListener with the entry, its position and the dialog. Both paths turn the
 * holder's adapter position into an item id through adapter.items and fetch the entry with
 * DownloadManager.getSearchEngine.
 */
package app.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.model.SearchEngineEntry;
import app.util.StringUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;

public final class QuickLinkClickListener implements View.OnClickListener {
    public final int mode;
    public final SearchEngineViewHolder presenter;

    public QuickLinkClickListener(SearchEngineViewHolder viewHolder, int i) {
        mode = i;
        presenter = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        SearchEngineViewHolder holder = this.presenter;
        SearchEngineAdapter adapter = holder.adapter;
        switch (this.mode) {
            case 0 -> {
                // Select this entry and show its title and icon
                DownloadManager.clearSelectedSearchEngine();
                
                int position = holder.getAdapterPosition();
                // A negative position cannot index adapter.items, so the click ends here.
                if (position < 0) {
                    return;
                }
                // The list holds item ids rather than entries; the id is what DownloadManager
                // stores as the selection.
                final int itemId = (int) adapter.items.get(position);
                SearchEngineManager bindingContainer = adapter.host;
                Object activity = bindingContainer.controller;
                Context context = bindingContainer.context;
                Object faviconImage = bindingContainer.iconView;
                
                final SearchEngineEntry entry = DownloadManager.getSearchEngine(itemId);
                final String url = (String) entry.url;
                
                DownloadManager.setSearchEngineUrl(url);
                DownloadManager.setSelectedSearchEngine(itemId);
                SearchEngineAdapter.refreshItems(adapter);
                TextView mainInput = (MaterialTextView) bindingContainer.titleView;
                
                if (mainInput != null) {
                    mainInput.setText((String) entry.title);
                }
                try {
                    // Entries with isDefault == 1 get the drawable named after the lowercased
                    // title, so a title "Web" looks up drawable "web"; other entries get
                    // search_background.
                    if ((int) entry.isDefault == 1) {
                        String resourceName = ((String) entry.title).toLowerCase();
                        int faviconResId = StringUtils.getResourceId(context, resourceName, "drawable", context.getPackageName());
                        // The controller and the icon view may be null; each is updated only when
                        // present.
                        if ((BrowserController) activity != null) {
                            ((BrowserController) activity).searchEngineIcon = faviconResId;
                            ((BrowserController) activity).searchUrl = url;
                        }
                        if ((ImageView) faviconImage != null) {
                            ((ImageView) faviconImage).setImageResource(0);
                            ((ImageView) faviconImage).setImageResource(faviconResId);
                        }
                    } else {
                        if ((BrowserController) activity != null) {
                            ((BrowserController) activity).searchEngineIcon = R.drawable.search_background;
                            ((BrowserController) activity).searchUrl = url;
                        }
                        if ((ImageView) faviconImage != null) {
                            ((ImageView) faviconImage).setImageResource(0);
                            ((ImageView) faviconImage).setImageResource(R.drawable.search_background);
                        }
                    }
                } catch (Exception e) {
                    // If anything in the block above throws, the controller and the image fall
                    // back to search_background but still receive the new URL.
                    if ((BrowserController) activity != null) {
                        ((BrowserController) activity).searchEngineIcon = R.drawable.search_background;
                        ((BrowserController) activity).searchUrl = url;
                    }
                    if ((ImageView) faviconImage != null) {
                        ((ImageView) faviconImage).setImageResource(0);
                        ((ImageView) faviconImage).setImageResource(R.drawable.search_background);
                    }
                }
                // The header image is set a second time by the same rule, separately from the
                // controller update; a failure here also falls back to search_background.
                try {
                    if ((ImageView) faviconImage != null) {
                        if ((int) entry.isDefault == 1) {
                            ((ImageView) faviconImage).setImageResource(0);
                            String iconName = ((String) entry.title).toLowerCase();
                            final int actualIconRes = StringUtils.getResourceId(context, iconName, "drawable", context.getPackageName());
                            ((ImageView) faviconImage).setImageResource(actualIconRes);
                        } else {
                            ((ImageView) faviconImage).setImageResource(0);
                            ((ImageView) faviconImage).setImageResource(R.drawable.search_background);
                        }
                    }
                } catch (Exception ex) {
                    if ((ImageView) faviconImage != null) {
                        ((ImageView) faviconImage).setImageResource(0);
                        ((ImageView) faviconImage).setImageResource(R.drawable.search_background);
                    }
                }
            }
            default -> {
                // Ask before removing this entry
                int position = holder.getAdapterPosition();
                // The entry is looked up now so the dialog can show its title and the remove
                // listener can receive it along with its position.
                final int itemId = (int) adapter.items.get(position);
                final SearchEngineEntry entry = DownloadManager.getSearchEngine(itemId);
                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(adapter.host.context);
                // Inflating with the container as parent but attachToRoot false gives the view
                // layout params from that parent without adding it there; the dialog then holds
                // the view.
                final View inflate = ((AppCompatActivity) adapter.host.activity).getLayoutInflater().inflate(R.layout.popup_delete_quick_link, (ViewGroup) adapter.host.container, false);
                
                alertBuilder.setView(inflate);
                final AlertDialog alertDialog = alertBuilder.create();
                final Window dialogWindow = alertDialog.getWindow();
                
                if (dialogWindow != null) {
                    // The window animation is set through the attributes before show, so it
                    // applies when the dialog opens and closes.
                    final WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
                    wlp.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
                    dialogWindow.setAttributes(wlp);
                }
                
                final ImageView faviconImage = inflate.findViewById(R.id.qlFaviconIV);
                final TextView titleTextView = inflate.findViewById(R.id.qlTitle);
                final MaterialButton btnCancel = inflate.findViewById(R.id.cancelBtn);
                final MaterialButton btnRemove = inflate.findViewById(R.id.removeBtn);
                
                // The dialog always shows search_background, not the entry's own drawable.
                faviconImage.setImageResource(0);
                faviconImage.setImageResource(R.drawable.search_background);
                titleTextView.setText((String) entry.title);
                btnCancel.setOnClickListener(new DialogDismissClickListener(alertDialog, 15));
                // Remove receives the adapter twice, the entry, its position and the dialog;
                // cancel only needs the dialog.
                btnRemove.setOnClickListener(new EngineSelectListener(adapter, entry, position, adapter, alertDialog));
                // The back key and taps outside also close the dialog, and neither triggers the
                // remove listener.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        }
    }
}
