package app.dialogs;

/**
 * Implemented by the host of BlockedDialog (MainActivity), whose popup blocker binds the sheet.
 */
public interface BlockedDialogListener {
}
