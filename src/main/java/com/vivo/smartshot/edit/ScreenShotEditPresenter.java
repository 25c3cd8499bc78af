/*
 * Saves, shares and deletes an edited screenshot on behalf of an edit screen, and reports progress
 * back through the EditView callbacks. A save starts at saveImageAsync, which queues
 * saveOnBackground on a single-thread pool. saveOnBackground may show a first-save tip and then
 * calls saveImage. saveImage writes the bitmap to a new file, inserts it into MediaStore as
 * newUri, adds EXIF and ICC data, and then acts on the action code by finishing, sharing or
 * reshowing. oldUri holds the screenshot being edited and newUri the last saved copy; both are
 * read again by deleteScreenshotUris on a separate fixed thread pool. A share-done broadcast
 * receiver, added by registerShareReceiver and removed by unregisterShareReceiver, tells the view
 * when a share completes and can trigger deletion.
 */
package com.vivo.smartshot.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.torviria.widget.dialog.VDialogBuilder;
import com.vivo.imageprocess.codec.ImageCodecEngine;
import com.vivo.smartshot.R;
import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.ui.ShotDialogGuideActivity;
import com.vivo.smartshot.ui.dialog.EditSaveOpenOverDialog;
import com.vivo.smartshot.utils.IccProfileUtils;
import com.vivo.smartshot.utils.GalleryRecycleHelper;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.GalleryAppUtils;
import com.vivo.smartshot.utils.GalleryInstallUtils;
import com.vivo.smartshot.utils.ScreenshotConstants;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.vdc.FensaBexEventParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.analytics.EventReporter;

import extendinfo.ExtendInfoUtils;

import prefs.FensaBexPrefs;

import share.ShareConstants;

