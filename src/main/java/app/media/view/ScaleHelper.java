/*
 * Holds one public, mutable, untyped value; the class has no behavior of its own.
 */
package app.media.view;

/**
 * Holds the target that MediaView.setImageScaleType applies a scale type to.
 */
public final class ScaleHelper {
    public Object value;
}
