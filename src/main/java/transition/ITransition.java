/*
 * Defines one binder call, setTarget, that sends a nullable RectF and a callback binder to the
 * other side. Proxy writes a presence int, then the rectangle's fields if it is present, then the
 * callback's binder. onTransact reads them back in exactly that order, so changing one side's
 * order shifts every value read on the other. The call is synchronous: the caller blocks until the
 * receiver's setTarget returns and the reply comes back. Callbacks received here come out of
 * AnimationCallback.Stub.asInterface, so their own calls are one-way.
 */
package transition;

import android.graphics.RectF;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The thumbnail's side of the move onto the edit screen: the edit screen tells it where the image
 * will sit (in screen pixels) and gets the animation's start and stop back through the callback.
 * A binder interface written out as aidl would generate it; the thumbnail puts the binder into the
 * edit intent ("key-transition-binder").
 */
public interface ITransition extends IInterface {
    void setTarget(RectF target, AnimationCallback callback) throws RemoteException;

    abstract class TransitionStub extends Binder implements ITransition {
        private static final String DESCRIPTOR = "transition.ITransition";
        static final int TRANSACTION_setTarget = IBinder.FIRST_CALL_TRANSACTION;

        public TransitionStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransition asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransition) {
                return (ITransition) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_setTarget) {
                data.enforceInterface(DESCRIPTOR);
                // The flag decides null: 0 means no rectangle fields follow and target is null.
                // Any other value makes RectF read its four floats.
                RectF target = data.readInt() != 0 ? RectF.CREATOR.createFromParcel(data) : null;
                // A null binder becomes a null callback. A binder from this process becomes the
                // callback object itself, and any other binder becomes a one-way Proxy.
                AnimationCallback callback = AnimationCallback.Stub.asInterface(data.readStrongBinder());
                setTarget(target, callback);
                // reply is null only for one-way transactions. When it is present,
                // writeNoException lets the caller's readException return normally.
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITransition {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setTarget(RectF target, AnimationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (target != null) {
                        data.writeInt(1);
                        target.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the receiver turns back into
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a two-way call, so it blocks until the receiver has run
                    // setTarget.
                    remote.transact(TRANSACTION_setTarget, data, reply, 0);
                    // Rethrows an exception the reply carries. After writeNoException it simply
                    // returns.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even if transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
