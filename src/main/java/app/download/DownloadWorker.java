/*
 * Downloads one task's URL into the output file the session names, running on its own thread
 * through run(). download() makes one attempt: a data: URL is Base64-decoded and written whole,
 * while an http(s) URL is fetched, with a Range header for resumable tasks, and streamed into the
 * file from startOffset. Progress goes into the session's partBytes1 counter after each write, and
 * outcomes go into its task-state and completion-state counters. A handler that wants another
 * attempt calls syncOffset(), which reloads the offset from partBytes1 and sets a flag; run()
 * calls download() again once the current attempt has unwound.
 */
package app.download;

import android.net.NetworkCapabilities;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Base64;

import talnotro.gbwdm.pro.activities.DownloadingService;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.DownloadInfo;

public final class DownloadWorker implements Runnable {
    /**
     * Holds the service, the output Uri and the atomic counters that this worker reads and
     * updates.
     */
    public final DownloadTask3 session;
    /**
     * Kept in fields so that closeAll and the finally block in download() can close them; they are
     * not cleared afterwards.
     */
    public BufferedInputStream input;
    public HttpURLConnection connection;
    /**
     * Failures since the last accepted HTTP answer; syncOffset leaves it unchanged, so the cap
     * spans attempts.
     */
    public int retryCount;
    /**
     * Byte position in the output file where this attempt's body is written, and the start of the
     * Range header.
     */
    public long startOffset;
    /**
     * Running byte total mirrored into partBytes1; after a retry it equals startOffset.
     */
    public long downloadedBytes;
    /** Set by syncOffset: run() then makes the next attempt. */
    private boolean retry;

    /**
     * input and connection start null, so a closeAll before the first request touches only what
     * the caller passes.
     */
    public DownloadWorker(DownloadTask3 session, long startOffset, long downloadedBytes) {
        this.input = null;
        this.connection = null;
        this.retryCount = 0;
        this.session = session;
        this.startOffset = startOffset;
        this.downloadedBytes = downloadedBytes;
    }

    public static boolean isHttpUrl(String str) {
        int length = str.length();
        if ((length <= 7 || !str.substring(0, 7).equalsIgnoreCase("http://")) && (length <= 8 || !str.substring(0, 8).equalsIgnoreCase("https://"))) {
            return false;
        }
        return true;
    }

