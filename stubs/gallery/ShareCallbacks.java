// Stand-in for gallery.ShareCallbacks, the result callback that the vendor gallery app's picture service
// calls after moving a picture to its recycle bin (absent here). Only the members the code calls are here.
package gallery;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ShareCallbacks extends IInterface {
    void onResult(Uri newUri, String path);

    abstract class ShareResultCallback extends Binder implements ShareCallbacks {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
