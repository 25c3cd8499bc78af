// Stand-in for com.vivo.easytransfer.service.EasyTransferService, the service of the vendor phone-to-phone
// transfer SDK (absent here) through which the transfer app reaches an app's DataBackupRestore. The SDK's
// binder protocol is not known, so binding hands the transfer app (in this process) a Binder that holds a
// new instance of the DataBackupRestore class named by the service's manifest meta-data
// "com.vivo.easytransfer.DataBackupRestore". Only what the code uses is here.
package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.vivo.easytransfer.chunk.DataBackupRestore;

public class EasyTransferService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        try {
            String name = getPackageManager().getServiceInfo(new ComponentName(this, getClass()),
                    PackageManager.GET_META_DATA).metaData.getString("com.vivo.easytransfer.DataBackupRestore");
            return new DataBinder((DataBackupRestore) Class.forName(name).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new IllegalStateException("no DataBackupRestore named for " + getClass().getName(), e);
        }
    }

    /** What the transfer app gets on binding: the app's DataBackupRestore, which it drives. */
    public static class DataBinder extends Binder {
        public final DataBackupRestore dataBackupRestore;

        DataBinder(DataBackupRestore dataBackupRestore) {
            this.dataBackupRestore = dataBackupRestore;
        }
    }
}
