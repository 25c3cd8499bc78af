/*
 * Asks a system display service over Binder for a list of package names, through one lazily
 * created shared instance. The request parcel carries the service's interface token and an int, is
 * sent as transaction 4, and its reply is read into a list. The result is an empty list whenever
 * the service or the call is unavailable.
 */
package app.display;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.util.ArrayList;

import log.FensaBexLog;

public class SmartPpiManager {
    private static volatile SmartPpiManager instance;

    private SmartPpiManager() {
    }

    public static SmartPpiManager getInstance() {
        if (instance == null) {
            synchronized (SmartPpiManager.class) {
                if (instance == null) {
                    instance = new SmartPpiManager();
                }
            }
        }
        return instance;
    }

    public ArrayList getSmartPpiPackages() {
        IBinder vivoGfxBinder = null;
        try {
            // A lookup failure is logged and leaves the binder null, which returns an empty list
            // just below.
            vivoGfxBinder = ServiceManager.getService("vivo_gfx_display_service");
        } catch (Exception e) {
            FensaBexLog.debug("SmartPPiManager", "error occur in getService" + e);
        }
        ArrayList packageList = new ArrayList();
        if (vivoGfxBinder == null) {
            return packageList;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("vivo.app.gfxdisp.IVivoGfxDisplayService");
        data.writeInt(1);
        try {
            // A false result from transact leaves the list empty. The reply starts with an entry
            // count; each entry holds two ints, which are read and discarded, followed by the
            // package name string.
            if (vivoGfxBinder.transact(4, data, reply, 0)) {
                reply.readException();
                int count = reply.readInt();
                for (int i = 0; i < count; i++) {
                    reply.readInt();
                    reply.readInt();
                    packageList.add(reply.readString());
                }
            }
        } catch (RemoteException e) {
            FensaBexLog.debug("SmartPPiManager", "error occur in transact" + e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        FensaBexLog.debug("SmartPPiManager", "getSmartPPiPackage packageList : " + packageList);
        return packageList;
    }
}
