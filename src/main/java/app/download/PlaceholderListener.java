package app.download;

/**
 * Empty interface with no members.
 */
public interface PlaceholderListener {
}
