package app.media.view;

/**
 * What a MediaView's binding holds.
 */
public final class MediaBinding {
}
