// Stand-in for com.vivo.easytransfer.chunk.DataBackupRestore, the per-app data provider of the vendor
// phone-to-phone transfer SDK (absent here), which the transfer app drives through these callbacks. Only the
// members the code overrides or calls are here.
package com.vivo.easytransfer.chunk;

import android.content.Context;

public abstract class DataBackupRestore {
    public abstract boolean onInit(Context context, int mode);

    public abstract boolean onBackup(ProgressCallBack progressCallBack);

    public abstract boolean onRestore(ProgressCallBack progressCallBack);

    public abstract int onRead(byte[] bytes);

    public abstract void onWrite(byte[] bytes, int off, int len);

    public abstract void onClose();

    public void onReadFinish(int code) {
    }

    public void onWriteFinish(int code) {
    }
}
