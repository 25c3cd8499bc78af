/*
 * Shows a long screenshot through `matrix` and lets the user crop it. It draws a downsampled copy
 * of the whole image, with sharper tiles decoded in the background laid on top. Sample tiles live
 * in `backgroundTiles`: `drawBackground` requests them through `requestTiles`, and
 * `updateVisibleTiles` picks which ones to show on every matrix change. While a clip handle is
 * dragged, `drawOverlay` draws full-width strip tiles from `allTiles`, positioned by
 * `tileOffsetY`. Those strips come from a second decoder that is opened from `imageUri` on the
 * single-thread executor. Clip edits, panning and pinch zoom rebuild the matrix and then call
 * `setViewMode2(2)`, and `release` recycles the bitmaps and cancels the tasks.
 */
package com.vivo.smartshot.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import androidx.core.content.ContextCompat;

import com.vivo.smartshot.editor.view.PanelListener;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.MultiTouchGestureDetector;
import com.vivo.smartshot.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import decoder.BitmapDecoder;
import decoder.DefaultBitmapDecoder;
import app.drawing.model.ImagePerf;

/**
 * Keeps one undo step per clip edit: `onClose` snapshots the clip, and `onOpen` compares the
 * current clip with that snapshot.
 */
public class LongShotEditView extends BaseEditView implements PanelListener {
    private static final String TAG = "LongShotEditView";
    /**
     * Full opacity: the fades start or end at this value, and cancelled fades are reset to it.
     */
    private static final int BACKGROUND_TILE_ALPHA = 255;
    private static final int FADE_ANIMATION_DURATION = 100;

    private final Paint cropMaskPaint = new Paint();
    private final Paint tileBorderPaint = new Paint();
    private final Paint bitmapPaint2 = new Paint();
    private final Matrix inverseMatrix = new Matrix();
    private final RectF mappedRect = new RectF();
    /**
     * Height in view pixels of each overlay strip tile. The strips are stacked vertically in the
     * `scaledHeight` space.
     */
    private final int tileWidth = getContext().getResources().getDimensionPixelSize(2131165408);
    /**
     * Multiplied by the sample size, this gives the height in screenshot rows of one sample tile.
     */
    private final int tileBaseHeight = getContext().getResources().getDimensionPixelSize(2131165421);
    /**
     * Decoded sample tiles that overlap the visible source, ordered by falling sample size. Coarse
     * tiles are drawn first and finer ones over them.
     */
    private final List<TileRequest> visibleTilePool = new LinkedList<>();
    /**
     * Screenshot-space rects of the pooled tiles. `drawBackground` checks them to skip the base
     * image when the tiles already cover the view.
     */
    private final List<RectF> visibleRects = new ArrayList<>();
    /**
     * Overlay strip tiles; their `bounds` are in view-width-scaled coordinates, not screenshot
     * coordinates.
     */
    private final List<TileRequest> allTiles = new ArrayList<>();
    /**
     * Links each strip tile to its loader task, so the task can be cancelled when the tile scrolls
     * away or on `release`.
     */
    private final Map<TileRequest, TileLoaderTask> activeTasks = new HashMap<>();
    /**
     * Links each sample tile that has been requested to its loader task, so the load can be
     * cancelled when the tile is dropped.
     */
    private final Map<TileRequest, TileLoaderTask> removedTiles = new HashMap<>();
    /**
     * Sample tiles grouped by sample size, so each zoom level reuses the tiles it already has.
     */
    private final Map<Integer, List<TileRequest>> backgroundTiles = new HashMap<>();
    /**
     * Fades the preview overlay from 255 to 0 after a handle is released. A natural end turns
     * `previewModeActive` off.
     */
    private final ValueAnimator fadeAnimator = ValueAnimator.ofInt(BACKGROUND_TILE_ALPHA, 0);
    /**
     * A single worker runs decoder init and strip loads in submission order, so a load queued
     * after `initDecoder` sees the initialized decoder.
     */
    private final ExecutorService executor = ThreadPoolUtils.getSingleThreadPool();

    private Consumer<Bitmap> tileLoadListener;
    private Uri imageUri;
    private boolean previewModeActive = false;
    private LinkageListener linkageListener;
    private ClipChangeListener clipListener;
    /**
     * The clip at the moment fill mode was entered. `onScale` derives its minimum zoom from it and
     * refuses to zoom while it is empty.
     */
    private final RectF fillBaseClip = new RectF();
    private final RectF clipSnapshot = new RectF();
    private Consumer<RectF> visibleAreaListener;
    /**
     * Vertical scroll of the overlay in scaled pixels; a strip at `bounds.top` is drawn at
     * `bounds.top - tileOffsetY`.
     */
    private int tileOffsetY;
    private int viewWidth;
    /**
     * Screenshot height scaled to the view width; for example, a 1080x5400 screenshot in a
     * 540-wide view gives 2700.
     */
    private int scaledHeight;
    /**
     * Sample size of the base image. Sample tiles are only requested at sizes below it, because
     * coarser tiles would add no detail.
     */
    private int fullSampleSize;
    /**
     * Strip decoder, replaced on every `loadImage` and initialized asynchronously; `refreshTiles`
     * does nothing until it is ready.
     */
    private BitmapDecoder decoder;

    public LongShotEditView(Context context) {
        super(context);
        init(context);
    }

    public LongShotEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LongShotEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onDecoderSet(BitmapDecoder decoder, int width, int height) {
        // The base class records the new source first; the base image and the strip decoder are
        // then rebuilt for the new size.
        super.onDecoderSet(decoder, width, height);
        updateSampleSize();
        loadImage(imageUri, width, height);
    }

