// Stand-in for xspace.IXSpaceMoveProcessCallback, the second-space (XSpace) app's binder interface for
// file-move progress. This host has no XSpace app, so nothing calls it. Only the members the code uses are here.
package xspace;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IXSpaceMoveProcessCallback extends IInterface {
    void start();

    void update(int currentSize, int totalSize, Bundle state);

    void complete();

    abstract class Stub extends Binder implements IXSpaceMoveProcessCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
