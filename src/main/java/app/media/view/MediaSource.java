/*
 * Declares an abstract provider of media data, with empty nested state, options and listener types
 * for subclasses.
 */
package app.media.view;

import media.MediaData;

public abstract class MediaSource {
    public abstract MediaData provideMedia();

    public abstract static class MediaSourceState {}

    public abstract static class MediaSourceOptions {}

    public interface MediaSourceListener {

    }
}
