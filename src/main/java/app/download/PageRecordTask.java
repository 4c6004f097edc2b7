package app.download;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Background work after a page event. Kind 4 (from BrowserChromeClient.onReceivedIcon) stores the
 * page's favicon as a PNG file named after the page title in the controller's icon folder; kind 5
 * (from TabWebViewClient.onPageFinished) records the finished page in the history, unless the
 * browser is incognito or saving sites in the history is off.
 */
public final class PageRecordTask implements Runnable {
    public final Object owner;
    public final String first;
    public final Object second;
    public final int kind;

    public PageRecordTask(Object owner, String first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (kind == 4) {
                BrowserChromeClient client = (BrowserChromeClient) owner;
                String title = first;
                Bitmap icon = (Bitmap) second;
                BrowserController state = client.tab.host;
                if (icon == null || TextUtils.isEmpty(state.iconDir)) {
                    return;
                }
                if (!inIconDir(state, title)) {
                    return;
                }
                File file = new File(state.iconDir + title);
                File folder = file.getParentFile();
                if (folder != null && !folder.exists()) {
                    folder.mkdirs();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                TabWebViewClient client = (TabWebViewClient) owner;
                String url = first;
                String title = (String) second;
                BrowserController state = client.tab.host;
                if (state.incognito || TextUtils.isEmpty(url) || url.equals("about:blank")
                        || DownloadManager.getSaveSitesInHistory() != 1) {
                    return;
                }
                String iconPath = !TextUtils.isEmpty(title) && inIconDir(state, title) ? state.iconDir + title : state.defaultIconPath;
                DownloadManager.addHistoryItem(TextUtils.isEmpty(title) ? url : title, url, iconPath);
            }
        } catch (Exception ignored) {
        }
    }

    /** False for a title that climbs out of the icon folder ("../x"): its icon is neither written nor later deleted there. */
    private static boolean inIconDir(BrowserController state, String title) throws java.io.IOException {
        return new File(state.iconDir + title).getCanonicalPath().startsWith(new File(state.iconDir).getCanonicalPath() + File.separator);
    }
}
