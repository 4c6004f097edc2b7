/*
 * Runs one download for the owning DownloadingService. It loads the stored task record, finds or
 * creates the target file inside the picked document tree, and queues worker runnables for the
 * byte ranges. Its own thread then stays in a monitor loop. Each loop pass holds monitorLock,
 * reads the AtomicLong and AtomicInteger counters the workers share, updates speed, time-left and
 * progress text on the record, saves the record, refreshes the notification, broadcasts, and waits
 * on the lock. Mode 0 records are split into 1, 2, 4, 6, 8, 16 or 32 ranges of a known size; any
 * other mode gets one DownloadWorker and reports bytes without a total. When the loop ends, a
 * nonzero taskState becomes a saved error, pause or cancel through dispatchState or
 * dispatchStateWithNetwork, and a clean finish marks the record complete and passes the foreground
 * notification on through finishNotification.
 */
package app.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.StructStatVfs;

import androidx.documentfile.provider.DocumentFile;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloadingService;
import talnotro.gbwdm.pro.activities.FirstActivity;
import helpers.DownloadNotifier;
import app.util.StringUtils;
import app.model.DownloadInfo;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runnable whose run keeps its calling thread busy for the whole life of a pending download. Three
 * kinds of thread share the public fields: the run thread, the partExecutor threads (one per
 * range), and the HandlerThread named after downloadId that runs NotifyTimer. State shared across
 * threads lives in the Atomic fields and the volatile countersSeeded. Plain fields such as
 * downloadedBytes, retryCount and timeLeftSeconds are updated by the monitor loop while it holds
 * monitorLock.
 */
public final class DownloadTask3 implements Runnable {
    /**
     * Owning service, shared with every other running task through its pendingIds list, its
     * foregroundId slot, its downloadManager and finishTask. The error handlers here remove this
     * id from pendingIds and call finishTask. The completion path removes the id and leaves
     * finishTask to finishNotification, which calls it only when no ids remain.
     */
    public final DownloadingService downloadService;
    /**
     * Each monitor loop holds this lock for a whole pass and then calls wait() on it, which
     * releases the lock. The next pass starts only after a notify or notifyAll on this object, or
     * a spurious wakeup. An interrupt goes to the loop's outer catch and does not start a pass.
     */
    public final Object monitorLock;
    /**
     * Key of the stored record. It is also the id used for this task's notification, for
     * startForeground and the foregroundId slot, and for the monitor HandlerThread's name.
     */
    public final int downloadId;
    /**
     * Working copy of the stored record. dispatchState, startPartExecutors, queueAndDispatch,
     * resetToQueuedState and the completion paths replace it with a fresh getTask result or a
     * fresh query. Edits made to the old copy and not saved before such a point are lost.
     */
    public DownloadInfo taskInfo;
    /**
     * Bytes done as of the last pass. For a split download it is the sum of all part counters; for
     * one range or the single stream it is partBytes1 alone. The split loops keep running while it
     * is below totalBytes, and only reaching totalBytes leads them to onComplete.
     */
    public long downloadedBytes;
    /**
     * Total size from a mode 0 record. The single-stream path never sets it, so it stays 0 there.
     */
    public long totalBytes;
    /**
     * Length of every range except the last, rounded down. With 1003 bytes in 4 ranges it is 250:
     * the ranges start at 0, 250, 500 and 750. The last range ends at totalBytes, so it holds 253
     * bytes.
     */
    public long segmentSize;
    /**
     * Number of ranges, read from the record. It sizes partExecutor and picks the monitor loop.
     * Loops exist for 1, 2, 4, 6, 8, 16 and 32 ranges, and the part switches in startPartExecutors
     * and queueAndDispatch cover indexes 0 to 31.
     */
    public int partCount;
    /**
     * Document Uri of the target file, set once setup finds or creates it. dispatchState and
     * dispatchStateWithNetwork open it read-write to measure free space on its volume, and
     * getOutputUri exposes it.
     */
    public Uri outputUri;
    /**
     * Fixed pool with partCount threads, so every range queued in setup can run at the same time.
     * The loops call shutdown when they end; that refuses new work but lets running workers
     * finish.
     */
    public ExecutorService partExecutor;
    /**
     * Byte count at the previous pass. run starts it at the stored count, so the first pass
     * measures only bytes gained since this run began.
     */
    public long lastDownloadedBytes;
    /**
     * Bytes gained between the last two passes. A positive value drives the speed text and the
     * time estimate; zero or a negative value counts as a stalled pass.
     */
    public long bytesDelta;
    /**
     * 0 while running. dispatchState reads the nonzero values: 1 acts on the stored status
     * (cancel, pause, or a network or space check), 2 a Range ignored, 3 malformed URL, 4 server
     * unavailable, 5 timeout, 6 directory not found, 7 several retries, 8 unknown error. Code here
     * sets it only where it has just read 0, so the first outcome set wins.
     */
    public AtomicInteger taskState;
    /**
     * Exit condition of runResumeLoop only. That loop runs while this reads 0, and a value of 1
     * with taskState still 0 leads to its completion branch. The split loops never read it.
     */
    public AtomicInteger completionState;
    /**
     * Time-left figure passed to formatTimeRemaining. A pass that gains bytes sets it to remaining
     * bytes divided by the last gain. Each of the first 21 stalled passes in a row adds 30 to it.
     * Example: 600 bytes left with a gain of 200 gives 3, and two stalls later it is 63.
     */
    public long timeLeftSeconds;
    /**
     * Number of stalled passes in a row; any pass that gains bytes resets it to 0. From the 22nd
     * stall in a row, the time text reads Retrying(n) with n = retryCount - 20, starting at
     * Retrying(1). After the 181st stall in a row, the pass sets taskState 3 and the next pass
     * dispatches it.
     */
    public int retryCount;
    /**
     * partState1 to partState32 mirror the record's partState1 to partState32 for a split
     * download. The loop seeds them from the record and copies them back on each pass and in
     * dispatchState. In runSingleSegmentLoop, partState1 is seeded from the record's progress and
     * copied back into progress.
     */
    public AtomicInteger partState1;
    public AtomicInteger partState2;
    public AtomicInteger partState3;
    public AtomicInteger partState4;
    public AtomicInteger partState5;
    public AtomicInteger partState6;
    public AtomicInteger partState7;
    public AtomicInteger partState8;
    public AtomicInteger partState9;
    public AtomicInteger partState10;
    public AtomicInteger partState11;
    public AtomicInteger partState12;
    public AtomicInteger partState13;
    public AtomicInteger partState14;
    public AtomicInteger partState15;
    public AtomicInteger partState16;
    public AtomicInteger partState17;
    public AtomicInteger partState18;
    public AtomicInteger partState19;
    public AtomicInteger partState20;
    public AtomicInteger partState21;
    public AtomicInteger partState22;
    public AtomicInteger partState23;
    public AtomicInteger partState24;
    public AtomicInteger partState25;
    public AtomicInteger partState26;
    public AtomicInteger partState27;
    public AtomicInteger partState28;
    public AtomicInteger partState29;
    public AtomicInteger partState30;
    public AtomicInteger partState31;
    public AtomicInteger partState32;
    /**
     * partBytes1 to partBytes32 count the bytes done inside each range, measured from that range's
     * own start. startPartExecutors adds i * segmentSize to the stored value to get an absolute
     * offset, and the loops add all the counters up to get downloadedBytes. For one range and for
     * the single stream, partBytes1 is the whole count. All of them stay null until a monitor loop
     * creates them.
     */
    public AtomicLong partBytes1;
    /** Set by the monitor loop once its counters hold the stored values; workers use them only after it. */
    public volatile boolean countersSeeded;
    public AtomicLong partBytes2;
    public AtomicLong partBytes3;
    public AtomicLong partBytes4;
    public AtomicLong partBytes5;
    public AtomicLong partBytes6;
    public AtomicLong partBytes7;
    public AtomicLong partBytes8;
    public AtomicLong partBytes9;
    public AtomicLong partBytes10;
    public AtomicLong partBytes11;
    public AtomicLong partBytes12;
    public AtomicLong partBytes13;
    public AtomicLong partBytes14;
    public AtomicLong partBytes15;
    public AtomicLong partBytes16;
    public AtomicLong partBytes17;
    public AtomicLong partBytes18;
    public AtomicLong partBytes19;
    public AtomicLong partBytes20;
    public AtomicLong partBytes21;
    public AtomicLong partBytes22;
    public AtomicLong partBytes23;
    public AtomicLong partBytes24;
    public AtomicLong partBytes25;
    public AtomicLong partBytes26;
    public AtomicLong partBytes27;
    public AtomicLong partBytes28;
    public AtomicLong partBytes29;
    public AtomicLong partBytes30;
    public AtomicLong partBytes31;
    public AtomicLong partBytes32;
    /**
     * Made from the service and its notificationHelper. It produces this task's notifications, all
     * drawn with the single builder below.
     */
    public final DownloadNotifier notifier;
    /**
     * One builder serves all of this task's notifications: the foreground one, progress updates,
     * the waiting-for-network one assembled inline, and the paused, error and finished ones.
     * finishNotification also uses it to build the next task's foreground notification.
     */
    public final NotificationCompat.Builder notificationBuilder;

    /**
     * Only stores references and builds the notifier; the record is not read until run.
     */
    public DownloadTask3(DownloadingService downloadingService,
                        Integer fileID) {
        downloadService = downloadingService;
        timeLeftSeconds = 0L;
        retryCount = 0;
        monitorLock = new Object();
        downloadId = fileID;
        notifier = new DownloadNotifier(downloadService, downloadService.notificationHelper);
        notificationBuilder = notifier.createBuilder();
    }

