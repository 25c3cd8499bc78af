// Stand-in for com.bbk.cloud.backupsdk.open.ResultCallBack (vendor cloud-backup SDK): receives a handler's
// result code for one step (1 done, 0 failed, as ShotBackupHandler uses it).
package com.bbk.cloud.backupsdk.open;

public interface ResultCallBack {
    void onFinish(int code);
}
