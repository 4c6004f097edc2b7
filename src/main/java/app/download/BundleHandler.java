/*
 * Handler that keeps the data Bundle of the last message it handles on its looper's thread, so
 * code holding the handler can read it later with getBundle.
 */
package app.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class BundleHandler extends Handler {
    public static final int DEFAULT_MODE = 0;
    public final int mode;
    public Bundle bundle;

    public BundleHandler(Looper arg0, int mode) {
        super(arg0);
        this.mode = mode;
    }

    public Bundle getBundle() {
        switch (this.mode) {
            default:
                return bundle;
        }
    }

    @Override
    public void handleMessage(Message argument) {
        switch (this.mode) {
            default:
                // Each message overwrites the earlier bundle; the field stays null until the first
                // message is handled.
                this.bundle = argument.getData();
                break;
        }
    }
}