    @Override
    public void animateToFill(boolean animated) {
        // Any running transition is cancelled, so two animations never write the matrix at once.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        RectF clipRect = getClipRect();
        // The scale makes the clip span fitWidth pixels across. Example: fitWidth 1080 and clip
        // width 540 give 2.
        float scale = fitWidth / clipRect.width();
        float targetScaleX = clipRect.height() * scale;
        fillBaseClip.set(clipRect);
        // Centers the clip horizontally: the scaled clip's left edge lands at half of the spare
        // width.
        float targetX = (getWidth() - clipRect.width() * scale) / 2.0f - clipRect.left * scale;
        float targetY;
        // A clip taller than the drawing area is pinned to its top; a shorter one is centered
        // vertically.
        if (targetScaleX >= drawBeforeContent.height()) {
            targetY = drawBeforeContent.top - clipRect.top * scale;
        } else {
            targetY = drawBeforeContent.top + (drawBeforeContent.height() - targetScaleX) / 2.0f - clipRect.top * scale;
        }
        float[] matrixValues = new float[9];
        if (animated) {
            // This path writes the final matrix at once and resets `clipHeight` to 0, with no
            // animation.
            clipHeight = 0;
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate(targetX, targetY);
            setViewMode2(2);
            return;
        }
        // `clipHeight` starts at 255 and is driven to 0 by the alpha animator below; a cancel
        // forces it to 0.
        clipHeight = BACKGROUND_TILE_ALPHA;
        // The current scale and translation are the start values; the update listener interpolates
        // from them to the targets.
        matrix.getValues(matrixValues);
        float startScale = matrixValues[0];
        float startX = matrixValues[2];
        float startY = matrixValues[5];
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

        scaleAnimator.setDuration(350);
        scaleAnimator.setInterpolator(new PathInterpolator(0.20f, 0.15f, 0.30f, 1.0f));
        animator = new AnimatorSet();
        scaleAnimator.addUpdateListener(
                animation -> applyZoomAnimation(scale, startScale, targetX, startX, targetY, startY,
                        animation));

        ValueAnimator alphaAnimator = ValueAnimator.ofInt(BACKGROUND_TILE_ALPHA, 0);
        alphaAnimator.setDuration(100L);
        alphaAnimator.addUpdateListener(this::onOverlayAlphaUpdate);
        // A cancelled fade snaps `clipHeight` to its end value, so it is not left part-way.
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                clipHeight = 0;
            }
        });
        // `animating` covers the whole set; on end the field is cleared so the next transition
        // starts fresh.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                animator = null;
            }
        });
        ((AnimatorSet) animator).playTogether(scaleAnimator, alphaAnimator);
        animator.start();
    }

    @Override
    public void centerClipVertically() {

        // Animates only the vertical translation over 150 ms, keeping scale and X, so a short clip
        // settles in the middle of the area.
        RectF rectF = getClipRect();
        matrix.getValues(matrixValues);
        float scale = matrixValues[0];
        float clipHeight = rectF.height() * scale;
        // A clip as tall as the area or taller stays where it is.
        if (clipHeight >= drawBeforeContent.height()) {
            return;
        }
        float targetY = drawBeforeContent.top + (drawBeforeContent.height() - clipHeight) / 2.0f - rectF.top * scale;
        float startY = matrixValues[5];
        float startX = matrixValues[2];
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(150L);
        animator.addUpdateListener(
                animation -> applyMatrixAnimation(targetY, startY, scale, startX, animation));
        animator.start();
    }

    /**
     * Decodes the whole screenshot at sample size `screenShotWidth / param` and hands the bitmap
     * to `tileLoadListener`. For example, width 1080 and param 540 give sample 2. `param` must be
     * non-zero.
     */
    public void requestFullBitmap(int param) {
        if (source == null || !source.isReady()) {
            LogUtils2.warn(TAG, "requestBitmapSkip: " + (source == null ? "decoder is null" : "decoder is not ready"));
            return;
        }
        LogUtils2.debug(TAG, "requestBitmap: " + param);
        AsyncTask<TileRequest, ?, ?> tileLoaderTask = new TileLoaderTask(source, this::notifyTileLoaded);
        TileRequest tileRequest = new TileRequest();
        tileRequest.decodeRect = new Rect(0, 0, screenShotWidth, screenShotHeight);
        tileRequest.sampleSize = screenShotWidth / param;
        tileLoaderTask.execute(tileRequest);
    }

    /**
     * Moves the view so that a point given in a `bWidth` x `bHeight` space is centered, without
     * showing space beyond the clip. The point is first scaled into screenshot pixels and then by
     * the current zoom.
     */
    public void scrollToStamp(int bWidth, int bHeight, float bx, float by) {
        LogUtils2.debug(TAG, "scrollToStamp: view " + bWidth + "|" + bHeight + " to " + bx + "," + by);
        matrix.getValues(matrixValues);
        float scale = matrixValues[0];

        float cur_transX = matrixValues[2];
        float cur_transY = matrixValues[5];
        // For example, bx 270 in a 540-wide space with a 1080-wide screenshot at scale 1 gives
        // 540.
        float image_transX = bx * screenShotWidth / bWidth * scale;
        float image_transY = by * screenShotHeight / bHeight * scale;
        RectF rect = clipController.getCropRect();

        float scaledclipTop = rect.top * scale;
        float scaledclipBottom = rect.bottom * scale;
        float scaledX1 = rect.left * scale;
        float scaledX2 = rect.right * scale;
        float height = drawBeforeContent.height() / 2f;
        float retY;

        // If centering would reveal area above the clip top, the clip top is pinned at `topInset`.
        // If it would reveal area below the bottom, the bottom is pinned to the area bottom.
        // Otherwise the point goes to the vertical center.
        if (image_transY - height < scaledclipTop) {
            retY = -scaledclipTop + topInset;
        } else if (image_transY + height > scaledclipBottom) {
            retY = -scaledclipBottom + drawBeforeContent.bottom;
        } else {
            retY = topInset + height - image_transY;
        }

        float width = drawBeforeContent.width() / 2f;
        float retX;
        // The same three-way choice horizontally: pin the left edge, pin the right edge, or center
        // the point.
        if (image_transX - width < scaledX1) {
            retX = -scaledX1 + drawBeforeContent.left;
        } else if (image_transX + width > scaledX2) {
            retX = -scaledX2 + drawBeforeContent.right;
        } else {
            retX = drawBeforeContent.left + width - image_transX;
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(200L);
        animator.setInterpolator(new PathInterpolator(0.25f,0.1f,0.25f,1.0f));
        final float finalTransY = retY;
        final float finalTransX = retX;
        ((ValueAnimator) animator).addUpdateListener(
                animation -> applyAnimatedScale(finalTransX, cur_transX, finalTransY, cur_transY, scale,
                        animation));
        animator.addListener(new AnimatorListenerAdapter() {
            // A cancelled run leaves the field alone, so only a run that finishes normally clears
            // `animator`.
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (cancelled) {
                    return;
                }
                animator = null;
            }
        });
        animator.start();
    }

    /**
     * Runs on the executor thread. A failure is only logged, which leaves the decoder not ready,
     * so `refreshTiles` skips loading.
     */
    private void initDecoder(Uri uri) {
        try {
            decoder.init(getContext(), uri);
            LogUtils2.debug(TAG, "BgDecoder init success.");
        } catch (Exception e) {
            LogUtils2.error(TAG, "BgDecoder init error: " + e);
        }
    }

    public void updateSampleSize() {
        int width = getWidth();
        int height = getHeight();
        // Every size must be positive; before layout or before the screenshot size is known,
        // nothing is computed.
        boolean readFully = width > 0 && height > 0 && screenShotWidth > 0 && screenShotHeight > 0;
        if (readFully) {
            viewWidth = width;
            // For example, screenshot 1080x5400 in a 540-wide view gives 2700.
            scaledHeight = screenShotHeight * width / screenShotWidth;
        }
        // The base image is decoded only once: while `getImage()` is still null and the source
        // decoder is ready.
        if (readFully && getImage() == null && source.isReady()) {
            Rect rect = new Rect(0, 0, screenShotWidth, screenShotHeight);
            int computeWidth = computeSampleSize(width, height, screenShotWidth, screenShotHeight);
            // The sample size is the number of source rows per loaded row, rounded up. For
            // example, view 1080x2400 with source 1080x10800 gives a load height of 7200 and a
            // sample of ceil(10800 / 7200) = 2.
            int sampleSize = (int) Math.ceil((double) screenShotHeight * 1.0 / computeWidth);
            fullSampleSize = Math.max(sampleSize, 1);
            LogUtils2.debug(TAG, "setImage: fullImageSampleSize = " + fullSampleSize + ", loadHeight = " + computeWidth);
            TileRequest tileRequest2 = new TileRequest();
            tileRequest2.sampleSize = fullSampleSize;
            tileRequest2.decodeRect = rect;
            tileRequest2.loading = true;
            // The result goes through `setBitmap`, which makes it the base image that
            // `drawBackground` and `drawOverlay` read.
            AsyncTask<TileRequest, ?, ?> tileLoaderTask = new TileLoaderTask(source, this::onFullImageLoaded);
            tileLoaderTask.execute(tileRequest2);
        }
    }

    @Override
    public void drawBackground(Canvas canvas) {
        // The base image is drawn only where the pooled sample tiles do not already cover the
        // visible part of the screenshot.
        RectF rectF = getVisibleSource();
        if (!isCovered(visibleRects, rectF) && !rectF.isEmpty()) {
            // Converts screenshot coordinates to base-bitmap coordinates; for example, a 540-wide
            // base image for a 1080-wide screenshot gives 0.5.
            float widthRatio = getImage().getWidth() * 1.0f / screenShotWidth;
            float heightRatio = getImage().getHeight() * 1.0f / screenShotHeight;
            Rect imageRect = new Rect((int) (rectF.left * widthRatio),
                    (int) (rectF.top * heightRatio),
                    (int) (rectF.right * widthRatio),
                    (int) (rectF.bottom * heightRatio));
            RectF targetRect = new RectF();
            matrix.mapRect(targetRect, rectF);
            canvas.drawBitmap(getImage(), imageRect, targetRect, bitmapPaint);
        }
        // Pool order is coarse to fine, so the sharpest tile for each area is painted last.
        for (TileRequest tileRequest : visibleTilePool) {
            canvas.drawBitmap(tileRequest.bitmap, tileRequest.bounds, tileRequest.area, bitmapPaint);
        }
        // Tiles are requested after drawing; when they arrive, `onSampledTileLoaded` rebuilds the
        // pool and redraws.
        requestTiles(showScreenShot);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // The overlay exists only between a handle press and the end of the fade that follows
        // release.
        if (!previewModeActive) {
            return;
        }
        int saveLayer = -1;
        // During the fade, the whole overlay is drawn into a layer whose alpha follows the
        // animator, so every part fades together.
        if (fadeAnimator.isRunning()) {
            saveLayer = canvas.saveLayerAlpha(0.0f, 0.0f, getWidth(), getHeight(),
                    (Integer) fadeAnimator.getAnimatedValue());
        }
        ArrayList<RectF> arrayList = new ArrayList<>();
        // Collects the loaded strips that are on screen, in view coordinates. If they fail to
        // cover the view, the base bitmap is drawn underneath as a fallback.
        for (TileRequest tileRequest : allTiles) {
            if (isTileVisible(tileRequest) && !tileRequest.loading) {
                RectF rectF = new RectF(tileRequest.bounds);
                rectF.offset(0.0f, (-tileOffsetY));
                arrayList.add(rectF);
            }
        }
        if (!isCovered(arrayList, new RectF(0.0f, 0.0f, getWidth(), getHeight())) && tileOffsetY < scaledHeight) {
            Bitmap bitmap = getImage();
            Rect rect = new Rect();
            rect.left = 0;
            // `tileOffsetY` is in view-width scale and is converted to base-bitmap rows. For
            // example, a 540-wide bitmap with `viewWidth` 1080 and offset 400 gives row 200.
            rect.top = Math.max(tileOffsetY * bitmap.getWidth() / viewWidth, 0);
            rect.right = bitmap.getWidth();
            rect.bottom = Math.min(rect.top + getHeight() * bitmap.getWidth() / viewWidth, bitmap.getHeight());
            if (!rect.isEmpty()) {
                Rect rect2 = new Rect();
                rect2.left = 0;
                // A negative offset means the image starts below the top of the view, so the
                // destination is pushed down by that amount.
                if (tileOffsetY < 0) {
                    rect2.top = (-tileOffsetY);
                } else {
                    rect2.top = 0;
                }
                rect2.right = getWidth();
                rect2.bottom = rect2.top + rect.height() * viewWidth / bitmap.getWidth();
                canvas.drawBitmap(bitmap, rect, rect2, bitmapPaint2);
            }
        }
        // `tempRect2` ends as the union of all visible strip rects. It is filled with
        // `tileBorderPaint` and then clipped to the crop to shape the mask.
        Rect tempRect1 = new Rect();
        Rect tempRect2 = new Rect();
        Rect tempRect3 = new Rect();
        allTiles.stream()
                .filter(this::isTileVisible)
                .forEach(tile -> drawTile(tempRect1, tempRect2, tempRect3, canvas, tile));
        canvas.drawRect(tempRect2, tileBorderPaint);
        Rect rect = new Rect();

        RectF clipRect = clipController.getCropRect();
        // The crop rect is mapped into the overlay's scaled space and then shifted by the scroll,
        // like the strips.
        rect.left = (int) (clipRect.left * viewWidth / screenShotWidth);
        rect.top = (int) (clipRect.top * scaledHeight / screenShotHeight);
        rect.right = (int) (clipRect.right * viewWidth / screenShotWidth);
        rect.bottom = (int) (clipRect.bottom * scaledHeight / screenShotHeight);
        rect.offset(0, (-tileOffsetY));
        if (tempRect2.intersect(rect)) {
            RectF waterRect = new RectF(tempRect2);
            Path path = new Path();
            path.addRect(waterRect, Path.Direction.CW);
            // The inner rect is clockwise and the full view counter-clockwise, so under the
            // default winding rule the crop area is a hole. The mask paints everything else.
            path.addRect(0.0f, 0.0f, getWidth(), getHeight(), Path.Direction.CCW);
            canvas.drawPath(path, cropMaskPaint);
        }
        if (saveLayer != -1) {
            canvas.restoreToCount(saveLayer);
        }
    }

    @Override
    public void onOpen() {
        // No change since `onClose` means no undo step and no recentering.
        if (clipSnapshot.equals(getClipRect())) {
            return;
        }
        LogUtils2.debug(TAG, "dragClipHandleUp");
        getOperationStepsController()
                .addStep(new playback.state.ClipChangeOperation(new RectF(clipSnapshot), new RectF(getClipRect())));

        // After recording the step, a clip shorter than `imageSpace` is animated to its center at
        // the current scale over 150 ms.
        RectF clipRect = clipController.getCropRect();
        RectF newRect = new RectF();
        matrix.mapRect(newRect, clipRect);
        if (newRect.height() >= imageSpace.height()) {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        matrix.getValues(matrixValues);

        float scale = matrixValues[0];
        float startX = matrixValues[2];
        float startY = matrixValues[5];
        // X centers the mapped clip across the view width; Y puts the clip's center on
        // `imageSpace`'s center.
        float targetX = (getWidth() - newRect.width()) / 2f - clipRect.left * scale;
        float targetY = imageSpace.centerY() - clipRect.centerY() * scale;

        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.setDuration(150L);
        scaleAnimator.addUpdateListener(
                animation -> applyCenterAnimation(targetX, startX, targetY, startY, scale, animation));
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                animator = null;
            }
        });
        animator = scaleAnimator;
        scaleAnimator.start();
    }

    @Override
    public void setClipRect(RectF rect) {
        // Mode 12 refits the matrix and notifies the linkage listener; mode 11 only adjusts the
        // border; any other mode ignores the rect.
        if (getViewMode() != 12) {
            if (getViewMode() == 11) {
                adjustBorder(rect, false);
            }
            return;
        }
        applyFillRect(rect);
        if (linkageListener != null) {
            linkageListener.onLinkage(rect);
        }
    }

    @Override
    public void onClose() {
        clipSnapshot.set(getClipRect());
    }

    @Override
    public boolean isAnimating() {
        return true;
    }

    @Override
    public void moveSelectionBy(int direction, float dx, float dy) {
        LogUtils2.debug(TAG, "onAnchorDown: " + direction);
        if (fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        previewModeActive = true;
        rotateSelectionBy(direction, dx, dy);
    }

    @Override
    public void commitOperations() {
        LogUtils2.debug(TAG, "onAnchorUp: tilesCount " + allTiles.size());
        // The overlay stays up during the 100 ms fade; the end listener set up in `init` then
        // turns preview mode off.
        fadeAnimator.start();
    }

    public void setClipTop(float py) {
        RectF clipRect = clipController.getCropRect();
        // Clamps the new top to [0, bottom - 4], so the clip keeps at least 4 rows and never goes
        // above the image.
        float clampY = Math.min(Math.max(py, 0.0f), clipRect.bottom - 4.0f);
        clipRect.top = clampY;
        matrix.getValues(matrixValues);
        // The zoom is chosen so the clip width fills `fitWidth`, and the clip is centered
        // horizontally.
        float scale = fitWidth / clipRect.width();
        float targetX = (getWidth() - clipRect.width() * scale) / 2.0f - clipRect.left * scale;
        float targetY = topInset - clipRect.top * scale;
        // When the zoom is unchanged, the view stays put while the whole clip is visible. It
        // aligns the clip top to `topInset` if the top went above the visible area. It aligns the
        // clip bottom to the area bottom when the bottom is off screen and the clip fits.
        if (scale == matrixValues[0]) {
            float startY = matrixValues[5];
            float currentY = -startY;
            float topVisible = currentY + topInset;
            if (clipRect.bottom * scale <= currentY + drawBeforeContent.bottom) {
                if (!(clipRect.top * scale < topVisible)) {
                    targetY = startY;
                }
            } else if ((clipRect.bottom - clipRect.top) * scale < drawBeforeContent.bottom - topInset) {
                targetY = -clipRect.bottom * scale + drawBeforeContent.bottom;
            }
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(targetX, targetY);
        setViewMode2(2);
    }

    @Override
    public void rotateSelectionBy(int direction, float dx, float dy) {
        // Directions 1-3 track the clip top, 5-7 the clip bottom, and 4 and 8 the dragged point.
        // Other values return without a redraw.
        switch (direction) {
            case 1:
            case 2:
            case 3:
                alignToTop();
                break;
            case 4:
            case 8:
                alignToPoint(dx, dy);
                break;
            case 5:
            case 6:
            case 7:
                alignToBottom();
                break;
            default:
                return;
        }
        invalidate();
    }

    public void setOnTileLoadListener(Consumer<Bitmap> consumer) {
        this.tileLoadListener = consumer;
    }

    @Override
    public void onMatrixChanged(int mode) {
        // Tiles are re-selected before the base class handles the change, and the listener gets
        // the new visible screenshot rect afterwards.
        updateVisibleTiles();
        super.onMatrixChanged(mode);
        if (visibleAreaListener != null) {
            visibleAreaListener.accept(getVisibleRect());
        }
    }

    public void switchViewMode(int mode) {
        setViewMode(mode);
        // Entering mode 12 zooms to the clip and hides the handles; entering mode 11 animates back
        // to the overview and enables them.
        if (mode == 12) {
            animateToFill(false);
            if (clipController != null) {
                clipController.hideHandles();
            }
        } else if (mode == 11) {
            animateToOverview();
            if (clipController != null) {
                clipController.enable();
            }
        }
    }

    public RectF getFillModeBoundaryArea() {
        return drawBeforeContent;
    }

    @Override
    protected void setBitmap(Bitmap bitmap, int w, int h) {
        super.setBitmap(bitmap, w, h);
        // In mode 11, a new base bitmap re-reports the clip so listeners pick up the current
        // `fitWidth`.
        if (clipListener != null && getViewMode() == 11) {
            // fitWidth is truncated to int for the listener.
            clipListener.onClipChanged((int) fitWidth, clipController.getCropRect());
        }
    }

    @Override
    protected void notifyClipChanged() {
        super.notifyClipChanged();
        if (clipListener != null) {
            clipListener.onClipChanged((int) fitWidth, clipController.getCropRect());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size changes `viewWidth` and `scaledHeight`, and may allow the first
        // base-image decode.
        updateSampleSize();
    }

    public void setClipListener(ClipChangeListener clipListener) {
        this.clipListener = clipListener;
    }

    @Override
    public Bitmap getSource() {
        Rect rect = new Rect(0, 0, screenShotWidth, screenShotHeight);
        return source.decodeRegion(rect, 1);
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
        // Uses the screenshot size only as a non-zero check; `loadImage` returns early if either
        // value is 0.
        loadImage(imageUri, screenShotWidth, screenShotHeight);
    }

    /**
     * Inverse-maps the strip between the area's top and bottom across the full view width, then
     * clamps it to the screenshot bounds.
     */
    public RectF getVisibleRect() {
        matrix.invert(inverseMatrix);
        RectF rectF = new RectF(0.0f, drawBeforeContent.top, getWidth(), drawBeforeContent.bottom);
        inverseMatrix.mapRect(rectF);
        rectF.left = Math.max(rectF.left, 0.0f);
        rectF.top = Math.max(rectF.top, 0.0f);
        rectF.right = Math.min(rectF.right, screenShotWidth);
        rectF.bottom = Math.min(rectF.bottom, screenShotHeight);
        return rectF;
    }

    public void setLinkageEventListener(LinkageListener listener) {
        this.linkageListener = listener;
    }

    public void setOnVisibleAreaChangeListener(Consumer<RectF> consumer) {
        this.visibleAreaListener = consumer;
    }

    @Override
    public void release() {
        super.release();
        // Recycles every sample tile, cancels those still loading, then empties both maps.
        backgroundTiles.forEach(this::recycleTileList);
        removedTiles.clear();
        backgroundTiles.clear();
        // Strip tiles are handled the same way through their task map; `allTiles` is then cleared.
        activeTasks.forEach(LongShotEditView::recycleTileWithTask);
        activeTasks.clear();
        allTiles.clear();
        // The strip decoder is recycled only if its init succeeded.
        if (decoder != null && decoder.isReady()) {
            decoder.recycle();
        }
        clipListener = null;
        linkageListener = null;
    }

    /**
     * Pans by a delta given in a screen of `mScreenWidth` x `mScreenHeight`. The delta is
     * converted to screenshot pixels and then to view pixels at the current zoom. Negative `tx`
     * moves the image right.
     */
    public void scrollTiles(int mScreenWidth, int mScreenHeight, float tx, float ty) {
        matrix.getValues(matrixValues);
        // For example, tx -100 on a 1080 screen with a 1080-wide screenshot at scale 2 moves the
        // translation right by 200.
        float scrollX = -tx * screenShotWidth / mScreenWidth;
        float scale = matrixValues[0];
        float scrollY = -ty * screenShotHeight / mScreenHeight * matrixValues[4];
        float targetX = matrixValues[2] + scrollX * scale;
        float targetY = matrixValues[5] + scrollY;
        RectF clipRect = clipController.getCropRect();
        float scaledTop = clipRect.top * scale;
        float scaledBottom = clipRect.bottom * scale;
        float scaledLeft = clipRect.left * scale;
        float scaledRight = clipRect.right * scale;
        RectF mappedClipRect = new RectF();
        matrix.mapRect(mappedClipRect, clipRect);
        // When the whole clip already fits vertically in the area, no pan is applied.
        if (drawBeforeContent.top <= mappedClipRect.top && drawBeforeContent.bottom >= mappedClipRect.bottom) {
            return;
        }
        // Each direction of travel clamps only the edge it approaches, so the clip edge cannot be
        // dragged past the area edge.
        if (ty < 0.0f) {
            if (targetY > (-scaledTop) + topInset) {
                targetY = (-scaledTop) + topInset;
            }
        }
        if (ty > 0.0f) {
            if (targetY < (-scaledBottom) + drawBeforeContent.bottom) {
                targetY = (-scaledBottom) + drawBeforeContent.bottom;
            }
        }
        if (tx < 0.0f) {
            if (targetX > (-scaledLeft) + drawBeforeContent.left) {
                targetX = (-scaledLeft) + drawBeforeContent.left;
            }
        }
        if (tx > 0.0f) {
            if (targetX < (-scaledRight) + drawBeforeContent.right) {
                targetX = (-scaledRight) + drawBeforeContent.right;
            }
        }
        // The matrix is rebuilt only if clamping left some movement.
        if (targetY != matrixValues[5] || targetX != matrixValues[2]) {
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate(targetX, targetY);
            setViewMode2(2);
        }
    }

    public void setClipBottom(float py) {
        RectF clipRect = clipController.getCropRect();
        // Clamps the new bottom to [top + 4, `screenShotHeight`], mirroring `setClipTop`.
        float clampY = Math.max(Math.min(py, screenShotHeight), clipRect.top + 4.0f);
        clipRect.bottom = clampY;
        matrix.getValues(matrixValues);
        float scale = fitWidth / clipRect.width();
        float targetX = (getWidth() - clipRect.width() * scale) / 2.0f - clipRect.left * scale;
        float targetY = drawBeforeContent.bottom - clipRect.bottom * scale;
        // When the zoom is unchanged, the view stays put while the whole clip is visible. It
        // aligns the bottom to the area bottom if the bottom left the view. It aligns the top to
        // `topInset` when the top is off screen and the clip fits.
        if (scale == matrixValues[0]) {
            float startY = matrixValues[5];
            float currentY = -startY;
            float bottomVisible = currentY + drawBeforeContent.bottom;
            if (clipRect.top * scale > currentY + topInset) {
                if (!(clipRect.bottom * scale > bottomVisible)) {
                    targetY = startY;
                }
            } else if ((clipRect.bottom - clipRect.top) * scale < drawBeforeContent.bottom - topInset) {
                targetY = -clipRect.top * scale + topInset;
            }
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(targetX, targetY);
        setViewMode2(2);
    }

    @Override
    public boolean onScale(MultiTouchGestureDetector multiTouchGestureDetector) {
        // Mode 11 uses the base-class zoom; any mode other than 11 or 12 refuses the gesture.
        if (getViewMode() == 11) {
            return super.onScale(multiTouchGestureDetector);
        }
        if (getViewMode() != 12) {
            return false;
        }
        if (fillBaseClip.isEmpty()) {
            LogUtils2.error(TAG, "fillBaseClip is empty");
            return false;
        }
        // A synthetic ACTION_CANCEL ends a handle drag in progress, so a second finger turns the
        // gesture into a zoom instead of a resize.
        if (clipController.getActiveHandle() != 0) {
            MotionEvent cancel = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
            clipController.onTouchEvent(cancel);
            cancel.recycle();
        }
        float scale = multiTouchGestureDetector.getScale();
        scaled = true;
        RectF clipRect = clipController.getCropRect();
        // Zoom is bounded between the fill scale and the lesser of 4 times it and fitWidth / 4.
        // Example: fitWidth 1080 and base clip width 1080 give 1 to 4.
        float min = fitWidth / fillBaseClip.width();
        float maxScale = Math.min(min * 4.0f, fitWidth / 4.0f);
        // The bounds are expressed as total image widths; the gesture factor is clamped so the
        // displayed width stays between them.
        float maxWidth = maxScale * screenShotWidth;
        float minWidth = min * screenShotWidth;
        if (showScreenShot.width() * scale < minWidth) {
            scale = minWidth / showScreenShot.width();
        } else if (showScreenShot.width() * scale > maxWidth) {
            scale = maxWidth / showScreenShot.width();
        }
        // Zooming happens about the focus point first; the translation is then corrected so the
        // clip never leaves gaps inside the area.
        matrix.postScale(scale, scale, multiTouchGestureDetector.getFocusX(), multiTouchGestureDetector.getFocusY());
        float[] transform = new float[9];
        matrix.getValues(transform);
        matrix.mapRect(mappedRect, clipRect);
        float scaleX = transform[0];
        float scaleY = transform[4];
        // A gap on the left pins the clip's left edge to the area; a gap on the right pins the
        // right edge.
        if (mappedRect.left > drawBeforeContent.left) {
            transform[2] = drawBeforeContent.left - clipRect.left * scaleX;
        } else if (mappedRect.right < drawBeforeContent.right) {
            transform[2] =
                    drawBeforeContent.right - clipRect.width() * scaleX - clipRect.left * scaleX;
        }
        float top;
        float bottom;
        // A clip shorter than the area is centered vertically; a taller one must cover the area
        // from top to bottom.
        if (mappedRect.height() < drawBeforeContent.height()) {
            top = drawBeforeContent.top +
                    (drawBeforeContent.height() - mappedRect.height()) / 2.0f;
            bottom = mappedRect.height() + top;
        } else {
            top = drawBeforeContent.top;
            bottom = drawBeforeContent.bottom;
        }
        if (mappedRect.top > top) {
            transform[5] = top - clipRect.top * scaleY;
        } else if (mappedRect.bottom < bottom) {
            transform[5] = bottom - clipRect.height() * scaleY - clipRect.top * scaleY;
        }
        matrix.setValues(transform);
        setViewMode2(2);
        return true;
    }

    private void loadBackgroundTile(int tileBase) {
        // Valid indices run from 0 to `scaledHeight / tileWidth`; an index that already has a
        // strip is not loaded twice.
        if (tileBase < 0 || tileBase > scaledHeight / tileWidth) {
            return;
        }
        if (hasTileAt(tileBase)) {
            return;
        }

        TileRequest tileRequest = createTile(tileBase);
        startTileLoad(tileRequest);
    }

    private TileRequest createTile(int baseIndex) {
        // The last index gets only the remainder. For example, `scaledHeight` 2700 and `tileWidth`
        // 400 give indices 0-6, and index 6 spans 2400-2700.
        boolean useScreenshotWidth = baseIndex == scaledHeight / tileWidth;
        TileRequest tileRequest = new TileRequest();
        tileRequest.bounds = new Rect();
        tileRequest.bounds.left = 0;
        tileRequest.bounds.top = baseIndex * tileWidth;
        tileRequest.bounds.right = viewWidth;
        if (useScreenshotWidth) {
            tileRequest.bounds.bottom =
                    tileRequest.bounds.top + scaledHeight % tileWidth;
        } else {
            tileRequest.bounds.bottom =
                    tileRequest.bounds.top + tileWidth;
        }
        // Source rows per strip. In that example, with a 5400-row screenshot this is 800, so strip
        // 6 decodes rows 4800-5400.
        int sourceTileHeight = tileWidth * screenShotHeight / scaledHeight;
        tileRequest.decodeRect = new Rect();
        tileRequest.decodeRect.left = 0;
        tileRequest.decodeRect.top = baseIndex * sourceTileHeight;
        tileRequest.decodeRect.right = screenShotWidth;
        if (useScreenshotWidth) {
            tileRequest.decodeRect.bottom =
                    tileRequest.decodeRect.top + screenShotHeight % sourceTileHeight;
        } else {
            tileRequest.decodeRect.bottom =
                    tileRequest.decodeRect.top + sourceTileHeight;
        }
        return tileRequest;
    }

    private void startTileLoad(TileRequest tileRequest) {
        // An exact multiple of `tileWidth` gives an empty last strip, which is skipped here.
        if (tileRequest.bounds.isEmpty()) {
            LogUtils2.debug(TAG, "loadBackgroundTile: sRect is empty " + tileRequest.bounds);
            return;
        }
        tileRequest.loading = true;
        // Decodes at roughly screenshot width over view width. For example, 1080 / 540 gives 2, so
        // strips come back near view width.
        tileRequest.sampleSize = Math.round(screenShotWidth * 1.0f / getWidth());
        AsyncTask<TileRequest, ?, ?> tileLoaderTask = new TileLoaderTask(decoder, this::onTileLoaded);
        tileLoaderTask.executeOnExecutor(executor, tileRequest);
        // The tile is tracked in both collections before its task can finish, so `refreshTiles`
        // and `release` can always find it.
        activeTasks.put(tileRequest, (TileLoaderTask) tileLoaderTask);
        allTiles.add(tileRequest);
    }

    private void onFadeAnimationUpdate(ValueAnimator valueAnimator) {
        invalidate();
    }

    private void onTileLoaded(TileRequest tileRequest) {
        // Loads that finish for strips already scrolled off screen cause no redraw.
        if (isTileVisible(tileRequest)) {
            invalidate();
        }
    }

    /**
     * Removes the tile from the caller's list, recycles its bitmap and forgets its task entry.
     */
    private void removeTileAt(List<TileRequest> tiles, int index) {
        TileRequest tileRequest = tiles.remove(index);
        if (tileRequest.bitmap != null) {
            tileRequest.bitmap.recycle();
            tileRequest.bitmap = null;
        }
        removedTiles.remove(tileRequest);
    }

    private void refreshTiles() {
        // Nothing happens until the asynchronous init has succeeded.
        if (!decoder.isReady()) {
            LogUtils2.debug(TAG, "refreshRequiredBackgroundTiles: BgDecoder is not ready.");
            return;
        }
        // Keeps strips within one `tileWidth` above or below the view and drops the rest. Loading
        // strips have their task cancelled; loaded strips have their bitmap recycled.
        int tileTop = tileOffsetY - tileWidth;
        int tileBottom = tileOffsetY + getHeight() + tileWidth;
        int lastRecycledIndex = -1;
        int i = 0;
        while (i < allTiles.size()) {
            TileRequest tileRequest = allTiles.get(i);
            if (tileTop < tileRequest.bounds.bottom && tileBottom > tileRequest.bounds.top) {
                i++;
                continue;
            }
            if (tileRequest.loading) {
                TileLoaderTask tileLoaderTask = activeTasks.get(tileRequest);
                if (tileLoaderTask != null) {
                    tileLoaderTask.cancel(false);
                }
            } else {
                tileRequest.bitmap.recycle();
            }
            allTiles.remove(tileRequest);
            activeTasks.remove(tileRequest);
            // Records the top of the last dropped strip in pixels; it shows which way the view
            // moved.
            lastRecycledIndex = tileRequest.bounds.top;
        }
        // Integer division truncates toward zero, so a window starting slightly above 0 begins at
        // index 0, and negative indices are rejected by `loadBackgroundTile`.
        int firstTileIndex = tileTop / tileWidth;
        int index = firstTileIndex;
        while (index * tileWidth < tileOffsetY + getHeight()) {
            loadBackgroundTile(index);
            index++;
        }
        if (lastRecycledIndex != -1) {
            // Preload one more tile in the direction the view is moving.
            if (lastRecycledIndex < tileOffsetY) {
                loadBackgroundTile(index);
            } else {
                loadBackgroundTile((firstTileIndex - 1));
            }
        }
    }

    /**
     * Returns null when `cover` contains `target`. Returns a copy of `target` when they do not
     * overlap. Otherwise returns up to four pieces on the sides where `target` extends past
     * `cover`.
     */
    private List<RectF> subtractRect(RectF cover, RectF target) {
        if (cover.contains(target)) {
            return null;
        }
        List<RectF> pieces = new ArrayList<>();
        if (intersects(cover, target)) {
            if (cover.left > target.left) {
                pieces.add(new RectF(target.left, target.top, cover.left, cover.bottom));
            }
            if (cover.top > target.top) {
                pieces.add(new RectF(cover.left, target.top, target.right, cover.top));
            }
            if (cover.right < target.right) {
                pieces.add(new RectF(cover.right, cover.top, target.right, target.bottom));
            }
            if (cover.bottom < target.bottom) {
                pieces.add(new RectF(target.left, cover.bottom, cover.right, target.bottom));
            }
        } else {
            pieces.add(new RectF(target));
        }
        return pieces;
    }

    private void updateVisibleTiles() {
        visibleTilePool.clear();
        visibleRects.clear();
        // The sample size follows the displayed width. For example, a 1080-wide screenshot drawn
        // 540 wide gives 2.
        float mapRadius = matrix.mapRadius(screenShotWidth);
        int sampleSize = getActualDisplaySize(screenShotWidth, (int) mapRadius);
        // Tiles of the current sample size first, then finer, then coarser ones.
        List<List<TileRequest>> tileLists = new ArrayList<>();
        List<TileRequest> currentTiles = backgroundTiles.get(sampleSize);
        if (currentTiles != null) {
            tileLists.add(currentTiles);
        }
        for (int i = sampleSize - 1; i >= 1; i--) {
            List<TileRequest> tiles = backgroundTiles.get(i);
            if (tiles != null) {
                tileLists.add(tiles);
            }
        }
        // Coarser sizes stop below `fullSampleSize`, where the base image is already as good.
        for (int i = sampleSize + 1; i < fullSampleSize; i++) {
            List<TileRequest> tiles = backgroundTiles.get(i);
            if (tiles != null) {
                tileLists.add(tiles);
            }
        }
        RectF visibleSource = getVisibleSource();
        RectF tileRect = new RectF();
        RectF expandedRect = new RectF();
        for (List<TileRequest> tiles : tileLists) {
            int i = 0;
            while (i < tiles.size()) {
                TileRequest tileRequest = tiles.get(i);
                // A tile still loading survives only if it has the current sample size and lies
                // inside the expanded band; otherwise its load is cancelled and it is dropped.
                if (tileRequest.loading) {
                    tileRect.set(tileRequest.decodeRect);
                    expandedRect.set(visibleSource);
                    expandRect(expandedRect, sampleSize);
                    if (tileRequest.sampleSize != sampleSize || !rectsOverlap(tileRect, expandedRect)) {
                        TileLoaderTask task = removedTiles.get(tileRequest);
                        if (task != null) {
                            task.cancel(false);
                        }
                        removeTileAt(tiles, i);
                        continue;
                    }
                } else {
                    tileRect.set(tileRequest.decodeRect);
                    // A loaded tile overlapping the visible source joins the pool, with source
                    // bounds covering its whole bitmap and a destination of its rect mapped to
                    // view space.
                    if (rectsOverlap(visibleSource, tileRect)) {
                        visibleRects.add(new RectF(tileRect));
                        tileRequest.bounds = new Rect(0, 0, tileRequest.bitmap.getWidth(), tileRequest.bitmap.getHeight());
                        RectF area = tileRequest.area = new RectF(tileRequest.decodeRect);
                        matrix.mapRect(area);
                        insertTileSorted(visibleTilePool, tileRequest);
                    } else {
                        // Loaded tiles off screen are kept only at the current sample size and
                        // within the expanded band, ready for small scrolls.
                        if (tileRequest.sampleSize != sampleSize) {
                            removeTileAt(tiles, i);
                            continue;
                        }
                        expandedRect.set(visibleSource);
                        expandRect(expandedRect, sampleSize);
                        if (!rectsOverlap(expandedRect, tileRect)) {
                            removeTileAt(tiles, i);
                            continue;
                        }
                    }
                }
                i++;
            }
        }
    }

    private void onOverlayAlphaUpdate(ValueAnimator valueAnimator) {
        clipHeight = (Integer) valueAnimator.getAnimatedValue();
    }

    private void onFillAlphaUpdate(ValueAnimator valueAnimator) {
        alpha = (Integer) valueAnimator.getAnimatedValue();
    }

    private void requestTiles(RectF rect) {
        // `rect` is the displayed image rect; its width gives the sample size. At `fullSampleSize`
        // or above, the base image is enough and nothing is requested.
        int sampleSize = getActualDisplaySize(screenShotWidth, (int) rect.width());
        if (sampleSize >= fullSampleSize) {
            return;
        }

        RectF visibleSource = getVisibleSource();
        if (visibleSource.isEmpty()) {
            return;
        }
        Rect visibleTileRect = new Rect();
        visibleTileRect.left = (int) visibleSource.left;
        visibleTileRect.top = (int) visibleSource.top;
        visibleTileRect.right = (int) visibleSource.right;
        visibleTileRect.bottom = (int) visibleSource.bottom;
        if (visibleTileRect.isEmpty()) {
            return;
        }
        // Rows are `tileBaseHeight * sampleSize` screenshot rows tall. For example, 256 * 2 = 512
        // with visible rows 1300-2400 gives rows 1024, 1536 and 2048. It adds 512 above and 2560
        // below if that is inside the image.
        int tileHeight = tileBaseHeight * sampleSize;
        int firstRow = visibleTileRect.top / tileHeight;
        int imageSublineStart = firstRow * tileHeight;
        int subLineRowCount = countRows(tileHeight, imageSublineStart, visibleTileRect.bottom);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < subLineRowCount; i++) {
            rows.add((i * tileHeight) + imageSublineStart);
        }
        if (firstRow > 0) {
            rows.add(((firstRow - 1) * tileHeight));
        }

        int nextTop = imageSublineStart + (subLineRowCount * tileHeight);
        if (nextTop < screenShotHeight) {
            rows.add(nextTop);
        }
        // A row that already has a tile at this sample size, loaded or loading, is not requested
        // again.
        List<TileRequest> cachedRows = backgroundTiles.get(sampleSize);
        for (Integer col : rows) {
            if (cachedRows != null) {
                boolean inFlight = false;
                Iterator<?> it = cachedRows.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (((TileRequest) it.next()).decodeRect.top == col) {
                            inFlight = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (inFlight) {
                    continue;
                }
            }
            // The last row stops at the image bottom.
            int bottom = Math.min(col + tileHeight, screenShotHeight);
            TileRequest tile = new TileRequest();
            tile.sampleSize = sampleSize;
            tile.decodeRect = new Rect(0, col, screenShotWidth, bottom);
            tile.loading = true;
            TileLoaderTask task = new TileLoaderTask(source, this::onSampledTileLoaded);
            task.execute(tile);
            // Registered so `updateVisibleTiles` can cancel the load if the tile is dropped.
            removedTiles.put(tile, task);
            List<TileRequest> tasks = backgroundTiles.get(sampleSize);
            if (tasks == null) {
                tasks = new ArrayList<>();
                backgroundTiles.put(sampleSize, tasks);
            }
            tasks.add(tile);
        }
    }

    /**
     * A new tile can change coverage, so the pool is rebuilt before the redraw.
     */
    private void onSampledTileLoaded(TileRequest tile) {
        updateVisibleTiles();
        invalidate();
    }

    /**
     * Returns a target load height, not a sample size: the height at which the loaded image has
     * about twice the view's pixel count at the source aspect ratio.
     */
    private int computeSampleSize(int viewWidth, int viewHeight, int sourceWidth,
                                  int sourceHeight) {
        int dstH = (int) (sourceHeight * Math.sqrt(viewWidth * viewHeight * 2.0d / (sourceWidth * sourceHeight)));
        return dstH;
    }

    /**
     * `rect` becomes the strip in view coordinates, `rect2` grows to the union of visible strips,
     * and `rect3` is reused as the bitmap source; strips still loading are only counted in the
     * union.
     */
    private void drawTile(Rect rect, Rect rect2, Rect rect3, Canvas canvas, TileRequest tileRequest) {
        rect.set(tileRequest.bounds.left, tileRequest.bounds.top - tileOffsetY,
                tileRequest.bounds.right, tileRequest.bounds.bottom - tileOffsetY);
        rect2.union(rect);
        if (!tileRequest.loading) {
            rect3.set(0, 0, tileRequest.bitmap.getWidth(), tileRequest.bitmap.getHeight());
            canvas.drawBitmap(tileRequest.bitmap, rect3, rect, this.bitmapPaint2);
        }
    }

    private int getActualDisplaySize(int sourceWidth, int displaySize) {
        // Integer ratio of source width to displayed width, with the display clamped to [1,
        // `sourceWidth`]. For example, 1080 / 400 gives 2, and anything wider than the source
        // gives 1.
        int realSize = sourceWidth / Math.min(Math.max(displaySize, 1), sourceWidth);
        return realSize;
    }

    private void expandRect(RectF visibleRect, int displaySize) {
        // Snaps to row boundaries, then widens by one row above and two below. For example, rows
        // of 512 and range 1300-2400 become 512-3072.
        displaySize *= tileBaseHeight;
        int alignedTop = (int) visibleRect.top / displaySize * displaySize;
        int alignedBottom = (int) visibleRect.bottom / displaySize * displaySize;
        visibleRect.top = alignedTop - displaySize;
        visibleRect.bottom = alignedBottom + displaySize + displaySize;
    }

    private int countRows(int displaySize, int startY, int endY) {
        // Counts rows of the given height from `startY` needed to pass `endY`, always at least 1.
        // For example, height 512 from 1024 to 2400 gives 3.
        int count = 1;
        while ((count * displaySize) + startY < endY) {
            count++;
        }
        return count;
    }

    private RectF clampToImage(RectF rectF) {
        // Changes the argument in place: view rect to screenshot rect, clamped to the image
        // bounds.
        matrix.invert(inverseMatrix);
        inverseMatrix.mapRect(rectF);
        rectF.left = Math.max(rectF.left, 0.0f);
        rectF.top = Math.max(rectF.top, 0.0f);
        rectF.right = Math.min(rectF.right, screenShotWidth);
        rectF.bottom = Math.min(rectF.bottom, screenShotHeight);
        return rectF;
    }

    /**
     * Strips are matched by top edge, so each index has at most one strip.
     */
    private boolean hasTileAt(int baseIndex) {
        for (TileRequest tileRequest : allTiles) {
            if (tileRequest.bounds.top == (baseIndex * tileWidth)) {
                return true;
            }
        }
        return false;
    }

    private void onFullImageLoaded(TileRequest sTile) {
        setBitmap(sTile.bitmap, screenShotWidth, screenShotHeight);
    }

    private void notifyTileLoaded(TileRequest sTile) {
        if (tileLoadListener != null && sTile != null) {
            tileLoadListener.accept(sTile.bitmap);
        }
    }

    /**
     * Inserts before the first tile whose sample size is not larger. This keeps the list in
     * falling sample size, with equal sizes newest first.
     */
    private void insertTileSorted(List<TileRequest> tiles, TileRequest tile) {
        if (tiles.isEmpty()) {
            tiles.add(tile);
            return;
        }
        for (int i = 0; i < tiles.size(); i++) {
            TileRequest tileRequest = tiles.get(i);
            if (tile.sampleSize >= tileRequest.sampleSize) {
                tiles.add(i, tile);
                return;
            }
        }
        tiles.add(tile);
    }

    private void recycleTile(TileRequest sTile) {
        // Loading tiles have their task cancelled first; any bitmap is recycled and cleared.
        if (sTile.loading) {
            TileLoaderTask task = removedTiles.get(sTile);
            if (task != null) {
                task.cancel(false);
            }
        }
        if (sTile.bitmap != null) {
            sTile.bitmap.recycle();
            sTile.bitmap = null;
        }
    }

    private static void recycleTileWithTask(TileRequest sTile, TileLoaderTask task) {
        if (sTile.loading) {
            task.cancel(false);
        }
        if (sTile.bitmap != null) {
            sTile.bitmap.recycle();
            sTile.bitmap = null;
        }
    }

    private void recycleTileList(Integer sampleSize, List<TileRequest> tiles) {
        tiles.forEach(this::recycleTile);
    }

    private boolean isTileVisible(TileRequest tileRequest) {
        // Tests overlap with the overlay window in scaled space; touching edges do not count.
        float visibleBottom = (tileOffsetY + getHeight());
        return tileRequest.bounds.top < visibleBottom && tileRequest.bounds.bottom > ((float) tileOffsetY);
    }

    /**
     * Subtracts each cover rect in turn from the pieces of `target` still uncovered, and returns
     * true once none remain. An empty cover list leaves `target` whole, so it returns false.
     */
    private boolean isCovered(List<RectF> rects, RectF target) {
        List<RectF> workingSet = new ArrayList<>();
        workingSet.add(target);
        for (RectF rect : rects) {
            int size = workingSet.size();
            int i = 0;
            int processed = 0;
            while (i < workingSet.size()) {
                RectF current = workingSet.get(i);
                workingSet.remove(current);
                List<RectF> subtractRects = subtractRect(rect, current);
                if (subtractRects != null && !subtractRects.isEmpty()) {
                    workingSet.addAll(subtractRects);
                    i++;
                } else if (workingSet.isEmpty()) {
                    return true;
                }
                if (size == ++processed) {
                    break;
                }
            }
        }
        return workingSet.isEmpty();
    }

    private boolean rectsOverlap(RectF first, RectF second) {
        // True for proper overlap or containment either way; edges that only touch do not count.
        return intersects(first, second) || first.contains(second) || second.contains(first);
    }

    private boolean intersects(RectF first, RectF second) {
        return first.top < second.bottom && first.bottom > second.top && first.left < second.right && first.right > second.left;
    }

    /**
     * Interpolates scale and translation linearly by the animated fraction and rebuilds the matrix
     * from scratch every frame.
     */
    private void applyZoomAnimation(float scale, float startScale, float trans, float transX,
                                    float trans2, float transY, ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        float scale2 = ((scale - startScale) * fraction) + startScale;
        matrix.reset();
        matrix.postScale(scale2, scale2);
        matrix.postTranslate(((trans - transX) * fraction) + transX, ((trans2 - transY) * fraction) + transY);
        setViewMode2(2);
    }

    /**
     * Keeps the scale fixed and interpolates only the translation.
     */
    private void applyAnimatedScale(float trans, float transX, float trans2, float transY, float scale,
                                    ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(((trans - transX) * fraction) + transX, ((trans2 - transY) * fraction) + transY);
        setViewMode2(2);
    }

    private RectF getVisibleSource() {
        // Uses the callback's show bounds when there is a callback, otherwise the whole view,
        // converted to screenshot coordinates.
        RectF visibleRect;
        if (getCallback() == null) {
            visibleRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        } else {
            visibleRect = getCallback().getShowBounds();
        }
        return clampToImage(visibleRect);
    }

    /**
     * Keeps scale and X fixed and interpolates only Y.
     */
    private void applyMatrixAnimation(float trans, float transY, float scale, float transX,
                                      ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        float transY2 = ((trans - transY) * fraction) + transY;
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(transX, transY2);
        setViewMode2(2);
    }

    private void applyCenterAnimation(float trans, float transX, float trans2, float transY, float scale,
                                      ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(((trans - transX) * fraction) + transX, ((trans2 - transY) * fraction) + transY);
        setViewMode2(2);
    }

    private void animateToOverview() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Runs from the current display matrix to one that centers the clip in `imageSpace`, while
        // `alpha` fades from 0 to 255 over 350 ms.
        getShowMatrix().getValues(matrixValues);
        ImagePerf startMatrix = matrixToTransform(matrixValues);
        ImagePerf endMatrix = computeCenterMatrix(imageSpace, getClipRect());
        animator = new AnimatorSet();
        Animator translateAnimator = createAnimator(new Pair<>(startMatrix, endMatrix), 2);
        ValueAnimator fadeAnimator = ValueAnimator.ofInt(0, BACKGROUND_TILE_ALPHA);
        fadeAnimator.setDuration(350L);
        fadeAnimator.addUpdateListener(this::onFillAlphaUpdate);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            // A cancelled fade snaps `alpha` to full, so the overview never stays
            // half-transparent.
            public void onAnimationCancel(Animator animation) {
                alpha = BACKGROUND_TILE_ALPHA;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        ((AnimatorSet) animator).playTogether(translateAnimator, fadeAnimator);
        animator.start();
    }

    /**
     * Refits the matrix to a new clip rect. If the clip already covers the whole area, nothing
     * changes.
     */
    private void applyFillRect(RectF rect) {
        float scale;
        matrix.mapRect(mappedRect, rect);
        if (mappedRect.contains(drawBeforeContent)) {
            return;
        }
        if (intersects(mappedRect, drawBeforeContent)) {
            matrix.getValues(matrixValues);
            // A clip narrower than the area is zoomed to its width; otherwise the zoom is kept.
            // The zoom is about the center of the clip's visible part, so it stays in place.
            if (mappedRect.width() < drawBeforeContent.width()) {
                scale = drawBeforeContent.width() / rect.width();
            } else {
                scale = matrixValues[0];
            }
            float relativeScale = scale / matrixValues[0];
            mappedRect.intersect(drawBeforeContent);
            matrix.postScale(relativeScale, relativeScale, mappedRect.centerX(), mappedRect.centerY());
            matrix.mapRect(mappedRect, rect);
            matrix.getValues(matrixValues);
            float transX = matrixValues[2];
            // After zooming, gaps are removed horizontally; vertically the clip is centered if
            // short, or else has its top or bottom edge pinned.
            if (mappedRect.right <= drawBeforeContent.right) {
                transX = (drawBeforeContent.right - mappedRect.width()) - (rect.left * scale);
            } else if (mappedRect.left >= drawBeforeContent.left) {
                transX = drawBeforeContent.left - (rect.left * scale);
            }
            float transY = matrixValues[5];
            if (mappedRect.height() < drawBeforeContent.height()) {
                transY = (drawBeforeContent.top + ((drawBeforeContent.height() - mappedRect.height()) / 2.0f)) - (rect.top * scale);
            } else if (mappedRect.top >= drawBeforeContent.top) {
                transY = drawBeforeContent.top - (rect.top * scale);
            } else if (mappedRect.bottom <= drawBeforeContent.bottom) {
                transY = (drawBeforeContent.bottom - mappedRect.height()) - (rect.top * scale);
            }
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate(transX, transY);
        } else {
            // A clip entirely off-screen is refit: fitWidth across, left edge at the area's left,
            // centered or top-aligned.
            float scale2 = fitWidth / rect.width();

            float transX2 = drawBeforeContent.left - (rect.left * scale2);
            float scaledHeight = rect.height() * scale2;
            float height = drawBeforeContent.height();
            float transY2 = scaledHeight >= height ? drawBeforeContent.top - (rect.top * scale2) :
                    drawBeforeContent.top + ((height - scaledHeight) / 2.0f) - (rect.top * scale2);
            matrix.reset();
            matrix.postScale(scale2, scale2);
            matrix.postTranslate(transX2, transY2);
        }
        setViewMode2(2);
    }

    private void init(Context context) {
        // The fill style means the border paint and the mask paint both fill their shapes.
        cropMaskPaint.setColor(ContextCompat.getColor(context, 2131099744));
        cropMaskPaint.setStyle(Paint.Style.FILL);
        tileBorderPaint.setColor(ContextCompat.getColor(context, 2131099743));
        tileBorderPaint.setStyle(Paint.Style.FILL);
        fadeAnimator.setDuration(FADE_ANIMATION_DURATION);
        fadeAnimator.addUpdateListener(this::onFadeAnimationUpdate);
        // Runs once for the shared fade. The flag is reset on each start so the animator can be
        // reused.
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A fade cancelled by a new handle press must not hide the overlay the new drag
                // just turned on.
                if (cancelled) {
                    return;
                }
                previewModeActive = false;
                invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }
        });
    }

    private void loadImage(Uri imageUri, int viewWidth, int viewHeight) {
        // Needs a URI and non-zero sizes. A new decoder is created each time, and its init is
        // queued on the executor before any strip load that follows.
        if (imageUri != null && viewWidth != 0 && viewHeight != 0) {
            decoder = new DefaultBitmapDecoder(null);
            executor.execute(() -> initDecoder(imageUri));
        }
    }

    // Places the tile window so that it follows the top edge of the clip.
    private void alignToTop() {
        RectF mappedClip = new RectF();
        matrix.mapRect(mappedClip, clipController.getCropRect());
        // Sets the offset so that the clip top in scaled space lines up with the clip top on
        // screen. For example, source top 1000 at half scale is 500; with the clip on screen at
        // 200, the offset is 300.
        tileOffsetY = (int) (clipController.getCropRect().top * scaledHeight / screenShotHeight - mappedClip.top);
        refreshTiles();
    }

    // Places the tile window so that it follows the bottom edge of the clip.
    private void alignToBottom() {
        int clipBottom = (int) clipController.getCropRect().bottom;
        RectF mappedClip = new RectF();
        matrix.mapRect(mappedClip, clipController.getCropRect());
        int height = scaledHeight;
        // Simplifies to the clip bottom in scaled space minus the clip bottom on screen, so the
        // strip at the clip bottom is drawn where the real bottom edge is.
        tileOffsetY = height - ((int) mappedClip.bottom + (height - clipBottom * height / screenShotHeight));
        refreshTiles();
    }

    // Places the tile window so that it follows the dragged point.
    private void alignToPoint(float px, float py) {
        RectF mappedClip = new RectF();
        matrix.mapRect(mappedClip, clipController.getCropRect());
        matrix.getValues(matrixValues);
        // Maps the finger's y back to a screenshot row, scales it into strip space, and subtracts
        // the finger's y. The row under the finger then appears at the finger.
        tileOffsetY = (int) ((py - matrixValues[5]) / matrixValues[4] * scaledHeight / screenShotHeight - py);
        refreshTiles();
    }

    /**
     * Called from `setBitmap` in mode 11 and from every `notifyClipChanged`, with `fitWidth`
     * truncated to int.
     */
    public interface ClipChangeListener {
        /**
         * Called with the current information of the clipping frame
         *
         * @param scale 缩放系数
         * @param rf 图片裁剪矩形框
         */
        void onClipChanged(int scale, RectF rf);
    }

    /**
     * Called from `setClipRect` in mode 12 after the matrix has been refit.
     */
    public interface LinkageListener {

        /**
         * Called when the clip rectangle changes in fill mode.
         *
         * @param rf 联动矩形
         */
        void onLinkage(RectF rf);
    }
}