    /**
     * Each close sits in its own try, so a failure in one still lets the rest run. The descriptor
     * and output stream come from the caller and may be null; the retry handlers pass null for
     * both.
     */
    public final void closeAll(ParcelFileDescriptor parcelFileDescriptor, FileOutputStream fileOutputStream) {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException unused) {
            }
        }

        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (Exception unused2) {
            }
        }

        try {
            BufferedInputStream bufferedInputStream = this.input;
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
        } catch (Exception unused3) {
        }

        try {
            HttpURLConnection httpURLConnection = this.connection;
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (Exception unused4) {
        }
    }

    /**
     * Any Exception is caught inside, so the result of an attempt is reported only through the
     * session's counters and through the retry flag that syncOffset() sets.
     */
    public final void download() {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileOutputStream fileOutputStream = null;
        try {
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // partBytes1 exists only once the monitor loop has created and seeded it.
                this.session.awaitCounters();
                DownloadingService.sendIdBroadcast(this.session.downloadService, DownloadTask3.getDownloadId(this.session));
                DownloadInfo downloadInfo = DownloadingService.getDownloadManager(this.session.downloadService).getTask(DownloadTask3.getDownloadId(this.session));
                if (!isHttpUrl(downloadInfo.getUrl())) {
                    if (downloadInfo.getUrl().startsWith("data:")) {
                        parcelFileDescriptor = this.session.downloadService.getContentResolver()
                                .openFileDescriptor(DownloadTask3.getOutputUri(this.session), "rw");
                        FileDescriptor fileDescriptor = null;
                        if (parcelFileDescriptor != null) {
                            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        }
                        // With no comma, indexOf gives -1, so the substring starts at 0 and the
                        // whole URL goes to the decoder.
                        if (fileDescriptor != null) {
                            // The payload of a data: URL follows the first comma
                            byte[] decoded = Base64.decode(downloadInfo.getUrl().substring(downloadInfo.getUrl().indexOf(",") + 1), 0);
                            fileOutputStream = new FileOutputStream(fileDescriptor);
                            fileOutputStream.write(decoded);
                            // Added to the starting value, so the counter holds a total that
                            // includes bytes counted before this attempt.
                            this.downloadedBytes += decoded.length;
                            DownloadTask3.getPartBytes1(this.session).set(this.downloadedBytes);
                        }
                    }
                    // Completion only moves from 0 to 1, and a nonzero value is left as it is.
                    // This also runs when no descriptor could be opened.
                    if (DownloadTask3.getCompletionState(this.session).get() == 0) {
                        DownloadTask3.getCompletionState(this.session).set(1);
                    }
                } else {
                    // openConnection does not send the request; the headers and timeouts below
                    // must be set before getResponseCode(), which connects.
                    this.connection = (HttpURLConnection) new URL(downloadInfo.getUrl()).openConnection();
                    if (downloadInfo.getResumable() == 1) {
                        // Without this header the request starts at byte 0, so below only an
                        // answer from startOffset (206, or any 2xx from 0) is written.
                        this.connection.setRequestProperty("Range", "bytes=" + this.startOffset + "-");
                    }
                    // Ten-second limits for connecting and for each read; running out throws
                    // SocketTimeoutException, which its handler below retries without touching
                    // retryCount.
                    this.connection.setReadTimeout(10000);
                    this.connection.setConnectTimeout(10000);
                    this.connection.setRequestProperty("User-Agent", downloadInfo.getUserAgent());
                    int responseCode = this.connection.getResponseCode();
                    // Example: with startOffset 0 a 200 is accepted. With startOffset 5000 a 200
                    // is not, because a body that starts at byte 0 would land at offset 5000.
                    if (responseCode == 206 || responseCode / 100 == 2 && this.startOffset == 0) {
                        // Reset on an accepted answer, so the retry cap counts only failures since
                        // the last success.
                        this.retryCount = 0;
                        this.input = new BufferedInputStream(this.connection.getInputStream());
                        byte[] buffer = new byte[32768];
                        parcelFileDescriptor = this.session.downloadService.getContentResolver()
                                .openFileDescriptor(DownloadTask3.getOutputUri(this.session), "rw");
                        FileDescriptor fileDescriptor = null;
                        if (parcelFileDescriptor != null) {
                            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        }
                        if (fileDescriptor != null) {
                            // Places the descriptor so that the first byte of the body lands at
                            // startOffset. An ErrnoException from here goes to the
                            // FileNotFoundException | ErrnoException handler.
                            Os.lseek(fileDescriptor, this.startOffset, OsConstants.SEEK_SET);
                            while (true) {
                                int read = this.input.read(buffer);
                                // read returns -1 at end of stream. A nonzero task state stops the
                                // copy without writing the chunk just read.
                                if (read <= 0 || DownloadTask3.getTaskState(this.session).get() != 0) {
                                    break;
                                }
                                writeFully(fileDescriptor, buffer, read);
                                this.downloadedBytes += read;
                                // Published after each chunk, so a retry through syncOffset
                                // resumes right after the last byte written. Example: startOffset
                                // 1000, downloadedBytes 1000 and two 32768-byte chunks give 66536.
                                DownloadTask3.getPartBytes1(this.session).set(this.downloadedBytes);
                            }
                        }
                        // Also reached when the loop stopped on a nonzero task state or when no
                        // descriptor was opened.
                        if (DownloadTask3.getCompletionState(this.session).get() == 0) {
                            DownloadTask3.getCompletionState(this.session).set(1);
                        }
                    } else {
                        // Failures while reacting to an error response are ignored
                        try {
                            if (responseCode / 100 == 2) {
                                // The file from byte 0: the download cannot go on from here.
                                DownloadTask3.getTaskState(this.session).compareAndSet(0, 2);
                            } else if (responseCode / 100 != 5) {
                                if (DownloadTask3.getTaskState(this.session).get() == 0) {
                                    // Other non-5xx answers retry only on a resumable task. Counts
                                    // 0 through 4 each allow a retry, so five retries happen, and
                                    // the next failure sets state 3.
                                    if (this.retryCount > 4 || downloadInfo.getResumable() == 0) {
                                        DownloadTask3.getTaskState(this.session).set(3);
                                    } else {
                                        this.retryCount++;
                                        // Passing nulls closes only the stream and the connection,
                                        // since no file was opened on this path.
                                        closeAll(null, null);
                                        syncOffset();
                                    }
                                }
                            } else if (DownloadTask3.getTaskState(this.session).get() == 0) {
                                // Server errors on a resumable download retry five times, half
                                // a second apart, then the task fails with "server unavailable".
                                if (downloadInfo.getResumable() == 1 && this.retryCount <= 4) {
                                    this.retryCount++;
                                    closeAll(null, null);
                                    Thread.sleep(500);
                                    syncOffset();
                                } else {
                                    DownloadTask3.getTaskState(this.session).set(4);
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                }
            } catch (SocketTimeoutException unused) {
                // SocketTimeoutException is a subclass of IOException, so it must be caught before
                // the IOException handler. Timeouts retry for as long as the manager reports the
                // task active.
                if (DownloadTask3.getTaskState(this.session).get() == 0) {
                    if (DownloadingService.getDownloadManager(this.session.downloadService).isTaskActive(DownloadTask3.getDownloadId(this.session))) {
                        closeAll(parcelFileDescriptor, fileOutputStream);
                        syncOffset();
                    } else {
                        DownloadTask3.getTaskState(this.session).set(5);
                    }
                }
            } catch (MalformedURLException unused) {
                if (DownloadTask3.getTaskState(this.session).get() == 0) {
                    // If every attempt fails this way, retryCount passes 4 after five retries and
                    // state 3 is set.
                    if (this.retryCount <= 4) {
                        if (DownloadingService.getDownloadManager(this.session.downloadService).isTaskActive(DownloadTask3.getDownloadId(this.session))) {
                            this.retryCount++;
                            closeAll(parcelFileDescriptor, fileOutputStream);
                            syncOffset();
                        } else {
                            DownloadTask3.getTaskState(this.session).set(3);
                        }
                    } else {
                        DownloadTask3.getTaskState(this.session).set(3);
                    }
                }
            } catch (FileNotFoundException | ErrnoException unused) {
                // Reached when openFileDescriptor cannot open the output or lseek fails. Write
                // errors from writeFully arrive as IOException instead.
                if (DownloadTask3.getTaskState(this.session).get() == 0) {
                    DownloadTask3.getTaskState(this.session).set(6);
                }
            } catch (IOException unused) {
                AtomicInteger taskState = DownloadTask3.getTaskState(this.session);
                DownloadingService downloadingService = this.session.downloadService;
                if (taskState.get() == 0) {
                    NetworkCapabilities networkCapabilities = null;
                    // Capabilities are looked up only when the manager's network mode is 1 and the
                    // task is active; otherwise they stay null and the task gets state 1.
                    if (DownloadingService.getDownloadManager(downloadingService).getNetworkMode() == 1 && DownloadingService.getDownloadManager(downloadingService).isTaskActive(DownloadTask3.getDownloadId(this.session))) {
                        networkCapabilities = DownloadingService.getConnectivityManager(downloadingService).getNetworkCapabilities(DownloadingService.getConnectivityManager(downloadingService).getActiveNetwork());
                    }

                    // Retry only while the active network still offers internet access
                    if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        closeAll(parcelFileDescriptor, fileOutputStream);
                        syncOffset();
                    } else {
                        DownloadTask3.getTaskState(this.session).set(1);
                    }
                }
            } catch (Exception unused) {
                // Any other exception, such as Base64.decode rejecting its input, retries while
                // the task is active, without touching retryCount.
                if (DownloadTask3.getTaskState(this.session).get() == 0) {
                    if (DownloadingService.getDownloadManager(this.session.downloadService).isTaskActive(DownloadTask3.getDownloadId(this.session))) {
                        closeAll(parcelFileDescriptor, fileOutputStream);
                        syncOffset();
                    } else {
                        DownloadTask3.getTaskState(this.session).set(5);
                    }
                }
            }
        } catch (Exception unused) {
            // Failures inside the handlers above are ignored
        } finally {
            // These closes repeat those of closeAll, so they also run on objects that a retry
            // handler has already closed; each failure is swallowed.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException unused) {
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception unused) {
                }
            }

            try {
                BufferedInputStream bufferedInputStream = this.input;
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (Exception unused) {
            }

            try {
                HttpURLConnection httpURLConnection = this.connection;
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Exception unused) {
            } finally {
                // The current thread is always alive here, so every exit, including each
                // retry, leaves the thread interrupted.
                if (Thread.currentThread().isAlive()) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public final void run() {
        // Each pass clears the flag first, so another attempt runs only if the attempt that just
        // ended called syncOffset(). Limits on retrying come from download()'s handlers.
        do {
            this.retry = false;
            download();
            if (this.retry) {
                // Clears the interrupt left by the previous attempt's finally block.
                Thread.interrupted();
            }
        } while (this.retry);
    }

    /**
     * Writes the first i bytes of buffer at the descriptor's current position. offset is 0 at the
     * check, so it throws only when i is negative or larger than the buffer, e.g. i = 40000 with a
     * 32768-byte buffer.
     */
    public static void writeFully(FileDescriptor fileDescriptor, byte[] buffer, int i) throws IOException {
        int length = buffer.length;
        int offset = 0;
        if ((offset | i) < 0 || offset > length || length - offset < i) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (i == 0) {
            return;
        }
        // Os.write may write fewer bytes than requested
        while (i > 0) {
            try {
                int write = Os.write(fileDescriptor, buffer, offset, i);
                i -= write;
                offset += write;
            } catch (ErrnoException e) {
                // Wrapping keeps write failures on download()'s IOException path, which may retry.
                // The new exception takes e's message and e's cause, not e itself.
                throw new IOException(e.getMessage(), e.getCause());
            }
        }
    }

    /**
     * Retries run download() again on the same thread: run() starts the next attempt once this
     * one has returned, so retries do not nest. The session's partBytes1 value becomes both the
     * next Range start and the byte count.
     */
    public final void syncOffset() {
        // Example: with 12000 bytes recorded, the next resumable attempt asks for bytes=12000- and
        // counts on from 12000.
        long partBytes = this.session.partBytes1.get();
        this.startOffset = partBytes;
        this.downloadedBytes = partBytes;
        this.retry = true;
    }
}
