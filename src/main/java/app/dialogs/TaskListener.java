package app.dialogs;

/**
 * Empty interface that declares no methods, so implementing it adds no obligations.
 */
public interface TaskListener {
}
