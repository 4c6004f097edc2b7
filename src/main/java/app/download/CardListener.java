package app.download;

/**
 * What a tab card (CustomMCV) holds to reach its tab; implemented by app.tabs.CustomHolder.
 */
public interface CardListener {
}