    /**
     * Runs the whole download on the calling thread. Setup picks a path from the record's mode and
     * queues the workers. The monitor loop then runs in the finally block until an outcome or
     * completion. A throw from setup reaches the outer catch only after that loop has returned,
     * and it is reported there as state 6 only if no other outcome was set.
     */
    @Override
    public final void run() {
        // An id that is not in pendingIds does no work at all; run goes straight to the interrupt
        // at its end.
        if (downloadService.pendingIds.contains(downloadId)) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // The stored record decides the path: mode 0 splits the file into ranges of a known
            // size, and any other mode streams it with one worker.
            taskInfo = downloadService.downloadManager.getTask(downloadId);

            if (taskInfo.mode == 0) {
                // When no task holds the foreground slot (-1), this task claims it with its own
                // id. On this path the foreground notification is built as a part notification.
                if (downloadService.foregroundId.get() == -1) {
                    downloadService.foregroundId.set(downloadId);
                    downloadService.startForeground(downloadId, notifier.buildPartNotification(taskInfo, notificationBuilder).build());
                }
                // partCount, totalBytes and segmentSize stay fixed for the rest of this run. The
                // loops, startPartExecutors and queueAndDispatch read these fields, not the
                // record.
                partCount = taskInfo.partCount;
                totalBytes = taskInfo.totalSize;
                // partCount must be above 0. This division runs before any try block, so a count
                // of 0 would throw ArithmeticException out of run.
                segmentSize = totalBytes / partCount;
                // Both outcome codes are new objects made during this run, and both start at 0.
                // The loops and the static getters read these same instances.
                taskState = new AtomicInteger();
                completionState = new AtomicInteger();
                completionState.set(0);
                taskState.set(0);
                // One thread per range, so no range waits in the pool's queue.
                partExecutor = Executors.newFixedThreadPool(partCount);
                // If setup goes on to a fresh start, queueAndDispatch sets both byte fields back
                // to 0.
                final long existingBytes = taskInfo.downloadedBytes;
                lastDownloadedBytes = existingBytes;
                downloadedBytes = existingBytes;
                bytesDelta = 0L;
                try {
                    try {
                        // The record's uri names the picked folder tree, not the file itself; the
                        // file is looked up by fileName inside that tree.
                        DocumentFile docFile = DocumentFile.fromTreeUri(downloadService, Uri.parse(taskInfo.uri));
                        if (docFile.getName() == null) {
                            taskState.set(6); // the folder is gone: the monitor loop reports it at once
                            // Throwing here runs the finally block first, so the loop's first pass
                            // reports state 6. The outer catch then finds a nonzero state and
                            // reports nothing more.
                            throw new Exception();
                        }
                        // findFile returns null when no child has that name. No earlier bytes
                        // exist in that case, so the download starts fresh.
                        DocumentFile targetFile = docFile.findFile(taskInfo.fileName);
                        if (targetFile == null) {
                            // createFile returns null when the provider cannot make the file.
                            targetFile = docFile.createFile(taskInfo.mimeType, taskInfo.fileName);
                            if (targetFile == null) {
                                if (taskState.get() == 0) {
                                    taskState.set(6);
                                    dispatchState();
                                }
                            } else {
                                outputUri = targetFile.getUri();
                                // A new file has nothing to resume: the record is reset and every
                                // range starts at its first byte.
                                queueAndDispatch();
                            }
                        } else {
                            outputUri = targetFile.getUri();
                            // Existing file: with resumable 1, each range continues from its
                            // stored progress. Otherwise the record is reset and every range
                            // starts over from 0.
                            if (taskInfo.resumable == 1) {
                                startPartExecutors();
                            } else {
                                queueAndDispatch();
                            }
                        }
                    } finally {
                        // The monitor loop runs whether or not the setup above succeeded
                        HandlerThread monitorThread = new HandlerThread(String.valueOf(downloadId));
                        // The HandlerThread gives NotifyTimer a looper of its own. The run thread
                        // is about to block in the loop, and the pool threads are running workers.
                        monitorThread.start();
                        Handler handler = new Handler(monitorThread.getLooper());
                        NotifyTimer notifyTimer = new NotifyTimer(this, handler, 0);
                        // NotifyTimer first runs one second after being posted on the
                        // HandlerThread. The loops remove it with removeCallbacks before any
                        // dispatch and quit the thread when they end.
                        handler.postDelayed(notifyTimer, 1000);
                        // Only these seven counts have a loop. Any other partCount skips the loop,
                        // and run carries on to its end without a dispatch.
                        switch (partCount) {
                            case 1:
                                runSingleSegmentLoop(monitorThread, handler, notifyTimer);
                                break;
                            case 2:
                                runTwoPartLoop(monitorThread, handler, notifyTimer);
                                break;
                            case 4:
                                runFourPartLoop(monitorThread, handler, notifyTimer);
                                break;
                            case 6:
                                runSixPartLoop(monitorThread, handler, notifyTimer);
                                break;
                            case 8:
                                runEightPartLoop(monitorThread, handler, notifyTimer);
                                break;
                            case 16:
                                runSixteenPartLoop(monitorThread, handler, notifyTimer);
                                break;
                            case 32:
                                runThirtyTwoPartLoop(monitorThread, handler, notifyTimer);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Runs only after the finally block's loop has returned. State 6 is reported
                    // here only if no outcome was set before.
                    if (taskState.get() == 0) {
                        taskState.set(6);
                        dispatchState();
                    }
                }
            } else {
                // Single-stream path: the foreground slot is claimed the same way, but the
                // notification is built as a status notification.
                if (downloadService.foregroundId.get() == -1) {
                    downloadService.foregroundId.set(downloadId);
                    downloadService.startForeground(downloadId, notifier.buildStatusNotification(taskInfo, notificationBuilder).build());
                }
                // Only partCount is read on this path, to size the pool. totalBytes and
                // segmentSize stay 0, and exactly one worker is queued.
                partCount = taskInfo.partCount;
                taskState = new AtomicInteger();
                completionState = new AtomicInteger();
                completionState.set(0);
                taskState.set(0);
                partExecutor = Executors.newFixedThreadPool(partCount);
                final long existingBytes = taskInfo.downloadedBytes;
                lastDownloadedBytes = existingBytes;
                downloadedBytes = existingBytes;
                bytesDelta = 0L;
                try {
                    try {
                        DocumentFile docFile = DocumentFile.fromTreeUri(downloadService, Uri.parse(taskInfo.uri));
                        // Unreachable folder: the same state 6 as on the split path. The outer
                        // catch on this path would report through dispatchStateWithNetwork.
                        if (docFile.getName() == null) {
                            taskState.set(6); // the folder is gone: the monitor loop reports it at once
                            throw new Exception();
                        }
                        DocumentFile targetFile = docFile.findFile(taskInfo.fileName);
                        if (targetFile == null) {
                            targetFile = docFile.createFile(taskInfo.mimeType, taskInfo.fileName);
                            if (targetFile == null) {
                                // The resume loop's first pass sees the nonzero state and reports it.
                                if (taskState.get() == 0) {
                                    taskState.set(6);
                                }
                            } else {
                                outputUri = targetFile.getUri();
                                resetToQueuedState();
                            }
                        } else {
                            outputUri = targetFile.getUri();
                            if (taskInfo.resumable == 1) {
                                // The record is read again, and its stored byte count goes to the
                                // DownloadWorker as both of its first two arguments. runResumeLoop
                                // seeds partBytes1 with that same count.
                                taskInfo = downloadService.downloadManager.getTask(downloadId);
                                final long sharedProgress = taskInfo.downloadedBytes;
                                partExecutor.execute(new DownloadWorker(this, sharedProgress, sharedProgress));
                            } else {
                                // With resumable 0, the stored progress is cleared and one worker
                                // starts at byte 0.
                                resetToQueuedState();
                            }
                        }
                    } finally {
                        HandlerThread monitorThread = new HandlerThread(String.valueOf(downloadId));
                        monitorThread.start();
                        Handler handler = new Handler(monitorThread.getLooper());
                        // The third argument is 1 here and 0 on the split path.
                        NotifyTimer notifyTimer = new NotifyTimer(this, handler, 1);
                        handler.postDelayed(notifyTimer, 1000);
                        // One loop serves every partCount on this path.
                        runResumeLoop(monitorThread, handler, notifyTimer);
                    }
                } catch (Exception e) {
                    if (taskState.get() == 0) {
                        taskState.set(6);
                        // dispatchStateWithNetwork is the reporter on this path. It keeps progress
                        // at 0 and formats speed as bytes only.
                        dispatchStateWithNetwork();
                    }
                }
            }
        }
        // The running thread is always alive, so this always sets the thread's interrupt flag as
        // run returns. That holds on both paths and also when the id was not pending.
        if (Thread.currentThread().isAlive()) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Queues a worker for each range that still has bytes left, resuming from the stored per-part
     * progress. For index i the range is [i * segmentSize, end), where end is (i + 1) *
     * segmentSize, or totalBytes for the last index. Each worker gets its absolute resume offset,
     * that end, and its count of bytes already done.
     */
    public final void startPartExecutors() {
        // Resume points come from the stored record as it is now.
        taskInfo = downloadService.downloadManager.getTask(downloadId);
        for (int i = 0; i < partCount; ++i) {
            long resumePoint,
                    rangeStart,
                    rangeEnd = (i == partCount - 1) ? totalBytes : (i+1) * segmentSize;
            switch (i) {
                case 0:
                    if (partCount == 1) {
                        // With one range, progress is kept in the record's downloadedBytes rather
                        // than in partProgress1, because that is where runSingleSegmentLoop saves
                        // it.
                        resumePoint = taskInfo.downloadedBytes;
                    } else {
                        resumePoint = taskInfo.partProgress1;
                    }
                    // Index 0 starts at byte 0, so adding and subtracting 0 * segmentSize leaves
                    // rangeStart equal to resumePoint.
                    rangeStart = resumePoint + i * segmentSize - i * segmentSize;
                    // A range that has already reached its end gets no worker. Its stored bytes
                    // still count once the loop seeds the counters.
                    if (resumePoint < rangeEnd) {
                        // Indexes 0 and 2 use DownloadWorker3 and all other indexes use
                        // DownloadWorker2. Each index passes its own fixed fifth argument, paired
                        // the same way as in queueAndDispatch.
                        partExecutor.execute(new DownloadWorker3(this, resumePoint, rangeEnd, rangeStart, 1, 0));
                    }
                    break;
                case 1:
                    // Stored part progress is measured from the range start; adding i *
                    // segmentSize turns it into an absolute file offset. Example with 1000 bytes
                    // in 4 ranges: 40 stored for index 1 gives resumePoint 290 against rangeEnd
                    // 500.
                    resumePoint = taskInfo.partProgress2 + i * segmentSize;
                    // Subtracting the base again gives back the stored done count (40 in that
                    // example). The worker receives it alongside the absolute offset.
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 9, 0));
                    }
                    break;
                case 2:
                    // Same steps for index 2. With 250 stored and 250-byte segments, resumePoint
                    // is 750, equal to rangeEnd 750, so the range is finished and no worker is
                    // queued.
                    resumePoint = taskInfo.partProgress3 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker3(this, resumePoint, rangeEnd, rangeStart, 0, 0));
                    }
                    break;
                case 3:
                    // With 4 ranges this is the last index, so rangeEnd is totalBytes rather than
                    // 4 * segmentSize.
                    resumePoint = taskInfo.partProgress4 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 18, 0));
                    }
                    break;
                case 4:
                    resumePoint = taskInfo.partProgress5 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 5, 0));
                    }
                    break;
                case 5:
                    // Indexes 4 and 5 exist only with 6 or more ranges. With 6 ranges, index 5 is
                    // the last one and ends at totalBytes.
                    resumePoint = taskInfo.partProgress6 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 4, 0));
                    }
                    break;
                case 6:
                    resumePoint = taskInfo.partProgress7 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 12, 0));
                    }
                    break;
                case 7:
                    // Index 7 is the last range when partCount is 8.
                    resumePoint = taskInfo.partProgress8 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 10, 0));
                    }
                    break;
                case 8:
                    // Indexes 8 to 15 are reached only when partCount is 16 or 32.
                    resumePoint = taskInfo.partProgress9 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 0, 0));
                    }
                    break;
                case 9:
                    resumePoint = taskInfo.partProgress10 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 7, 0));
                    }
                    break;
                case 10:
                    resumePoint = taskInfo.partProgress11 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 14, 0));
                    }
                    break;
                case 11:
                    resumePoint = taskInfo.partProgress12 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 2, 0));
                    }
                    break;
                case 12:
                    resumePoint = taskInfo.partProgress13 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 19, 0));
                    }
                    break;
                case 13:
                    resumePoint = taskInfo.partProgress14 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 15, 0));
                    }
                    break;
                case 14:
                    resumePoint = taskInfo.partProgress15 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 6, 0));
                    }
                    break;
                case 15:
                    // Index 15 is the last range for 16 ranges.
                    resumePoint = taskInfo.partProgress16 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 3, 0));
                    }
                    break;
                case 16:
                    // Indexes 16 to 31 are reached only when partCount is 32.
                    resumePoint = taskInfo.partProgress17 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 13, 0));
                    }
                    break;
                case 17:
                    resumePoint = taskInfo.partProgress18 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 11, 0));
                    }
                    break;
                case 18:
                    resumePoint = taskInfo.partProgress19 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 1, 0));
                    }
                    break;
                case 19:
                    resumePoint = taskInfo.partProgress20 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 8, 0));
                    }
                    break;
                case 20:
                    resumePoint = taskInfo.partProgress21 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 20, 0));
                    }
                    break;
                case 21:
                    resumePoint = taskInfo.partProgress22 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 25, 0));
                    }
                    break;
                case 22:
                    resumePoint = taskInfo.partProgress23 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 29, 0));
                    }
                    break;
                case 23:
                    resumePoint = taskInfo.partProgress24 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 28, 0));
                    }
                    break;
                case 24:
                    resumePoint = taskInfo.partProgress25 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 23, 0));
                    }
                    break;
                case 25:
                    resumePoint = taskInfo.partProgress26 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 22, 0));
                    }
                    break;
                case 26:
                    resumePoint = taskInfo.partProgress27 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 27, 0));
                    }
                    break;
                case 27:
                    resumePoint = taskInfo.partProgress28 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 26, 0));
                    }
                    break;
                case 28:
                    resumePoint = taskInfo.partProgress29 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 21, 0));
                    }
                    break;
                case 29:
                    resumePoint = taskInfo.partProgress30 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 24, 0));
                    }
                    break;
                case 30:
                    resumePoint = taskInfo.partProgress31 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 16, 0));
                    }
                    break;
                case 31:
                    // Index 31 is always the last range when it is reached, so its end is
                    // totalBytes.
                    resumePoint = taskInfo.partProgress32 + i * segmentSize;
                    rangeStart = resumePoint - i * segmentSize;
                    if (resumePoint < rangeEnd) {
                        partExecutor.execute(new DownloadWorker2(this, resumePoint, rangeEnd, rangeStart, 17, 0));
                    }
                    break;
            }
        }
    }

    /**
     * Turns the current outcome into stored state for the split and one-range paths. It reloads
     * the record, copies the live counters into it, and sets downloadedBytes and progress from
     * them. It then acts on taskState: 0 does nothing, 1 checks the stored status, and each of 2
     * to 8 goes to one error handler. The loops call it on a nonzero state, on a cancel and from
     * their outer catch; setup calls it when the file cannot be created.
     */
    public final void dispatchState() {
        // Reloading first means the copies below land on the stored values; the loop's own copy of
        // the record is discarded.
        taskInfo = downloadService.downloadManager.getTask(downloadId);
        // Switches on the record's partCount. A count outside these cases copies nothing and
        // leaves downloadedBytes at its last value.
        switch (taskInfo.partCount) {
            case 1:
                // One range: partBytes1 is the full count, and partState1 is copied into progress.
                downloadedBytes = partBytes1.get();
                taskInfo.progress = partState1.get();
                break;
            case 2:
                // Each counter is read once into a local, so the stored part value and the sum use
                // the same reading while workers keep writing.
                final long currentPart1 = partBytes1.get();
                final long currentPart2 = partBytes2.get();
                taskInfo.partState1 = partState1.get();
                taskInfo.partState2 = partState2.get();
                taskInfo.partProgress1 = currentPart1;
                taskInfo.partProgress2 = currentPart2;
                // Example: 600 and 150 give 750.
                downloadedBytes = currentPart1 + currentPart2;
                break;
            case 4:
                final long currentPart1_ = partBytes1.get();
                final long currentPart2_ = partBytes2.get();
                final long currentPart3 = partBytes3.get();
                final long currentPart4 = partBytes4.get();
                taskInfo.partState1 = partState1.get();
                taskInfo.partState2 = partState2.get();
                taskInfo.partState3 = partState3.get();
                taskInfo.partState4 = partState4.get();
                taskInfo.partProgress1 = currentPart1_;
                taskInfo.partProgress2 = currentPart2_;
                taskInfo.partProgress3 = currentPart3;
                taskInfo.partProgress4 = currentPart4;
                // Example: four ranges at 250, 250, 100 and 0 give 600.
                downloadedBytes = currentPart1_ + currentPart2_ + currentPart3 + currentPart4;
                break;
            case 6:
                final long currentPart1__ = partBytes1.get();
                final long currentPart2__ = partBytes2.get();
                final long currentPart3__ = partBytes3.get();
                final long currentPart4__ = partBytes4.get();
                final long currentPart5 = partBytes5.get();
                final long currentPart6 = partBytes6.get();
                taskInfo.partState1 = partState1.get();
                taskInfo.partState2 = partState2.get();
                taskInfo.partState3 = partState3.get();
                taskInfo.partState4 = partState4.get();
                taskInfo.partState5 = partState5.get();
                taskInfo.partState6 = partState6.get();
                taskInfo.partProgress1 = currentPart1__;
                taskInfo.partProgress2 = currentPart2__;
                taskInfo.partProgress3 = currentPart3__;
                taskInfo.partProgress4 = currentPart4__;
                taskInfo.partProgress5 = currentPart5;
                taskInfo.partProgress6 = currentPart6;
                // Six counters summed the same way, each read once above.
                downloadedBytes = currentPart1__ + currentPart2__ + currentPart3__ + currentPart4__ + currentPart5 + currentPart6;
                break;
            case 8:
                final long currentPart1___ = partBytes1.get();
                final long currentPart2___ = partBytes2.get();
                final long currentPart3___ = partBytes3.get();
                final long currentPart4___ = partBytes4.get();
                final long currentPart5_ = partBytes5.get();
                final long currentPart6_ = partBytes6.get();
                final long currentPart7 = partBytes7.get();
                final long currentPart8 = partBytes8.get();
                taskInfo.partState1 = partState1.get();
                taskInfo.partState2 = partState2.get();
                taskInfo.partState3 = partState3.get();
                taskInfo.partState4 = partState4.get();
                taskInfo.partState5 = partState5.get();
                taskInfo.partState6 = partState6.get();
                taskInfo.partState7 = partState7.get();
                taskInfo.partState8 = partState8.get();
                taskInfo.partProgress1 = currentPart1___;
                taskInfo.partProgress2 = currentPart2___;
                taskInfo.partProgress3 = currentPart3___;
                taskInfo.partProgress4 = currentPart4___;
                taskInfo.partProgress5 = currentPart5_;
                taskInfo.partProgress6 = currentPart6_;
                taskInfo.partProgress7 = currentPart7;
                taskInfo.partProgress8 = currentPart8;
                // Eight counters; a finished range adds its full segment length.
                downloadedBytes = currentPart1___ + currentPart2___ + currentPart3___ + currentPart4___ + currentPart5_ + currentPart6_ + currentPart7 + currentPart8;
                break;
            case 16:
                final long p1 = partBytes1.get();
                final long p2 = partBytes2.get();
                final long p3 = partBytes3.get();
                final long p4 = partBytes4.get();
                final long p5 = partBytes5.get();
                final long p6 = partBytes6.get();
                final long p7 = partBytes7.get();
                final long p8 = partBytes8.get();
                final long p9 = partBytes9.get();
                final long p10 = partBytes10.get();
                final long p11 = partBytes11.get();
                final long p12 = partBytes12.get();
                final long p13 = partBytes13.get();
                final long p14 = partBytes14.get();
                final long p15 = partBytes15.get();
                final long p16 = partBytes16.get();
                taskInfo.partState1 = partState1.get();
                taskInfo.partState2 = partState2.get();
                taskInfo.partState3 = partState3.get();
                taskInfo.partState4 = partState4.get();
                taskInfo.partState5 = partState5.get();
                taskInfo.partState6 = partState6.get();
                taskInfo.partState7 = partState7.get();
                taskInfo.partState8 = partState8.get();
                taskInfo.partState9 = partState9.get();
                taskInfo.partState10 = partState10.get();
                taskInfo.partState11 = partState11.get();
                taskInfo.partState12 = partState12.get();
                taskInfo.partState13 = partState13.get();
                taskInfo.partState14 = partState14.get();
                taskInfo.partState15 = partState15.get();
                taskInfo.partState16 = partState16.get();
                taskInfo.partProgress1 = p1;
                taskInfo.partProgress2 = p2;
                taskInfo.partProgress3 = p3;
                taskInfo.partProgress4 = p4;
                taskInfo.partProgress5 = p5;
                taskInfo.partProgress6 = p6;
                taskInfo.partProgress7 = p7;
                taskInfo.partProgress8 = p8;
                taskInfo.partProgress9 = p9;
                taskInfo.partProgress10 = p10;
                taskInfo.partProgress11 = p11;
                taskInfo.partProgress12 = p12;
                taskInfo.partProgress13 = p13;
                taskInfo.partProgress14 = p14;
                taskInfo.partProgress15 = p15;
                taskInfo.partProgress16 = p16;
                // Sixteen counters; once all 16 ranges are done, the sum equals totalBytes.
                downloadedBytes = p1 + p2 + p3 + p4 + p5 + p6 + p7 + p8 + p9 + p10 + p11 + p12 + p13 + p14 + p15 + p16;
                break;
            case 32:
                final long p1_ = partBytes1.get();
                final long p2_ = partBytes2.get();
                final long p3_ = partBytes3.get();
                final long p4_ = partBytes4.get();
                final long p5_ = partBytes5.get();
                final long p6_ = partBytes6.get();
                final long p7_ = partBytes7.get();
                final long p8_ = partBytes8.get();
                final long p9_ = partBytes9.get();
                final long p10_ = partBytes10.get();
                final long p11_ = partBytes11.get();
                final long p12_ = partBytes12.get();
                final long p13_ = partBytes13.get();
                final long p14_ = partBytes14.get();
                final long p15_ = partBytes15.get();
                final long p16_ = partBytes16.get();
                final long p17 = partBytes17.get();
                final long p18 = partBytes18.get();
                final long p19 = partBytes19.get();
                final long p20 = partBytes20.get();
                final long p21 = partBytes21.get();
                final long p22 = partBytes22.get();
                final long p23 = partBytes23.get();
                final long p24 = partBytes24.get();
                final long p25 = partBytes25.get();
                final long p26 = partBytes26.get();
                final long p27 = partBytes27.get();
                final long p28 = partBytes28.get();
                final long p29 = partBytes29.get();
                final long p30 = partBytes30.get();
                final long p31 = partBytes31.get();
                final long p32 = partBytes32.get();
                taskInfo.partState1 = partState1.get();
                taskInfo.partState2 = partState2.get();
                taskInfo.partState3 = partState3.get();
                taskInfo.partState4 = partState4.get();
                taskInfo.partState5 = partState5.get();
                taskInfo.partState6 = partState6.get();
                taskInfo.partState7 = partState7.get();
                taskInfo.partState8 = partState8.get();
                taskInfo.partState9 = partState9.get();
                taskInfo.partState10 = partState10.get();
                taskInfo.partState11 = partState11.get();
                taskInfo.partState12 = partState12.get();
                taskInfo.partState13 = partState13.get();
                taskInfo.partState14 = partState14.get();
                taskInfo.partState15 = partState15.get();
                taskInfo.partState16 = partState16.get();
                taskInfo.partState17 = partState17.get();
                taskInfo.partState18 = partState18.get();
                taskInfo.partState19 = partState19.get();
                taskInfo.partState20 = partState20.get();
                taskInfo.partState21 = partState21.get();
                taskInfo.partState22 = partState22.get();
                taskInfo.partState23 = partState23.get();
                taskInfo.partState24 = partState24.get();
                taskInfo.partState25 = partState25.get();
                taskInfo.partState26 = partState26.get();
                taskInfo.partState27 = partState27.get();
                taskInfo.partState28 = partState28.get();
                taskInfo.partState29 = partState29.get();
                taskInfo.partState30 = partState30.get();
                taskInfo.partState31 = partState31.get();
                taskInfo.partState32 = partState32.get();
                taskInfo.partProgress1 = p1_;
                taskInfo.partProgress2 = p2_;
                taskInfo.partProgress3 = p3_;
                taskInfo.partProgress4 = p4_;
                taskInfo.partProgress5 = p5_;
                taskInfo.partProgress6 = p6_;
                taskInfo.partProgress7 = p7_;
                taskInfo.partProgress8 = p8_;
                taskInfo.partProgress9 = p9_;
                taskInfo.partProgress10 = p10_;
                taskInfo.partProgress11 = p11_;
                taskInfo.partProgress12 = p12_;
                taskInfo.partProgress13 = p13_;
                taskInfo.partProgress14 = p14_;
                taskInfo.partProgress15 = p15_;
                taskInfo.partProgress16 = p16_;
                taskInfo.partProgress17 = p17;
                taskInfo.partProgress18 = p18;
                taskInfo.partProgress19 = p19;
                taskInfo.partProgress20 = p20;
                taskInfo.partProgress21 = p21;
                taskInfo.partProgress22 = p22;
                taskInfo.partProgress23 = p23;
                taskInfo.partProgress24 = p24;
                taskInfo.partProgress25 = p25;
                taskInfo.partProgress26 = p26;
                taskInfo.partProgress27 = p27;
                taskInfo.partProgress28 = p28;
                taskInfo.partProgress29 = p29;
                taskInfo.partProgress30 = p30;
                taskInfo.partProgress31 = p31;
                taskInfo.partProgress32 = p32;
                // Thirty-two counters summed in long arithmetic, like the smaller cases.
                downloadedBytes = p1_ + p2_ + p3_ + p4_ + p5_ + p6_ + p7_ + p8_ + p9_ + p10_ + p11_ + p12_ + p13_ + p14_ + p15_ + p16_ + p17 + p18 + p19 + p20 + p21 + p22 + p23 + p24 + p25 + p26 + p27 + p28 + p29 + p30 + p31 + p32;
                break;
        }
        // downloadedBytes is copied onto the record whichever case matched.
        taskInfo.downloadedBytes = downloadedBytes;
        // Long arithmetic before the int cast: 750 of 1000 bytes gives 75000 / 1000 = 75. A record
        // with totalSize 0 would make this throw ArithmeticException.
        taskInfo.progress = (int) (downloadedBytes * 100 / taskInfo.totalSize);
        // State 0 dispatches nothing. The record copied above is still not saved in that case.
        switch (taskState.get()) {
            case 0:
                break;
            case 1:
                // Status 0 on the reloaded record: the foreground slot is freed if this task holds
                // it and the notification is dropped. Nothing is saved or broadcast.
                if (taskInfo.status == 0) {
                    if (downloadId == downloadService.foregroundId.get()) {
                        downloadService.foregroundId.set(-1);
                        // stopForeground(true) also removes the foreground notification.
                        downloadService.stopForeground(true);
                    }
                    try {
                        // A failure to cancel is ignored, so the dispatch still returns normally.
                        downloadService.notificationHelper.cancel(downloadId);
                    } catch (Exception e) {

                    }
                } else {
                    // Statuses 1 to 3 get the network and free-space checks, status 4 is saved as
                    // paused, and any other status leaves everything as it is.
                    switch (taskInfo.status) {
                        case 1:
                        case 2:
                        case 3:
                            ConnectivityManager connectivityManager = downloadService.connectivityManager;
                            // A null capabilities result and a network without the INTERNET
                            // capability both count as offline.
                            NetworkCapabilities connection = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                            if (connection == null || !connection.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                // The service's downloadMode is set to 0 before handleNetworkState
                                // chooses between waiting, stopping and failing.
                                downloadService.downloadMode.set(0);
                                handleNetworkState(taskInfo);
                            } else {
                                ParcelFileDescriptor fd = null;
                                try {
                                    // A descriptor on the target file lets fstatvfs report the
                                    // volume that file lives on.
                                    fd = downloadService.getContentResolver().openFileDescriptor(outputUri, "rw");
                                    final FileDescriptor fileDescriptor = fd != null ? fd.getFileDescriptor() : null;
                                    if (fileDescriptor != null) {
                                        final StructStatVfs fsInfo = Os.fstatvfs(fileDescriptor);
                                        // Free bytes are the fragment size times the blocks free
                                        // to unprivileged callers. Only exactly 0 counts as full,
                                        // so any free block leaves the record unchanged and
                                        // nothing is reported.
                                        final long availBytes = fsInfo.f_frsize * fsInfo.f_bavail;
                                        // No free space left on the target volume
                                        if (availBytes == 0L) {
                                            try {
                                                // The speed field holds "done/total" text here,
                                                // formatted from downloadedBytes and totalSize.
                                                taskInfo.speed = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat) + "/" + StringUtils.formatSize(taskInfo.totalSize, downloadService.preciseFormat);
                                            } catch (Exception e) {
                                                taskInfo.speed = "";
                                            }
                                            // Out of space is saved as status 5, with the time
                                            // text "Unknown error" and errorName
                                            // OutOfSpaceException.
                                            taskInfo.timeLeft = "Unknown error";
                                            taskInfo.status = 5;
                                            taskInfo.errorName = "OutOfSpaceException";
                                            downloadService.downloadManager.saveErrorState(taskInfo);
                                            downloadService.sendBroadcast("eCI", downloadId);
                                            try {
                                                // Integer.valueOf makes this a removal by value; on
                                                // a List, passing the int would remove by index
                                                // instead.
                                                downloadService.pendingIds.remove(Integer.valueOf(downloadId));
                                            } catch (Exception e) {

                                            } finally {
                                                // finishTask and the error notification sit in
                                                // finally, so they run even if removing the id
                                                // throws.
                                                downloadService.finishTask(downloadId);
                                                notifier.showErrorNotification(taskInfo, notificationBuilder);
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                } finally {
                                    // The descriptor is closed whether the check succeeded, failed
                                    // or reported; a failure to close is ignored.
                                    if (fd != null) {
                                        try {
                                            fd.close();
                                        } catch (IOException e) {

                                        }
                                    }
                                }
                            }
                            break;
                        case 4:
                            // Status 4 is saved as paused, with "Paused" as the time text and
                            // "done/total" as the speed text, then broadcast as "dPI" and
                            // finished. This branch leaves the id in pendingIds.
                            taskInfo.timeLeft = "Paused";
                            try {
                                taskInfo.speed = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat) + "/" + StringUtils.formatSize(taskInfo.totalSize, downloadService.preciseFormat);
                            } catch (Exception e) {
                                taskInfo.speed = "";
                            }

                            downloadService.downloadManager.savePausedState(taskInfo);
                            downloadService.sendBroadcast("dPI", downloadId);

                            downloadService.finishTask(downloadId);
                            notifier.showPausedNotification(taskInfo, notificationBuilder);

                            break;
                    }
                }
                break;
            // Codes 2 to 8 each hand the reloaded record, with the counters already copied in, to
            // one handler. Each handler saves status 5, broadcasts "eCI", removes the id and
            // finishes the task.
            case 2:
                onRangeIgnored(taskInfo);
                break;
            case 3:
                onMalformedUrl(taskInfo);
                break;
            case 4:
                onServerUnavailable(taskInfo);
                break;
            case 5:
                // Timeout and several-retries both go through onError and differ only in
                // errorName.
                onError(taskInfo, "ConnectionTimedOutException");
                break;
            case 6:
                onDirectoryNotFound(taskInfo);
                break;
            case 7:
                onError(taskInfo, "SeveralRetriesException");
                break;
            case 8:
                onUnknownError(taskInfo);
                break;
        }
    }

    /** Waits until the monitor loop has created and seeded the counters. */
    public final void awaitCounters() throws InterruptedException {
        // countersSeeded is volatile, so a thread that reads true also sees the counter objects
        // and seed values written before the flag was set. The poll sleeps 10 ms between checks
        // and has no time limit; an interrupt ends it with InterruptedException.
        while (!countersSeeded) {
            Thread.sleep(10);
        }
    }

    /** State 2: the server sent the file from byte 0 where a later offset was asked for. */
    public final void onRangeIgnored(DownloadInfo info) {
        // resumable 0 gets NetworkInterruptedAndPRNOException, and any other value gets
        // PauseResumeNotSupportedException; onError saves and reports either one.
        onError(info, info.resumable == 0 ? "NetworkInterruptedAndPRNOException" : "PauseResumeNotSupportedException");
    }

    /**
     * Reporter for the single-stream path, using the same outcome codes as dispatchState. It
     * copies no part counters and keeps progress at 0, because this path has no total size. The
     * byte count is the value the loop last sampled. Network loss is handled inline, with an
     * indeterminate bar and bytes-only speed text.
     */
    public final void dispatchStateWithNetwork() {
        taskInfo = downloadService.downloadManager.getTask(downloadId);
        // downloadedBytes is the loop's last sample, not a fresh read of partBytes1.
        taskInfo.downloadedBytes = downloadedBytes;
        taskInfo.progress = 0;
        switch (taskState.get()) {
            case 0:
                break;
            case 1:
                // Status 0: the foreground slot is released if held and the notification is
                // removed, as in dispatchState.
                if (taskInfo.status == 0) {
                    if (downloadId == downloadService.foregroundId.get()) {
                        downloadService.foregroundId.set(-1);
                        downloadService.stopForeground(true);
                    }
                    try {
                        downloadService.notificationHelper.cancel(downloadId);
                    } catch (Exception e) {

                    }
                } else {
                    switch (taskInfo.status) {
                        case 1:
                        case 2:
                        case 3:
                            // Network check as in dispatchState. The offline handling that follows
                            // differs from handleNetworkState only in its progress bar and speed
                            // text.
                            ConnectivityManager connectivityManager = downloadService.connectivityManager;
                            NetworkCapabilities connection = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                            if (connection == null || !connection.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                downloadService.downloadMode.set(0);
                                DownloadInfo info = taskInfo;
                                // Network mode 1: a resumable download is kept waiting with status
                                // 6, and a non-resumable one fails with
                                // NetworkInterruptedAndPRNOException.
                                if (downloadService.downloadManager.getNetworkMode() == 1) {
                                    if (info.resumable == 1) {
                                        // The waiting state is saved through saveErrorState with
                                        // errorName NotAny and a blank speed.
                                        info.timeLeft = "Waiting for network";
                                        info.speed = "";
                                        info.status = 6;
                                        info.errorName = "NotAny";
                                        downloadService.downloadManager.saveErrorState(info);
                                        try {
                                            String actionTitle;
                                            int actionIcon;
                                            // This runs inside the resumable branch, so the pause
                                            // title and icon are always the ones chosen.
                                            if (info.resumable == 1) {
                                                actionTitle = ((Context) notifier.context).getString(R.string.pause);
                                                actionIcon = R.drawable.pause_background;
                                            } else {
                                                actionTitle = ((Context) notifier.context).getString(R.string.stop);
                                                actionIcon = R.drawable.stop_background;
                                            }
                                            // The shared builder is set field by field for the
                                            // waiting notification: file name as title, ongoing,
                                            // alerting only once, the time text as big text, and
                                            // the waiting subtext.
                                            notificationBuilder.setContentTitle(info.fileName);
                                            notificationBuilder.setPriority(-1);
                                            notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
                                            notificationBuilder.setOnlyAlertOnce(true);
                                            notificationBuilder.setOngoing(true);
                                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                                            bigTextStyle.bigText(info.timeLeft);
                                            notificationBuilder.setStyle(bigTextStyle);
                                            notificationBuilder.setSubText(((Context) notifier.context).getString(R.string.waiting));
                                            // Indeterminate bar: the total size is not known here
                                            notificationBuilder.setProgress(0, 0, true);
                                            // clearActions comes first, so actions from the
                                            // builder's previous notification do not pile up with
                                            // the new one.
                                            notificationBuilder.clearActions();
                                            notificationBuilder.addAction(actionIcon, actionTitle, notifier.createActionIntent(info.id));
                                            // Tapping the notification opens FirstActivity through
                                            // this PendingIntent.
                                            Intent intent = new Intent((Context) notifier.context, FirstActivity.class);
                                            intent.setFlags(603979776);
                                            notificationBuilder.setContentIntent(PendingIntent.getActivity((Context) notifier.context, 0, intent, 67108864));
                                            ((NotificationManagerCompat) notifier.notificationManager).notify(info.id, notificationBuilder.build());
                                        } catch (Exception e) {

                                        }
                                        // Only a broadcast follows: on this branch the id stays in
                                        // pendingIds and finishTask is not called.
                                        downloadService.sendBroadcast("dI", downloadId);
                                    } else {
                                        // Non-resumable under network mode 1: the download fails
                                        // with status 5.
                                        info.timeLeft = "Error";
                                        info.speed = "";
                                        info.status = 5;
                                        info.errorName = "NetworkInterruptedAndPRNOException";
                                        downloadService.downloadManager.saveErrorState(info);
                                        downloadService.sendBroadcast("eCI", downloadId);
                                        try {
                                            downloadService.pendingIds.remove(Integer.valueOf(downloadId));
                                        } catch (Exception e) {

                                        } finally {
                                            downloadService.finishTask(downloadId);
                                            notifier.showErrorNotification(info, notificationBuilder);
                                        }
                                    }
                                } else {
                                    // Any other network mode: a resumable download stops as status
                                    // 4 with "No network" and bytes-only speed text, and a
                                    // non-resumable one fails as above.
                                    if (info.resumable == 1) {
                                        info.timeLeft = "No network";
                                        info.status = 4;
                                        try {
                                            info.speed = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat);
                                        } catch (Exception e) {
                                            info.speed = "";
                                        }
                                        // Only the id, status, speed and time text are passed
                                        // here.
                                        downloadService.downloadManager.updateDownloadStatus(info.id, info.status, info.speed, info.timeLeft);
                                        downloadService.sendBroadcast("dPI", downloadId);
                                        try {
                                            downloadService.pendingIds.remove(Integer.valueOf(downloadId));
                                        } catch (Exception e) {

                                        } finally {
                                            downloadService.finishTask(downloadId);
                                            notifier.showPausedNotification(info, notificationBuilder);
                                        }
                                    } else {
                                        info.timeLeft = "Error";
                                        info.speed = "";
                                        info.status = 5;
                                        info.errorName = "NetworkInterruptedAndPRNOException";
                                        downloadService.downloadManager.saveErrorState(info);
                                        downloadService.sendBroadcast("eCI", downloadId);
                                        try {
                                            downloadService.pendingIds.remove(Integer.valueOf(downloadId));
                                        } catch (Exception e) {

                                        } finally {
                                            downloadService.finishTask(downloadId);
                                            notifier.showErrorNotification(info, notificationBuilder);
                                        }
                                    }
                                }
                            } else {
                                ParcelFileDescriptor fd = null;
                                try {
                                    // Free-space check as in dispatchState; only the speed text
                                    // differs, holding the bytes done without a total.
                                    fd = downloadService.getContentResolver().openFileDescriptor(outputUri, "rw");
                                    final FileDescriptor fileDescriptor = fd != null ? fd.getFileDescriptor() : null;
                                    if (fileDescriptor != null) {
                                        final StructStatVfs fsInfo = Os.fstatvfs(fileDescriptor);
                                        final long availBytes = fsInfo.f_frsize * fsInfo.f_bavail;
                                        // No free space left on the target volume
                                        if (availBytes == 0L) {
                                            try {
                                                taskInfo.speed = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat);
                                            } catch (Exception e) {
                                                taskInfo.speed = "";
                                            }
                                            taskInfo.timeLeft = "Unknown error";
                                            taskInfo.status = 5;
                                            taskInfo.errorName = "OutOfSpaceException";
                                            downloadService.downloadManager.saveErrorState(taskInfo);
                                            downloadService.sendBroadcast("eCI", downloadId);
                                            try {
                                                downloadService.pendingIds.remove(Integer.valueOf(downloadId));
                                            } catch (Exception e) {

                                            } finally {
                                                downloadService.finishTask(downloadId);
                                                notifier.showErrorNotification(taskInfo, notificationBuilder);
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                } finally {
                                    if (fd != null) {
                                        try {
                                            fd.close();
                                        } catch (IOException e) {

                                        }
                                    }
                                }
                            }
                            break;
                        case 4:
                            // Paused as in dispatchState, but the speed text has no total.
                            taskInfo.timeLeft = "Paused";
                            try {
                                taskInfo.speed = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat);
                            } catch (Exception e) {
                                taskInfo.speed = "";
                            }

                            downloadService.downloadManager.savePausedState(taskInfo);
                            downloadService.sendBroadcast("dPI", downloadId);

                            downloadService.finishTask(downloadId);
                            notifier.showPausedNotification(taskInfo, notificationBuilder);

                            break;
                    }
                }
                break;
            case 2:
                onRangeIgnored(taskInfo);
                break;
            case 3:
                onMalformedUrl(taskInfo);
                break;
            case 4:
                onServerUnavailable(taskInfo);
                break;
            case 5:
                onError(taskInfo, "ConnectionTimedOutException");
                break;
            case 6:
                onDirectoryNotFound(taskInfo);
                break;
            case 7:
                onError(taskInfo, "SeveralRetriesException");
                break;
            case 8:
                onUnknownError(taskInfo);
                break;
        }
    }

    /**
     * Monitor loop for a download with one range. It seeds partBytes1 from the stored byte count
     * and partState1 from the stored progress, then repeats a pass under monitorLock. A pass
     * either dispatches an outcome or cancel and stops, or samples the counters, updates the speed
     * and time text, saves with saveSingleSegmentState, refreshes the notification, broadcasts
     * "dI" and waits. After the loop it quits the timer thread, shuts the pool down, and completes
     * the download if every byte arrived with no outcome set.
     */
    public final void runSingleSegmentLoop(HandlerThread monitorThread, Handler handler, NotifyTimer notifyTimer) {
        partBytes1 = new AtomicLong();
        partState1 = new AtomicInteger();
        // Seeded from the stored record: after queueAndDispatch that record holds 0, and after a
        // resume it holds the saved count.
        final long localDownloadedBytes = taskInfo.downloadedBytes;
        partBytes1.set(localDownloadedBytes);
        partState1.set(taskInfo.progress);
        countersSeeded = true; // only now may the part workers publish over the seeds
        // A stored count already at totalBytes skips the body and goes straight to the completion
        // check.
        while (downloadedBytes < totalBytes) {
            synchronized (monitorLock) {
                try {
                    // An outcome that is already set wins over a cancel request. The timer's
                    // pending run is removed before dispatching.
                    if (taskState.get() != 0) {
                        handler.removeCallbacks(notifyTimer);
                        dispatchState();
                        break;
                    } else if (downloadService.downloadManager.isCancelled(downloadId)) {
                        handler.removeCallbacks(notifyTimer);
                        // State 1 is set without a 0 test; this branch is reached only after the
                        // test above read 0.
                        taskState.set(1);
                        dispatchState();
                        break;
                    } else {
                        try {
                            // The worker's counters are atomics, so this read does not depend on
                            // the lock.
                            downloadedBytes = partBytes1.get();
                            // On this path progress comes from partState1 rather than from a byte
                            // ratio.
                            taskInfo.progress = partState1.get();
                            try {
                                // Example: 5,000 bytes at the last pass and 5,800 now give a gain
                                // of 800.
                                bytesDelta = downloadedBytes - lastDownloadedBytes;
                                // Clamped at 0, so a count past totalBytes gives 0 bytes left
                                // rather than a negative figure.
                                long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                String speed,
                                        timeleft;
                                if (bytesDelta > 0L) {
                                    speed = StringUtils.formatSpeed((double) bytesDelta, downloadService.roughFormat);
                                    // Remaining bytes over the gain: 4,000 left at 800 per pass
                                    // gives 5. A pass that gains bytes also clears retryCount.
                                    timeLeftSeconds = timeLeftBytes / bytesDelta;
                                    timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    retryCount = 0;
                                } else {
                                    speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    // Past 20 stalls in a row, the estimate stops growing and the
                                    // text shows the retry number instead.
                                    if (retryCount > 20) {
                                        timeleft = "Retrying(" + (retryCount - 20) + ")";
                                    } else {
                                        // Each early stall pushes the estimate 30 further out,
                                        // while the bytes-left figure stays the same.
                                        timeLeftSeconds += 30L;
                                        timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    }
                                    ++retryCount;
                                }
                                taskInfo.speed = speed;
                                taskInfo.timeLeft = timeleft;
                            } catch (Exception e) {
                                // If formatting throws, the same stall bookkeeping runs with zero
                                // speed. If that throws too, speed is blank and the time text is
                                // "Connecting".
                                try {
                                    taskInfo.speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        String timeleft = "Retrying(" + (retryCount - 20) + ")";
                                        taskInfo.timeLeft = timeleft;
                                    } else {
                                        long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                        timeLeftSeconds += 30L;
                                        String timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                        taskInfo.timeLeft = timeleft;
                                    }
                                    ++retryCount;
                                } catch (Exception e1) {
                                    taskInfo.speed = "";
                                    taskInfo.timeLeft = "Connecting";
                                }
                            }
                            // Set after the text is built, so the next pass measures its gain from
                            // this sample.
                            lastDownloadedBytes = downloadedBytes;
                            // Status 2 goes onto the record on every pass before it is saved.
                            taskInfo.status = 2;
                            taskInfo.downloadedBytes = downloadedBytes;
                            downloadService.downloadManager.saveSingleSegmentState(taskInfo);

                            notifier.updateProgress(taskInfo, notificationBuilder);
                            downloadService.sendBroadcast("dI", downloadId);

                            // The 181st stall in a row sets state 3. The next pass sees it and
                            // reports MalformedURLException through onMalformedUrl.
                            if (retryCount > 180) {
                                taskState.set(3);
                            }
                        } catch (Exception e) {

                        }
                        // wait releases monitorLock until the thread is woken. An interrupt here
                        // is thrown to the outer catch, not the inner one.
                        monitorLock.wait();
                    }
                } catch (Exception e) {
                    handler.removeCallbacks(notifyTimer);
                    // The state is set only if it is still 0: a cancel reported by the manager
                    // becomes 1 and anything else becomes 8. The state is then dispatched and the
                    // loop ends.
                    if (taskState.get() == 0) {
                        if (downloadService.downloadManager.isCancelled(downloadId)) {
                            taskState.set(1);
                        } else {
                            taskState.set(8);
                        }
                    }
                    dispatchState();
                    break;
                }
            }
        }

        // quit stops the HandlerThread's looper and drops NotifyTimer's pending runs.
        monitorThread.quit();
        partExecutor.shutdown();
        // Completion needs every byte and no outcome. A loop that ended by dispatching has a
        // nonzero taskState and stops here.
        if (downloadedBytes >= taskInfo.totalSize) {
            if (taskState.get() == 0) {
                // onComplete gets the stored record and overwrites its byte count, progress,
                // status, speed and time text.
                taskInfo = downloadService.downloadManager.getTask(downloadId);
                onComplete(taskInfo);
            }
        }
    }

    /**
     * Monitor loop for the single-stream path. Its passes look like runSingleSegmentLoop's, with
     * four differences: it runs until completionState leaves 0, reports through
     * dispatchStateWithNetwork, saves with saveResumeState and updateSingleProgress, and shows
     * bytes done instead of a time estimate. On completionState 1 with no outcome, it writes the
     * completed row itself instead of calling onComplete.
     */
    public final void runResumeLoop(HandlerThread monitorThread, Handler handler, NotifyTimer notifyTimer) {
        partBytes1 = new AtomicLong();
        partState1 = new AtomicInteger();
        // Seeded from the stored count: the resume value the worker received, or 0 after
        // resetToQueuedState.
        final long localDownloadedBytes = taskInfo.downloadedBytes;
        partBytes1.set(localDownloadedBytes);
        // partState1 is seeded, but this loop never reads it.
        partState1.set(taskInfo.progress);
        countersSeeded = true; // only now may the worker use partBytes1
        // The exit test uses completionState, not bytes. totalBytes is 0 on this path, so a byte
        // test would never let a pass run.
        while (completionState.get() == 0) {
            synchronized (monitorLock) {
                try {
                    if (taskState.get() != 0) {
                        handler.removeCallbacks(notifyTimer);
                        dispatchStateWithNetwork();
                        break;
                    } else if (downloadService.downloadManager.isCancelled(downloadId)) {
                        handler.removeCallbacks(notifyTimer);
                        taskState.set(1);
                        dispatchStateWithNetwork();
                        break;
                    } else {
                        try {
                            // One counter holds the whole byte count here.
                            downloadedBytes = partBytes1.get();
                            // Gain since the last pass. lastDownloadedBytes moves on at once,
                            // before the text is built.
                            bytesDelta = downloadedBytes - lastDownloadedBytes;
                            lastDownloadedBytes = downloadedBytes;
                            taskInfo.status = 2;
                            taskInfo.downloadedBytes = downloadedBytes;
                            // Progress stays 0 on every pass, because there is no total to divide
                            // by.
                            taskInfo.progress = 0;
                            try {
                                String speed,
                                        timeleft;
                                if (bytesDelta > 0L) {
                                    speed = StringUtils.formatSpeed((double) bytesDelta, downloadService.roughFormat);
                                    // With no size, the time-left text holds the formatted bytes
                                    // done so far, and no time estimate is kept.
                                    timeleft = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat);
                                    retryCount = 0;
                                } else {
                                    speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    // The stall count works as in the split loops: Retrying(n)
                                    // appears from the 22nd stall in a row.
                                    if (retryCount > 20) {
                                        timeleft = "Retrying(" + (retryCount - 20) + ")";
                                    } else {
                                        timeleft = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat);
                                    }
                                    ++retryCount;
                                }
                                taskInfo.speed = speed;
                                taskInfo.timeLeft = timeleft;
                            } catch (Exception e) {
                                try {
                                    taskInfo.speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        String timeleft = "Retrying(" + (retryCount - 20) + ")";
                                        taskInfo.timeLeft = timeleft;
                                    } else {
                                        String timeleft = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat);
                                        taskInfo.timeLeft = timeleft;
                                    }
                                    ++retryCount;
                                } catch (Exception e1) {
                                    taskInfo.speed = "";
                                    taskInfo.timeLeft = "Connecting";
                                }
                            }
                            // Saved through the single-stream saver.
                            downloadService.downloadManager.saveResumeState(taskInfo);

                            // updateSingleProgress is the notifier update used on this path.
                            notifier.updateSingleProgress(taskInfo, notificationBuilder);
                            downloadService.sendBroadcast("dI", downloadId);

                            // 181 stalls in a row end this path the same way, with state 3.
                            if (retryCount > 180) {
                                taskState.set(3);
                            }
                        } catch (Exception e) {

                        }
                        // Same wait as in the split loops; an interrupt goes to the outer catch.
                        monitorLock.wait();
                    }
                } catch (Exception e) {
                    handler.removeCallbacks(notifyTimer);
                    if (taskState.get() == 0) {
                        if (downloadService.downloadManager.isCancelled(downloadId)) {
                            taskState.set(1);
                        } else {
                            taskState.set(8);
                        }
                    }
                    // Reports whatever state the catch left: 1 for a cancel, 8 for another
                    // failure, or an outcome that was set earlier.
                    dispatchStateWithNetwork();
                    break;
                }
            }
        }

        monitorThread.quit();
        partExecutor.shutdown();
        // Only completionState 1 with no outcome leads to completion. Any other nonzero value ends
        // the loop without writing anything.
        if (completionState.get() == 1) {
            if (taskState.get() == 0) {
                // Four columns are read straight from downloadTasksTBL by id into a new
                // DownloadInfo; every field that is not read keeps its class default.
                Cursor cursor = DownloadManager.database.query("downloadTasksTBL",
                        new String[]{"dId", "dFileName", "dDownloadSpeed", "dTimeLeft"}, "dId=?",
                        new String[]{String.valueOf(downloadId)}, null, null, null, null);
                DownloadInfo storedInfo = new DownloadInfo();
                cursor.moveToFirst();
                storedInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow("dId"));
                storedInfo.fileName = cursor.getString(cursor.getColumnIndexOrThrow("dFileName"));
                storedInfo.speed = cursor.getString(cursor.getColumnIndexOrThrow("dDownloadSpeed"));
                storedInfo.timeLeft = cursor.getString(cursor.getColumnIndexOrThrow("dTimeLeft"));
                cursor.close();
                taskInfo = storedInfo;
                // The final size comes from the counter, which may have moved since the last pass.
                downloadedBytes = partBytes1.get();
                // Status 7 with "Complete" and progress forced to 100, because there is no total
                // to compute progress from.
                taskInfo.timeLeft = "Complete";
                taskInfo.status = 7;
                taskInfo.downloadedBytes = downloadedBytes;
                taskInfo.progress = 100;
                try {
                    // The speed text holds the final size.
                    taskInfo.speed = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat);
                } catch (Exception e) {
                    taskInfo.speed = "";
                }
                // Five columns are written directly for this id; the rest of the row stays as it
                // was saved.
                ContentValues values = new ContentValues();
                values.put("dTimeLeft", taskInfo.timeLeft);
                values.put("dCurrentStatus", taskInfo.status);
                values.put("dDownloadedBytes", taskInfo.downloadedBytes);
                values.put("dDownloadSpeed", taskInfo.speed);
                values.put("dCurrentProgress", taskInfo.progress);
                DownloadManager.database.update("downloadTasksTBL", values, "dId=?", new String[]{String.valueOf(taskInfo.id)});

                final int completedId = downloadId;
                // removeTask runs before the id leaves pendingIds, and finishNotification then
                // sees the reduced count.
                downloadService.downloadManager.removeTask(completedId);
                try {
                    downloadService.pendingIds.remove(Integer.valueOf(completedId));
                } catch (Exception e) {

                } finally {
                    // The "dCI" broadcast and finishNotification sit in finally, so they follow
                    // even if removing the id throws.
                    downloadService.sendBroadcast("dCI", completedId);
                    finishNotification(completedId, taskInfo);
                }
            }
        }
    }

    /**
     * Monitor loop for two ranges. Its passes follow runSingleSegmentLoop with three differences.
     * Both counters and both part states are seeded from, and copied back to, the record's
     * partState and partProgress fields. downloadedBytes is their sum. Progress is computed from
     * bytes before the record is saved with saveTwoParts.
     */
    public final void runTwoPartLoop(HandlerThread monitorThread, Handler handler, NotifyTimer notifyTimer) {
        partBytes1 = new AtomicLong();
        partBytes2 = new AtomicLong();
        partState1 = new AtomicInteger();
        partState2 = new AtomicInteger();
        // Seeds come from taskInfo as last assigned: either the copy run loaded, or the one
        // reloaded by startPartExecutors or queueAndDispatch.
        partState1.set(taskInfo.partState1);
        partState2.set(taskInfo.partState2);
        partBytes1.set(taskInfo.partProgress1);
        partBytes2.set(taskInfo.partProgress2);
        countersSeeded = true; // only now may the part workers publish over the seeds
        // Runs while the summed count is below totalBytes. The first test uses the value run
        // seeded or queueAndDispatch reset.
        while (downloadedBytes < totalBytes) {
            synchronized (monitorLock) {
                try {
                    // Outcome first, then cancel, each removing the timer before the dispatch;
                    // dispatchState reloads the record and reads both counters again.
                    if (taskState.get() != 0) {
                        handler.removeCallbacks(notifyTimer);
                        dispatchState();
                        break;
                    } else if (downloadService.downloadManager.isCancelled(downloadId)) {
                        handler.removeCallbacks(notifyTimer);
                        // A cancel becomes state 1 and goes to dispatchState, which decides by the
                        // stored status.
                        taskState.set(1);
                        dispatchState();
                        break;
                    } else {
                        try {
                            // Each counter is read once, so the part values saved and their sum
                            // agree within the pass.
                            final long currentPart1 = partBytes1.get();
                            final long currentPart2 = partBytes2.get();
                            taskInfo.partState1 = partState1.get();
                            taskInfo.partState2 = partState2.get();
                            taskInfo.partProgress1 = currentPart1;
                            taskInfo.partProgress2 = currentPart2;
                            // Example: 300 and 220 give 520.
                            downloadedBytes = currentPart1 + currentPart2;
                            try {
                                bytesDelta = downloadedBytes - lastDownloadedBytes;
                                long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                String speed,
                                        timeleft;
                                if (bytesDelta > 0L) {
                                    speed = StringUtils.formatSpeed((double) bytesDelta, downloadService.roughFormat);
                                    // Time estimate: (1000 - 520) / gain, so a gain of 120 gives
                                    // 4.
                                    timeLeftSeconds = timeLeftBytes / bytesDelta;
                                    timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    retryCount = 0;
                                } else {
                                    speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        timeleft = "Retrying(" + (retryCount - 20) + ")";
                                    } else {
                                        timeLeftSeconds += 30L;
                                        timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    }
                                    ++retryCount;
                                }
                                taskInfo.speed = speed;
                                taskInfo.timeLeft = timeleft;
                            } catch (Exception e) {
                                try {
                                    taskInfo.speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        String timeleft = "Retrying(" + (retryCount - 20) + ")";
                                        taskInfo.timeLeft = timeleft;
                                    } else {
                                        long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                        timeLeftSeconds += 30L;
                                        String timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                        taskInfo.timeLeft = timeleft;
                                    }
                                    ++retryCount;
                                } catch (Exception e1) {
                                    taskInfo.speed = "";
                                    taskInfo.timeLeft = "Connecting";
                                }
                            }
                            lastDownloadedBytes = downloadedBytes;
                            taskInfo.status = 2;
                            taskInfo.downloadedBytes = downloadedBytes;
                            // Progress from bytes: 520 of 1000 gives 52.
                            taskInfo.progress = (int) (downloadedBytes * 100 / totalBytes);
                            downloadService.downloadManager.saveTwoParts(taskInfo);

                            notifier.updateProgress(taskInfo, notificationBuilder);
                            downloadService.sendBroadcast("dI", downloadId);

                            if (retryCount > 180) {
                                // Same 181-stall limit as the one-range loop.
                                taskState.set(3);
                            }
                        } catch (Exception e) {

                        }
                        monitorLock.wait();
                    }
                } catch (Exception e) {
                    // Any throw outside the per-pass update ends the loop with one dispatch.
                    handler.removeCallbacks(notifyTimer);
                    if (taskState.get() == 0) {
                        if (downloadService.downloadManager.isCancelled(downloadId)) {
                            taskState.set(1);
                        } else {
                            taskState.set(8);
                        }
                    }
                    dispatchState();
                    break;
                }
            }
        }

        // Reached after a break or when the byte test fails; the timer thread is quit and the pool
        // is shut down.
        monitorThread.quit();
        partExecutor.shutdown();
        // Completion is checked against the record's totalSize after the loop has ended.
        if (downloadedBytes >= taskInfo.totalSize) {
            if (taskState.get() == 0) {
                taskInfo = downloadService.downloadManager.getTask(downloadId);
                onComplete(taskInfo);
            }
        }
    }

    /**
     * Four-range version of runTwoPartLoop: four counters and four part states are seeded from the
     * record, summed on each pass, and saved with saveFourParts. Ranges that startPartExecutors
     * skipped as finished still count, because their counters start at the stored values.
     */
    public final void runFourPartLoop(HandlerThread monitorThread, Handler handler, NotifyTimer notifyTimer) {
        partBytes1 = new AtomicLong();
        partBytes2 = new AtomicLong();
        partBytes3 = new AtomicLong();
        partBytes4 = new AtomicLong();
        partState1 = new AtomicInteger();
        partState2 = new AtomicInteger();
        partState3 = new AtomicInteger();
        partState4 = new AtomicInteger();
        // A finished range is seeded with its full length, for example 250 for a 250-byte segment,
        // so it counts in the sum without a worker.
        partState1.set(taskInfo.partState1);
        partState2.set(taskInfo.partState2);
        partState3.set(taskInfo.partState3);
        partState4.set(taskInfo.partState4);
        partBytes1.set(taskInfo.partProgress1);
        partBytes2.set(taskInfo.partProgress2);
        partBytes3.set(taskInfo.partProgress3);
        partBytes4.set(taskInfo.partProgress4);
        countersSeeded = true; // only now may the part workers publish over the seeds
        while (downloadedBytes < totalBytes) {
            synchronized (monitorLock) {
                try {
                    // The outcome check comes first, as in every loop.
                    if (taskState.get() != 0) {
                        handler.removeCallbacks(notifyTimer);
                        dispatchState();
                        break;
                    } else if (downloadService.downloadManager.isCancelled(downloadId)) {
                        handler.removeCallbacks(notifyTimer);
                        taskState.set(1);
                        dispatchState();
                        break;
                    } else {
                        try {
                            final long currentPart1 = partBytes1.get();
                            final long currentPart2 = partBytes2.get();
                            final long currentPart3 = partBytes3.get();
                            final long currentPart4 = partBytes4.get();
                            taskInfo.partState1 = partState1.get();
                            taskInfo.partState2 = partState2.get();
                            taskInfo.partState3 = partState3.get();
                            taskInfo.partState4 = partState4.get();
                            taskInfo.partProgress1 = currentPart1;
                            taskInfo.partProgress2 = currentPart2;
                            taskInfo.partProgress3 = currentPart3;
                            taskInfo.partProgress4 = currentPart4;
                            // Example with 1000 bytes: 250 + 250 + 100 + 0 = 600.
                            downloadedBytes = currentPart1 + currentPart2 + currentPart3 + currentPart4;
                            try {
                                bytesDelta = downloadedBytes - lastDownloadedBytes;
                                long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                String speed,
                                        timeleft;
                                if (bytesDelta > 0L) {
                                    speed = StringUtils.formatSpeed((double) bytesDelta, downloadService.roughFormat);
                                    // 400 bytes left at a gain of 100 gives 4.
                                    timeLeftSeconds = timeLeftBytes / bytesDelta;
                                    timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    retryCount = 0;
                                } else {
                                    speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        timeleft = "Retrying(" + (retryCount - 20) + ")";
                                    } else {
                                        timeLeftSeconds += 30L;
                                        timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    }
                                    ++retryCount;
                                }
                                taskInfo.speed = speed;
                                taskInfo.timeLeft = timeleft;
                            } catch (Exception e) {
                                try {
                                    taskInfo.speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        String timeleft = "Retrying(" + (retryCount - 20) + ")";
                                        taskInfo.timeLeft = timeleft;
                                    } else {
                                        long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                        timeLeftSeconds += 30L;
                                        String timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                        taskInfo.timeLeft = timeleft;
                                    }
                                    ++retryCount;
                                } catch (Exception e1) {
                                    taskInfo.speed = "";
                                    taskInfo.timeLeft = "Connecting";
                                }
                            }
                            lastDownloadedBytes = downloadedBytes;
                            taskInfo.status = 2;
                            taskInfo.downloadedBytes = downloadedBytes;
                            // 600 of 1000 gives 60.
                            taskInfo.progress = (int) (downloadedBytes * 100 / totalBytes);
                            downloadService.downloadManager.saveFourParts(taskInfo);

                            notifier.updateProgress(taskInfo, notificationBuilder);
                            downloadService.sendBroadcast("dI", downloadId);

                            if (retryCount > 180) {
                                taskState.set(3);
                            }
                        } catch (Exception e) {

                        }
                        // monitorLock is released while waiting.
                        monitorLock.wait();
                    }
                } catch (Exception e) {
                    handler.removeCallbacks(notifyTimer);
                    // A failure outside the per-pass update (the wait, a check or a dispatch)
                    // lands here.
                    if (taskState.get() == 0) {
                        if (downloadService.downloadManager.isCancelled(downloadId)) {
                            taskState.set(1);
                        } else {
                            taskState.set(8);
                        }
                    }
                    dispatchState();
                    break;
                }
            }
        }

        monitorThread.quit();
        partExecutor.shutdown();
        // Completion only when the sum reached the record's totalSize and no outcome was set.
        if (downloadedBytes >= taskInfo.totalSize) {
            if (taskState.get() == 0) {
                taskInfo = downloadService.downloadManager.getTask(downloadId);
                onComplete(taskInfo);
            }
        }
    }

    /**
     * Six-range version of the split loop, saved with saveSixParts. With 1000 bytes the segments
     * are 166 long, and the sixth range runs from 830 to 1000, holding 170.
     */
    public final void runSixPartLoop(HandlerThread monitorThread, Handler handler, NotifyTimer notifyTimer) {
        partBytes1 = new AtomicLong();
        partBytes2 = new AtomicLong();
        partBytes3 = new AtomicLong();
        partBytes4 = new AtomicLong();
        partBytes5 = new AtomicLong();
        partBytes6 = new AtomicLong();
        partState1 = new AtomicInteger();
        partState2 = new AtomicInteger();
        partState3 = new AtomicInteger();
        partState4 = new AtomicInteger();
        partState5 = new AtomicInteger();
        partState6 = new AtomicInteger();
        partState1.set(taskInfo.partState1);
        partState2.set(taskInfo.partState2);
        partState3.set(taskInfo.partState3);
        partState4.set(taskInfo.partState4);
        partState5.set(taskInfo.partState5);
        partState6.set(taskInfo.partState6);
        partBytes1.set(taskInfo.partProgress1);
        partBytes2.set(taskInfo.partProgress2);
        partBytes3.set(taskInfo.partProgress3);
        partBytes4.set(taskInfo.partProgress4);
        partBytes5.set(taskInfo.partProgress5);
        partBytes6.set(taskInfo.partProgress6);
        countersSeeded = true; // only now may the part workers publish over the seeds
        // Runs until the six counters add up to totalBytes, or an outcome, cancel or failure
        // breaks out.
        while (downloadedBytes < totalBytes) {
            synchronized (monitorLock) {
                try {
                    if (taskState.get() != 0) {
                        handler.removeCallbacks(notifyTimer);
                        dispatchState();
                        break;
                    } else if (downloadService.downloadManager.isCancelled(downloadId)) {
                        handler.removeCallbacks(notifyTimer);
                        taskState.set(1);
                        dispatchState();
                        break;
                    } else {
                        try {
                            final long currentPart1 = partBytes1.get();
                            final long currentPart2 = partBytes2.get();
                            final long currentPart3 = partBytes3.get();
                            final long currentPart4 = partBytes4.get();
                            final long currentPart5 = partBytes5.get();
                            final long currentPart6 = partBytes6.get();
                            taskInfo.partState1 = partState1.get();
                            taskInfo.partState2 = partState2.get();
                            taskInfo.partState3 = partState3.get();
                            taskInfo.partState4 = partState4.get();
                            taskInfo.partState5 = partState5.get();
                            taskInfo.partState6 = partState6.get();
                            taskInfo.partProgress1 = currentPart1;
                            taskInfo.partProgress2 = currentPart2;
                            taskInfo.partProgress3 = currentPart3;
                            taskInfo.partProgress4 = currentPart4;
                            taskInfo.partProgress5 = currentPart5;
                            taskInfo.partProgress6 = currentPart6;
                            // Example: five finished ranges of 166 and 100 in the last give 930.
                            downloadedBytes = currentPart1 + currentPart2 + currentPart3 + currentPart4 + currentPart5 + currentPart6;
                            try {
                                bytesDelta = downloadedBytes - lastDownloadedBytes;
                                long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                String speed,
                                        timeleft;
                                if (bytesDelta > 0L) {
                                    speed = StringUtils.formatSpeed((double) bytesDelta, downloadService.roughFormat);
                                    timeLeftSeconds = timeLeftBytes / bytesDelta;
                                    timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    retryCount = 0;
                                } else {
                                    speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        timeleft = "Retrying(" + (retryCount - 20) + ")";
                                    } else {
                                        timeLeftSeconds += 30L;
                                        timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    }
                                    ++retryCount;
                                }
                                taskInfo.speed = speed;
                                taskInfo.timeLeft = timeleft;
                            } catch (Exception e) {
                                try {
                                    taskInfo.speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        String timeleft = "Retrying(" + (retryCount - 20) + ")";
                                        taskInfo.timeLeft = timeleft;
                                    } else {
                                        long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                        timeLeftSeconds += 30L;
                                        String timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                        taskInfo.timeLeft = timeleft;
                                    }
                                    ++retryCount;
                                } catch (Exception e1) {
                                    taskInfo.speed = "";
                                    taskInfo.timeLeft = "Connecting";
                                }
                            }
                            lastDownloadedBytes = downloadedBytes;
                            taskInfo.status = 2;
                            taskInfo.downloadedBytes = downloadedBytes;
                            // 930 of 1000 gives 93.
                            taskInfo.progress = (int) (downloadedBytes * 100 / totalBytes);
                            downloadService.downloadManager.saveSixParts(taskInfo);

                            notifier.updateProgress(taskInfo, notificationBuilder);
                            downloadService.sendBroadcast("dI", downloadId);

                            if (retryCount > 180) {
                                taskState.set(3);
                            }
                        } catch (Exception e) {

                        }
                        monitorLock.wait();
                    }
                } catch (Exception e) {
                    handler.removeCallbacks(notifyTimer);
                    if (taskState.get() == 0) {
                        if (downloadService.downloadManager.isCancelled(downloadId)) {
                            taskState.set(1);
                        } else {
                            taskState.set(8);
                        }
                    }
                    dispatchState();
                    break;
                }
            }
        }

        monitorThread.quit();
        partExecutor.shutdown();
        // Same completion test as the smaller loops.
        if (downloadedBytes >= taskInfo.totalSize) {
            if (taskState.get() == 0) {
                taskInfo = downloadService.downloadManager.getTask(downloadId);
                onComplete(taskInfo);
            }
        }
    }

    /**
     * Eight-range version, saved with saveEightParts. With 1000 bytes each segment is 125, and the
     * last range is also 125 because nothing is left over.
     */
    public final void runEightPartLoop(HandlerThread monitorThread, Handler handler, NotifyTimer notifyTimer) {
        partBytes1 = new AtomicLong();
        partBytes2 = new AtomicLong();
        partBytes3 = new AtomicLong();
        partBytes4 = new AtomicLong();
        partBytes5 = new AtomicLong();
        partBytes6 = new AtomicLong();
        partBytes7 = new AtomicLong();
        partBytes8 = new AtomicLong();
        partState1 = new AtomicInteger();
        partState2 = new AtomicInteger();
        partState3 = new AtomicInteger();
        partState4 = new AtomicInteger();
        partState5 = new AtomicInteger();
        partState6 = new AtomicInteger();
        partState7 = new AtomicInteger();
        partState8 = new AtomicInteger();
        partState1.set(taskInfo.partState1);
        partState2.set(taskInfo.partState2);
        partState3.set(taskInfo.partState3);
        partState4.set(taskInfo.partState4);
        partState5.set(taskInfo.partState5);
        partState6.set(taskInfo.partState6);
        partState7.set(taskInfo.partState7);
        partState8.set(taskInfo.partState8);
        partBytes1.set(taskInfo.partProgress1);
        partBytes2.set(taskInfo.partProgress2);
        partBytes3.set(taskInfo.partProgress3);
        partBytes4.set(taskInfo.partProgress4);
        partBytes5.set(taskInfo.partProgress5);
        partBytes6.set(taskInfo.partProgress6);
        partBytes7.set(taskInfo.partProgress7);
        partBytes8.set(taskInfo.partProgress8);
        countersSeeded = true; // only now may the part workers publish over the seeds
        // Same exit test on the summed count.
        while (downloadedBytes < totalBytes) {
            synchronized (monitorLock) {
                try {
                    if (taskState.get() != 0) {
                        handler.removeCallbacks(notifyTimer);
                        dispatchState();
                        break;
                    } else if (downloadService.downloadManager.isCancelled(downloadId)) {
                        handler.removeCallbacks(notifyTimer);
                        taskState.set(1);
                        dispatchState();
                        break;
                    } else {
                        try {
                            final long currentPart1 = partBytes1.get();
                            final long currentPart2 = partBytes2.get();
                            final long currentPart3 = partBytes3.get();
                            final long currentPart4 = partBytes4.get();
                            final long currentPart5 = partBytes5.get();
                            final long currentPart6 = partBytes6.get();
                            final long currentPart7 = partBytes7.get();
                            final long currentPart8 = partBytes8.get();
                            taskInfo.partState1 = partState1.get();
                            taskInfo.partState2 = partState2.get();
                            taskInfo.partState3 = partState3.get();
                            taskInfo.partState4 = partState4.get();
                            taskInfo.partState5 = partState5.get();
                            taskInfo.partState6 = partState6.get();
                            taskInfo.partState7 = partState7.get();
                            taskInfo.partState8 = partState8.get();
                            taskInfo.partProgress1 = currentPart1;
                            taskInfo.partProgress2 = currentPart2;
                            taskInfo.partProgress3 = currentPart3;
                            taskInfo.partProgress4 = currentPart4;
                            taskInfo.partProgress5 = currentPart5;
                            taskInfo.partProgress6 = currentPart6;
                            taskInfo.partProgress7 = currentPart7;
                            taskInfo.partProgress8 = currentPart8;
                            // Eight counters, each read once, summed into downloadedBytes.
                            downloadedBytes = currentPart1 + currentPart2 + currentPart3 + currentPart4 + currentPart5 + currentPart6 + currentPart7 + currentPart8;
                            try {
                                bytesDelta = downloadedBytes - lastDownloadedBytes;
                                long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                String speed,
                                        timeleft;
                                if (bytesDelta > 0L) {
                                    speed = StringUtils.formatSpeed((double) bytesDelta, downloadService.roughFormat);
                                    timeLeftSeconds = timeLeftBytes / bytesDelta;
                                    timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    retryCount = 0;
                                } else {
                                    speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        timeleft = "Retrying(" + (retryCount - 20) + ")";
                                    } else {
                                        timeLeftSeconds += 30L;
                                        timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                    }
                                    ++retryCount;
                                }
                                taskInfo.speed = speed;
                                taskInfo.timeLeft = timeleft;
                            } catch (Exception e) {
                                try {
                                    taskInfo.speed = StringUtils.formatSpeed(0.0, downloadService.roughFormat);
                                    if (retryCount > 20) {
                                        String timeleft = "Retrying(" + (retryCount - 20) + ")";
                                        taskInfo.timeLeft = timeleft;
                                    } else {
                                        long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                        timeLeftSeconds += 30L;
                                        String timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, downloadService.preciseFormat);
                                        taskInfo.timeLeft = timeleft;
                                    }
                                    ++retryCount;
                                } catch (Exception e1) {
                                    taskInfo.speed = "";
                                    taskInfo.timeLeft = "Connecting";
                                }
                            }
                            lastDownloadedBytes = downloadedBytes;
                            taskInfo.status = 2;
                            taskInfo.downloadedBytes = downloadedBytes;
                            taskInfo.progress = (int) (downloadedBytes * 100 / totalBytes);
                            downloadService.downloadManager.saveEightParts(taskInfo);

                            notifier.updateProgress(taskInfo, notificationBuilder);
                            downloadService.sendBroadcast("dI", downloadId);

                            if (retryCount > 180) {
                                taskState.set(3);
                            }
                        } catch (Exception e) {

                        }
                        // Waits on the lock between passes.
                        monitorLock.wait();
                    }
                } catch (Exception e) {
                    handler.removeCallbacks(notifyTimer);
                    if (taskState.get() == 0) {
                        if (downloadService.downloadManager.isCancelled(downloadId)) {
                            taskState.set(1);
                        } else {
                            taskState.set(8);
                        }
                    }
                    dispatchState();
                    break;
                }
            }
        }

        monitorThread.quit();
        partExecutor.shutdown();
        // Same completion test.
        if (downloadedBytes >= taskInfo.totalSize) {
            if (taskState.get() == 0) {
                taskInfo = downloadService.downloadManager.getTask(downloadId);
                onComplete(taskInfo);
            }
        }
    }

    /**
     * Sixteen-range version, saved with saveSixteenParts. It reads and writes the record through
     * its getters and setters and reaches the manager, the formats and the broadcast through
     * DownloadingService's static accessors instead of the fields. The steps of each pass are
     * otherwise those of the smaller loops.
     */
    public final void runSixteenPartLoop(HandlerThread monitorThread, Handler handler, NotifyTimer notifyTimer) {
        partBytes1 = new AtomicLong();
        partBytes2 = new AtomicLong();
        partBytes3 = new AtomicLong();
        partBytes4 = new AtomicLong();
        partBytes5 = new AtomicLong();
        partBytes6 = new AtomicLong();
        partBytes7 = new AtomicLong();
        partBytes8 = new AtomicLong();
        partBytes9 = new AtomicLong();
        partBytes10 = new AtomicLong();
        partBytes11 = new AtomicLong();
        partBytes12 = new AtomicLong();
        partBytes13 = new AtomicLong();
        partBytes14 = new AtomicLong();
        partBytes15 = new AtomicLong();
        partBytes16 = new AtomicLong();
        partState1 = new AtomicInteger();
        partState2 = new AtomicInteger();
        partState3 = new AtomicInteger();
        partState4 = new AtomicInteger();
        partState5 = new AtomicInteger();
        partState6 = new AtomicInteger();
        partState7 = new AtomicInteger();
        partState8 = new AtomicInteger();
        partState9 = new AtomicInteger();
        partState10 = new AtomicInteger();
        partState11 = new AtomicInteger();
        partState12 = new AtomicInteger();
        partState13 = new AtomicInteger();
        partState14 = new AtomicInteger();
        partState15 = new AtomicInteger();
        partState16 = new AtomicInteger();
        // States and bytes are seeded through the record's getters.
        partState1.set(taskInfo.getPartState1());
        partState2.set(taskInfo.getPartState2());
        partState3.set(taskInfo.getPartState3());
        partState4.set(taskInfo.getPartState4());
        partState5.set(taskInfo.getPartState5());
        partState6.set(taskInfo.getPartState6());
        partState7.set(taskInfo.getPartState7());
        partState8.set(taskInfo.getPartState8());
        partState9.set(taskInfo.getPartState9());
        partState10.set(taskInfo.getPartState10());
        partState11.set(taskInfo.getPartState11());
        partState12.set(taskInfo.getPartState12());
        partState13.set(taskInfo.getPartState13());
        partState14.set(taskInfo.getPartState14());
        partState15.set(taskInfo.getPartState15());
        partState16.set(taskInfo.getPartState16());
        partBytes1.set(taskInfo.getPartProgress1());
        partBytes2.set(taskInfo.getPartProgress2());
        partBytes3.set(taskInfo.getPartProgress3());
        partBytes4.set(taskInfo.getPartProgress4());
        partBytes5.set(taskInfo.getPartProgress5());
        partBytes6.set(taskInfo.getPartProgress6());
        partBytes7.set(taskInfo.getPartProgress7());
        partBytes8.set(taskInfo.getPartProgress8());
        partBytes9.set(taskInfo.getPartProgress9());
        partBytes10.set(taskInfo.getPartProgress10());
        partBytes11.set(taskInfo.getPartProgress11());
        partBytes12.set(taskInfo.getPartProgress12());
        partBytes13.set(taskInfo.getPartProgress13());
        partBytes14.set(taskInfo.getPartProgress14());
        partBytes15.set(taskInfo.getPartProgress15());
        partBytes16.set(taskInfo.getPartProgress16());
        countersSeeded = true; // only now may the part workers publish over the seeds
        while (downloadedBytes < totalBytes) {
            synchronized (monitorLock) {
                try {
                    if (taskState.get() != 0) {
                        handler.removeCallbacks(notifyTimer);
                        dispatchState();
                        break;
                    } else if (DownloadingService.getDownloadManager(downloadService).isCancelled(downloadId)) {
                        handler.removeCallbacks(notifyTimer);
                        taskState.set(1);
                        dispatchState();
                        break;
                    } else {
                        try {
                            final long currentPart1 = partBytes1.get();
                            final long currentPart2 = partBytes2.get();
                            final long currentPart3 = partBytes3.get();
                            final long currentPart4 = partBytes4.get();
                            final long currentPart5 = partBytes5.get();
                            final long currentPart6 = partBytes6.get();
                            final long currentPart7 = partBytes7.get();
                            final long currentPart8 = partBytes8.get();
                            final long currentPart9 = partBytes9.get();
                            final long currentPart10 = partBytes10.get();
                            final long currentPart11 = partBytes11.get();
                            final long currentPart12 = partBytes12.get();
                            final long currentPart13 = partBytes13.get();
                            final long currentPart14 = partBytes14.get();
                            final long currentPart15 = partBytes15.get();
                            final long currentPart16 = partBytes16.get();
                            taskInfo.setPartState1(partState1.get());
                            taskInfo.setPartState2(partState2.get());
                            taskInfo.setPartState3(partState3.get());
                            taskInfo.setPartState4(partState4.get());
                            taskInfo.setPartState5(partState5.get());
                            taskInfo.setPartState6(partState6.get());
                            taskInfo.setPartState7(partState7.get());
                            taskInfo.setPartState8(partState8.get());
                            taskInfo.setPartState9(partState9.get());
                            taskInfo.setPartState10(partState10.get());
                            taskInfo.setPartState11(partState11.get());
                            taskInfo.setPartState12(partState12.get());
                            taskInfo.setPartState13(partState13.get());
                            taskInfo.setPartState14(partState14.get());
                            taskInfo.setPartState15(partState15.get());
                            taskInfo.setPartState16(partState16.get());
                            taskInfo.setPartProgress1(currentPart1);
                            taskInfo.setPartProgress2(currentPart2);
                            taskInfo.setPartProgress3(currentPart3);
                            taskInfo.setPartProgress4(currentPart4);
                            taskInfo.setPartProgress5(currentPart5);
                            taskInfo.setPartProgress6(currentPart6);
                            taskInfo.setPartProgress7(currentPart7);
                            taskInfo.setPartProgress8(currentPart8);
                            taskInfo.setPartProgress9(currentPart9);
                            taskInfo.setPartProgress10(currentPart10);
                            taskInfo.setPartProgress11(currentPart11);
                            taskInfo.setPartProgress12(currentPart12);
                            taskInfo.setPartProgress13(currentPart13);
                            taskInfo.setPartProgress14(currentPart14);
                            taskInfo.setPartProgress15(currentPart15);
                            taskInfo.setPartProgress16(currentPart16);
                            // Sum of 16 counters. With 1000 bytes the segments are 62, and the
                            // last range, ending at 1000, holds 70.
                            downloadedBytes = currentPart1 + currentPart2 + currentPart3 + currentPart4 + currentPart5 + currentPart6 + currentPart7 + currentPart8 + currentPart9 + currentPart10 + currentPart11 + currentPart12 + currentPart13 + currentPart14 + currentPart15 + currentPart16;
                            try {
                                bytesDelta = downloadedBytes - lastDownloadedBytes;
                                long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                String speed,
                                        timeleft;
                                if (bytesDelta > 0L) {
                                    speed = StringUtils.formatSpeed((double) bytesDelta, DownloadingService.getRoughFormat(downloadService));
                                    timeLeftSeconds = timeLeftBytes / bytesDelta;
                                    timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, DownloadingService.getPreciseFormat(downloadService));
                                    retryCount = 0;
                                } else {
                                    speed = StringUtils.formatSpeed(0.0, DownloadingService.getRoughFormat(downloadService));
                                    if (retryCount > 20) {
                                        timeleft = "Retrying(" + (retryCount - 20) + ")";
                                    } else {
                                        timeLeftSeconds += 30L;
                                        timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, DownloadingService.getPreciseFormat(downloadService));
                                    }
                                    ++retryCount;
                                }
                                taskInfo.setSpeed(speed);
                                taskInfo.setTimeLeft(timeleft);
                            } catch (Exception e) {
                                try {
                                    taskInfo.setSpeed(StringUtils.formatSpeed(0.0, DownloadingService.getRoughFormat(downloadService)));
                                    if (retryCount > 20) {
                                        String timeleft = "Retrying(" + (retryCount - 20) + ")";
                                        taskInfo.setTimeLeft(timeleft);
                                    } else {
                                        long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                        timeLeftSeconds += 30L;
                                        String timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, DownloadingService.getPreciseFormat(downloadService));
                                        taskInfo.setTimeLeft(timeleft);
                                    }
                                    ++retryCount;
                                } catch (Exception e1) {
                                    taskInfo.setSpeed("");
                                    taskInfo.setTimeLeft("Connecting");
                                }
                            }
                            lastDownloadedBytes = downloadedBytes;
                            taskInfo.setStatus(2);
                            taskInfo.setDownloadedBytes(downloadedBytes);
                            // Example: 930 of 1000 gives 93.
                            taskInfo.setProgress((int) (downloadedBytes * 100 / totalBytes));
                            DownloadingService.getDownloadManager(downloadService).saveSixteenParts(taskInfo);

                            notifier.updateProgress(taskInfo, notificationBuilder);
                            // The per-pass broadcast goes through the static sendIdBroadcast here.
                            DownloadingService.sendIdBroadcast(downloadService, downloadId);

                            // Same 181-stall limit.
                            if (retryCount > 180) {
                                taskState.set(3);
                            }
                        } catch (Exception e) {

                        }
                        monitorLock.wait();
                    }
                } catch (Exception e) {
                    handler.removeCallbacks(notifyTimer);
                    if (taskState.get() == 0) {
                        if (DownloadingService.getDownloadManager(downloadService).isCancelled(downloadId)) {
                            taskState.set(1);
                        } else {
                            taskState.set(8);
                        }
                    }
                    dispatchState();
                    break;
                }
            }
        }

        monitorThread.quit();
        partExecutor.shutdown();
        // getTotalSize gives the record's total, read after the loop.
        if (downloadedBytes >= taskInfo.getTotalSize()) {
            if (taskState.get() == 0) {
                taskInfo = DownloadingService.getDownloadManager(downloadService).getTask(downloadId);
                onComplete(taskInfo);
            }
        }
    }

    /**
     * Thirty-two-range version with the same getter, setter and static-accessor style as
     * runSixteenPartLoop, saving with saveThirtyTwoParts. It is the only loop that seeds and reads
     * partState17 to partState32 and partBytes17 to partBytes32.
     */
    public final void runThirtyTwoPartLoop(HandlerThread monitorThread, Handler handler, NotifyTimer notifyTimer) {
        partBytes1 = new AtomicLong();
        partBytes2 = new AtomicLong();
        partBytes3 = new AtomicLong();
        partBytes4 = new AtomicLong();
        partBytes5 = new AtomicLong();
        partBytes6 = new AtomicLong();
        partBytes7 = new AtomicLong();
        partBytes8 = new AtomicLong();
        partBytes9 = new AtomicLong();
        partBytes10 = new AtomicLong();
        partBytes11 = new AtomicLong();
        partBytes12 = new AtomicLong();
        partBytes13 = new AtomicLong();
        partBytes14 = new AtomicLong();
        partBytes15 = new AtomicLong();
        partBytes16 = new AtomicLong();
        partBytes17 = new AtomicLong();
        partBytes18 = new AtomicLong();
        partBytes19 = new AtomicLong();
        partBytes20 = new AtomicLong();
        partBytes21 = new AtomicLong();
        partBytes22 = new AtomicLong();
        partBytes23 = new AtomicLong();
        partBytes24 = new AtomicLong();
        partBytes25 = new AtomicLong();
        partBytes26 = new AtomicLong();
        partBytes27 = new AtomicLong();
        partBytes28 = new AtomicLong();
        partBytes29 = new AtomicLong();
        partBytes30 = new AtomicLong();
        partBytes31 = new AtomicLong();
        partBytes32 = new AtomicLong();
        partState1 = new AtomicInteger();
        partState2 = new AtomicInteger();
        partState3 = new AtomicInteger();
        partState4 = new AtomicInteger();
        partState5 = new AtomicInteger();
        partState6 = new AtomicInteger();
        partState7 = new AtomicInteger();
        partState8 = new AtomicInteger();
        partState9 = new AtomicInteger();
        partState10 = new AtomicInteger();
        partState11 = new AtomicInteger();
        partState12 = new AtomicInteger();
        partState13 = new AtomicInteger();
        partState14 = new AtomicInteger();
        partState15 = new AtomicInteger();
        partState16 = new AtomicInteger();
        partState17 = new AtomicInteger();
        partState18 = new AtomicInteger();
        partState19 = new AtomicInteger();
        partState20 = new AtomicInteger();
        partState21 = new AtomicInteger();
        partState22 = new AtomicInteger();
        partState23 = new AtomicInteger();
        partState24 = new AtomicInteger();
        partState25 = new AtomicInteger();
        partState26 = new AtomicInteger();
        partState27 = new AtomicInteger();
        partState28 = new AtomicInteger();
        partState29 = new AtomicInteger();
        partState30 = new AtomicInteger();
        partState31 = new AtomicInteger();
        partState32 = new AtomicInteger();
        partState1.set(taskInfo.getPartState1());
        partState2.set(taskInfo.getPartState2());
        partState3.set(taskInfo.getPartState3());
        partState4.set(taskInfo.getPartState4());
        partState5.set(taskInfo.getPartState5());
        partState6.set(taskInfo.getPartState6());
        partState7.set(taskInfo.getPartState7());
        partState8.set(taskInfo.getPartState8());
        partState9.set(taskInfo.getPartState9());
        partState10.set(taskInfo.getPartState10());
        partState11.set(taskInfo.getPartState11());
        partState12.set(taskInfo.getPartState12());
        partState13.set(taskInfo.getPartState13());
        partState14.set(taskInfo.getPartState14());
        partState15.set(taskInfo.getPartState15());
        partState16.set(taskInfo.getPartState16());
        partState17.set(taskInfo.getPartState17());
        partState18.set(taskInfo.getPartState18());
        partState19.set(taskInfo.getPartState19());
        partState20.set(taskInfo.getPartState20());
        partState21.set(taskInfo.getPartState21());
        partState22.set(taskInfo.getPartState22());
        partState23.set(taskInfo.getPartState23());
        partState24.set(taskInfo.getPartState24());
        partState25.set(taskInfo.getPartState25());
        partState26.set(taskInfo.getPartState26());
        partState27.set(taskInfo.getPartState27());
        partState28.set(taskInfo.getPartState28());
        partState29.set(taskInfo.getPartState29());
        partState30.set(taskInfo.getPartState30());
        partState31.set(taskInfo.getPartState31());
        partState32.set(taskInfo.getPartState32());
        partBytes1.set(taskInfo.getPartProgress1());
        partBytes2.set(taskInfo.getPartProgress2());
        partBytes3.set(taskInfo.getPartProgress3());
        partBytes4.set(taskInfo.getPartProgress4());
        partBytes5.set(taskInfo.getPartProgress5());
        partBytes6.set(taskInfo.getPartProgress6());
        partBytes7.set(taskInfo.getPartProgress7());
        partBytes8.set(taskInfo.getPartProgress8());
        partBytes9.set(taskInfo.getPartProgress9());
        partBytes10.set(taskInfo.getPartProgress10());
        partBytes11.set(taskInfo.getPartProgress11());
        partBytes12.set(taskInfo.getPartProgress12());
        partBytes13.set(taskInfo.getPartProgress13());
        partBytes14.set(taskInfo.getPartProgress14());
        partBytes15.set(taskInfo.getPartProgress15());
        partBytes16.set(taskInfo.getPartProgress16());
        partBytes17.set(taskInfo.getPartProgress17());
        partBytes18.set(taskInfo.getPartProgress18());
        partBytes19.set(taskInfo.getPartProgress19());
        partBytes20.set(taskInfo.getPartProgress20());
        partBytes21.set(taskInfo.getPartProgress21());
        partBytes22.set(taskInfo.getPartProgress22());
        partBytes23.set(taskInfo.getPartProgress23());
        partBytes24.set(taskInfo.getPartProgress24());
        partBytes25.set(taskInfo.getPartProgress25());
        partBytes26.set(taskInfo.getPartProgress26());
        partBytes27.set(taskInfo.getPartProgress27());
        partBytes28.set(taskInfo.getPartProgress28());
        partBytes29.set(taskInfo.getPartProgress29());
        partBytes30.set(taskInfo.getPartProgress30());
        partBytes31.set(taskInfo.getPartProgress31());
        partBytes32.set(taskInfo.getPartProgress32());
        countersSeeded = true; // only now may the part workers publish over the seeds
        // Runs until all 32 counters add up to totalBytes, or a break.
        while (downloadedBytes < totalBytes) {
            synchronized (monitorLock) {
                try {
                    if (taskState.get() != 0) {
                        handler.removeCallbacks(notifyTimer);
                        dispatchState();
                        break;
                    } else if (DownloadingService.getDownloadManager(downloadService).isCancelled(downloadId)) {
                        handler.removeCallbacks(notifyTimer);
                        taskState.set(1);
                        dispatchState();
                        break;
                    } else {
                        try {
                            final long currentPart1 = partBytes1.get();
                            final long currentPart2 = partBytes2.get();
                            final long currentPart3 = partBytes3.get();
                            final long currentPart4 = partBytes4.get();
                            final long currentPart5 = partBytes5.get();
                            final long currentPart6 = partBytes6.get();
                            final long currentPart7 = partBytes7.get();
                            final long currentPart8 = partBytes8.get();
                            final long currentPart9 = partBytes9.get();
                            final long currentPart10 = partBytes10.get();
                            final long currentPart11 = partBytes11.get();
                            final long currentPart12 = partBytes12.get();
                            final long currentPart13 = partBytes13.get();
                            final long currentPart14 = partBytes14.get();
                            final long currentPart15 = partBytes15.get();
                            final long currentPart16 = partBytes16.get();
                            final long currentPart17 = partBytes17.get();
                            final long currentPart18 = partBytes18.get();
                            final long currentPart19 = partBytes19.get();
                            final long currentPart20 = partBytes20.get();
                            final long currentPart21 = partBytes21.get();
                            final long currentPart22 = partBytes22.get();
                            final long currentPart23 = partBytes23.get();
                            final long currentPart24 = partBytes24.get();
                            final long currentPart25 = partBytes25.get();
                            final long currentPart26 = partBytes26.get();
                            final long currentPart27 = partBytes27.get();
                            final long currentPart28 = partBytes28.get();
                            final long currentPart29 = partBytes29.get();
                            final long currentPart30 = partBytes30.get();
                            final long currentPart31 = partBytes31.get();
                            final long currentPart32 = partBytes32.get();
                            taskInfo.setPartState1(partState1.get());
                            taskInfo.setPartState2(partState2.get());
                            taskInfo.setPartState3(partState3.get());
                            taskInfo.setPartState4(partState4.get());
                            taskInfo.setPartState5(partState5.get());
                            taskInfo.setPartState6(partState6.get());
                            taskInfo.setPartState7(partState7.get());
                            taskInfo.setPartState8(partState8.get());
                            taskInfo.setPartState9(partState9.get());
                            taskInfo.setPartState10(partState10.get());
                            taskInfo.setPartState11(partState11.get());
                            taskInfo.setPartState12(partState12.get());
                            taskInfo.setPartState13(partState13.get());
                            taskInfo.setPartState14(partState14.get());
                            taskInfo.setPartState15(partState15.get());
                            taskInfo.setPartState16(partState16.get());
                            taskInfo.setPartState17(partState17.get());
                            taskInfo.setPartState18(partState18.get());
                            taskInfo.setPartState19(partState19.get());
                            taskInfo.setPartState20(partState20.get());
                            taskInfo.setPartState21(partState21.get());
                            taskInfo.setPartState22(partState22.get());
                            taskInfo.setPartState23(partState23.get());
                            taskInfo.setPartState24(partState24.get());
                            taskInfo.setPartState25(partState25.get());
                            taskInfo.setPartState26(partState26.get());
                            taskInfo.setPartState27(partState27.get());
                            taskInfo.setPartState28(partState28.get());
                            taskInfo.setPartState29(partState29.get());
                            taskInfo.setPartState30(partState30.get());
                            taskInfo.setPartState31(partState31.get());
                            taskInfo.setPartState32(partState32.get());
                            taskInfo.setPartProgress1(currentPart1);
                            taskInfo.setPartProgress2(currentPart2);
                            taskInfo.setPartProgress3(currentPart3);
                            taskInfo.setPartProgress4(currentPart4);
                            taskInfo.setPartProgress5(currentPart5);
                            taskInfo.setPartProgress6(currentPart6);
                            taskInfo.setPartProgress7(currentPart7);
                            taskInfo.setPartProgress8(currentPart8);
                            taskInfo.setPartProgress9(currentPart9);
                            taskInfo.setPartProgress10(currentPart10);
                            taskInfo.setPartProgress11(currentPart11);
                            taskInfo.setPartProgress12(currentPart12);
                            taskInfo.setPartProgress13(currentPart13);
                            taskInfo.setPartProgress14(currentPart14);
                            taskInfo.setPartProgress15(currentPart15);
                            taskInfo.setPartProgress16(currentPart16);
                            taskInfo.setPartProgress17(currentPart17);
                            taskInfo.setPartProgress18(currentPart18);
                            taskInfo.setPartProgress19(currentPart19);
                            taskInfo.setPartProgress20(currentPart20);
                            taskInfo.setPartProgress21(currentPart21);
                            taskInfo.setPartProgress22(currentPart22);
                            taskInfo.setPartProgress23(currentPart23);
                            taskInfo.setPartProgress24(currentPart24);
                            taskInfo.setPartProgress25(currentPart25);
                            taskInfo.setPartProgress26(currentPart26);
                            taskInfo.setPartProgress27(currentPart27);
                            taskInfo.setPartProgress28(currentPart28);
                            taskInfo.setPartProgress29(currentPart29);
                            taskInfo.setPartProgress30(currentPart30);
                            taskInfo.setPartProgress31(currentPart31);
                            taskInfo.setPartProgress32(currentPart32);
                            // Sum of 32 counters. With 1000 bytes the segments are 31, and the
                            // last range holds 39.
                            downloadedBytes = currentPart1 + currentPart2 + currentPart3 + currentPart4 + currentPart5 + currentPart6 + currentPart7 + currentPart8 + currentPart9 + currentPart10 + currentPart11 + currentPart12 + currentPart13 + currentPart14 + currentPart15 + currentPart16 + currentPart17 + currentPart18 + currentPart19 + currentPart20 + currentPart21 + currentPart22 + currentPart23 + currentPart24 + currentPart25 + currentPart26 + currentPart27 + currentPart28 + currentPart29 + currentPart30 + currentPart31 + currentPart32;
                            try {
                                bytesDelta = downloadedBytes - lastDownloadedBytes;
                                long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                String speed,
                                        timeleft;
                                if (bytesDelta > 0L) {
                                    speed = StringUtils.formatSpeed((double) bytesDelta, DownloadingService.getRoughFormat(downloadService));
                                    timeLeftSeconds = timeLeftBytes / bytesDelta;
                                    timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, DownloadingService.getPreciseFormat(downloadService));
                                    retryCount = 0;
                                } else {
                                    speed = StringUtils.formatSpeed(0.0, DownloadingService.getRoughFormat(downloadService));
                                    if (retryCount > 20) {
                                        timeleft = "Retrying(" + (retryCount - 20) + ")";
                                    } else {
                                        timeLeftSeconds += 30L;
                                        timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, DownloadingService.getPreciseFormat(downloadService));
                                    }
                                    ++retryCount;
                                }
                                taskInfo.setSpeed(speed);
                                taskInfo.setTimeLeft(timeleft);
                            } catch (Exception e) {
                                try {
                                    taskInfo.setSpeed(StringUtils.formatSpeed(0.0, DownloadingService.getRoughFormat(downloadService)));
                                    if (retryCount > 20) {
                                        String timeleft = "Retrying(" + (retryCount - 20) + ")";
                                        taskInfo.setTimeLeft(timeleft);
                                    } else {
                                        long timeLeftBytes = Math.max(0, totalBytes - downloadedBytes);
                                        timeLeftSeconds += 30L;
                                        String timeleft = StringUtils.formatTimeRemaining(timeLeftBytes, timeLeftSeconds, DownloadingService.getPreciseFormat(downloadService));
                                        taskInfo.setTimeLeft(timeleft);
                                    }
                                    ++retryCount;
                                } catch (Exception e1) {
                                    taskInfo.setSpeed("");
                                    taskInfo.setTimeLeft("Connecting");
                                }
                            }
                            lastDownloadedBytes = downloadedBytes;
                            taskInfo.setStatus(2);
                            taskInfo.setDownloadedBytes(downloadedBytes);
                            // Example: 961 of 1000 gives 96.
                            taskInfo.setProgress((int) (downloadedBytes * 100 / totalBytes));
                            DownloadingService.getDownloadManager(downloadService).saveThirtyTwoParts(taskInfo);

                            notifier.updateProgress(taskInfo, notificationBuilder);
                            DownloadingService.sendIdBroadcast(downloadService, downloadId);

                            // Same 181-stall limit as every loop.
                            if (retryCount > 180) {
                                taskState.set(3);
                            }
                        } catch (Exception e) {

                        }
                        monitorLock.wait();
                    }
                } catch (Exception e) {
                    handler.removeCallbacks(notifyTimer);
                    if (taskState.get() == 0) {
                        if (DownloadingService.getDownloadManager(downloadService).isCancelled(downloadId)) {
                            taskState.set(1);
                        } else {
                            taskState.set(8);
                        }
                    }
                    dispatchState();
                    break;
                }
            }
        }

        monitorThread.quit();
        partExecutor.shutdown();
        // Same completion test, through the record's getter.
        if (downloadedBytes >= taskInfo.getTotalSize()) {
            if (taskState.get() == 0) {
                taskInfo = DownloadingService.getDownloadManager(downloadService).getTask(downloadId);
                onComplete(taskInfo);
            }
        }
    }

    /**
     * Fresh start for the split path. It zeroes the byte fields and every progress field of the
     * record, marks the record queued, writes all of that to the row, and reloads the record so
     * the loop later seeds its counters with zeros. It then queues one worker for each non-empty
     * range, starting at that range's first byte.
     */
    public final void queueAndDispatch() {
        // The byte fields are zeroed too, so the loop's first test and first gain start from 0.
        taskInfo.downloadedBytes = 0L;
        downloadedBytes = 0L;
        lastDownloadedBytes = 0L;
        // Queued marker: status 1, speed "Queued", time "-" and no error name.
        taskInfo.status = 1;
        taskInfo.progress = 0;
        taskInfo.speed = "Queued";
        taskInfo.timeLeft = "-";
        taskInfo.errorName = "NotAny";
        // All 32 slots are zeroed whatever partCount is, so no value from an earlier split is left
        // in the row.
        taskInfo.partState1 = 0;
        taskInfo.partState2 = 0;
        taskInfo.partState3 = 0;
        taskInfo.partState4 = 0;
        taskInfo.partState5 = 0;
        taskInfo.partState6 = 0;
        taskInfo.partState7 = 0;
        taskInfo.partState8 = 0;
        taskInfo.partState9 = 0;
        taskInfo.partState10 = 0;
        taskInfo.partState11 = 0;
        taskInfo.partState12 = 0;
        taskInfo.partState13 = 0;
        taskInfo.partState14 = 0;
        taskInfo.partState15 = 0;
        taskInfo.partState16 = 0;
        taskInfo.partState17 = 0;
        taskInfo.partState18 = 0;
        taskInfo.partState19 = 0;
        taskInfo.partState20 = 0;
        taskInfo.partState21 = 0;
        taskInfo.partState22 = 0;
        taskInfo.partState23 = 0;
        taskInfo.partState24 = 0;
        taskInfo.partState25 = 0;
        taskInfo.partState26 = 0;
        taskInfo.partState27 = 0;
        taskInfo.partState28 = 0;
        taskInfo.partState29 = 0;
        taskInfo.partState30 = 0;
        taskInfo.partState31 = 0;
        taskInfo.partState32 = 0;
        taskInfo.partProgress1 = 0L;
        taskInfo.partProgress2 = 0L;
        taskInfo.partProgress3 = 0L;
        taskInfo.partProgress4 = 0L;
        taskInfo.partProgress5 = 0L;
        taskInfo.partProgress6 = 0L;
        taskInfo.partProgress7 = 0L;
        taskInfo.partProgress8 = 0L;
        taskInfo.partProgress9 = 0L;
        taskInfo.partProgress10 = 0L;
        taskInfo.partProgress11 = 0L;
        taskInfo.partProgress12 = 0L;
        taskInfo.partProgress13 = 0L;
        taskInfo.partProgress14 = 0L;
        taskInfo.partProgress15 = 0L;
        taskInfo.partProgress16 = 0L;
        taskInfo.partProgress17 = 0L;
        taskInfo.partProgress18 = 0L;
        taskInfo.partProgress19 = 0L;
        taskInfo.partProgress20 = 0L;
        taskInfo.partProgress21 = 0L;
        taskInfo.partProgress22 = 0L;
        taskInfo.partProgress23 = 0L;
        taskInfo.partProgress24 = 0L;
        taskInfo.partProgress25 = 0L;
        taskInfo.partProgress26 = 0L;
        taskInfo.partProgress27 = 0L;
        taskInfo.partProgress28 = 0L;
        taskInfo.partProgress29 = 0L;
        taskInfo.partProgress30 = 0L;
        taskInfo.partProgress31 = 0L;
        taskInfo.partProgress32 = 0L;
        // Written straight to downloadTasksTBL for this id: the dTPBn columns take partStateN and
        // the dTSSn columns take partProgressN.
        ContentValues values = new ContentValues();
        values.put("dDownloadedBytes", taskInfo.downloadedBytes);
        values.put("dCurrentStatus", taskInfo.status);
        values.put("dCurrentProgress", taskInfo.progress);
        values.put("dDownloadSpeed", taskInfo.speed);
        values.put("dTimeLeft", taskInfo.timeLeft);
        values.put("dWhichError", taskInfo.errorName);
        values.put("dTPB1", taskInfo.partState1);
        values.put("dTPB2", taskInfo.partState2);
        values.put("dTPB3", taskInfo.partState3);
        values.put("dTPB4", taskInfo.partState4);
        values.put("dTPB5", taskInfo.partState5);
        values.put("dTPB6", taskInfo.partState6);
        values.put("dTPB7", taskInfo.partState7);
        values.put("dTPB8", taskInfo.partState8);
        values.put("dTPB9", taskInfo.partState9);
        values.put("dTPB10", taskInfo.partState10);
        values.put("dTPB11", taskInfo.partState11);
        values.put("dTPB12", taskInfo.partState12);
        values.put("dTPB13", taskInfo.partState13);
        values.put("dTPB14", taskInfo.partState14);
        values.put("dTPB15", taskInfo.partState15);
        values.put("dTPB16", taskInfo.partState16);
        values.put("dTPB17", taskInfo.partState17);
        values.put("dTPB18", taskInfo.partState18);
        values.put("dTPB19", taskInfo.partState19);
        values.put("dTPB20", taskInfo.partState20);
        values.put("dTPB21", taskInfo.partState21);
        values.put("dTPB22", taskInfo.partState22);
        values.put("dTPB23", taskInfo.partState23);
        values.put("dTPB24", taskInfo.partState24);
        values.put("dTPB25", taskInfo.partState25);
        values.put("dTPB26", taskInfo.partState26);
        values.put("dTPB27", taskInfo.partState27);
        values.put("dTPB28", taskInfo.partState28);
        values.put("dTPB29", taskInfo.partState29);
        values.put("dTPB30", taskInfo.partState30);
        values.put("dTPB31", taskInfo.partState31);
        values.put("dTPB32", taskInfo.partState32);
        values.put("dTSS1", taskInfo.partProgress1);
        values.put("dTSS2", taskInfo.partProgress2);
        values.put("dTSS3", taskInfo.partProgress3);
        values.put("dTSS4", taskInfo.partProgress4);
        values.put("dTSS5", taskInfo.partProgress5);
        values.put("dTSS6", taskInfo.partProgress6);
        values.put("dTSS7", taskInfo.partProgress7);
        values.put("dTSS8", taskInfo.partProgress8);
        values.put("dTSS9", taskInfo.partProgress9);
        values.put("dTSS10", taskInfo.partProgress10);
        values.put("dTSS11", taskInfo.partProgress11);
        values.put("dTSS12", taskInfo.partProgress12);
        values.put("dTSS13", taskInfo.partProgress13);
        values.put("dTSS14", taskInfo.partProgress14);
        values.put("dTSS15", taskInfo.partProgress15);
        values.put("dTSS16", taskInfo.partProgress16);
        values.put("dTSS17", taskInfo.partProgress17);
        values.put("dTSS18", taskInfo.partProgress18);
        values.put("dTSS19", taskInfo.partProgress19);
        values.put("dTSS20", taskInfo.partProgress20);
        values.put("dTSS21", taskInfo.partProgress21);
        values.put("dTSS22", taskInfo.partProgress22);
        values.put("dTSS23", taskInfo.partProgress23);
        values.put("dTSS24", taskInfo.partProgress24);
        values.put("dTSS25", taskInfo.partProgress25);
        values.put("dTSS26", taskInfo.partProgress26);
        values.put("dTSS27", taskInfo.partProgress27);
        values.put("dTSS28", taskInfo.partProgress28);
        values.put("dTSS29", taskInfo.partProgress29);
        values.put("dTSS30", taskInfo.partProgress30);
        values.put("dTSS31", taskInfo.partProgress31);
        values.put("dTSS32", taskInfo.partProgress32);
        DownloadManager.database.update("downloadTasksTBL", values, "dId=?", new String[]{String.valueOf(taskInfo.id)});
        // Reloaded after the write, so taskInfo holds the zeros the loop will seed from.
        taskInfo = downloadService.downloadManager.getTask(downloadId);
        // Range i covers [i * segmentSize, end). With 1003 bytes in 4 ranges, the workers get
        // starts 0, 250, 500 and 750 and ends 250, 500, 750 and 1003.
        for (int i = 0; i < partCount; ++i) {
            final long rangeStart = i * segmentSize;
            // i * segmentSize - i * segmentSize is always 0: a fresh range has no bytes done.
            final long rangeSize = i * segmentSize - i * segmentSize;
            final long rangeEnd = (i == partCount - 1) ? totalBytes : (i+1) * segmentSize;
            // Only empty ranges are skipped, and a range is empty only when segmentSize is 0. For
            // example, 3 bytes in 4 ranges give starts 0, 0, 0, 0 and ends 0, 0, 0, 3, so only the
            // last range gets a worker.
            if (rangeStart < rangeEnd) {
                switch (i) {
                    case 0:
                        // Each index gets the same worker class and fifth argument as in
                        // startPartExecutors, so a range gets the same kind of worker on a fresh
                        // start and on a resume.
                        partExecutor.execute(new DownloadWorker3(this, rangeStart, rangeEnd, rangeSize, 1, 0));
                        break;
                    case 1:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 9, 0));
                        break;
                    case 2:
                        partExecutor.execute(new DownloadWorker3(this, rangeStart, rangeEnd, rangeSize, 0, 0));
                        break;
                    case 3:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 18, 0));
                        break;
                    case 4:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 5, 0));
                        break;
                    case 5:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 4, 0));
                        break;
                    case 6:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 12, 0));
                        break;
                    case 7:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 10, 0));
                        break;
                    case 8:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 0, 0));
                        break;
                    case 9:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 7, 0));
                        break;
                    case 10:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 14, 0));
                        break;
                    case 11:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 2, 0));
                        break;
                    case 12:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 19, 0));
                        break;
                    case 13:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 15, 0));
                        break;
                    case 14:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 6, 0));
                        break;
                    case 15:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 3, 0));
                        break;
                    case 16:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 13, 0));
                        break;
                    case 17:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 11, 0));
                        break;
                    case 18:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 1, 0));
                        break;
                    case 19:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 8, 0));
                        break;
                    case 20:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 20, 0));
                        break;
                    case 21:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 25, 0));
                        break;
                    case 22:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 29, 0));
                        break;
                    case 23:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 28, 0));
                        break;
                    case 24:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 23, 0));
                        break;
                    case 25:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 22, 0));
                        break;
                    case 26:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 27, 0));
                        break;
                    case 27:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 26, 0));
                        break;
                    case 28:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 21, 0));
                        break;
                    case 29:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 24, 0));
                        break;
                    case 30:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 16, 0));
                        break;
                    case 31:
                        partExecutor.execute(new DownloadWorker2(this, rangeStart, rangeEnd, rangeSize, 17, 0));
                        break;
                }
            }
        }
    }

    /**
     * Fresh start for the single-stream path. It clears the record and its row the same way as
     * queueAndDispatch, reloads the record, and queues one DownloadWorker at byte 0. Unlike
     * queueAndDispatch, it leaves the downloadedBytes and lastDownloadedBytes fields unchanged.
     */
    public final void resetToQueuedState() {
        taskInfo.downloadedBytes = 0L;
        taskInfo.status = 1;
        taskInfo.progress = 0;
        taskInfo.speed = "Queued";
        taskInfo.timeLeft = "-";
        taskInfo.errorName = "NotAny";
        // The per-part fields are cleared too, although the single-stream path reads none of them.
        taskInfo.partState1 = 0;
        taskInfo.partState2 = 0;
        taskInfo.partState3 = 0;
        taskInfo.partState4 = 0;
        taskInfo.partState5 = 0;
        taskInfo.partState6 = 0;
        taskInfo.partState7 = 0;
        taskInfo.partState8 = 0;
        taskInfo.partState9 = 0;
        taskInfo.partState10 = 0;
        taskInfo.partState11 = 0;
        taskInfo.partState12 = 0;
        taskInfo.partState13 = 0;
        taskInfo.partState14 = 0;
        taskInfo.partState15 = 0;
        taskInfo.partState16 = 0;
        taskInfo.partState17 = 0;
        taskInfo.partState18 = 0;
        taskInfo.partState19 = 0;
        taskInfo.partState20 = 0;
        taskInfo.partState21 = 0;
        taskInfo.partState22 = 0;
        taskInfo.partState23 = 0;
        taskInfo.partState24 = 0;
        taskInfo.partState25 = 0;
        taskInfo.partState26 = 0;
        taskInfo.partState27 = 0;
        taskInfo.partState28 = 0;
        taskInfo.partState29 = 0;
        taskInfo.partState30 = 0;
        taskInfo.partState31 = 0;
        taskInfo.partState32 = 0;
        taskInfo.partProgress1 = 0L;
        taskInfo.partProgress2 = 0L;
        taskInfo.partProgress3 = 0L;
        taskInfo.partProgress4 = 0L;
        taskInfo.partProgress5 = 0L;
        taskInfo.partProgress6 = 0L;
        taskInfo.partProgress7 = 0L;
        taskInfo.partProgress8 = 0L;
        taskInfo.partProgress9 = 0L;
        taskInfo.partProgress10 = 0L;
        taskInfo.partProgress11 = 0L;
        taskInfo.partProgress12 = 0L;
        taskInfo.partProgress13 = 0L;
        taskInfo.partProgress14 = 0L;
        taskInfo.partProgress15 = 0L;
        taskInfo.partProgress16 = 0L;
        taskInfo.partProgress17 = 0L;
        taskInfo.partProgress18 = 0L;
        taskInfo.partProgress19 = 0L;
        taskInfo.partProgress20 = 0L;
        taskInfo.partProgress21 = 0L;
        taskInfo.partProgress22 = 0L;
        taskInfo.partProgress23 = 0L;
        taskInfo.partProgress24 = 0L;
        taskInfo.partProgress25 = 0L;
        taskInfo.partProgress26 = 0L;
        taskInfo.partProgress27 = 0L;
        taskInfo.partProgress28 = 0L;
        taskInfo.partProgress29 = 0L;
        taskInfo.partProgress30 = 0L;
        taskInfo.partProgress31 = 0L;
        taskInfo.partProgress32 = 0L;
        // Same direct row write as in queueAndDispatch.
        ContentValues values = new ContentValues();
        values.put("dDownloadedBytes", taskInfo.downloadedBytes);
        values.put("dCurrentStatus", taskInfo.status);
        values.put("dCurrentProgress", taskInfo.progress);
        values.put("dDownloadSpeed", taskInfo.speed);
        values.put("dTimeLeft", taskInfo.timeLeft);
        values.put("dWhichError", taskInfo.errorName);
        values.put("dTPB1", taskInfo.partState1);
        values.put("dTPB2", taskInfo.partState2);
        values.put("dTPB3", taskInfo.partState3);
        values.put("dTPB4", taskInfo.partState4);
        values.put("dTPB5", taskInfo.partState5);
        values.put("dTPB6", taskInfo.partState6);
        values.put("dTPB7", taskInfo.partState7);
        values.put("dTPB8", taskInfo.partState8);
        values.put("dTPB9", taskInfo.partState9);
        values.put("dTPB10", taskInfo.partState10);
        values.put("dTPB11", taskInfo.partState11);
        values.put("dTPB12", taskInfo.partState12);
        values.put("dTPB13", taskInfo.partState13);
        values.put("dTPB14", taskInfo.partState14);
        values.put("dTPB15", taskInfo.partState15);
        values.put("dTPB16", taskInfo.partState16);
        values.put("dTPB17", taskInfo.partState17);
        values.put("dTPB18", taskInfo.partState18);
        values.put("dTPB19", taskInfo.partState19);
        values.put("dTPB20", taskInfo.partState20);
        values.put("dTPB21", taskInfo.partState21);
        values.put("dTPB22", taskInfo.partState22);
        values.put("dTPB23", taskInfo.partState23);
        values.put("dTPB24", taskInfo.partState24);
        values.put("dTPB25", taskInfo.partState25);
        values.put("dTPB26", taskInfo.partState26);
        values.put("dTPB27", taskInfo.partState27);
        values.put("dTPB28", taskInfo.partState28);
        values.put("dTPB29", taskInfo.partState29);
        values.put("dTPB30", taskInfo.partState30);
        values.put("dTPB31", taskInfo.partState31);
        values.put("dTPB32", taskInfo.partState32);
        values.put("dTSS1", taskInfo.partProgress1);
        values.put("dTSS2", taskInfo.partProgress2);
        values.put("dTSS3", taskInfo.partProgress3);
        values.put("dTSS4", taskInfo.partProgress4);
        values.put("dTSS5", taskInfo.partProgress5);
        values.put("dTSS6", taskInfo.partProgress6);
        values.put("dTSS7", taskInfo.partProgress7);
        values.put("dTSS8", taskInfo.partProgress8);
        values.put("dTSS9", taskInfo.partProgress9);
        values.put("dTSS10", taskInfo.partProgress10);
        values.put("dTSS11", taskInfo.partProgress11);
        values.put("dTSS12", taskInfo.partProgress12);
        values.put("dTSS13", taskInfo.partProgress13);
        values.put("dTSS14", taskInfo.partProgress14);
        values.put("dTSS15", taskInfo.partProgress15);
        values.put("dTSS16", taskInfo.partProgress16);
        values.put("dTSS17", taskInfo.partProgress17);
        values.put("dTSS18", taskInfo.partProgress18);
        values.put("dTSS19", taskInfo.partProgress19);
        values.put("dTSS20", taskInfo.partProgress20);
        values.put("dTSS21", taskInfo.partProgress21);
        values.put("dTSS22", taskInfo.partProgress22);
        values.put("dTSS23", taskInfo.partProgress23);
        values.put("dTSS24", taskInfo.partProgress24);
        values.put("dTSS25", taskInfo.partProgress25);
        values.put("dTSS26", taskInfo.partProgress26);
        values.put("dTSS27", taskInfo.partProgress27);
        values.put("dTSS28", taskInfo.partProgress28);
        values.put("dTSS29", taskInfo.partProgress29);
        values.put("dTSS30", taskInfo.partProgress30);
        values.put("dTSS31", taskInfo.partProgress31);
        values.put("dTSS32", taskInfo.partProgress32);
        DownloadManager.database.update("downloadTasksTBL", values, "dId=?", new String[]{String.valueOf(taskInfo.id)});
        // Reloaded so runResumeLoop seeds partBytes1 from the stored 0.
        taskInfo = downloadService.downloadManager.getTask(downloadId);
        // One worker, with resume offset and done count both 0.
        partExecutor.execute(new DownloadWorker(this, 0L, 0L));
    }

    /**
     * Settles the foreground notification after a completed download, then posts the finished
     * notification for doneId. There are four cases, chosen by pendingIds size and by who holds
     * the foreground slot: none left, hand the slot on, drop the slot, or post only.
     */
    public final void finishNotification(int doneId, DownloadInfo finishedInfo) {
        // Counted after the caller removed doneId, so 0 means no download is pending.
        int remaining = downloadService.pendingIds.size();
        AtomicInteger fgRef = downloadService.foregroundId;
        NotificationCompat.Builder notifBuilder = notificationBuilder;
        DownloadNotifier notifHolder = notifier;
        if (remaining == 0) {
            // Last task: finishTask stops the service's executor, releases the foreground and
            // stops the service under the service's lock, so a start that came meanwhile keeps
            // its pool. The finished notification is posted after.
            downloadService.finishTask(doneId);
            notifHolder.showFinishedNotification(finishedInfo, notifBuilder);
        } else if (remaining < downloadService.downloadManager.getMaxParallelDownloads() && doneId == fgRef.get()) {
            // Hand the foreground slot to the next pending download
            final int nextId = (Integer) downloadService.pendingIds.get(0);
            // pendingIds.get(0) takes over the slot. Example with a limit of 3: with 2 ids left,
            // the slot moves to the first one; with 3 left, the code falls through to the next
            // branch, which frees the slot.
            fgRef.set(nextId);
            Notification fgNotif;
            DownloadInfo nextInfo = downloadService.downloadManager.getTask(nextId);
            // The next task's mode picks its notification style, matching what run builds for that
            // mode.
            if (nextInfo.mode == 0) {
                fgNotif = notifHolder.buildPartNotification(nextInfo, notifBuilder).build();
            } else {
                fgNotif = notifHolder.buildStatusNotification(nextInfo, notifBuilder).build();
            }
            // startForeground with the next id moves the service's foreground notification to that
            // task.
            downloadService.startForeground(nextId, fgNotif);
            notifHolder.showFinishedNotification(finishedInfo, notifBuilder);
        } else if (doneId == fgRef.get()) {
            // -1 frees the slot; the next task to run claims it in run.
            fgRef.set(-1);
            downloadService.stopForeground(true);
            notifHolder.showFinishedNotification(finishedInfo, notifBuilder);
        } else {
            // This task did not hold the slot, so only its finished notification is posted.
            notifHolder.showFinishedNotification(finishedInfo, notifBuilder);
        }
    }

    /**
     * State 3 handler. Besides URL problems, the loops set state 3 after 181 stalled passes in a
     * row, so a long stall is also stored as MalformedURLException. It saves status 5 with
     * "Error", broadcasts "eCI", removes the id and finishes the task.
     */
    public final void onMalformedUrl(DownloadInfo malformedInfo) {
        final NotificationCompat.Builder notifBuilder = notificationBuilder;
        final DownloadNotifier notifHolder = notifier;
        malformedInfo.timeLeft = "Error";
        malformedInfo.speed = "";
        malformedInfo.status = 5;
        malformedInfo.errorName = "MalformedURLException";
        downloadService.downloadManager.saveErrorState(malformedInfo);
        final int failedId = downloadId;
        downloadService.sendBroadcast("eCI", failedId);
        try {
            // Removal by value, as elsewhere.
            downloadService.pendingIds.remove(Integer.valueOf(failedId));
        } catch (Exception e) {

        } finally {
            // finishTask and the error notification run even if the removal throws.
            downloadService.finishTask(failedId);
            notifHolder.showErrorNotification(malformedInfo, notifBuilder);
        }
    }

    /**
     * State 8 handler. The loops set 8 when the wait, or a check outside the per-pass update,
     * throws while no outcome or cancel is on record. It is stored with errorName UnknownError.
     */
    public final void onUnknownError(DownloadInfo unknownInfo) {
        final NotificationCompat.Builder notifBuilder = notificationBuilder;
        final DownloadNotifier notifHolder = notifier;
        unknownInfo.timeLeft = "Error";
        unknownInfo.speed = "";
        unknownInfo.status = 5;
        unknownInfo.errorName = "UnknownError";
        downloadService.downloadManager.saveErrorState(unknownInfo);
        final int failedId = downloadId;
        downloadService.sendBroadcast("eCI", failedId);
        try {
            downloadService.pendingIds.remove(Integer.valueOf(failedId));
        } catch (Exception e) {

        } finally {
            // finishTask comes before the notification, inside finally.
            downloadService.finishTask(failedId);
            notifHolder.showErrorNotification(unknownInfo, notifBuilder);
        }
    }

    /**
     * State 6 handler. It is reached when setup finds the folder tree unreachable, when the file
     * cannot be created, or when setup throws with no outcome set. It is stored with errorName
     * DirectoryNotFoundException.
     */
    public final void onDirectoryNotFound(DownloadInfo missingInfo) {
        final NotificationCompat.Builder notifBuilder = notificationBuilder;
        final DownloadNotifier notifHolder = notifier;
        missingInfo.timeLeft = "Error";
        missingInfo.speed = "";
        missingInfo.status = 5;
        missingInfo.errorName = "DirectoryNotFoundException";
        downloadService.downloadManager.saveErrorState(missingInfo);
        final int failedId = downloadId;
        downloadService.sendBroadcast("eCI", failedId);
        try {
            downloadService.pendingIds.remove(Integer.valueOf(failedId));
        } catch (Exception e) {

        } finally {
            downloadService.finishTask(failedId);
            notifHolder.showErrorNotification(missingInfo, notifBuilder);
        }
    }

    /**
     * State 4 handler. No method of this class sets state 4; it is set through the public
     * taskState field or getTaskState. It is stored with errorName ServerTemporarilyUnavailable.
     */
    public final void onServerUnavailable(DownloadInfo unavailableInfo) {
        final NotificationCompat.Builder notifBuilder = notificationBuilder;
        final DownloadNotifier notifHolder = notifier;
        unavailableInfo.timeLeft = "Error";
        unavailableInfo.speed = "";
        unavailableInfo.status = 5;
        unavailableInfo.errorName = "ServerTemporarilyUnavailable";
        downloadService.downloadManager.saveErrorState(unavailableInfo);
        final int failedId = downloadId;
        downloadService.sendBroadcast("eCI", failedId);
        try {
            downloadService.pendingIds.remove(Integer.valueOf(failedId));
        } catch (Exception e) {

        } finally {
            downloadService.finishTask(failedId);
            notifHolder.showErrorNotification(unavailableInfo, notifBuilder);
        }
    }

    /**
     * Generic error handler: the given name becomes errorName. It is used for timeouts (state 5),
     * several retries (state 7) and both range-ignored names (state 2), and it follows the same
     * steps as the other handlers.
     */
    public final void onError(DownloadInfo errorInfo, final String errorType) {
        final NotificationCompat.Builder notifBuilder = notificationBuilder;
        final DownloadNotifier notifHolder = notifier;
        errorInfo.timeLeft = "Error";
        errorInfo.speed = "";
        errorInfo.status = 5;
        errorInfo.errorName = errorType;
        downloadService.downloadManager.saveErrorState(errorInfo);
        final int failedId = downloadId;
        downloadService.sendBroadcast("eCI", failedId);
        try {
            downloadService.pendingIds.remove(Integer.valueOf(failedId));
        } catch (Exception e) {

        } finally {
            downloadService.finishTask(failedId);
            notifHolder.showErrorNotification(errorInfo, notifBuilder);
        }
    }

    /**
     * Offline handling for the split path, called from dispatchState when a record with status 1
     * to 3 finds no internet. Under network mode 1, a resumable download waits as status 6 and
     * keeps its place in pendingIds, while a non-resumable one fails. Under any other mode, a
     * resumable download stops as status 4 with "No network", while a non-resumable one fails.
     */
    public final void handleNetworkState(DownloadInfo info) {
        if (downloadService.downloadManager.getNetworkMode() == 1) {
            if (info.resumable == 1) {
                info.timeLeft = "Waiting for network";
                info.speed = "";
                info.status = 6;
                info.errorName = "NotAny";
                downloadService.downloadManager.saveErrorState(info);
                try {
                    String actionTitle;
                    int actionIcon;
                    // Always true here, as in dispatchStateWithNetwork, so the pause action is
                    // chosen.
                    if (info.resumable == 1) {
                        actionTitle = ((Context) notifier.context).getString(R.string.pause);
                        actionIcon = R.drawable.pause_background;
                    } else {
                        actionTitle = ((Context) notifier.context).getString(R.string.stop);
                        actionIcon = R.drawable.stop_background;
                    }
                    notificationBuilder.setContentTitle(info.fileName);
                    notificationBuilder.setPriority(-1);
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
                    notificationBuilder.setOnlyAlertOnce(true);
                    notificationBuilder.setOngoing(true);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(info.timeLeft);
                    notificationBuilder.setStyle(bigTextStyle);
                    notificationBuilder.setSubText(((Context) notifier.context).getString(R.string.waiting));
                    // Determinate bar from the record's progress, which dispatchState has just
                    // computed from bytes.
                    notificationBuilder.setProgress(100, info.progress, false);
                    notificationBuilder.clearActions();
                    notificationBuilder.addAction(actionIcon, actionTitle, notifier.createActionIntent(info.id));
                    Intent intent = new Intent((Context) notifier.context, FirstActivity.class);
                    intent.setFlags(603979776);
                    notificationBuilder.setContentIntent(PendingIntent.getActivity((Context) notifier.context, 0, intent, 67108864));
                    ((NotificationManagerCompat) notifier.notificationManager).notify(info.id, notificationBuilder.build());
                } catch (Exception e) {

                }
                // The waiting case ends with a broadcast only; the task is neither removed nor
                // finished.
                downloadService.sendBroadcast("dI", downloadId);
            } else {
                info.timeLeft = "Error";
                info.speed = "";
                info.status = 5;
                info.errorName = "NetworkInterruptedAndPRNOException";
                downloadService.downloadManager.saveErrorState(info);
                downloadService.sendBroadcast("eCI", downloadId);
                try {
                    downloadService.pendingIds.remove(Integer.valueOf(downloadId));
                } catch (Exception e) {

                } finally {
                    downloadService.finishTask(downloadId);
                    notifier.showErrorNotification(info, notificationBuilder);
                }
            }
        } else {
            if (info.resumable == 1) {
                info.timeLeft = "No network";
                info.status = 4;
                try {
                    // "done/total" speed text, for example from 750 bytes of 1000.
                    info.speed = StringUtils.formatSize(downloadedBytes, downloadService.preciseFormat) + "/" + StringUtils.formatSize(info.totalSize, downloadService.preciseFormat);
                } catch (Exception e) {
                    info.speed = "";
                }
                // Only the id, status, speed and time text are passed for the stopped record.
                downloadService.downloadManager.updateDownloadStatus(info.id, info.status, info.speed, info.timeLeft);
                final int id = downloadId;
                downloadService.sendBroadcast("dPI", id);

                try {
                    downloadService.pendingIds.remove(Integer.valueOf(id));
                } catch (Exception e) {

                } finally {
                    // finishTask and the paused notification sit in finally, so they run even if
                    // the removal throws.
                    downloadService.finishTask(id);
                    notifier.showPausedNotification(info, notificationBuilder);
                }
            } else {
                info.timeLeft = "Error";
                info.speed = "";
                info.status = 5;
                info.errorName = "NetworkInterruptedAndPRNOException";
                downloadService.downloadManager.saveErrorState(info);
                downloadService.sendBroadcast("eCI", downloadId);
                try {
                    downloadService.pendingIds.remove(Integer.valueOf(downloadId));
                } catch (Exception e) {

                } finally {
                    downloadService.finishTask(downloadId);
                    notifier.showErrorNotification(info, notificationBuilder);
                }
            }
        }
    }

    /**
     * Completion for the split and one-range paths, given the reloaded record. It sets status 7
     * with "Complete", takes the byte count from downloadedBytes and computes progress from it,
     * and writes five columns directly. It then removes the task and the pending id, broadcasts
     * "dCI" and settles the notifications.
     */
    public final void onComplete(DownloadInfo completedInfo) {
        completedInfo.timeLeft = "Complete";
        completedInfo.status = 7;
        completedInfo.downloadedBytes = downloadedBytes;
        // With every byte done, 1000 of 1000 gives 100.
        completedInfo.progress = (int) (downloadedBytes * 100 / completedInfo.totalSize);
        try {
            // The speed text holds the total size on completion.
            completedInfo.speed = StringUtils.formatSize(completedInfo.totalSize, downloadService.preciseFormat);
        } catch (Exception e) {
            completedInfo.speed = "";
        }
        ContentValues values = new ContentValues();
        values.put("dDownloadedBytes", completedInfo.downloadedBytes);
        values.put("dCurrentStatus", completedInfo.status);
        values.put("dDownloadSpeed", completedInfo.speed);
        values.put("dTimeLeft", completedInfo.timeLeft);
        values.put("dCurrentProgress", completedInfo.progress);
        // Only these five columns change in the row.
        DownloadManager.database.update("downloadTasksTBL", values, "dId=?", new String[]{String.valueOf(completedInfo.id)});

        final int doneId = downloadId;
        // removeTask runs before the id leaves pendingIds; finishNotification then counts the ids
        // that remain.
        downloadService.downloadManager.removeTask(doneId);

        try {
            downloadService.pendingIds.remove(Integer.valueOf(doneId));
        } catch (Exception e) {

        } finally {
            // The broadcast and notification sit in finally, so they follow even if the removal
            // throws.
            downloadService.sendBroadcast("dCI", doneId);
            finishNotification(doneId, completedInfo);
        }
    }

    /**
     * Null until a monitor loop creates the counter; awaitCounters blocks until that has happened.
     */
    public static AtomicLong getPartBytes1(DownloadTask3 task) {
        return task.partBytes1;
    }

    public static int getDownloadId(DownloadTask3 task) {
        return task.downloadId;
    }

    /**
     * Null until setup finds or creates the file.
     */
    public static Uri getOutputUri(DownloadTask3 task) {
        return task.outputUri;
    }

    /**
     * Null until run reaches setup for a pending id.
     */
    public static AtomicInteger getCompletionState(DownloadTask3 task) {
        return task.completionState;
    }

    /**
     * Same timing as getCompletionState.
     */
    public static AtomicInteger getTaskState(DownloadTask3 task) {
        return task.taskState;
    }

    /**
     * 0 on the single-stream path and before setup.
     */
    public static long getSegmentSize(DownloadTask3 task) {
        return task.segmentSize;
    }

    /**
     * Null until a monitor loop creates it, like getPartBytes1.
     */
    public static AtomicInteger getPartState1(DownloadTask3 task) {
        return task.partState1;
    }
}
