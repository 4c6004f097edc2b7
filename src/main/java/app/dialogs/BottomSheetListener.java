package app.dialogs;

/**
 * Implemented by the host of ShowMoreSheet (MainActivity).
 */
public interface BottomSheetListener {
}
