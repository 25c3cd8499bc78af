// Stand-in for com.bbk.cloud.backupsdk.open.RestoreConfigCallback (vendor cloud-backup SDK): receives whether
// and how a handler can restore a module.
package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;

public interface RestoreConfigCallback {
    void onConfigFinish(SubModuleRestoreConfig config);
}
