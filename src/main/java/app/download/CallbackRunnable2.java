package app.download;

import model.ItemEntryImpl;

public final class CallbackRunnable2 implements Runnable {
public final int mode;
public final CardTransitionController owner;
        public final ItemEntry entry;

/**
 * The ItemEntryImpl is stored as an ItemEntry.
 */
public CallbackRunnable2(final CardTransitionController owner, final ItemEntryImpl entry, final int i) {
        super();
        mode = i;
        this.owner = owner;
        this.entry = entry;
        }

/**
 * Both branches call finishTransition with the stored entry.
 */
public final void run() {
        switch (mode) {
default:
CardTransitionController.finishTransition(owner, entry);
break;
case 0:
CardTransitionController.finishTransition(owner, entry);
break;
        }
        }
        }
