package app.dialogs;

/**
 * Implemented by the host of ShieldInfoSheet (MainActivity).
 */
public interface ShieldListener {
}
