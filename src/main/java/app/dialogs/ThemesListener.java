package app.dialogs;

/**
 * Implemented by the host of ThemesSheet (MainActivity).
 */
public interface ThemesListener {
}
