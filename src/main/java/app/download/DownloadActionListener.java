/*
 * Runs the actions offered for an already-known download, using the state gathered by its
 * UrlCheckThread owner. The action number fixed at construction picks one of three jobs: pausing
 * then resuming, restarting from scratch, or closing the owner's dialog. Pause and restart both
 * write through the adapter's DownloadManager. Each then posts a DownloadResumeTask on the main
 * looper 400 ms later, passing 0 or 1 as its second argument. The pause path also sends a "Pause"
 * request with the task id to DownloadingService. The restart path deletes the old file from the
 * task's directory and stores a freshly filled record built from the same id.
 */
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

public final class DownloadActionListener implements View.OnClickListener {
    /**
     * 0 pauses then resumes, 1 restarts, and 2 or any other value only dismisses the owner's
     * dialog.
     */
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
                final DownloadInfo fileInfo = owner.fileInfo;
                // Only a task with status 1, 2, 3 or 6 is switched to 4 and told to pause; for any
                // other status this step is skipped, but the resume below is still posted.
                if (fileInfo.status == 1 || fileInfo.status == 2 || fileInfo.status == 3 || fileInfo.status == 6) {
                    // The in-memory copy and the stored record are both set to 4, so the object
                    // the owner holds and the database agree before the service is called.
                    fileInfo.status = 4;
                    DownloadListAdapter downloadListAdapter = owner.host;
                    DownloadManager downloadManager = downloadListAdapter.taskDatabase;
                    downloadManager.setStatus(fileInfo.id, 4);
                    Intent downloadService = new Intent(downloadListAdapter.context, DownloadingService.class);
                    Bundle extras = new Bundle();
                    // The service gets the request through the "dStatus" and "dId" extras; the
                    // refresh path of NewTaskClickListener sends the same pair.
                    extras.putString("dStatus", "Pause");
                    extras.putInt("dId", fileInfo.id);
                    downloadService.putExtras(extras);
                    downloadListAdapter.context.startService(downloadService);
                }
                final DownloadResumeTask resumeDownloadTask = new DownloadResumeTask(owner, 0);
                final Handler handler = new Handler(Looper.getMainLooper());
                // Posted on the main thread 400 ms after the pause request has been handed to
                // startService; it is scheduled whether or not a pause was sent.
                handler.postDelayed(resumeDownloadTask, 400L);
                break;
            }

            case 1: {
                final DownloadInfo fileInfo = owner.fileInfo;
                final DownloadListAdapter adapter = owner.host;
                final DownloadManager downloadManager = adapter.taskDatabase;
                final String folder = downloadManager.getDownloadPath();

                DocumentFile[] files;

                try {
                    // Deletion looks in the directory given by the task's stored tree URI, which
                    // can differ from the download folder the new task is given below.
                    DocumentFile tempUriFile = DocumentFile.fromTreeUri(adapter.context, Uri.parse(fileInfo.uri));
                    files = tempUriFile.listFiles();
                    List<String> existingNames = new ArrayList<>();
                    for (DocumentFile existingFile : files) {
                        existingNames.add(existingFile.getName());
                    }
                    // Names match exactly. indexOf returns the first entry with that name, and its
                    // index lines up with files because both lists were built in the same order.
                    if (existingNames.contains(fileInfo.fileName)) {
                        DocumentFile oldFile = files[existingNames.indexOf(fileInfo.fileName)];
                        if (oldFile != null) {
                            oldFile.delete();
                        }
                    }
                    // The record is created from the task's existing id and filled in field by
                    // field before insertTask stores it.
                    final DownloadInfo newTask = downloadManager.createTask(fileInfo.id);
                    newTask.fileName = fileInfo.fileName;
                    newTask.url = owner.url;
                    // A contentLength that is not a number throws here, and the catch below drops
                    // the restart silently; by then the old file has already been deleted and no
                    // task has been inserted.
                    long length = Long.parseLong(owner.contentLength);
                    newTask.totalSize = length;
                    // A length of -1 or 0 counts as unknown size and gives mode 1; for example
                    // "1048576" gives mode 0 with totalSize 1048576.
                    boolean sizeUnknown = length == -1 || length == 0;
                    newTask.mode = sizeUnknown ? 1 : 0;
                    // The directory comes from the download folder setting, not from the task's
                    // previous folder.
                    newTask.uri = folder;
                    newTask.downloadedBytes = 0L;
                    // The task restarts as queued with nothing downloaded. All segment states and
                    // part byte counters below are zeroed so none of the earlier progress carries
                    // over.
                    newTask.status = 2;
                    newTask.resumeLabel = owner.resumeLabel;
                    newTask.resumable = owner.resumable;
                    // A link that can't resume runs as one part; the agent, page and type stay the task's.
                    newTask.partCount = owner.resumable == 1 ? fileInfo.partCount : 1;
                    newTask.userAgent = fileInfo.userAgent;
                    newTask.pageUrl = fileInfo.pageUrl;
                    newTask.mimeType = fileInfo.mimeType;
                    newTask.progress = 0;
                    newTask.speed = "Queued";
                    newTask.timeLeft = "-";
                    newTask.errorName = "NotAny";
                    newTask.partState1 = 0;
                    newTask.partState2 = 0;
                    newTask.partState3 = 0;
                    newTask.partState4 = 0;
                    newTask.partState5 = 0;
                    newTask.partState6 = 0;
                    newTask.partState7 = 0;
                    newTask.partState8 = 0;
                    newTask.partState9 = 0;
                    newTask.partState10 = 0;
                    newTask.partState11 = 0;
                    newTask.partState12 = 0;
                    newTask.partState13 = 0;
                    newTask.partState14 = 0;
                    newTask.partState15 = 0;
                    newTask.partState16 = 0;
                    newTask.partState17 = 0;
                    newTask.partState18 = 0;
                    newTask.partState19 = 0;
                    newTask.partState20 = 0;
                    newTask.partState21 = 0;
                    newTask.partState22 = 0;
                    newTask.partState23 = 0;
                    newTask.partState24 = 0;
                    newTask.partState25 = 0;
                    newTask.partState26 = 0;
                    newTask.partState27 = 0;
                    newTask.partState28 = 0;
                    newTask.partState29 = 0;
                    newTask.partState30 = 0;
                    newTask.partState31 = 0;
                    newTask.partState32 = 0;
                    newTask.partProgress1 = 0L;
                    newTask.partProgress2 = 0L;
                    newTask.partProgress3 = 0L;
                    newTask.partProgress4 = 0L;
                    newTask.partProgress5 = 0L;
                    newTask.partProgress6 = 0L;
                    newTask.partProgress7 = 0L;
                    newTask.partProgress8 = 0L;
                    newTask.partProgress9 = 0L;
                    newTask.partProgress10 = 0L;
                    newTask.partProgress11 = 0L;
                    newTask.partProgress12 = 0L;
                    newTask.partProgress13 = 0L;
                    newTask.partProgress14 = 0L;
                    newTask.partProgress15 = 0L;
                    newTask.partProgress16 = 0L;
                    newTask.partProgress17 = 0L;
                    newTask.partProgress18 = 0L;
                    newTask.partProgress19 = 0L;
                    newTask.partProgress20 = 0L;
                    newTask.partProgress21 = 0L;
                    newTask.partProgress22 = 0L;
                    newTask.partProgress23 = 0L;
                    newTask.partProgress24 = 0L;
                    newTask.partProgress25 = 0L;
                    newTask.partProgress26 = 0L;
                    newTask.partProgress27 = 0L;
                    newTask.partProgress28 = 0L;
                    newTask.partProgress29 = 0L;
                    newTask.partProgress30 = 0L;
                    newTask.partProgress31 = 0L;
                    newTask.partProgress32 = 0L;

                    // The record is stored only after every field is set, so a failure before this
                    // line stores nothing.
                    downloadManager.insertTask(newTask);

                    final DownloadResumeTask resumeDownloadTask = new DownloadResumeTask(owner, 1);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(resumeDownloadTask, 400L);
                } catch (final Exception ignored) {
                }
                break;
            }

            case 2:
                // Action 2 and any other action have the same effect: the owner's dialog is closed
                // and nothing else changes.
                owner.dialog.dismiss();
                break;

            default:
                owner.dialog.dismiss();
                break;
        }

    }
}
