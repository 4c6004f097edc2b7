/*
 * Wakes one waiter on DownloadTask3's monitorLock each second: run notifies, then reposts itself
 * after 1000 ms, and nothing in run stops the cycle. Both branches do the same.
 */
package app.download;

import android.os.Handler;

public final class NotifyTimer implements Runnable {
public final int mode;
        public final DownloadTask3 lock;
public final Handler handler;

public NotifyTimer(final DownloadTask3 l, final Handler h, final int i) {
        super();
        mode = i;
        lock = l;
        handler = h;
        }

public final void run() {
switch (mode) {
default:
synchronized (lock.monitorLock) {
                // notify must be called while holding the monitor, or it throws
                // IllegalMonitorStateException.
                lock.monitorLock.notify();
                handler.postDelayed(this, 1000L);
                }
break;
case 0:
synchronized (lock.monitorLock) {
                lock.monitorLock.notify();
                handler.postDelayed(this, 1000L);
                }
break;
        }
        }
        }
