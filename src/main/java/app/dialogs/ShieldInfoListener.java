package app.dialogs;

/**
 * Implemented by the host of ShieldInfoDialog (MainActivity), whose current tab binds the sheet.
 */
public interface ShieldInfoListener {
}
