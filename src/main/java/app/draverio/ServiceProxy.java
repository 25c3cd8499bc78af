/*
 * Singleton wrapper around the "draverio" binder, which is looked up once when the singleton is
 * first created and kept for the life of the process.
 */
package app.draverio;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class ServiceProxy {

    private static volatile ServiceProxy instance;

    public final IBinder draverio;

    private ServiceProxy() {
        draverio = ServiceLookup.getInstance().getService();
    }

    /**
     * Writes the task type, the operation code, and the Bundle after SdkUtils adds common fields,
     * then makes a synchronous transact with code 1 and returns the reply's first int. A missing
     * binder, a false transact or any exception gives -2. The Parcels are recycled in finally on
     * every path, including after the reply is read.
     */
    public int sendRequest(
            int permissionCode,
            int operationCode,
            Bundle bundle
    ) {
        final int UNKNOWN_ERROR = -2;
        if (draverio != null) {
            Parcel dataParcel = Parcel.obtain();
            Parcel replyParcel = Parcel.obtain();
            try {
                dataParcel.writeInt(permissionCode);
                dataParcel.writeInt(operationCode);
                SdkUtils.putCommonInfo(bundle, false);
                dataParcel.writeBundle(bundle);
                if (draverio.transact(1, dataParcel, replyParcel, 0)) {
                    return replyParcel.readInt();
                }
            } catch (Exception e) {
                SdkLog.logException("DraveRioServiceUtils", e);
            } finally {
                try {
                    dataParcel.recycle();
                    replyParcel.recycle();
                } catch (Exception e) {
                    SdkLog.logException("DraveRioServiceUtils", e);
                }
            }
        }
        return UNKNOWN_ERROR;
    }

    public static ServiceProxy getInstance() {
        if (instance == null) {
            synchronized (ServiceProxy.class) {
                if (instance == null) {
                    instance = new ServiceProxy();
                }
            }
        }
        return instance;
    }
}
