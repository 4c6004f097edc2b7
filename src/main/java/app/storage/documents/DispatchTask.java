package app.storage.documents;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.util.Log;
import android.view.View;

import talnotro.gbwdm.pro.activities.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Objects;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;

import barcode.ResultMetadataType;
import app.download.BookmarkHolder;
import app.download.BookmarkViewHolder;
import app.download.BrowserTaskRunnable;
import app.download.CompletedTasksAdapter;
import app.download.ConfigLoadCallback;
import app.download.DownloadManager;
import app.download.HistoryViewHolder;
import browser.ImageViewHolder;
import app.download.MenuViewHolder;
import app.download.MultiListAdapter;
import app.download.NotificationCancelThread2;
import app.download.QuickLinkViewHolder;
import app.download.QuickLinksAdapter;
import browser.RequestManager;
import browser.SearchController;
import app.download.SearchTextWatcher2;
import app.download.TabHost;
import app.download.TabViewHolder;
import app.download.TabWebViewClient;
import content.ContentInfo;
import data.BookmarkEntry;
import handlers.ActivityResultHandler;
import home.HomePageEntry;
import imaging.RawImage;
import network.RequestQueue;
import requests.DriveFileRequest;
import scanner.PreviewFrame;
import scanner.ScanRequest;
import scanner.ScanResultData;
import widgets.Checks;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on {@code target} with {@code argument}.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); each kind expects its own target and argument types, so a
     * mismatched pair fails with ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Every branch returns on its own. The default branch takes any kind above 11.
     */
    @Override
    public final void run() {
        String str = null;
        switch (this.kind) {
            case 0:
                RunnableWrapper runnableWrapper = (RunnableWrapper) this.target;
                Runnable runnable = (Runnable) this.argument;
                // Throws NullPointerException here if the wrapper is null, before the runnable is
                // run.
                runnableWrapper.getClass();
                // The release in finally runs whether the runnable returns normally or throws.
                try {
                    runnable.run();
                    return;
                } finally {
                    runnableWrapper.release();
                }
            case 1:
                ((Checks) this.target).applyTypeface((Typeface) this.argument);
                return;
            case 2:
                ActivityResultHandler activityResultHandler = (ActivityResultHandler) this.target;
                ScanResultData scanResultData = (ScanResultData) this.argument;
                ScanRequest scanRequest = (ScanRequest) activityResultHandler.owner;
                // The image is only produced when the request asked for it; the result intent is
                // sent either way.
                boolean saveImage = scanRequest.saveImage;
                Activity activity = scanRequest.activity;
                if (saveImage) {
                    Bitmap bitmap;
                    PreviewFrame previewFrame = scanResultData.frame;
                    RawImage rawImage = previewFrame.image;
                    // The preview bytes are wrapped as YUV so they can be compressed to JPEG
                    // before decoding to a Bitmap.
                    YuvImage yuvImage = new YuvImage(rawImage.data, previewFrame.imageFormat, rawImage.width, rawImage.height, null);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    yuvImage.compressToJpeg(new Rect(0, 0, rawImage.width, rawImage.height), 90, byteArrayOutputStream);
                    byte[] toByteArray = byteArrayOutputStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and half height: a 1280x720 frame becomes a 640x360
                    // bitmap, a quarter of the pixels.
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeByteArray(toByteArray, 0, toByteArray.length, options);
                    // Rotation is applied after the downsampling, so it rotates the smaller
                    // bitmap; a rotation of 0 keeps the decoded bitmap as is.
                    int i = previewFrame.rotation;
                    if (i != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate((float) i);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                    try {
                        // The file goes in the app cache directory with a unique generated name.
                        File imageFile = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        str = imageFile.getAbsolutePath();
                    } catch (IOException iOException) {
                        Log.w("k", "Unable to create temporary file and store bitmap! " + iOException);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", scanResultData.result.text);
                intent.putExtra("SCAN_RESULT_FORMAT", scanResultData.result.format.toString());
                byte[] bArr = scanResultData.result.rawBytes;
                // An empty byte array is treated the same as none and is not added.
                if (bArr != null && bArr.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", bArr);
                }
                Map map = scanResultData.result.metadata;
                if (map != null) {
                    Object obj;
                    // Each metadata extra is added only when its key is present, so receivers must
                    // treat all of them as optional.
                    if (map.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", map.get(ResultMetadataType.UPC_EAN_EXTENSION).toString());
                    }
                    obj = map.get(ResultMetadataType.ORIENTATION);
                    if (obj != null) {
                        // ORIENTATION is read through Number so any numeric boxed type works.
                        intent.putExtra("SCAN_RESULT_ORIENTATION", ((Number) obj).intValue());
                    }
                    obj = map.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (obj != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", (String) obj);
                    }
                    Iterable iterable = (Iterable) map.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (iterable != null) {
                        // Segments are numbered from 0 in iteration order:
                        // SCAN_RESULT_BYTE_SEGMENTS_0, _1, and so on.
                        int i2 = 0;
                        for (byte[] bArr2 : (Iterable<byte[]>) iterable) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i2, bArr2);
                            i2++;
                        }
                    }
                }
                if (str != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", str);
                }
                // -1 is Activity.RESULT_OK. The result is set before the request is closed.
                activity.setResult(-1, intent);
                scanRequest.close();
                return;
            case 3:
                BookmarkHolder bookmarkHolder = (BookmarkHolder) this.target;
                BookmarkEntry bookmarkEntry = (BookmarkEntry) this.argument;
                int i3 = BookmarkHolder.defaultIndex;
                bookmarkHolder.getClass();
                String entityProperty = ((String) bookmarkEntry.value);
                MultiListAdapter adapter = bookmarkHolder.adapter;
                adapter.downloadManager.getClass();
                // The file is deleted only when every path check passes; any failed check returns
                // without touching the disk.
                if (DownloadManager.isValidPath(entityProperty)) {
                    adapter.downloadManager.getClass();
                    if (DownloadManager.isManagedPath(entityProperty) && DownloadManager.isFilePath(entityProperty)) {
                        File file = new File(entityProperty);
                        // A missing file is skipped silently, and the result of delete() is not
                        // checked.
                        if (file.exists()) {
                            file.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                NotificationCancelThread2 notificationCancelThread2 = (NotificationCancelThread2) this.target;
                Integer num = (Integer) this.argument;
                CompletedTasksAdapter completedTasksAdapter = notificationCancelThread2.adapter;
                // The index is read before removal so the adapter learns the position the item
                // had; an absent item gives -1 and the remove changes nothing.
                int indexOf = completedTasksAdapter.items.indexOf(num);
                // num stays a boxed Integer, so the element is matched by value rather than
                // removed by position.
                completedTasksAdapter.items.remove(num);
                completedTasksAdapter.onItemRemoved(indexOf);
                return;
            case 5:
                SearchTextWatcher2 searchTextWatcher2 = (SearchTextWatcher2) this.target;
                String str2 = (String) this.argument;
                SearchController searchController = searchTextWatcher2.searchController;
                try {
                    // The query is URL-encoded as UTF-8 so spaces and symbols survive in the query
                    // string. Success and error each get their own callback instance.
                    DriveFileRequest driveFileRequest = new DriveFileRequest("http://suggestqueries.google.com/complete/search?client=firefox&q=" + URLEncoder.encode(str2, "UTF-8"), new ConfigLoadCallback(searchTextWatcher2.rootLayout, searchTextWatcher2.suggestionView, str2), new ConfigLoadCallback(searchTextWatcher2.rootLayout, searchTextWatcher2.suggestionView, str2));
                    // A null request manager throws here, before the request is queued; the catch
                    // below swallows it.
                    Objects.requireNonNull((RequestManager) searchController.requestManager);
                    // Every suggestion request carries this same tag.
                    driveFileRequest.tag = "MyTag";
                    ((RequestQueue) searchController.requestQueue).add(driveFileRequest);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 6:
                Activity activity2 = (MainActivity) this.target;
                TabViewHolder tabViewHolder = (TabViewHolder) this.argument;
                int i4 = MainActivity.initState;
                activity2.getClass();
                // The tab work is posted to the UI thread because this task may run elsewhere.
                activity2.runOnUiThread(new BrowserTaskRunnable(tabViewHolder, 0));
                return;
            case 7:
                BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) this.target;
                BookmarkEntry bookmarkEntry2 = (BookmarkEntry) this.argument;
                int i5 = BookmarkViewHolder.VIEW_TYPE;
                bookmarkViewHolder.getClass();
                String entityProperty2 = ((String) bookmarkEntry2.value);
                MultiListAdapter adapter2 = bookmarkViewHolder.adapter;
                adapter2.downloadManager.getClass();
                if (DownloadManager.isValidPath(entityProperty2)) {
                    adapter2.downloadManager.getClass();
                    if (DownloadManager.isManagedPath(entityProperty2) && DownloadManager.isFilePath(entityProperty2)) {
                        File file2 = new File(entityProperty2);
                        if (file2.exists()) {
                            file2.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 8:
                HistoryViewHolder historyViewHolder = (HistoryViewHolder) this.target;
                HomePageEntry bookmarkEntity = (HomePageEntry) this.argument;
                int i6 = HistoryViewHolder.defaultType;
                historyViewHolder.getClass();
                String entityProperty3 = bookmarkEntity.path;
                MultiListAdapter adapter3 = historyViewHolder.adapter;
                adapter3.downloadManager.getClass();
                if (DownloadManager.isValidPath(entityProperty3)) {
                    adapter3.downloadManager.getClass();
                    if (DownloadManager.isManagedPath(entityProperty3) && DownloadManager.isFolderPath(entityProperty3)) {
                        File file3 = new File(entityProperty3);
                        if (file3.exists()) {
                            file3.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 9:
                MenuViewHolder menuViewHolder = (MenuViewHolder) this.target;
                BookmarkEntry bookmarkEntry3 = (BookmarkEntry) this.argument;
                int i7 = MenuViewHolder.TYPE_DEFAULT;
                menuViewHolder.getClass();
                String entityProperty4 = ((String) bookmarkEntry3.value);
                TabHost tabHost = (TabHost) menuViewHolder.item;
                tabHost.downloadManager.getClass();
                if (DownloadManager.isManagedPath(entityProperty4)) {
                    tabHost.downloadManager.getClass();
                    if (DownloadManager.isValidPath(entityProperty4) && DownloadManager.isFilePath(entityProperty4)) {
                        File file4 = new File(entityProperty4);
                        if (file4.exists()) {
                            file4.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 10:
                TabWebViewClient tabWebViewClient = (TabWebViewClient) this.target;
                AdblockWebView adblockWebView = (AdblockWebView) this.argument;
                // The view work is posted to the activity's UI thread.
                tabWebViewClient.tab.host.activity.runOnUiThread(new androidx.activity.b_2(13, adblockWebView));
                return;
            case 11:
                ImageViewHolder imageViewHolder = (ImageViewHolder) this.target;
                Bitmap bitmap2 = (Bitmap) this.argument;
                View.OnClickListener onClickListener = imageViewHolder.clickListener;
                // A ClassCastException, when the listener is not a TabViewHolder, is caught here
                // as well.
                try {
                    ((TabViewHolder) onClickListener).tabPreviewButton.setImageBitmap(bitmap2);
                    ((TabViewHolder) onClickListener).popupTask = null;
                    return;
                } catch (Exception e2) {
                    // If setting the bitmap fails, the preview falls back to the host background
                    // colour.
                    try {
                        ((TabViewHolder) onClickListener).tabPreviewButton.setBackgroundColor(((TabViewHolder) onClickListener).host.backgroundColor);
                        ((TabViewHolder) onClickListener).popupTask = null;
                        return;
                    } catch (Exception e3) {
                        return;
                    }
                }
            default:
                QuickLinkViewHolder quickLinkViewHolder = (QuickLinkViewHolder) this.target;
                ContentInfo contentInfo = (ContentInfo) this.argument;
                int i8 = QuickLinkViewHolder.defaultViewType;
                quickLinkViewHolder.getClass();
                String entityProperty5 = ((String) contentInfo.value);
                QuickLinksAdapter quickLinksAdapter = quickLinkViewHolder.adapter;
                quickLinksAdapter.downloadManager.getClass();
                if (DownloadManager.isFolderPath(entityProperty5)) {
                    quickLinksAdapter.downloadManager.getClass();
                    if (DownloadManager.isManagedPath(entityProperty5) && DownloadManager.isFilePath(entityProperty5)) {
                        File file5 = new File(entityProperty5);
                        if (file5.exists()) {
                            file5.delete();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public DispatchTask(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }
}
