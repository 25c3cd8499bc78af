/*
 * Chooses and reports external storage for saving files. getWritableStorageDir prefers primary
 * external storage when it is mounted with at least 15 MB free. Otherwise it falls back to an SD
 * card path built from the device's storage volume list, and it records which one it picked. A
 * static externalStoragePath, refreshed by refreshStoragePath, backs the static free-space checks
 * and the access queries that delegate to StorageUtils. The single instance is created lazily
 * through a nested holder class.
 */
package com.vivo.smartshot.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import app.config.DeviceConfig2;
import app.fensabex.util.StorageUtils;

import com.vivo.smartshot.utils.LogUtils2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;

public class VivoStorageManager {

    /**
     * Starts as the primary external storage directory and is replaced by refreshStoragePath;
     * being static, it is shared by all callers.
     */
    private static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private StorageManager storageManager;
    /**
     * Set as a side effect of getSdCardPath and read back through getSdCardUuid.
     */
    private String sdCardUuid;
    private boolean usingPrimaryStorage;

    private VivoStorageManager() {
    }

    public static VivoStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String getSdCardPath(StorageVolume[] volumes) {
        if (volumes != null
                && volumes.length > 1) {
            // The second volume is taken as the SD card; if its UUID contains "emulated", the
            // first volume's UUID is used instead.
            sdCardUuid = volumes[1].getUuid();
            if (sdCardUuid != null && sdCardUuid.contains("emulated")) {
                sdCardUuid = volumes[0].getUuid();
            }
            String sdCardPath = "/storage/" + sdCardUuid;
            LogUtils2.info("VivoStorageManager", "sd_card_path:" + sdCardPath);
            return sdCardPath;
        } else {
            return null;
        }
    }

    public static boolean hasEnoughSpace() {
        // 15 MB is the same threshold that hasAvailableSpace uses.
        return getExternalFreeSpaceMb() >= 15L;
    }

    public static long getExternalFreeSpaceMb() {
        return StorageUtils.getAvailableMb(externalStoragePath);
    }

    public File getWritableStorageDir() {
        // Reset to true on each call and cleared only when the SD card is returned, so a null
        // result leaves it true.
        usingPrimaryStorage = true;
        File primaryStore = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasAvailableSpace(primaryStore)) {
            return primaryStore;
        }
        if (this.storageManager == null) {
            // Fetched once from the application context and then cached.
            this.storageManager = (StorageManager) DeviceConfig2.appContext.getSystemService(Context.STORAGE_SERVICE);
        }
        String sdPath = getSdCardPath(this.getVolumeList(this.storageManager));
        if (sdPath == null) {
            LogUtils2.error("VivoStorageManager", "SD card unavaible!");
            return null;
        }
        File secondaryStore = new File(sdPath);
        if (this.hasAvailableSpace(secondaryStore)) {
            usingPrimaryStorage = false;
            return secondaryStore;
        } else {
            return null;
        }
    }

    public String getSdCardUuid() {
        return this.sdCardUuid;
    }

    public String getExternalVolumeName(Context context) {
        Set<String> externalVolumeNames = MediaStore.getExternalVolumeNames(context);
        if (externalVolumeNames.size() > 1) {
            // The second entry in the set's iteration order is taken as the SD card volume; with
            // one or no external volume the result is null.
            String sdCardVolume = (String) externalVolumeNames.toArray()[1];
            LogUtils2.debug("VivoStorageManager", "sd_card_name:" + sdCardVolume);
            return sdCardVolume;
        }
        return null;
    }

    public String getExternalStoragePath() {
        return externalStoragePath;
    }

    public StorageVolume[] getVolumeList(StorageManager storageManager) {
        // Returned on failure, so getSdCardPath sees fewer than two volumes and yields null.
        StorageVolume[] storageVolumes = new StorageVolume[0];
        try {
            Method method = Class.forName("android.os.storage.StorageManager").getMethod("getVolumeList", new Class[0]);
            method.setAccessible(true);
            return (StorageVolume[]) method.invoke(storageManager, new Object[0]);
        } catch (Exception e) {
            LogUtils2.error("VivoStorageManager", "getVolumeList:" + e);
            return storageVolumes;
        }
    }

    public boolean hasAvailableSpace(File path) {
        long availableMb;
        try {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            long totalBlocks = stat.getBlockCountLong();
            if (blockSize <= 0 || totalBlocks <= 0) {
                return false;
            }
            // Shifting right by 20 divides bytes by 1,048,576 to get whole megabytes: 5,000 free
            // blocks of 4,096 bytes are 20,480,000 bytes, which is 19 MB and passes the 15 MB
            // test.
            availableMb = (availableBlocks * blockSize) >> 20;
        } catch (IllegalArgumentException e) {
            LogUtils2.error("VivoStorageManager", " hasAvailableMemory error:" + e.getMessage());
            // -1 makes a path that StatFs rejects count as having no space.
            availableMb = -1;
        }
        LogUtils2.info("VivoStorageManager", "file : " + path.getAbsolutePath() + " ,availSDSize : " + availableMb);
        if (availableMb >= 15L) {
            return true;
        }
        return false;
    }

    public boolean isUsingPrimaryStorage() {
        return usingPrimaryStorage;
    }

    public boolean hasStorageAccess() {
        return StorageUtils.isPathInStorage(DeviceConfig2.appContext, externalStoragePath);
    }

    public boolean hasStorageAccessTo(String path) {
        return StorageUtils.isPathInStorage(DeviceConfig2.appContext, path);
    }

    public boolean isStorageFull(Context context) {
        return StorageUtils.checkStorageAndReset(context);
    }

    public String refreshStoragePath() {
        String storagePath = StorageUtils.getExternalStoragePath(DeviceConfig2.appContext);
        // Falls back to the primary external storage directory when StorageUtils returns no path.
        if (storagePath == null) {
            externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            externalStoragePath = storagePath;
        }
        long freeSpace = StorageUtils.getAvailableMb(externalStoragePath);
        LogUtils2.debug("VivoStorageManager", "setAvailableStoragePath:" + externalStoragePath + " freeSpace=" + freeSpace);
        return externalStoragePath;
    }

    /**
     * The holder class is initialized on first access to INSTANCE, which creates the instance
     * lazily and only once under the JVM's class initialization rules.
     */
    private static abstract class  InstanceHolder {
        private static final VivoStorageManager INSTANCE = new VivoStorageManager();
    }
}
