// Stand-in for com.bbk.cloud.backupsdk.open.RestoreAttachmentInfoCallback (vendor cloud-backup SDK): the
// callback handed to a handler for attachment downloads on restore. The code never calls it, so it is empty.
package com.bbk.cloud.backupsdk.open;

public interface RestoreAttachmentInfoCallback {
}
