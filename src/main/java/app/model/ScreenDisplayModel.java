/*
 * Immutable value holding a display's width, height and density, with equality and hashing over
 * all three fields, so models with the same values compare equal and can serve as map keys.
 */
package app.model;

public final class ScreenDisplayModel {
    private final int width;
    private final int height;
    private final int densityDpi;
    public ScreenDisplayModel(int width, int height, int densityDpi) {
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
    }

    public final int getWidth(){
        return this.width;
    }
    public final int getHeight() {
        return this.height;
    }
    public final int getDensityDpi() {
        return this.densityDpi;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once; otherwise any object that is not a
        // ScreenDisplayModel, null included, is unequal, and all three fields must match.
        if (this != other) {
            if (other instanceof ScreenDisplayModel) {
                ScreenDisplayModel model = (ScreenDisplayModel)other;
                if (this.width != model.width) {
                    return false;
                }

                if (this.height != model.height) {
                    return false;
                }

                if (this.densityDpi != model.densityDpi) {
                    return false;
                }

                return true;
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so 1080 by 2400 at 480 dpi gives
        // (1080*31+2400)*31+480 = 1112760; large values wrap around on overflow.
        return ((Integer.hashCode(this.width) * 31 + Integer.hashCode(this.height)) * 31 + Integer.hashCode(this.densityDpi));
    }

    @Override
    public String toString() {
        return "ScreenDisplayModel(width=" + this.width + ", height=" + this.height + ", densityDpi=" + this.densityDpi + ')';
    }
}
