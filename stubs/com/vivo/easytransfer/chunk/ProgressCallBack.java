// Stand-in for com.vivo.easytransfer.chunk.ProgressCallBack, the progress callback of the vendor
// phone-to-phone transfer SDK (absent here). Only the members the code calls are here.
package com.vivo.easytransfer.chunk;

public interface ProgressCallBack {
    void onStart(int size);

    void onFinish(int size);
}
