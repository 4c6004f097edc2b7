package app.download;

/**
 * Told when the paged list moved, so the page indicator can follow (PageIndicatorSync).
 */
public interface PageScrollCallback {
    void notifyScrolled();
}
