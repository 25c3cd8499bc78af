/*
 * Immutable group of a container, a thumbnail view and two image views, passed around as one unit.
 */
package screenshot.ui;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.smartshot.thumbnail.ThumbnailView;

public final class ThumbnailHolder {

    // Root ViewGroup
    private final ViewGroup container;
    private final ThumbnailView thumbnail;

    /**
     * When built by ScreenshotViewHolder.createHolder, primaryImage is its action icon and
     * secondaryImage its icon.
     */
    private final ImageView primaryImage;
    private final ImageView secondaryImage;

    public ThumbnailHolder(ViewGroup container, ThumbnailView thumbnail,
                    ImageView primaryImage, ImageView secondaryImage) {
        this.container = container;
        this.thumbnail = thumbnail;
        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
    }

    public final ImageView getPrimaryImage() {
        return this.primaryImage;
    }

    public final ImageView getSecondaryImage() {
        return this.secondaryImage;
    }

    public final ViewGroup getContainer() {
        return this.container;
    }

    public final ThumbnailView getThumbnail() {
        return this.thumbnail;
    }

}
