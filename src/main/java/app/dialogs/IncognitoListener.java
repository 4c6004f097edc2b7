package app.dialogs;

/**
 * Implemented by the host of IncognitoInfoSheet (MainActivity).
 */
public interface IncognitoListener {
}
