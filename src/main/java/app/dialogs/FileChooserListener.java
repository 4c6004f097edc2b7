package app.dialogs;

/**
 * Implemented by the host of FileChooserSheet (MainActivity), which the sheet casts back to reach the pending file callback.
 */
public interface FileChooserListener {
}
