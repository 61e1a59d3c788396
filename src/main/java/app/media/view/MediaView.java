package app.media.view;

import android.widget.FrameLayout;
import android.widget.ImageView;

import binding.MediaViewBinding;
import media.MediaContent;

public final class MediaView extends FrameLayout {

    public MediaViewBinding mediaBinding;
    public boolean contentSet;
    public ScaleHelper scaleHelper;
    public boolean scaleTypeSet;

    /**
     * FrameLayout gets a null Context; being protected, this constructor is reachable only from
     * subclasses or this package.
     */
    protected MediaView() {
        super(null);
    }

    /**
     * Records that content was set; the bound view is only checked for presence.
     * @param mediaContent the content to show
     */
    public void setMediaContent(final MediaContent mediaContent) {
        // The flag is set before the null check, so it records the call even with no binding
        // attached.
        this.contentSet = true;
        final MediaViewBinding mediabinding = this.mediaBinding;
        if (mediabinding != null) {
            ((MediaBinding) mediabinding.binding).getClass();
        }
    }

    /**
     * Always returns null.
     * @return null
     */
    public MediaContent getMediaContent() {
        return null;
    }

    /**
     * Records that a scale type was set; the helper's target is only checked for presence.
     * @param scaleType the requested scale type
     */
    public void setImageScaleType(final ImageView.ScaleType scaleType) {
        this.scaleTypeSet = true;
        final ScaleHelper scaleHelper = this.scaleHelper;
        if (scaleHelper != null) {
            scaleHelper.value.getClass();
        }
    }
}
