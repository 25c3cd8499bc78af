// Stand-in for com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK, the vendor cloud-backup SDK entry.
// The cloud transport can't be had here: the SDK only keeps the handler the app registers (FensaBexApp).
package com.bbk.cloud.backupsdk.open;

public final class BBKCloudBackupSDK {
    private static final BBKCloudBackupSDK INSTANCE = new BBKCloudBackupSDK();

    private IBackupRestoreHandler mDataHandler;

    private BBKCloudBackupSDK() {
    }

    public static BBKCloudBackupSDK getInstance() {
        return INSTANCE;
    }

    public void registerDataHandler(IBackupRestoreHandler handler) {
        mDataHandler = handler;
    }
}
