/*
 * Editor controller that also shows a title, binds a screenshot result as a thumbnail, accepts a
 * bitmap and reports whether loading is done.
 */
package screenshot.ui;

import android.graphics.Bitmap;

import com.vivo.smartshot.thumbnail.ScreenShotResult;

public interface ThumbnailDisplay extends EditorController {
    void setTitle(String title);

    void bindThumbnail(ScreenShotResult result);

    void setBitmap(Bitmap bitmap);

    boolean isLoaded();

}
