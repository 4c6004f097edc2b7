package app.dialogs;

/**
 * Empty interface that declares no methods, so implementing it adds no obligations.
 * Implemented by the host of DownloadController (MainActivity), the browser's new-download sheet.
 */
public interface TaskListener {
}
