package app.dialogs;

/**
 * Implemented by the host of QrContentDialog (MainActivity), which loads or shares the scanned content.
 */
public interface ShareListener {
}
