package app.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.storage.documents.c_2;
import talnotro.gbwdm.pro.activities.DownloadingService;
import storage.FileInfo;
import tasks.DownloadInfo;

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
                    DownloadRegistry downloadRegistry = downloadListAdapter.taskDatabase;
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
                final DownloadRegistry downloadTask = owner0.taskDatabase;
                final FileInfo file = downloadTask.newFileInfo();

                c_2[] files;

                // Any exception in this block is swallowed, including one from the directory URI
                // or the content length. When that happens no task is inserted and no resume is
                // posted.
                try {
                    c_2 tempUriFile = c_2.m(owner0.context, Uri.parse(fileInfo.directoryPath));
                    files = tempUriFile.t();
                    List<String> existingNames = new ArrayList<>();
                    for (c_2 existingFile : files) {
                        existingNames.add(existingFile.q());
                    }
                    // Only the first directory entry with the task's file name is taken, since
                    // indexOf returns the first match.
                    if (existingNames.contains(fileInfo.fileName)) {
                        c_2 oldFile = files[existingNames.indexOf(fileInfo.fileName)];
                        if (oldFile != null) {
                            oldFile.i();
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
                    downloadTask1.fileSize = length;
                    boolean ffs = length == -1 || length == 0;
                    downloadTask1.sizeUnknown = ffs ? 1 : 0;
                    // The directory comes from newFileInfo(), not from the task's previous
                    // directoryPath.
                    downloadTask1.directoryPath = file.path;
                    downloadTask1.downloadedSize = 0L;
                    // The task restarts as queued with nothing downloaded. All segment states and
                    // reserved counters below are zeroed so none of the earlier progress carries
                    // over.
                    downloadTask1.status = 2;
                    downloadTask1.resumeLabel = owner.resumeLabel;
                    downloadTask1.resumable = owner.resumable;
                    downloadTask1.progress = 0;
                    downloadTask1.statusText = "Queued";
                    downloadTask1.detailText = "-";
                    downloadTask1.extraStatus = "NotAny";
                    downloadTask1.segmentState1 = 0;
                    downloadTask1.segmentState2 = 0;
                    downloadTask1.segmentState3 = 0;
                    downloadTask1.segmentState4 = 0;
                    downloadTask1.segmentState5 = 0;
                    downloadTask1.segmentState6 = 0;
                    downloadTask1.segmentState7 = 0;
                    downloadTask1.segmentState8 = 0;
                    downloadTask1.segmentState9 = 0;
                    downloadTask1.segmentState10 = 0;
                    downloadTask1.segmentState11 = 0;
                    downloadTask1.segmentState12 = 0;
                    downloadTask1.segmentState13 = 0;
                    downloadTask1.segmentState14 = 0;
                    downloadTask1.segmentState15 = 0;
                    downloadTask1.segmentState16 = 0;
                    downloadTask1.segmentState17 = 0;
                    downloadTask1.segmentState18 = 0;
                    downloadTask1.segmentState19 = 0;
                    downloadTask1.segmentState20 = 0;
                    downloadTask1.segmentState21 = 0;
                    downloadTask1.segmentState22 = 0;
                    downloadTask1.segmentState23 = 0;
                    downloadTask1.segmentState24 = 0;
                    downloadTask1.segmentState25 = 0;
                    downloadTask1.segmentState26 = 0;
                    downloadTask1.segmentState27 = 0;
                    downloadTask1.segmentState28 = 0;
                    downloadTask1.segmentState29 = 0;
                    downloadTask1.segmentState30 = 0;
                    downloadTask1.segmentState31 = 0;
                    downloadTask1.segmentState32 = 0;
                    downloadTask1.reservedX = 0L;
                    downloadTask1.reservedY = 0L;
                    downloadTask1.reservedZ = 0L;
                    downloadTask1.reservedA0 = 0L;
                    downloadTask1.reservedB0 = 0L;
                    downloadTask1.reservedC0 = 0L;
                    downloadTask1.reservedD0 = 0L;
                    downloadTask1.reservedE0 = 0L;
                    downloadTask1.reservedF0 = 0L;
                    downloadTask1.reservedG0 = 0L;
                    downloadTask1.reservedH0 = 0L;
                    downloadTask1.reservedI0 = 0L;
                    downloadTask1.reservedJ0 = 0L;
                    downloadTask1.reservedK0 = 0L;
                    downloadTask1.reservedL0 = 0L;
                    downloadTask1.reservedM0 = 0L;
                    downloadTask1.reservedN0 = 0L;
                    downloadTask1.reservedO0 = 0L;
                    downloadTask1.reservedP0 = 0L;
                    downloadTask1.reservedQ0 = 0L;
                    downloadTask1.reservedR0 = 0L;
                    downloadTask1.reservedS0 = 0L;
                    downloadTask1.reservedT0 = 0L;
                    downloadTask1.reservedU0 = 0L;
                    downloadTask1.reservedV0 = 0L;
                    downloadTask1.reservedW0 = 0L;
                    downloadTask1.reservedX0 = 0L;
                    downloadTask1.reservedY0 = 0L;
                    downloadTask1.reservedZ0 = 0L;
                    downloadTask1.reservedA1 = 0L;
                    downloadTask1.reservedB1 = 0L;
                    downloadTask1.reservedC1 = 0L;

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
