// Stand-in for com.bbk.cloud.backupsdk.open.IBackupRestoreHandler, the vendor cloud-backup SDK's data-handler
// interface: the methods app.backup.ShotBackupHandler implements, as it declares them.
package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

import java.io.IOException;
import java.util.List;

public interface IBackupRestoreHandler {
    void onGetConfigForBackup(BackupConfigCallback backupConfigCallback);

    void onGetSummaryForBackup(int moduleId, BackupDataSummaryCallback backupDataSummaryCallback);

    void onGetUploadAttachmentInBackup(int moduleId, BackupAttachmentInfoCallback backupAttachmentInfoCallback);

    void onInitBackup(int moduleId, ResultCallBack resultCallBack);

    int onBackup(int moduleId, byte[] buffer) throws IOException;

    void onGetConfigForRestore(int moduleId, DataSummaryInfo dataSummaryInfo,
            RestoreConfigCallback restoreConfigCallback);

    void onGetDownloadAttachmentInRestore(int moduleId, List<?> errorInfos,
            RestoreAttachmentInfoCallback restoreAttachmentInfoCallback);

    void onInitRestore(int moduleId, ResultCallBack resultCallBack);

    void onRestore(int moduleId, byte[] data, int position, int dataSize);

    void onDataWriteAfterRestore(int moduleId, ResultCallBack resultCallBack);
}
