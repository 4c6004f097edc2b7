/*
 * Downloads one part of a task with an HTTP Range request and writes it into the shared output
 * file at the part's own offset. run() repeats download() as long as the attempt ends by calling
 * syncOffset. That call reloads the resume point from the part's published byte counter and flags
 * another pass. Any other ending of an attempt either leaves the task state nonzero or returns
 * with the part complete. partBytes and partState map a part number to one of the task's 32
 * counter pairs. publish and syncOffset both wait on session.awaitCounters before they touch those
 * counters.
 */
package app.download;

import android.net.NetworkCapabilities;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import talnotro.gbwdm.pro.activities.DownloadingService;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.model.DownloadInfo;

/**
 * Downloads one byte range [partStart, rangeEnd) of a mode-0 task into the output file at its own
 * offset. The part is chosen by the kind code DownloadTask3 passes (see partForKind). Progress goes
 * into the task's partBytesN (bytes done inside the part) and partStateN (percent of the part). Like
 * DownloadWorker it stops as soon as the task state is nonzero, and on failure sets the task state
 * that DownloadTask3.dispatchState reports.
 */
public class DownloadWorker2 implements Runnable {
    /**
     * Shared with the task's other part workers; it holds the counters, the task state, the output
     * URI and the download id that this worker reads.
     */
    public final DownloadTask3 session;
    /**
     * 1-based part number.
     */
    public final int part;
    /**
     * Fixed for the worker's life; syncOffset rebuilds startOffset from it, so it must be the file
     * offset of the part's first byte.
     */
    public final long partStart;
    /**
     * Exclusive end of the part in the file.
     */
    public final long rangeEnd;
    /**
     * Next file offset to write; it grows by each count written and is reset by syncOffset.
     */
    public long startOffset;
    /**
     * Kept equal to startOffset - partStart, so publish can report it as the part's progress.
     */
    public long downloadedBytes;
    /**
     * Reset to 0 after every successful write, so only attempts that bring no bytes add up toward
     * the limit of five.
     */
    public int retryCount;
    /** Set by syncOffset: run() then makes the next attempt. */
    private boolean retry;
    /**
     * Held in a field so closeAll can release it from any exit path; closeAll does not clear it.
     */
    public BufferedInputStream input;
    public HttpURLConnection connection;

    /**
     * startOffset is the file offset to resume from, downloadedBytes the bytes already done inside
     * the part, so the part starts at startOffset - downloadedBytes.
     */
    public DownloadWorker2(DownloadTask3 session, long startOffset, long rangeEnd, long downloadedBytes, int kind, int retryCount) {
        // The kind code is resolved before delegating, so an unknown kind throws
        // IllegalArgumentException from the constructor.
        this(session, startOffset, rangeEnd, downloadedBytes, partForKind(kind), retryCount, true);
    }

    /**
     * Takes the part number itself (1..32); the flag only tells this constructor apart from the
     * kind-code one.
     */
    protected DownloadWorker2(DownloadTask3 session, long startOffset, long rangeEnd, long downloadedBytes, int part, int retryCount, boolean resolved) {
        this.session = session;
        this.startOffset = startOffset;
        this.rangeEnd = rangeEnd;
        this.downloadedBytes = downloadedBytes;
        // For example, startOffset 1500 with downloadedBytes 500 gives partStart 1000.
        this.partStart = startOffset - downloadedBytes;
        this.part = part;
        this.retryCount = retryCount;
        // Nothing is open yet, so a closeAll before the first connection closes nothing.
        this.input = null;
        this.connection = null;
    }

