/*
 * Moves the item behind the current share Uri into the recycle bin. It reads the recycle
 * parameters and the file path for that Uri, and calls insertIntoBin only when both are present.
 */
package com.vivo.smartshot.ui;

import android.content.ContentValues;
import android.text.TextUtils;

import com.vivo.smartshot.utils.GalleryFileUtils;
import com.vivo.smartshot.utils.GalleryServiceUtils;

public class MediaSaveTask implements Runnable {
    @Override
    public void run() {
        ContentValues values = GalleryFileUtils.getInstance().getGalleryRecycleParams(GalleryFileUtils.getInstance().getShareUri());
        String filePath = GalleryFileUtils.getInstance().getFilePath(GalleryFileUtils.getInstance().getShareUri());
        if (values != null && !TextUtils.isEmpty(filePath)) {
            GalleryServiceUtils.getInstance().insertIntoBin(values, filePath, true, 2);
        }
    }
}
