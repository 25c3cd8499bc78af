// Stand-in for com.bbk.cloud.backupsdk.open.BackupAttachmentInfoCallback (vendor cloud-backup SDK): receives
// the attachments a handler uploads with its backup.
package com.bbk.cloud.backupsdk.open;

import java.util.List;

public interface BackupAttachmentInfoCallback {
    void onAttachmentFinish(List<?> attachments);
}