public class ScreenShotEditPresenter {
    private Dialog dialog;
    private Uri newUri;
    private Uri oldUri;
    /**
     * Set true at the start of saveImage and false at its end, on whichever thread runs the save;
     * volatile so isSaving sees the value from another thread.
     */
    private volatile boolean saving;
    /**
     * Read on the save thread when picking the screenshot root folder and when sharing, but set by
     * the caller through setShareFlag, hence volatile.
     */
    private volatile boolean shareFlag;
    private final EditView view;
    /**
     * Created lazily in handleImageUri, and only when that method receives an Activity;
     * setEditorPath dereferences it, so it depends on that call having happened first.
     */
    private GalleryInstallUtils presenter = null;
    /**
     * Acts only on intents addressed to the com.vivo.smartshot package whose share_success extra
     * is true; an intent with no package or a false extra is only logged.
     */
    private BroadcastReceiver shareStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.i("ScreenShotEditPresenter", "shareStatusReceiver:" + intent.getPackage());
            if (intent.getPackage() != null && intent.getPackage().equals("com.vivo.smartshot")) {
                LogUtils2.i("ScreenShotEditPresenter", "shareStatusReceiver:" + intent.getBooleanExtra("share_success", false));
                if (intent.getBooleanExtra("share_success", false)) {
                    ScreenShotEditPresenter.this.view.onShareDone();
                    // Auto-delete after sharing needs both the share setting and an enabled
                    // recycle area; action type 3 then deletes only oldUri, and only when the
                    // cover preference is set.
                    if (FensaBexUtil.isShareAutoDelete() && GalleryRecycleHelper.isRecycleEnabled(context)) {
                        ScreenShotEditPresenter.this.deleteScreenshotAsync(context, 3);
                    }
                }
            }
        }
    };

    /**
     * Callbacks are invoked on the thread running saveImage, which is the single-thread pool when
     * the save comes through saveImageAsync; share and dialog callbacks arrive on the receiver or
     * dialog thread.
     */
    interface EditView {
        void hideProgress();

        void onFinish();

        void onSaveStart();

        void onShareDone();

        void showFirstSaveTip();

        void showImage(String str);
    }

    /**
     * The given uri becomes oldUri; newUri stays null until a save inserts a MediaStore row.
     */
    public ScreenShotEditPresenter(EditView view, Uri imageUri) {
        this.view = view;
        this.oldUri = imageUri;
    }

    /**
     * Resolves the file path of a MediaStore item through its _data column and reads its extend
     * info from that file. Returns null for a null cursor, an empty result, a null path or any
     * exception, and saveImage then writes no extend info. try-with-resources closes the cursor on
     * every path.
     */
    private Map getExtendInfoByUri(Context context, Uri imageUri) {
        String selectedImage;
        String[] filePathColumn = {"_id", "_data"};
        try (Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null)) {
            if (cursor == null) {
                LogUtils2.i("ScreenShotEditPresenter", "getExtendInfoByUri: cursor is null");
                return null;
            } else if (!cursor.moveToFirst()) {
                LogUtils2.i("ScreenShotEditPresenter", "getExtendInfoByUri: no item for " + imageUri);
                return null;
            } else {
                int columnIndex = cursor.getColumnIndex(filePathColumn[1]);
                selectedImage = cursor.getString(columnIndex);
                if (selectedImage == null) {
                    LogUtils2.i("ScreenShotEditPresenter", "getExtendInfoByUri: path is null");
                    return null;
                }
                return ExtendInfoUtils.getExtendInfo(selectedImage);
            }
        } catch (Exception e) {
            LogUtils2.i("ScreenShotEditPresenter", "getExtendInfoByUri: Exception " + e);
            return null;
        }
    }

    /**
     * Shows an image given by uri. The view is left untouched when the uri is null or fails the
     * validity check, so a failed insert (null newUri) shows nothing. hideProgress is called only
     * when the gallery app is missing, and the uri is turned into a file path before it is passed
     * to showImage.
     */
    private void handleImageUri(Context context, Uri imageUri) {
        Activity activity;
        if (this.presenter == null && (context instanceof Activity)) {
            activity = (Activity) context;
            this.presenter = new GalleryInstallUtils(activity, true);
        }
        if (imageUri == null || !FensaBexUtil.isUriValid(context, imageUri.toString())) {
            return;
        }
        if (!GalleryAppUtils.isInstalled(context)) {
            this.view.hideProgress();
        }
        String imagePath = FensaBexUtil.getPathFromUri(context, imageUri);
        this.view.showImage(imagePath);
    }

    /**
     * Deletes screenshot rows on a pool thread, and does nothing when oldUri is null or invalid.
     * Any actionType other than 3 deletes oldUri and also newUri when that is a distinct valid
     * uri; for example, type 5 from onGuideConfirm after a save removes both. Type 3 deletes only
     * oldUri, and only if the key_edit_open_cover preference is true.
     */
    private void deleteScreenshotUris(Context context, int actionType) {
        Uri uri = this.oldUri;
        if (uri != null && FensaBexUtil.isUriValid(context, uri.toString())) {
            if (actionType != 3) {
                LogUtils2.i("ScreenShotEditPresenter", "deleteScreenshot-oldUri: " + this.oldUri);
                context.getContentResolver().delete(this.oldUri, null, null);
                Uri uri2 = this.newUri;
                // This is a reference comparison: newUri is skipped only when it is the very same
                // object as oldUri or is null.
                if (uri2 != this.oldUri && uri2 != null && FensaBexUtil.isUriValid(context, uri2.toString())) {
                    LogUtils2.i("ScreenShotEditPresenter", "deleteScreenshot-newUri: " + this.newUri);
                    context.getContentResolver().delete(this.newUri, null, null);
                    return;
                }
                return;
            }
            boolean isDeleted = FensaBexPrefs.getBoolean2(context, "key_edit_open_cover", false);
            if (isDeleted) {
                LogUtils2.i("ScreenShotEditPresenter", "deleteScreenshot-saveAndShare: " + this.oldUri);
                context.getContentResolver().delete(this.oldUri, null, null);
            }
        }
    }

    /**
     * Cancelling the leave dialog only reports the click; the editor stays open.
     */
    private void onLeaveCancel(DialogInterface dialog, int which) {
        reportPopClick("4", "4");
    }

    /**
     * Confirming leave finishes the view without saving, then reports the click.
     */
    private void onLeaveConfirm(DialogInterface dialog, int which) {
        this.view.onFinish();
        reportPopClick("4", "5");
    }

    /**
     * For action 2 the first-save tip is shown while the key_edit_first_save preference is still
     * false; this method does not set that preference. Both branches then save with the same
     * arguments.
     */
    private void saveOnBackground(int what, Context context, Bitmap bitmap, String mScreenShotType, boolean bShowImage, ColorSpace colorSpace) {
        if (what == 2 && !FensaBexPrefs.getBoolean2(context, "key_edit_first_save", false)) {
            this.view.showFirstSaveTip();
            saveImage(context, bitmap, what, mScreenShotType, bShowImage, colorSpace);
            return;
        }
        saveImage(context, bitmap, what, mScreenShotType, bShowImage, colorSpace);
    }

    private void onGuideCancel(DialogInterface dialog, int which) {
        reportPopClick("3", "4");
    }

    /**
     * Deletion is queued on the fixed pool before onFinish, so the rows may still be present when
     * the view finishes.
     */
    private void onGuideConfirm(Context context, DialogInterface dialog, int which) {
        reportPopClick("3", "3");
        deleteScreenshotAsync(context, 5);
        this.view.onFinish();
    }

    /**
     * Sends one click event carrying the popup type and the button code, both as strings.
     */
    private void reportPopClick(String type, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(FensaBexEventParams.POP_WINDOW_TYPE.getName(), type);
        map.put(FensaBexEventParams.POP_WINDOW_CLICK_BTN_TYPE.getName(), value);
        EventReporter.report("A346|10058", map);
    }

    public void setShareFlag(boolean shareFlag) {
        this.shareFlag = shareFlag;
    }

    /**
     * The dialog is kept in this.dialog so that dismissDialog can close it; touching outside does
     * not cancel it, and the caller's listener runs on dismiss.
     */
    public void showConfirmDialog(final Context context, DialogInterface.OnDismissListener listener) {
        Dialog create = new VDialogBuilder(context, R.style.ImmerseDialogStyle).J(R.string.shotdialog_guide_2).C(R.string.un_delete, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ScreenShotEditPresenter.this.onGuideCancel(dialogInterface, i);
            }
        }).G(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ScreenShotEditPresenter.this.onGuideConfirm(context, dialogInterface, i);
            }
        }).a();
        create.setCanceledOnTouchOutside(false);
        create.setOnDismissListener(listener);
        create.show();
        this.dialog = create;
        EventReporter.reportParam(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "3", "A346|10057");
    }

    /**
     * The field is set to null after a successful unregister, so a second call only logs.
     * Exceptions, such as the one Context.unregisterReceiver throws for a receiver that was never
     * registered, are caught and logged.
     */
    public void unregisterShareReceiver(Context context) {
        try {
            if (this.shareStatusReceiver != null) {
                LogUtils2.i("ScreenShotEditPresenter", "unregisterShareBroadcastReceiver");
                context.unregisterReceiver(this.shareStatusReceiver);
                this.shareStatusReceiver = null;
            } else {
                LogUtils2.i("ScreenShotEditPresenter", "unregisterShareBroadcastReceiver shareStatusReceiver is null!");
            }
        } catch (Exception e) {
            LogUtils2.e("ScreenShotEditPresenter", "unregisterShareBroadcastReceiver error: " + e);
        }
    }

    /**
     * When the launcher taskbar is shown for other apps and the context passes the
     * launcher-package check, an overlay dialog is built on the application context. Otherwise the
     * guide activity is started with guideType 5.
     */
    public void showGuideDialog(Context context) {
        EventReporter.reportParam(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "5", "A346|10057");
        if (FensaBexUtil.isLauncherTaskBarShowForOthers(context) && FensaBexUtil.isLauncherPackage(context)) {
            EditSaveOpenOverDialog dialog = new EditSaveOpenOverDialog(context.getApplicationContext());
            dialog.createDialog();
            return;
        }
        Intent intent = new Intent(context, ShotDialogGuideActivity.class);
        intent.putExtra("guideType", 5);
        FensaBexUtil.startActivitySafely(context, intent, null);
    }

    /**
     * With bShowImage true, a new file and MediaStore row are created and later steps use newUri;
     * with it false, nothing is written and the action applies to oldUri. The action code then
     * picks finish (2), share (3) or reshow (4); any other value only saves.
     */
    public void saveImage(Context context, Bitmap bitmap, int action, String mScreenShotType, boolean bShowImage, ColorSpace colorSpace) {
        LogUtils2.d("ScreenShotEditPresenter", "save image.." + (bitmap == null ? "" : bitmap.getColorSpace()));
        this.saving = true;
        if (VivoStorageManager.getInstance().getExternalStoragePath() != null) {
            VivoStorageManager.getInstance().getWritableStorageDir();
        }
        // The screenshot type sets the mime type here, and the extension and compress format
        // below.
        boolean isJpeg = FensaBexUtil.isJpegShotType(mScreenShotType);
        String mimeType;
        if (isJpeg) {
            mimeType = "image/jpeg";
        } else {
            mimeType = "image/png";
        }
        // colorSpace must be non-null whenever bitmap is non-null, because its name is compared.
        // setColorSpace relabels the pixels rather than converting them.
        if (bitmap != null && !colorSpace.getName().equals(bitmap.getColorSpace().getName())) {
            bitmap.setColorSpace(colorSpace);
            LogUtils2.i("ScreenShotEditPresenter", "saveOperate: Transformed color space");
        }
        if (bShowImage) {
            // Extend info from the original screenshot is read so it can be carried into the new
            // file.
            Map extendInfo = getExtendInfoByUri(context, this.oldUri);
            File screenshotDir = new File(FensaBexUtil.getScreenshotRootPath(this.shareFlag));
            long currentTimeMillis = System.currentTimeMillis();
            // The name has one-second resolution, so two saves within the same second produce the
            // same display name and path.
            String dateText = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date(currentTimeMillis));
            Bitmap.CompressFormat compressFormat = isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            String extension = isJpeg ? ".jpg" : ".png";
            String displayName = String.format(ScreenshotConstants.screenshotNameFormat, dateText, extension);
            String absolutePath = new File(screenshotDir, displayName).getAbsolutePath();
            LogUtils2.i("ScreenShotEditPresenter", "doInBackground mScreenshotDir = " + screenshotDir + "  mScreenShotType: " + mScreenShotType);
            // Set once the file is complete; the failure toast is shown otherwise.
            boolean written = false;
            try {
                // Write failures are logged and rethrown, so the MediaStore insert below is
                // skipped when the file is incomplete.
                try (OutputStream stream = new FileOutputStream(absolutePath)) {
                    // Long shots are always encoded as JPEG at quality 95 by ImageCodecEngine over
                    // rows 0 to the full height, whatever the chosen format. Other types use
                    // Bitmap.compress, which ignores the quality for PNG.
                    if ("longshot".equals(mScreenShotType)) {
                        byte[] jpegData = ImageCodecEngine.saveImageToJpegMem(bitmap, 0, bitmap.getHeight(), 95);
                        LogUtils2.i("ScreenShotEditPresenter", "saveImageToJpegMem length:" + jpegData.length
                                + ";start:0;bitmap Height:" + bitmap.getHeight());
                        stream.write(jpegData);
                    } else {
                        bitmap.compress(compressFormat, 95, stream);
                    }
                    // Extend info is appended to the same stream after the image bytes, before the
                    // flush.
                    if (extendInfo != null) {
                        ExtendInfoUtils.writeExtendInfo(stream, extendInfo);
                    }
                    stream.flush();
                    written = true;
                } catch (Exception e) {
                    LogUtils2.e("ScreenShotEditPresenter", "output error: " + e);
                    throw e;
                }
                LogUtils2.i("ScreenShotEditPresenter", "compress done.");
                // The _data column points the new row at the file just written, so MediaStore
                // indexes that file rather than creating its own.
                ContentValues values = new ContentValues();
                ContentResolver contentResolver = context.getContentResolver();
                values.put("datetaken", Long.valueOf(currentTimeMillis));
                values.put("mime_type", mimeType);
                values.put("_display_name", displayName);
                values.put("_data", absolutePath);
                // When the primary storage is not in use, the row goes into the volume named by
                // the lowercased SD card UUID.
                if (VivoStorageManager.getInstance().isUsingPrimaryStorage()) {
                    this.newUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    String volumeName = VivoStorageManager.getInstance().getSdCardUuid().toLowerCase(Locale.getDefault());
                    this.newUri = contentResolver.insert(MediaStore.Images.Media.getContentUri(volumeName), values);
                    LogUtils2.i("ScreenShotEditPresenter", " save into sdcard = " + volumeName);
                }
                // Reopens the new row read-write to rewrite its EXIF. Any exception here is logged
                // and the save carries on to the ICC and cover steps.
                try (ParcelFileDescriptor descriptor = contentResolver.openFile(this.newUri, "rw", null)) {
                    ExifInterface exif = new ExifInterface(descriptor.getFileDescriptor());
                    // 65535 is the EXIF value for an uncalibrated color space
                    if (IccProfileUtils.isDisplayP3(bitmap) && "longshot".equals(mScreenShotType)) {
                        exif.setAttribute("ColorSpace", "65535");
                    }
                    exif.saveAttributes();
                } catch (Exception e) {
                    LogUtils2.e("ScreenShotEditPresenter", "writeExifError: " + e);
                }
                // Display P3 long shots also get an ICC profile written through the new uri, after
                // the EXIF attributes are saved.
                if ("longshot".equals(mScreenShotType) && IccProfileUtils.isDisplayP3(bitmap)) {
                    IccProfileUtils.writeIccToUri(context, this.newUri, true);
                }
                // Replace the original screenshot with the edited one
                if (FensaBexPrefs.getBoolean2(context, "key_edit_open_cover", false)) {
                    Uri savedUri = this.newUri;
                    Uri originalUri = this.oldUri;
                    if (savedUri != originalUri && originalUri != null && FensaBexUtil.isUriValid(context, originalUri.toString())) {
                        context.getContentResolver().delete(this.oldUri, null, null);
                    }
                }
                LogUtils2.i("ScreenShotEditPresenter", "mediaStore insert success = " + values);
            } catch (Exception e) {
                LogUtils2.e("ScreenShotEditPresenter", "unable to save = " + e);
            } finally {
                // For action 2, onSaveStart signals a failure when the file was not completed or
                // the insert returned no uri; onFinish follows in every case.
                if (action == 2) {
                    if (!written || this.newUri == null) {
                        this.view.onSaveStart();
                    }
                    this.view.onFinish();
                } else if (action == 3) {
                    // Sharing happens only if the insert produced a valid uri; otherwise nothing
                    // is shared and no callback reports it.
                    Uri savedUri = this.newUri;
                    if (savedUri != null && FensaBexUtil.isUriValid(context, savedUri.toString())) {
                        FensaBexUtil.shareImageToTarget(context, this.newUri, mimeType, ShareConstants.EDIT_SHARE_TYPE, false, this.shareFlag);
                    }
                } else if (action == 4) {
                    // handleImageUri returns early on a null newUri, so a failed insert leaves the
                    // displayed image unchanged.
                    handleImageUri(context, this.newUri);
                }
                // The bitmap goes to recycleBitmap after every action in this branch, so callers
                // should not use it after saving.
                FensaBexUtil.recycleBitmap(bitmap);
            }
        } else {
            // Without a new file, each action works on oldUri; only the share action passes the
            // bitmap to recycleBitmap.
            LogUtils2.i("ScreenShotEditPresenter", "share no save new image");
            if (action == 2) {
                this.view.onFinish();
            } else if (action == 3) {
                FensaBexUtil.shareImageToTarget(context, this.oldUri, mimeType, ShareConstants.EDIT_SHARE_TYPE, false, this.shareFlag);
                FensaBexUtil.recycleBitmap(bitmap);
            } else if (action == 4) {
                handleImageUri(context, this.oldUri);
            }
        }
        // Cleared only after the action has run, so isSaving also stays true while finish, share
        // or reshow is under way.
        this.saving = false;
    }

    /**
     * A null context only logs. Deletion runs on the fixed pool, not the single save pool, so it
     * is not ordered with respect to a pending save.
     */
    public void deleteScreenshotAsync(final Context context, final int actionType) {
        if (context == null) {
            LogUtils2.w("ScreenShotEditPresenter", "deleteScreenshot, context is null ");
        } else {
            ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
                @Override
                public final void run() {
                    ScreenShotEditPresenter.this.deleteScreenshotUris(context, actionType);
                }
            });
        }
    }

    /**
     * Only the confirm dialog is stored; the leave dialog from showLeaveDialog is not closed here.
     */
    public void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * This dialog is not stored in this.dialog and gets no dismiss listener; its confirm button
     * finishes the view.
     */
    public void showLeaveDialog(Context context) {
        EventReporter.reportParam(FensaBexEventParams.POP_WINDOW_TYPE.getName(), "4", "A346|10057");
        Dialog create = new VDialogBuilder(context, R.style.ImmerseDialogStyle).J(R.string.crop_leave_dialog).C(R.string.un_delete, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ScreenShotEditPresenter.this.onLeaveCancel(dialogInterface, i);
            }
        }).G(R.string.crop_leave, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ScreenShotEditPresenter.this.onLeaveConfirm(dialogInterface, i);
            }
        }).a();
        create.setCanceledOnTouchOutside(false);
        create.show();
    }

    public boolean isSaving() {
        return this.saving;
    }

    /**
     * Requires presenter to be non-null, which means handleImageUri must already have run with an
     * Activity context.
     */
    public void setEditorPath(String path) {
        this.presenter.load(path, false);
    }

    /**
     * Passing the permission string means only senders holding that permission can deliver the
     * share-done action to this receiver.
     */
    public void registerShareReceiver(Context context) {
        LogUtils2.i("ScreenShotEditPresenter", "registerShareBroadcastReceiver");
        IntentFilter shareSuccessFilter = new IntentFilter();
        shareSuccessFilter.addAction("vivo.intent.system_share_done");
        context.registerReceiver(this.shareStatusReceiver, shareSuccessFilter, "com.vivo.smartshot.permission.NOTIFY_SYSTEM_SHARE_STATE", null, 2);
    }

    public void setOldUri(Uri uri) {
        this.oldUri = uri;
    }

    /**
     * The single-thread pool runs queued saves one at a time in submission order, so oldUri and
     * newUri are not changed by two saves at once.
     */
    public void saveImageAsync(final Context context, final Bitmap bitmap, final int action, final String mScreenShotType, final boolean bShowImage, final ColorSpace colorSpace) {
        ThreadPoolUtils.getSingleThreadPool().execute(new Runnable() {
            @Override
            public final void run() {
                ScreenShotEditPresenter.this.saveOnBackground(action, context, bitmap, mScreenShotType, bShowImage, colorSpace);
            }
        });
    }
}
