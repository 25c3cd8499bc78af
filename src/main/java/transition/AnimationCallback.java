/*
 * Declares a two-call binder callback and marshals it by hand. Stub turns incoming transactions
 * back into onStart or onStop on a local implementation. Proxy sends each call as a one-way
 * transaction that carries only the interface token. asInterface decides which side a caller gets:
 * the object itself inside its own process, or a Proxy across processes. Stub and Proxy share the
 * descriptor and transaction codes, so a new method needs a new code used on both sides.
 */
package transition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the thumbnail when its move onto the edit screen starts and stops. A binder interface
 * (written out as aidl would generate it), so the edit screen can hand it across the binder that
 * the thumbnail put into the edit intent.
 */
public interface AnimationCallback extends IInterface {
    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    abstract class Stub extends Binder implements AnimationCallback {
        /**
         * Proxy writes this token and the Stub checks it, so the same string must be used on both
         * ends.
         */
        private static final String DESCRIPTOR = "transition.AnimationCallback";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION; onStart is that value and onStop is the next
         * one.
         */
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor makes queryLocalInterface in asInterface return this
            // object, so a caller in the same process calls it directly without parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the implementation itself.
         * Any other binder is wrapped in a Proxy.
         */
        public static AnimationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AnimationCallback) {
                return (AnimationCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onStart:
                    // enforceInterface throws a SecurityException when the token in the parcel is
                    // not this descriptor, so the callback method never runs on a foreign
                    // transaction.
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    // Nothing is written to reply, because one-way callers pass no reply parcel.
                    return true;
                case TRANSACTION_onStop:
                    data.enforceInterface(DESCRIPTOR);
                    onStop();
                    return true;
                default:
                    // Codes not handled here, such as the binder's built-in descriptor query, fall
                    // back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AnimationCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStart() throws RemoteException {
                call(TRANSACTION_onStart);
            }

            @Override
            public void onStop() throws RemoteException {
                call(TRANSACTION_onStop);
            }

            /** One-way: the caller doesn't wait for the edit screen. */
            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With FLAG_ONEWAY, transact returns without waiting for the other process. An
                    // exception thrown by the remote onStart or onStop never comes back to the
                    // caller.
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
