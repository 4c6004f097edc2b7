package app.callbacks;

/**
 * Called by URLEditText when the user submits the typed address from the keyboard.
 */
public interface UrlSubmitCallback {
    void onSubmit();
}
