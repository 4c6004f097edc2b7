package app.dialogs;

/**
 * Implemented by the activity that hosts OptimizationsDialog (the downloads screen).
 */
public interface DownloadListener2 {
}
