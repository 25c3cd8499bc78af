// Stand-in for com.vivo.easytransfer.service.EasyTransferService, the service of the vendor phone-to-phone
// transfer SDK (absent here) through which the transfer app reaches an app's DataBackupRestore. The SDK's
// binder protocol is not known, so binding gives no channel. Only what the code uses is here.
package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EasyTransferService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
