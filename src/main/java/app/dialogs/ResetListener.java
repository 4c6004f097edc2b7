package app.dialogs;

/**
 * Implemented by the host of ResetDefaultsSheet (SettingsActivity).
 */
public interface ResetListener {
}
