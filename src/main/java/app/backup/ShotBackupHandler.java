/*
 * Exposes an app data snapshot to the backup SDK as one module that streams JSON out during backup
 * and collects it back during restore. For backup, onInitBackup serializes the bean from
 * TransUtils into pendingBytes, and onBackup is then called repeatedly to copy it out chunk by
 * chunk through the shared readOffset cursor. For restore, onInitRestore clears restoredData, each
 * onRestore appends a decoded slice, and onDataWriteAfterRestore hands the whole string to
 * TransUtils and resets the state. The config and summary callbacks describe the module with fixed
 * version numbers that decide whether a backup may be restored.
 */
package app.backup;

import android.content.Context;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;
import com.bbk.cloud.backupsdk.commondatabean.data.DataCompatInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;
import com.bbk.cloud.backupsdk.open.BackupAttachmentInfoCallback;
import com.bbk.cloud.backupsdk.open.BackupConfigCallback;
import com.bbk.cloud.backupsdk.open.BackupDataSummaryCallback;
import com.bbk.cloud.backupsdk.open.IBackupRestoreHandler;
import com.bbk.cloud.backupsdk.open.RestoreAttachmentInfoCallback;
import com.bbk.cloud.backupsdk.open.RestoreConfigCallback;
import com.bbk.cloud.backupsdk.open.ResultCallBack;
import com.google.gson.Gson;
import com.vivo.smartshot.R;
import com.vivo.smartshot.trans.TransUtils;
import com.vivo.smartshot.utils.LogUtils2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ShotBackupHandler implements IBackupRestoreHandler {
    // 模块名
    private final String appName;
    // 模块唯一标识
    private final int moduleId = 123901;
    private final String bizTag = "WP_FENSABEX";
    private final String packageName;
    /**
     * Application context taken in the constructor, so the handler does not keep alive whatever
     * shorter-lived context the caller passed.
     */
    private Context context;
    /**
     * Serialized snapshot written by onInitBackup and read by onBackup; while it is null or empty,
     * onBackup returns 0.
     */
    private byte[] pendingBytes;
    /**
     * Cursor into pendingBytes for the next onBackup chunk; reset to 0 when a backup starts, when
     * the end is reported, on a copy error and after a restore is written.
     */
    private int readOffset;
    /**
     * Accumulates decoded restore chunks between onInitRestore and onDataWriteAfterRestore.
     */
    private StringBuilder restoredData = new StringBuilder();

    public ShotBackupHandler(Context context) {
        super();
        this.context = context.getApplicationContext();
        appName = this.context.getString(R.string.app_name);
        packageName = this.context.getPackageName();
    }

    /**
     * 获取备份数据
     */
    @Override
    public int onBackup(int moduleId, byte[] buffer) throws IOException {
        // Calls for other module ids fall through and return 0 without touching the cursor.
        if (moduleId == this.moduleId) {
            if (pendingBytes == null || pendingBytes.length == 0) {
                LogUtils2.info("ShotBackupHandlerImpl", "onBackup no data bytes");
                return 0;
            }
            // Reaching here means the previous call copied the last bytes, so -1 signals the end,
            // and rewinding the cursor lets a later pass start again from the first byte.
            if (readOffset >= pendingBytes.length) {
                LogUtils2.info("ShotBackupHandlerImpl", "onBackup position is longer than data bytes");
                readOffset = 0;
                return -1;
            }
            // The chunk is capped by the caller's buffer, then trimmed to what is left: for 10000
            // bytes and a 4096-byte buffer the calls return 4096, 4096, 1808, then -1.
            int chunkSize = Math.min(buffer.length, pendingBytes.length);
            try {
                int remaining = pendingBytes.length - readOffset;
                if (remaining > 0 && remaining < chunkSize) {
                    chunkSize = remaining;
                } else if (remaining <= 0) {
                    // no data left
                    return -1;
                }
                // Data always lands at the start of buffer, so the caller must consume it before
                // the next call overwrites it.
                System.arraycopy(pendingBytes, readOffset, buffer, 0, chunkSize);
                readOffset += chunkSize;
                LogUtils2.info("ShotBackupHandlerImpl", moduleId + " onBackup length = " + chunkSize);
                return chunkSize;
            } catch (Exception e) {
                LogUtils2.error("ShotBackupHandlerImpl", "onBackup error: " + e.getMessage());
                // Rewinds the cursor so a retried backup resends from the first byte.
                readOffset = 0;
                throw new IOException("onBackup exception", e);
            }
        }
        return 0;
    }

    /**
     * 恢复备份数据
     */
    @Override
    public void onDataWriteAfterRestore(int moduleId, ResultCallBack resultCallBack) {
        if (moduleId == this.moduleId) {
            try {
                // The JSON string is handed over only here, after all onRestore chunks have
                // arrived, so nothing from a partial stream is applied before this call.
                TransUtils.INSTANCE.setOutTransBean(restoredData.toString());
                TransUtils.INSTANCE.setData();
                // Cleared only on success; after an exception the buffer keeps its content until
                // onInitRestore clears it.
                restoredData = new StringBuilder();
                readOffset = 0;
                // 1 reports success to the callback and 0 reports failure.
                resultCallBack.onFinish(1);
            } catch (Exception e) {
                LogUtils2.error("ShotBackupHandlerImpl", "onDataWriteAfterRestore error:" + e);
                resultCallBack.onFinish(0);
            }
        }
    }

    /**
     * 备份项配置
     */
    @Override
    public void onGetConfigForBackup(BackupConfigCallback backupConfigCallback) {
        // Always offers exactly one backup item, declared as supported with code 1.
        ArrayList<SubModuleBackupConfig> configs = new ArrayList<>();
        SubModuleBackupConfig c = new SubModuleBackupConfig.Builder()
                .setModuleId(moduleId) // 模块ID
                .setBizTag(bizTag)    // 业务标识，标识同一应用不同的备份项
                .setModuleName(appName) // 模块名
                .setSupportCode(1) // 备份支持状态码
                .setPkgName(packageName) // 应用包名
                .build();
        configs.add(c);
        backupConfigCallback.onConfigFinish(configs);
    }

    /**
     * 数据恢复时到配置
     */
    @Override
    public void onGetConfigForRestore(
            int moduleId,
            DataSummaryInfo dataSummaryInfo,
            RestoreConfigCallback restoreConfigCallback) {
        int supportCode;
        // Minimum parser version the backup declares it needs; onGetSummaryForBackup writes 1000
        // for backups made here.
        int lastRsv = dataSummaryInfo.getDataCompatInfo().getMinRsvVerWhenRestore();
        int toVer = 1000;
        // The local parser version is 1000, so a backup needing 1001 gets -1008 and one needing
        // 1000 or less gets 1.
        if (toVer < lastRsv) {
            // 新备份数据不能被老版本恢复
            supportCode = -1008;
        } else {
            supportCode = 1;
        }

        SubModuleRestoreConfig config = new SubModuleRestoreConfig.Builder()
                .setModuleId(this.moduleId)
                .setModuleName(appName)
                .setSupportCode(supportCode)
                .build();
        restoreConfigCallback.onConfigFinish(config);
    }

    /**
     * 恢复附件下载信息
     */
    @Override
    public void onGetDownloadAttachmentInRestore(int moduleId, List errorInfos,
            RestoreAttachmentInfoCallback restoreAttachmentInfoCallback) {
    }

    /**
     * 备份模块数据总结
     */
    @Override
    public void onGetSummaryForBackup(int moduleId,
            BackupDataSummaryCallback backupDataSummaryCallback) {
        DataSummaryInfo summaryInfo = null;
        // Other module ids get a null summary.
        if (moduleId == this.moduleId) {
            DataCompatInfo info = new DataCompatInfo.Builder()
                    .setResolveVersion(1000)// 该数据解析器的版本
                    .setMinRsvVerWhenRestore(1000)// 当前版本支持恢复数据的最小版本
                    .setAppVerCode(6500)// App当前版本
                    .build();

            // The count and size are fixed values, not measured from pendingBytes.
            summaryInfo = new DataSummaryInfo.Builder()
                    .setModuleId(moduleId)// 模块唯一标识
                    .setHasAttachment(false)// 是否有附件
                    .setDataCount(100).setDataSize(100L)// 数据大小
                    .setDataCompatInfo(info)
                    .build();
        }

        backupDataSummaryCallback.onDataSummaryFinish(summaryInfo);
    }

    /**
     * 备份附件信息
     */
    @Override
    public void onGetUploadAttachmentInBackup(
            int moduleId,
            BackupAttachmentInfoCallback backupAttachmentInfoCallback) {
        // An empty list, matching setHasAttachment(false) in the summary.
        backupAttachmentInfoCallback.onAttachmentFinish(new ArrayList<>());
    }

    /**
     * 准备备份数据
     */
    @Override
    public void onInitBackup(int moduleId, ResultCallBack resultCallBack) {
        // Does not check moduleId, so an init for any module rebuilds the snapshot and rewinds the
        // cursor.
        TransUtils.INSTANCE.setInTransBean();
        Gson gson = new Gson();
        // getBytes() uses the platform default charset, which on Android is UTF-8, the charset
        // onRestore decodes with.
        pendingBytes =
                gson.toJson(TransUtils.INSTANCE.getTransBean()).getBytes();
        readOffset = 0;
        resultCallBack.onFinish(1);
    }

    /**
     * 准备恢复备份数据
     */
    @Override
    public void onInitRestore(int moduleId, ResultCallBack resultCallBack) {
        if (moduleId == this.moduleId) {
            // Only the matching module clears the buffer, but success is reported for every module
            // id.
            restoredData = new StringBuilder();
        }
        resultCallBack.onFinish(1);
    }

    /**
     * 恢复备份数据
     */
    @Override
    public void onRestore(int moduleId, byte[] data, int position, int dataSize) {
        // A dataSize of -1 is skipped; each other chunk is decoded on its own and appended in
        // arrival order.
        if (moduleId == this.moduleId && dataSize != -1) {
            try {
                restoredData.append(new String(data, position, dataSize, StandardCharsets.UTF_8));
            } catch (Exception e) {
                LogUtils2.error("ShotBackupHandlerImpl", "onRestore error: " + e.getMessage());
            }
        }
    }
}
