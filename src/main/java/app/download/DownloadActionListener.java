package app.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import app.model.DownloadInfo;
import talnotro.gbwdm.pro.activities.DownloadingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handler for the dialog buttons of UrlCheckThread. Action 0 resumes the existing task and
 * action 1 recreates it from scratch. Any other action only dismisses the dialog.
 */
public final class DownloadActionListener implements View.OnClickListener {
    public final int action;
    public final UrlCheckThread owner;

    public DownloadActionListener(final UrlCheckThread owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        switch (action) {
            case 0: {
                final DownloadInfo systemPackageInstaller = owner.fileInfo;
                // States 1, 2, 3 and 6 are moved to 4 both in memory and in the registry, and a
                // Pause request goes to DownloadingService. Every state then gets the resume
                // below.
                if (systemPackageInstaller.status == 1 || systemPackageInstaller.status == 2 || systemPackageInstaller.status == 3 || systemPackageInstaller.status == 6) {
                    systemPackageInstaller.status = 4;
                    DownloadListAdapter downloadListAdapter = owner.host;
                    DownloadManager downloadRegistry = downloadListAdapter.taskDatabase;
                    downloadRegistry.setStatus(systemPackageInstaller.id, 4);
                    Intent downloadService = new Intent(downloadListAdapter.context, DownloadingService.class);
                    Bundle extras = new Bundle();
                    extras.putString("dStatus", "Pause");
                    extras.putInt("dId", systemPackageInstaller.id);
                    downloadService.putExtras(extras);
                    downloadListAdapter.context.startService(downloadService);
                }
                final DownloadResumeTask resumeDownloadTask = new DownloadResumeTask(owner, 0);
                final Handler handler = new Handler(Looper.getMainLooper());
                // The resume is posted 400 ms later on the main thread, leaving a gap after the
                // Pause request.
                handler.postDelayed(resumeDownloadTask, 400L);
                break;
            }

            case 1: {
                final DownloadInfo fileInfo = owner.fileInfo;
                final DownloadListAdapter owner0 = owner.host;
                final DownloadManager downloadTask = owner0.taskDatabase;
                final String file = downloadTask.getDownloadPath();

                DocumentFile[] files;

                // Any exception in this block is swallowed, including one from the directory URI
                // or the content length. When that happens no task is inserted and no resume is
                // posted.
                try {
                    DocumentFile tempUriFile = DocumentFile.fromTreeUri(owner0.context, Uri.parse(fileInfo.uri));
                    files = tempUriFile.listFiles();
                    List<String> existingNames = new ArrayList<>();
                    for (DocumentFile existingFile : files) {
                        existingNames.add(existingFile.getName());
                    }
                    // Only the first directory entry with the task's file name is taken, since
                    // indexOf returns the first match.
                    if (existingNames.contains(fileInfo.fileName)) {
                        DocumentFile oldFile = files[existingNames.indexOf(fileInfo.fileName)];
                        if (oldFile != null) {
                            oldFile.delete();
                        }
                    }
                    // The new record reuses the id of the existing task.
                    final DownloadInfo downloadTask1 = downloadTask.createTask(fileInfo.id);
                    downloadTask1.fileName = fileInfo.fileName;
                    downloadTask1.url = owner.url;
                    // parseLong throws on null or non-numeric text, which lands in the catch
                    // below. "-1" and "0" mark the size as unknown, while "1048576" gives a known
                    // size of 1048576.
                    long length = Long.parseLong(owner.contentLength);
                    downloadTask1.totalSize = length;
                    boolean ffs = length == -1 || length == 0;
                    downloadTask1.mode = ffs ? 1 : 0;
                    // The directory comes from the download folder setting, not from the task's
                    // previous folder.
                    downloadTask1.uri = file;
                    downloadTask1.downloadedBytes = 0L;
                    // The task restarts as queued with nothing downloaded. All segment states and
                    // part byte counters below are zeroed so none of the earlier progress carries
                    // over.
                    downloadTask1.status = 2;
                    downloadTask1.resumeLabel = owner.resumeLabel;
                    downloadTask1.resumable = owner.resumable;
                    // A link that can't resume runs as one part; the agent, page and type stay the task's.
                    downloadTask1.partCount = owner.resumable == 1 ? fileInfo.partCount : 1;
                    downloadTask1.userAgent = fileInfo.userAgent;
                    downloadTask1.pageUrl = fileInfo.pageUrl;
                    downloadTask1.mimeType = fileInfo.mimeType;
                    downloadTask1.progress = 0;
                    downloadTask1.speed = "Queued";
                    downloadTask1.timeLeft = "-";
                    downloadTask1.errorName = "NotAny";
                    downloadTask1.partState1 = 0;
                    downloadTask1.partState2 = 0;
                    downloadTask1.partState3 = 0;
                    downloadTask1.partState4 = 0;
                    downloadTask1.partState5 = 0;
                    downloadTask1.partState6 = 0;
                    downloadTask1.partState7 = 0;
                    downloadTask1.partState8 = 0;
                    downloadTask1.partState9 = 0;
                    downloadTask1.partState10 = 0;
                    downloadTask1.partState11 = 0;
                    downloadTask1.partState12 = 0;
                    downloadTask1.partState13 = 0;
                    downloadTask1.partState14 = 0;
                    downloadTask1.partState15 = 0;
                    downloadTask1.partState16 = 0;
                    downloadTask1.partState17 = 0;
                    downloadTask1.partState18 = 0;
                    downloadTask1.partState19 = 0;
                    downloadTask1.partState20 = 0;
                    downloadTask1.partState21 = 0;
                    downloadTask1.partState22 = 0;
                    downloadTask1.partState23 = 0;
                    downloadTask1.partState24 = 0;
                    downloadTask1.partState25 = 0;
                    downloadTask1.partState26 = 0;
                    downloadTask1.partState27 = 0;
                    downloadTask1.partState28 = 0;
                    downloadTask1.partState29 = 0;
                    downloadTask1.partState30 = 0;
                    downloadTask1.partState31 = 0;
                    downloadTask1.partState32 = 0;
                    downloadTask1.partProgress1 = 0L;
                    downloadTask1.partProgress2 = 0L;
                    downloadTask1.partProgress3 = 0L;
                    downloadTask1.partProgress4 = 0L;
                    downloadTask1.partProgress5 = 0L;
                    downloadTask1.partProgress6 = 0L;
                    downloadTask1.partProgress7 = 0L;
                    downloadTask1.partProgress8 = 0L;
                    downloadTask1.partProgress9 = 0L;
                    downloadTask1.partProgress10 = 0L;
                    downloadTask1.partProgress11 = 0L;
                    downloadTask1.partProgress12 = 0L;
                    downloadTask1.partProgress13 = 0L;
                    downloadTask1.partProgress14 = 0L;
                    downloadTask1.partProgress15 = 0L;
                    downloadTask1.partProgress16 = 0L;
                    downloadTask1.partProgress17 = 0L;
                    downloadTask1.partProgress18 = 0L;
                    downloadTask1.partProgress19 = 0L;
                    downloadTask1.partProgress20 = 0L;
                    downloadTask1.partProgress21 = 0L;
                    downloadTask1.partProgress22 = 0L;
                    downloadTask1.partProgress23 = 0L;
                    downloadTask1.partProgress24 = 0L;
                    downloadTask1.partProgress25 = 0L;
                    downloadTask1.partProgress26 = 0L;
                    downloadTask1.partProgress27 = 0L;
                    downloadTask1.partProgress28 = 0L;
                    downloadTask1.partProgress29 = 0L;
                    downloadTask1.partProgress30 = 0L;
                    downloadTask1.partProgress31 = 0L;
                    downloadTask1.partProgress32 = 0L;

                    // The record is inserted only after every field is set, and the resume is
                    // posted after that.
                    downloadTask.insertTask(downloadTask1);

                    final DownloadResumeTask resumeDownloadTask = new DownloadResumeTask(owner, 1);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(resumeDownloadTask, 400L);
                } catch (final Exception ignored) {
                }
                break;
            }

            // Action 2 and any other value both just close the dialog.
            case 2:
                owner.dialog.dismiss();
                break;

            default:
                owner.dialog.dismiss();
                break;
        }

    }
}
