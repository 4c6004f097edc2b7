/*
 * Holds a browser menu sheet and wires its buttons. The adapter constructor only stores the owner.
 * The controller constructor builds one of two layouts by type: type 1 gets page actions such as
 * find, share, print and bookmark; any other type gets app-level actions such as downloads,
 * history, themes and close. In each layout all eight buttons share one ToolbarClickHandler. Kind
 * 9 receives the bookmark button and kind 8 receives the web-mode button. Button labels and icons
 * are set once, from the current page state at construction.
 */
package app.download;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;

public final class MenuViewHolder extends RecyclerView.ViewHolder {
    public static final int TYPE_DEFAULT = 0;

    public final RecyclerView.Adapter<?> owner;

    public MenuViewHolder(RecyclerView.Adapter<?> adapter, View view) {
        super(view);
        owner = adapter;
    }

    public MenuViewHolder(BrowserController tabHost, View view, int type) {
        super(view);
        // Storing the controller in an Adapter field compiles only because BrowserController is a
        // RecyclerView.Adapter.
        this.owner = tabHost;

        if (type == 1) {
            MaterialButton rightButton = view.findViewById(R.id.findInPageBtn);
            MaterialButton shareButton = view.findViewById(R.id.shareBtn);
            MaterialButton printBtn = view.findViewById(R.id.printBtn);
            MaterialButton copyLinkBtn = view.findViewById(R.id.copyLinkBtn);
            MaterialButton addThisPageBtn = view.findViewById(R.id.bookmarkThisBtn);
            MaterialButton setAsHPBtn = view.findViewById(R.id.setAsHPBtn);
            MaterialButton addToQuickLinkBtn = view.findViewById(R.id.addToQuickLinkBtn);
            MaterialButton themeSelectorBtn = view.findViewById(R.id.textScaleBtn);
            // This branch reads currentPage without a null check, so it must be set. With an
            // empty URL the bookmark button keeps its layout label and icon.
            if (StringUtils.isNotEmpty(tabHost.currentPage.currentUrl)) {
                String currentUrl = tabHost.currentPage.currentUrl;
                // Chooses both the label and the icon together, so they always agree on the
                // bookmarked state found at construction.
                boolean isBookmarked = DownloadManager.isBookmarked(currentUrl);
                Drawable icon;
                int text;
                if (isBookmarked) {
                    icon = ContextCompat.getDrawable(tabHost.context, R.drawable.bookmarked_icon);
                    text = R.string.bookmarked;
                } else {
                    icon = ContextCompat.getDrawable(tabHost.context, R.drawable.bookmark_this_icon);
                    text = R.string.bookmark_this;
                }
                addThisPageBtn.setText(text);
                addThisPageBtn.setIcon(icon);
            }
            ToolbarClickHandler toolbarClickCallback = new ToolbarClickHandler(this, 9, addThisPageBtn);
            printBtn.setOnClickListener(toolbarClickCallback);
            addThisPageBtn.setOnClickListener(toolbarClickCallback);
            addToQuickLinkBtn.setOnClickListener(toolbarClickCallback);
            setAsHPBtn.setOnClickListener(toolbarClickCallback);
            shareButton.setOnClickListener(toolbarClickCallback);
            rightButton.setOnClickListener(toolbarClickCallback);
            copyLinkBtn.setOnClickListener(toolbarClickCallback);
            themeSelectorBtn.setOnClickListener(toolbarClickCallback);
        } else {
            MaterialButton def = (MaterialButton) view.findViewById(R.id.downloadsBtn);
            MaterialButton btn1 = (MaterialButton) view.findViewById(R.id.bookmarksBtn);
            MaterialButton btn2 = (MaterialButton) view.findViewById(R.id.historyBtn);
            MaterialButton btn3 = (MaterialButton) view.findViewById(R.id.themesBtn);
            MaterialButton btn4 = (MaterialButton) view.findViewById(R.id.closeBtn);
            MaterialButton btn5 = (MaterialButton) view.findViewById(R.id.qrCodeScannerBtn);
            MaterialButton btn6 = (MaterialButton) view.findViewById(R.id.webModeBtn);
            MaterialButton btn7 = (MaterialButton) view.findViewById(R.id.shieldBtn);
            // Unlike the type 1 branch, this one allows currentPage to be null and falls back to
            // mobile-mode and close-all-tabs labels.
            BrowserFragment curFrag = tabHost.currentPage;

            Drawable closeIcon = null;
            Drawable webModeIco;
            int closeText = 0;
            if (curFrag != null) {
                // A ready web view shows the desktop_mode label with the "on" icon. A page that is
                // not ready, or no page at all, shows mobile_mode with the "off" icon.
                if (curFrag.isWebViewReady) {
                    webModeIco = ContextCompat.getDrawable(tabHost.context, R.drawable.desktop_mode_on_background);

                    btn6.setText(R.string.desktop_mode);
                    btn6.setIcon(webModeIco);
                } else {
                    webModeIco = ContextCompat.getDrawable(tabHost.context, R.drawable.desktop_mode_off_background);

                    btn6.setText(R.string.mobile_mode);
                    btn6.setIcon(webModeIco);
                }

                // With a page present the close button closes this tab. Without one it closes all
                // tabs. Both branches assign closeText, so setText never receives the initial 0.
                closeIcon = ContextCompat.getDrawable(tabHost.context, R.drawable.close_this_tab);
                closeText = R.string.close_this_tab;
            } else {
                webModeIco = ContextCompat.getDrawable(tabHost.context, R.drawable.desktop_mode_off_background);

                btn6.setText(R.string.mobile_mode);
                btn6.setIcon(webModeIco);

                closeIcon = ContextCompat.getDrawable(tabHost.context, R.drawable.close_all_tabs);
                closeText = R.string.close_all_tabs;
            }

            btn4.setText(closeText);
            btn4.setIcon(closeIcon);
            ToolbarClickHandler listener = new ToolbarClickHandler(this, 8, btn6);
            btn1.setOnClickListener(listener);
            btn2.setOnClickListener(listener);
            def.setOnClickListener(listener);
            btn3.setOnClickListener(listener);
            btn5.setOnClickListener(listener);
            btn6.setOnClickListener(listener);
            btn7.setOnClickListener(listener);
            btn4.setOnClickListener(listener);
        }
    }
}
