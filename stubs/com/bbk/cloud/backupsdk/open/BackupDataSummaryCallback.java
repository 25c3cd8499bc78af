// Stand-in for com.bbk.cloud.backupsdk.open.BackupDataSummaryCallback (vendor cloud-backup SDK): receives the
// summary of the data a handler will back up.
package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

public interface BackupDataSummaryCallback {
    void onDataSummaryFinish(DataSummaryInfo summaryInfo);
}
