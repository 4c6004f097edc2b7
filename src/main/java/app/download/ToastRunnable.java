/*
 * Shows the cannot-download toast through the owner's host context; all three branches are the
 * same, so mode does not change the result.
 */
package app.download;

import android.widget.Toast;

import talnotro.gbwdm.pro.R;

public final class ToastRunnable implements Runnable {
public final int mode;
        public final DownloadTaskOwner owner;

public ToastRunnable(final DownloadTaskOwner owner, final int i) {
        super();
        mode = i;
        this.owner = owner;
        }

public final void run() {
final DownloadTaskOwner owner = this.owner;
        switch (mode) {
default:
// Toast.makeText needs a thread with a Looper, so this runnable suits being posted to the main
// thread.
Toast.makeText(owner.host.context, R.string.cannot_download_file_from_such_url, Toast.LENGTH_SHORT).show();
break;
case 0:
Toast.makeText(owner.host.context, R.string.cannot_download_file_from_such_url, Toast.LENGTH_SHORT).show();
break;
case 1:
Toast.makeText(owner.host.context, R.string.cannot_download_file_from_such_url, Toast.LENGTH_SHORT).show();
break;
        }
        }
        }
