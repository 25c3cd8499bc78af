/*
 * Defines a Binder interface for querying and toggling a gesture bar and showing a panel, and a
 * client-side proxy that carries those calls to another process. Callers get an instance through
 * asInterface, which wraps a remote binder in the proxy. Each proxy method fills a Parcel with the
 * interface token and its arguments, then sends it with a fixed transaction code: 1 for
 * isGestureBarShown, 2 for showPanel and 3 for showGestureBar. The receiving side must use the
 * same codes and argument order.
 */
package com.vivo.nail.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INailManagerService extends IInterface {

    void showGestureBar(boolean z) throws RemoteException;

    void showPanel(boolean z) throws RemoteException;

    boolean isGestureBarShown() throws RemoteException;

    abstract class NailManagerStub extends Binder implements INailManagerService {

        /**
         * Returns null for a null binder. An object living in the same process is returned
         * directly so calls skip marshalling, and anything else is wrapped in a new proxy.
         */
        public static INailManagerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof INailManagerService) {
                return (INailManagerService) queryLocalInterface;
            }

            return new NailManagerProxy(iBinder);
        }

        private static class NailManagerProxy implements INailManagerService {

            private IBinder remote;

            NailManagerProxy(IBinder remoteObj) {
                remote = remoteObj;
            }


            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public boolean isGestureBarShown() throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first so the receiver can check that the call targets this
                    // interface.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception reported by the remote side before the result is
                    // read.
                    _reply.readException();
                    // Any nonzero int counts as true, so a reply of 1 yields true and 0 yields
                    // false.
                    result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void showGestureBar(boolean show) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is sent as an int, 1 for true and 0 for false.
                    _data.writeInt(show ? 1 : 0);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showPanel(boolean show) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(show ? 1 : 0);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Used both for the interface token and for the local-interface lookup, so both ends must hold
     * the same string.
     */
    String DESCRIPTOR = "com.vivo.nail.service.INailManagerService";
}
