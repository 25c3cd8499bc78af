// Stand-in for com.bbk.cloud.backupsdk.open.BackupConfigCallback (vendor cloud-backup SDK): receives the
// backup items a handler offers.
package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;

import java.util.List;

public interface BackupConfigCallback {
    void onConfigFinish(List<SubModuleBackupConfig> configs);
}
