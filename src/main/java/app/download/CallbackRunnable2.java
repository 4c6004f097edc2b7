package app.download;

public final class CallbackRunnable2 implements Runnable {
public final int mode;
public final CarouselLayoutManager owner;
        public final BrowserFragment entry;

/**
 * Holds the tab whose dismissal CarouselLayoutManager.finishDismiss completes.
 */
public CallbackRunnable2(final CarouselLayoutManager owner, final BrowserFragment entry, final int i) {
        super();
        mode = i;
        this.owner = owner;
        this.entry = entry;
        }

/**
 * Both branches call finishDismiss with the stored entry.
 */
public final void run() {
        switch (mode) {
default:
CarouselLayoutManager.finishDismiss(owner, entry);
break;
case 0:
CarouselLayoutManager.finishDismiss(owner, entry);
break;
        }
        }
        }