    /**
     * Kind code used by DownloadTask3 for DownloadWorker2 -> part number.
     */
    public static int partForKind(int kind) {
        // A fixed lookup: kinds 0 to 29 give 30 distinct parts, and parts 1 and 3 never come out
        // of it. For example, kind 4 gives part 6.
        switch (kind) {
            case 0:
                return 9;
            case 1:
                return 19;
            case 2:
                return 12;
            case 3:
                return 16;
            case 4:
                return 6;
            case 5:
                return 5;
            case 6:
                return 15;
            case 7:
                return 10;
            case 8:
                return 20;
            case 9:
                return 2;
            case 10:
                return 8;
            case 11:
                return 18;
            case 12:
                return 7;
            case 13:
                return 17;
            case 14:
                return 11;
            case 15:
                return 14;
            case 16:
                return 31;
            case 17:
                return 32;
            case 18:
                return 4;
            case 19:
                return 13;
            case 20:
                return 21;
            case 21:
                return 29;
            case 22:
                return 26;
            case 23:
                return 25;
            case 24:
                return 30;
            case 25:
                return 22;
            case 26:
                return 28;
            case 27:
                return 27;
            case 28:
                return 24;
            case 29:
                return 23;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }

    /**
     * Takes the part number, not the kind code; only 1 to 32 are accepted.
     */
    public static AtomicLong partBytes(DownloadTask3 task, int part) {
        switch (part) {
            case 1:
                return task.partBytes1;
            case 2:
                return task.partBytes2;
            case 3:
                return task.partBytes3;
            case 4:
                return task.partBytes4;
            case 5:
                return task.partBytes5;
            case 6:
                return task.partBytes6;
            case 7:
                return task.partBytes7;
            case 8:
                return task.partBytes8;
            case 9:
                return task.partBytes9;
            case 10:
                return task.partBytes10;
            case 11:
                return task.partBytes11;
            case 12:
                return task.partBytes12;
            case 13:
                return task.partBytes13;
            case 14:
                return task.partBytes14;
            case 15:
                return task.partBytes15;
            case 16:
                return task.partBytes16;
            case 17:
                return task.partBytes17;
            case 18:
                return task.partBytes18;
            case 19:
                return task.partBytes19;
            case 20:
                return task.partBytes20;
            case 21:
                return task.partBytes21;
            case 22:
                return task.partBytes22;
            case 23:
                return task.partBytes23;
            case 24:
                return task.partBytes24;
            case 25:
                return task.partBytes25;
            case 26:
                return task.partBytes26;
            case 27:
                return task.partBytes27;
            case 28:
                return task.partBytes28;
            case 29:
                return task.partBytes29;
            case 30:
                return task.partBytes30;
            case 31:
                return task.partBytes31;
            case 32:
                return task.partBytes32;
            default:
                throw new IllegalArgumentException("part " + part);
        }
    }

    /**
     * Same mapping as partBytes, for the percent counter of the part.
     */
    public static AtomicInteger partState(DownloadTask3 task, int part) {
        switch (part) {
            case 1:
                return task.partState1;
            case 2:
                return task.partState2;
            case 3:
                return task.partState3;
            case 4:
                return task.partState4;
            case 5:
                return task.partState5;
            case 6:
                return task.partState6;
            case 7:
                return task.partState7;
            case 8:
                return task.partState8;
            case 9:
                return task.partState9;
            case 10:
                return task.partState10;
            case 11:
                return task.partState11;
            case 12:
                return task.partState12;
            case 13:
                return task.partState13;
            case 14:
                return task.partState14;
            case 15:
                return task.partState15;
            case 16:
                return task.partState16;
            case 17:
                return task.partState17;
            case 18:
                return task.partState18;
            case 19:
                return task.partState19;
            case 20:
                return task.partState20;
            case 21:
                return task.partState21;
            case 22:
                return task.partState22;
            case 23:
                return task.partState23;
            case 24:
                return task.partState24;
            case 25:
                return task.partState25;
            case 26:
                return task.partState26;
            case 27:
                return task.partState27;
            case 28:
                return task.partState28;
            case 29:
                return task.partState29;
            case 30:
                return task.partState30;
            case 31:
                return task.partState31;
            case 32:
                return task.partState32;
            default:
                throw new IllegalArgumentException("part " + part);
        }
    }

    /**
     * Closes the descriptor, then the stream, then the connection, swallowing each failure so that
     * the next one is still released. The retry paths call it and the finally block calls it
     * again; the fields are not cleared between those calls.
     */
    public final void closeAll(ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException unused) {
            }
        }
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception unused) {
        }
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Writes absolute values, not increments. For example, partStart 1000, rangeEnd 5000 and
     * downloadedBytes 1000 give a part length of 4000 and 25 percent. The product is taken as a
     * long before the cast, and an empty part reports 100.
     */
    private void publish() throws InterruptedException {
        long partLength = rangeEnd - partStart;
        // The task's monitor loop creates the counters right after the workers are launched, then
        // seeds them from the stored record: a value set before the seed would be overwritten.
        session.awaitCounters();
        // syncOffset reads this value back as the resume point, so it must always be the total
        // done inside the part.
        partBytes(session, part).set(downloadedBytes);
        partState(session, part).set(partLength > 0 ? (int) (downloadedBytes * 100 / partLength) : 100);
    }

    public final void download() {
        ParcelFileDescriptor parcelFileDescriptor = null;
        // Shared by every part of the task; it is checked before each write and before each retry,
        // so a state set by any part stops the others at their next check.
        AtomicInteger taskState = DownloadTask3.getTaskState(session);
        DownloadingService service = session.downloadService;
        int id = DownloadTask3.getDownloadId(session);
        try {
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // The part is already complete, as on a resume after it finished: only republish,
                // with no request.
                if (startOffset >= rangeEnd) {
                    publish();
                    return;
                }
                // The task record is read again on every attempt, and its URL and user agent are
                // used for the request.
                DownloadInfo downloadInfo = DownloadingService.getDownloadManager(service).getTask(id);
                connection = (HttpURLConnection) new URL(downloadInfo.getUrl()).openConnection();
                // The HTTP range end is inclusive: startOffset 1000 with rangeEnd 5000 asks for
                // "bytes=1000-4999".
                connection.setRequestProperty("Range", "bytes=" + startOffset + "-" + (rangeEnd - 1));
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestProperty("User-Agent", downloadInfo.getUserAgent());
                int responseCode = connection.getResponseCode();
                // Only a 206 starts at startOffset; another 2xx is the file from byte 0.
                if (responseCode == 206 || responseCode / 100 == 2 && startOffset == 0) {
                    input = new BufferedInputStream(connection.getInputStream());
                    byte[] buffer = new byte[32768];
                    // Opened "rw" so that the bytes other parts have already written stay in
                    // place.
                    parcelFileDescriptor = service.getContentResolver().openFileDescriptor(DownloadTask3.getOutputUri(session), "rw");
                    // With no descriptor the copy loop is skipped, and the part counts as short in
                    // the check below.
                    FileDescriptor fileDescriptor = parcelFileDescriptor != null ? parcelFileDescriptor.getFileDescriptor() : null;
                    if (fileDescriptor != null) {
                        // All parts share one file, so each attempt must seek to its own offset
                        // before writing.
                        Os.lseek(fileDescriptor, startOffset, OsConstants.SEEK_SET);
                        while (startOffset < rangeEnd) {
                            int read = input.read(buffer);
                            // Ends on end of stream, or as soon as any part has set the task
                            // state.
                            if (read <= 0 || taskState.get() != 0) {
                                break;
                            }
                            // Never writes past the end of this part.
                            int count = (int) Math.min(read, rangeEnd - startOffset);
                            // For example, a read of 32768 bytes with 10000 left in the part
                            // writes 10000 bytes, and the loop then ends.
                            DownloadWorker.writeFully(fileDescriptor, buffer, count);
                            startOffset += count;
                            downloadedBytes += count;
                            publish();
                            // Only an answer that brings nothing counts toward the retry limit.
                            retryCount = 0;
                        }
                    }
                    // The stream ended before the part was complete: ask again for the rest.
                    if (startOffset < rangeEnd && taskState.get() == 0) {
                        // Five retries have already been used, so the task fails with state 7.
                        if (retryCount > 4) {
                            taskState.set(7);
                        } else {
                            retryCount++;
                            // Releases this attempt's resources before the next one; the local is
                            // cleared so the finally block does not close the descriptor again.
                            closeAll(parcelFileDescriptor);
                            parcelFileDescriptor = null;
                            syncOffset();
                        }
                    }
                } else {
                    try {
                        // A 2xx other than 206 at a nonzero offset means the response starts at
                        // byte 0.
                        if (responseCode / 100 == 2) {
                            // The server ignored the Range: the part cannot go on from here.
                            taskState.compareAndSet(0, 2);
                        } else if (responseCode / 100 != 5) {
                            if (taskState.get() == 0) {
                                // Error responses retry five times, then the task fails with
                                // "several retries".
                                if (retryCount > 4 || downloadInfo.getResumable() == 0) {
                                    // A task that is not resumable fails on the first error
                                    // response.
                                    taskState.set(7);
                                } else {
                                    retryCount++;
                                    // No descriptor has been opened on this path, so only the
                                    // stream and connection are closed.
                                    closeAll(null);
                                    syncOffset();
                                }
                            }
                        } else if (taskState.get() == 0) {
                            // Server errors retry five times, half a second apart, then the task
                            // fails with "server unavailable".
                            if (downloadInfo.getResumable() == 1 && retryCount <= 4) {
                                retryCount++;
                                closeAll(null);
                                // If this sleep is interrupted, the catch below swallows it and no
                                // retry is flagged, so run() returns.
                                Thread.sleep(500);
                                syncOffset();
                            } else {
                                taskState.set(4);
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
            } catch (SocketTimeoutException unused) {
                // Timeouts retry without touching retryCount, for as long as the manager reports
                // the task active.
                if (taskState.get() == 0) {
                    if (DownloadingService.getDownloadManager(service).isTaskActive(id)) {
                        closeAll(parcelFileDescriptor);
                        parcelFileDescriptor = null;
                        syncOffset();
                    } else {
                        // The task is no longer active, so it ends with state 5.
                        taskState.set(5);
                    }
                }
            } catch (MalformedURLException unused) {
                if (taskState.get() == 0) {
                    // This case counts toward the same limit of five retries as the HTTP error
                    // paths.
                    if (retryCount <= 4 && DownloadingService.getDownloadManager(service).isTaskActive(id)) {
                        retryCount++;
                        closeAll(parcelFileDescriptor);
                        parcelFileDescriptor = null;
                        syncOffset();
                    } else {
                        taskState.set(3);
                    }
                }
            } catch (FileNotFoundException | ErrnoException unused) {
                // The output file cannot be opened or written; this is not retried and sets state
                // 6.
                if (taskState.get() == 0) {
                    taskState.set(6);
                }
            } catch (IOException unused) {
                if (taskState.get() == 0) {
                    NetworkCapabilities networkCapabilities = null;
                    // Capabilities are looked up only in network mode 1 with the task active;
                    // otherwise they stay null and the task ends with state 1.
                    if (DownloadingService.getDownloadManager(service).getNetworkMode() == 1 && DownloadingService.getDownloadManager(service).isTaskActive(id)) {
                        networkCapabilities = DownloadingService.getConnectivityManager(service).getNetworkCapabilities(DownloadingService.getConnectivityManager(service).getActiveNetwork());
                    }
                    // Retry only while the active network still offers internet access
                    if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        closeAll(parcelFileDescriptor);
                        parcelFileDescriptor = null;
                        syncOffset();
                    } else {
                        taskState.set(1);
                    }
                }
            } catch (Exception unused) {
                if (taskState.get() == 0) {
                    // Any other failure retries without a count while the task is active, as a
                    // timeout does.
                    if (DownloadingService.getDownloadManager(service).isTaskActive(id)) {
                        closeAll(parcelFileDescriptor);
                        parcelFileDescriptor = null;
                        syncOffset();
                    } else {
                        taskState.set(5);
                    }
                }
            }
        } catch (Exception unused) {
            // Failures inside the handlers above are ignored
        } finally {
            // Runs after every attempt; on the retry paths the descriptor has already been closed
            // and the local cleared.
            closeAll(parcelFileDescriptor);
        }
    }

    @Override
    public final void run() {
        do {
            // Cleared before each attempt, so only a syncOffset call during that attempt repeats
            // the loop.
            retry = false;
            download();
        } while (retry);
    }

    /**
     * Continues from the bytes the part has published, as DownloadWorker.syncOffset does. run()
     * starts that attempt once this one has returned, so retries do not nest.
     */
    public final void syncOffset() throws InterruptedException {
        // A retry can come before the monitor loop has created and seeded the counters.
        session.awaitCounters();
        // Reads the counter this worker last published, or the value the monitor loop seeded from
        // the stored record.
        downloadedBytes = partBytes(session, part).get();
        // For example, partStart 1000 with 2500 bytes published resumes at 3500.
        startOffset = partStart + downloadedBytes;
        retry = true;
    }
}
