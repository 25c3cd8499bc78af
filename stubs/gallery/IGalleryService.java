// Stand-in for gallery.IGalleryService, the binder interface of the vendor gallery app's picture service
// (com.vivo.gallery, com.aidl.NewPictureService; absent here). Its wire protocol is not known, so
// GalleryServiceStub.asInterface only returns a service living in this process (one a host binds in);
// a remote binder gives null, as a service that can't be reached. Only the members the code calls are here.
package gallery;

import android.content.ContentValues;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGalleryService extends IInterface {
    String DESCRIPTOR = "gallery.IGalleryService";

    void intoBin(ContentValues values, String serverId, boolean isNetSave, int type, ShareCallbacks callback)
            throws RemoteException;

    abstract class GalleryServiceStub extends Binder implements IGalleryService {
        protected GalleryServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGalleryService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGalleryService ? (IGalleryService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
