// Stand-in for v3.IVirtualButtonService, the binder interface of the vendor virtual-button service
// (com.vivo.virtualbutton; absent here). Its wire protocol is not known, so Stub.asInterface only returns a
// service living in this process (one a host binds in); a remote binder gives null, as a service that
// can't be reached. Only the members the code calls are here.
package v3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.vivo.virtualbutton.service.MutexModel;

public interface IVirtualButtonService extends IInterface {
    String DESCRIPTOR = "v3.IVirtualButtonService";

    MutexModel getMutexModel() throws RemoteException;

    abstract class Stub extends Binder implements IVirtualButtonService {
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualButtonService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVirtualButtonService ? (IVirtualButtonService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
