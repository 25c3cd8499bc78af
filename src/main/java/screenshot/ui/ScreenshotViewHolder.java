/*
 * Looks up the child views of a screenshot item layout once from its root FrameLayout and exposes
 * them through getters. createHolder repackages the root, thumbnail and two image views into a
 * ThumbnailHolder that shares those same view instances.
 */
package screenshot.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.smartshot.thumbnail.ThumbnailView;

public abstract class ScreenshotViewHolder {

    private final FrameLayout root;

    private final ThumbnailView thumbnail;

    private final View overlay;

    private final ImageView icon;

    private final ImageView actionIcon;

    private final TextView label;

    private final View footer;

    public ScreenshotViewHolder(FrameLayout root) {
        this.root = root;
        // Each child is found once by numeric resource id; an id missing from root leaves its
        // field null for the holder's lifetime.
        this.thumbnail = root.findViewById(2131296810);
        this.overlay = root.findViewById(2131296807);
        this.icon = root.findViewById(2131296799);
        this.actionIcon = root.findViewById(2131296792);
        this.label = root.findViewById(2131296411);
        this.footer = root.findViewById(2131296494);
    }

    public final ImageView getActionIcon() {
        return actionIcon;
    }

    public final TextView getLabel() {
        return this.label;
    }

    public final View getFooter() {
        return this.footer;
    }

    public final ImageView getIcon() {
        return icon;
    }

    public final FrameLayout getRoot() {
        return this.root;
    }

    public final View getOverlay() {
        return overlay;
    }

    public final ThumbnailView getThumbnail() {
        return this.thumbnail;
    }

    public final ThumbnailHolder createHolder() {
        // actionIcon becomes the holder's primary image and icon its secondary one.
        return new ThumbnailHolder(this.root, this.thumbnail, this.actionIcon, this.icon);
    }

}
