// Host stand-in (tests only) for the media scanner, which on a device adds a newly written file
// to the media store and reports its Uri. Robolectric's scanner only records the paths; this one
// inserts a row for each file through the app's ContentResolver (a media provider such as
// FakeMediaProvider must be set up) and calls the listener with the file's path and row Uri.
package shadows;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowInsertingMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (int i = 0; i < paths.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(paths[i]).getName());
            if (mimeTypes != null && i < mimeTypes.length) {
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypes[i]);
            }
            Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            if (callback != null) {
                callback.onScanCompleted(paths[i], uri);
            }
        }
    }
}
