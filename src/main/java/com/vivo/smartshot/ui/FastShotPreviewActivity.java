/*
 * Shows a freshly captured screenshot with quick actions. onCreate reads the image URI and MIME
 * type from the intent and finishes if either is invalid. initViews then decodes the bitmap once,
 * locks orientation to its aspect, feeds it to the zoomable view, uses a blurred copy as the page
 * background and sizes the preview, border and shadow frames from the screen size. The four
 * buttons route through onClick to edit, share, recognition or a delete confirmation; share and
 * recognition close the page at once, and delete closes it once confirmed. onDestroy recycles both
 * bitmaps and tears down the dialog, blur scripts and handler.
 */
package com.vivo.smartshot.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.collect.DataCollectParamValue;
import com.vivo.collect.DataCollectParams;
import com.vivo.collect.DataCollector;
import com.vivo.collect.EventIntent;
import com.vivo.smartshot.R;
import com.vivo.smartshot.util.DeviceUtils;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.util.FileHelper;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.ui.preview.PreviewHelper;
import com.vivo.smartshot.ui.preview.pictureview.ImageSources;
import com.vivo.smartshot.ui.preview.pictureview.SubsamplingScaleImageView;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FastShotPreviewActivity extends Activity implements View.OnClickListener{
    private final static String TAG = "FastShotPreviewActivity";

    private Context context;
    /**预览图的 Uri 路径字符串*/
    private String previewUriStr;
    /**预览图类型*/
    private String previewType;
    /**预览图的 Uri 路径*/
    private Uri previewUri;
    /**预览图*/
    private Bitmap previewBitmap;
    /**
     * Blurred copy of previewBitmap, used as the root background and as the aspect source in
     * adjustLayoutParams; recycled in onDestroy.
     */
    private Bitmap blurBitmap;

    /**
     * Created in the constructor, so it is bound to the looper of the constructing thread; its
     * only job is the delayed finish after a delete.
     */
    private Handler handler;

    /**
     * Created in initBlurScript and destroyed in onDestroy after the script that depends on it.
     */
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;

    private RelativeLayout rootLayout;
    private SubsamplingScaleImageView previewView;
    private ImageView shadowView;
    private ImageView borderView;

    private AlertDialog deleteDialog;

    /**
     * Must be read before initViews, because adjustLayoutParams derives the preview frame from it.
     */
    private Point screenSize;

    /** 判断是否开启智慧识屏功能 */
    private boolean identifyEnabled = true;

    public FastShotPreviewActivity() {
        this.handler = new Handler();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens before any early finish, so even a rejected intent leaves this
        // instance recorded.
        FensaBexApp.getInstance().addActivity(this);

        context = this;
        Intent previewIntent = getIntent();
        if (previewIntent == null) {
            finish();
            return;
        }

        previewUriStr = previewIntent.getStringExtra(EventIntent.Type.SEND_PREVIEW_URI.getValue());
        previewType = previewIntent.getStringExtra(EventIntent.Type.SEND_PREVIEW_TYPE.getValue());
        LogUtils2.info(TAG, "mPreviewUriStr: " + previewUriStr + ", mPreviewType: " + previewType);

        boolean uriValid = DeviceUtils.isUriValid(this, previewUriStr);
        // A missing MIME type rejects the intent as well, because edit and share both pass it on.
        if ( !uriValid || TextUtils.isEmpty(previewType)) {
            LogUtils2.error(TAG, "onCreate: Invalid uri or preview type" +
                    ", UriValid=" + uriValid + ".");
            finish();
            return;
        }
        previewUri = Uri.parse(previewUriStr);

        setContentView(R.layout.activity_fastshot_preview);
        setFullScreenUi();

        // Fetched before initViews, which needs it for the layout math.
        screenSize = MultiWindowManager.getInstance(context).getScreenSize();
        initViews();
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        releaseBitmaps();
        dismissDeleteDialog();
        // The blur script is destroyed before the RenderScript context that created it.
        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
        if (handler != null) {
            // Removing all callbacks drops a pending delayed finish from the delete dialog before
            // the handler is released.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 编辑
            case R.id.tv_fastshot_preview_edit:
                LogUtils2.info(TAG, "Preview Edit Button Click");
                DataCollectParams.PREVIEW_MOVEMENT.setValue(DataCollectParamValue.PreviewAction.EDIT.getValue());
                DataCollector.getInstance(context).report();
                DeviceUtils.editImage(context,previewUri,previewType);
                break;
            // 分享
            case R.id.tv_fastshot_preview_share:
                LogUtils2.info(TAG, "Preview Share Button Click");
                DataCollectParams.PREVIEW_MOVEMENT.setValue(DataCollectParamValue.PreviewAction.SHARE.getValue());
                DataCollector.getInstance(context).report();
                DeviceUtils.shareImage(context,previewUri,previewType);
                // Share closes the preview right away, while edit leaves it open.
                finish();
                break;
            // 识屏
            case R.id.tv_fastshot_preview_identify:
                if (identifyEnabled) {
                    // Recognition takes a file path, so the content URI is resolved to one here.
                    String screenshotPath = FileHelper.getPath(context, previewUri);
                    LogUtils2.info(TAG, "Preview Identify Button Click"+ ", path:" + screenshotPath);
                    DataCollectParams.PREVIEW_MOVEMENT.setValue(DataCollectParamValue.PreviewAction.RECOGNIZE.getValue());
                    DataCollector.getInstance(context).report();
                    PreviewHelper.startRecognition(context, screenshotPath, true);
                }
                // Finishes even when recognition is unavailable, so the button always closes the
                // page.
                finish();
                break;
            // 删除
            case R.id.tv_fastshot_preview_delete:
                LogUtils2.info(TAG, "Preview Delete Button Click");
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化高斯模糊脚本
     *
     */
    private void initBlurScript() {
        LogUtils2.info(TAG, "initBlurScript: => start");

        renderScript = RenderScript.create(context);
        // U8_4 means four unsigned 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        LogUtils2.info(TAG, "initBlurScript: => end");
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_fastshot_preview_root);
        previewView = (SubsamplingScaleImageView) findViewById(R.id.iv_fastshot_preview);
        shadowView = (ImageView) findViewById(R.id.iv_fastshot_preview_shadow);
        borderView = (ImageView) findViewById(R.id.iv_fastshot_preview_border);

        previewView.setMaxScale(3f);
        previewView.setDoubleTapZoomScale(3f);
        // Both maximum zoom and double-tap zoom are capped at 3x.
        previewView.setDoubleTapZoomStyle(2);

        // May return null; every later step that uses the bitmap checks for null or recycled input
        // itself.
        previewBitmap = loadPreviewBitmap(previewUri);

        // The orientation is requested before the image is attached and before layout sizes are
        // computed from the screen edges.
        adjustOrientation();

        setPreviewBitmap(previewBitmap);
        // createBlurBitmap also creates the RenderScript objects, so this is the only place they
        // come into being.
        blurBitmap = createBlurBitmap(previewBitmap);
        setBlurBackground(blurBitmap);
        // Must run after blurBitmap is assigned, since it reads that bitmap's dimensions and
        // returns early if it is missing.
        adjustLayoutParams();

        // 初始化四个按钮
        TextView shareView = (TextView) findViewById(R.id.tv_fastshot_preview_share);
        TextView identifyView = (TextView) findViewById(R.id.tv_fastshot_preview_identify);
        TextView editView = (TextView) findViewById(R.id.tv_fastshot_preview_edit);
        TextView deleteView = (TextView) findViewById(R.id.tv_fastshot_preview_delete);
        shareView.setOnClickListener(this);
        identifyView.setOnClickListener(this);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // This flag both hides the button and gates the identify branch in onClick.
        identifyEnabled = PreviewHelper.isRecognitionAvailable(context);
        if (!identifyEnabled) {
            identifyView.setVisibility(View.GONE);
        }

    }

    private void adjustOrientation() {
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            return;
        }
        // Landscape is the default; only a strictly taller bitmap picks portrait, so a square
        // image stays landscape. For example, 1080x2340 gives portrait.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if (previewBitmap.getHeight() > previewBitmap.getWidth()) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        setRequestedOrientation(orientation);
    }

    /**
     * 设置模糊背景
     *
     * @param backgroundBitmap 背景位图对象
     */
    private void setBlurBackground(Bitmap backgroundBitmap) {
        if (rootLayout == null || backgroundBitmap == null
                || backgroundBitmap.isRecycled()) {
            LogUtils2.error(TAG, "setBlurBackground: Error, bitmap is invalid." +
                    " bitmap = " + backgroundBitmap + "");
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), backgroundBitmap);
        rootLayout.setBackground(drawable);
    }

    private Bitmap loadPreviewBitmap(Uri uri) {
        Context context = this.context;
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor;
        // Opens the URI read-only and decodes it at full resolution. It returns null when the file
        // is missing, the descriptor is null or decoding fails, and closes the descriptor once
        // decoding ends.
        try {
            parcelFileDescriptor = context.getContentResolver().
                    openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            LogUtils2.error(TAG, "getPreviewBitmapFromUri: Error, e = " + e);
            return null;
        }

        if (parcelFileDescriptor == null) {
            return null;
        }

        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        if (fileDescriptor != null) {
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        }
        try {
            parcelFileDescriptor.close();
        } catch (IOException e) {
            LogUtils2.error(TAG, "getPreviewBitmapFromUri: close error, e = " + e);
        }

        LogUtils2.info(TAG, "getPreviewBitmapFromUri: bitmap = " + bitmap);
        return bitmap;
    }

    private void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils2.error(TAG, "setPreviewViaBitmap: Error, bitmap is invalid!" +
                    " bitmap = " + bitmap);
            return;
        }
        previewView.setImage(ImageSources.bitmap(bitmap));
    }

    private Bitmap createBlurBitmap(Bitmap bitmap) {
        initBlurScript();
        return DeviceUtils.blur(context, renderScript, blurScript, bitmap, 15, 0.3f, 0.6f);
    }

    private void adjustLayoutParams() {

        if (blurBitmap == null || blurBitmap.isRecycled()) {
            LogUtils2.error(TAG, "adjustLayoutParams: Failed" +
                    ", blur bitmap is invalid. mBlurBitmap = " + blurBitmap);
            return;
        }

        RelativeLayout.LayoutParams imgParams =
                (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        RelativeLayout.LayoutParams shadowLayoutParams =
                (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
        RelativeLayout.LayoutParams borderLayoutParams =
                (RelativeLayout.LayoutParams) borderView.getLayoutParams();
        int bitmapHeight = blurBitmap.getHeight();
        int bitmapWidth = blurBitmap.getWidth();
        // With a 1080x2340 screen, a portrait bitmap gives sourceHeight 2340, and sourceWidth is
        // the remaining edge: 2340 + 1080 - 2340 = 1080.
        int screenLongEdge = Math.max(screenSize.x, screenSize.y);
        int screenShortEdge = Math.min(screenSize.x, screenSize.y);
        int sourceHeight = (bitmapHeight > bitmapWidth ? screenLongEdge : screenShortEdge);
        int sourceWidth = screenLongEdge + screenShortEdge - sourceHeight;
        float sourceScale = sourceWidth / 1f / sourceHeight;
        float viewWidth = getResources().getDimension(R.dimen.preview_img_view_width);
        float viewHeight = getResources().getDimension(R.dimen.preview_img_view_height);

        // For a portrait source, the height follows the view width at the source aspect: 2340 /
        // 1080 * 300 = 650 for a 300 px width. The width keeps its layout value.
        if (sourceHeight > sourceWidth) {
            imgParams.height = (int) ((float) sourceHeight / sourceWidth * viewWidth);
        } else {
            // For a landscape source, the height is fixed at viewHeight and the width scales by
            // the aspect: 300 * (2340 / 1080) = 650.
            imgParams.height = (int) viewHeight;
            imgParams.width = (int) (viewHeight * sourceScale);
        }
        // The right shift halves the gap between the source width and the image width; a 1080
        // source with a 650 image gives 215.
        float marginEnd = (sourceWidth - imgParams.width) >> 1;
        imgParams.setMarginEnd((int) marginEnd);

        int shadowSize = DeviceUtils.dp2px(context,2f);
        int borderSize = DeviceUtils.dp2px(context,1f);
        // The shadow frame grows by shadow plus border on every side, and its margins shrink by
        // the same amount so it stays centred on the image. At 3x density each side adds 6 + 3 = 9
        // px: width 668, marginEnd 206.
        shadowLayoutParams.width = imgParams.width + 2 * (shadowSize + borderSize);
        shadowLayoutParams.height = imgParams.height + 2 * (shadowSize + borderSize);
        shadowLayoutParams.setMarginEnd(imgParams.getMarginEnd() - (shadowSize + borderSize));
        shadowLayoutParams.bottomMargin = imgParams.bottomMargin - (shadowSize + borderSize);

        // The border frame follows the same rule using only the border thickness.
        borderLayoutParams.width = imgParams.width + 2 * borderSize;
        borderLayoutParams.height = imgParams.height + 2 * borderSize;
        borderLayoutParams.setMarginEnd(imgParams.getMarginEnd() - borderSize);
        borderLayoutParams.bottomMargin = imgParams.bottomMargin - borderSize;

        previewView.setLayoutParams(imgParams);
        shadowView.setLayoutParams(shadowLayoutParams);
        borderView.setLayoutParams(borderLayoutParams);

        LogUtils2.info(TAG, "adjustLayoutParams: height = " + imgParams.height +
                ", width = " + imgParams.width + ", marginEnd = " + marginEnd +
                ", sourceWidth = " + sourceWidth);
    }

    /**
     * 设置全屏页面
     */
    private void setFullScreenUi() {
        // These flags lay content out behind the status and navigation bars without hiding them;
        // together with the transparent navigation bar colour set in onCreate, the blurred
        // background shows through.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    /**
     * 释放 bitmap
     */
    private void releaseBitmaps() {
        // Fields are nulled after recycling so later null and recycled checks treat them as gone.
        DeviceUtils.recycleBitmap(blurBitmap);
        blurBitmap = null;
        DeviceUtils.recycleBitmap(previewBitmap);
        previewBitmap = null;
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused on later taps until dismissDeleteDialog clears it.
        if (deleteDialog == null) {
            // 系统框架提供的对话框主题
            deleteDialog = new AlertDialog.Builder(context,
                    51314692)
                    .setTitle(R.string.title_deleting_screenshot)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                        }
                    })
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // The delete is reported before the content resolver removes the
                            // image. finish is posted 100 ms later through the handler rather than
                            // called inside this click callback.
                            DataCollectParams.PREVIEW_MOVEMENT.setValue(DataCollectParamValue.PreviewAction.DELETE.getValue());
                            DataCollector.getInstance(context).report();
                            if (previewUri != null) {
                                context.getContentResolver().delete(previewUri, null, null);
                            }
                            // 设置延时退出预览界面
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 100);
                        }
                    })
                    .create();
        }
        // The empty dismiss listener is set again on every show.
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // A tap outside cancels without deleting.
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    private void dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.cancel();
        }
        // Cleared even when not showing, so the next showDeleteDialog builds a fresh dialog.
        deleteDialog = null;
    }

}
