/*
 * Collects the frames of a scrolling screenshot into one tall full-resolution bitmap and a list of
 * downscaled preview tiles, while tracking stitched heights and a save range. Frames come either
 * whole-screen through addImage, or as the two halves of a split window through addLeftImage and
 * addRightImage. Those halves are drawn into separate preview strips, the shorter side is padded,
 * and addPreviewImage then cuts a joined tile from the band both strips cover. A cover bitmap set
 * first supplies the starting height and, on qualifying devices, a navigation-bar slice that later
 * frames get painted over their bottom. drawPreview, drawCover and getCanvasWidth clear the
 * drawing flag while they run, and recycle frees nothing while that flag is clear. The
 * frame-accepting methods recycle their input and stop early when the shared scroll state is not
 * in progress or is saving.
 */
package app.scroll;

import log.DeviceUtils;
import log.FensaBexLog;
import floatwindow.SystemPropertiesHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Environment;

import com.vivo.smartshotsdk.rennebex.model.BitmapCropper;
import com.vivo.smartshotsdk.rennebex.model.ScreenWindowParam;
import com.vivo.smartshotsdk.rennebex.utils.DumpBitmapUtils;
import com.vivo.smartshotsdk.rennebex.utils.RennebexUtil;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import config.AppConfig;
import state.BitmapConfigs;
import rennebex.RenneBexState;
import app.rennebex.SpecialTreatmentManager;

public final class BitmapSource {
    /**
     * Notified through onStop by stop(), at most once.
     */
    private ScrollListener2 callback;
    /**
     * First screenshot. Its height stands in for totalHeight until a frame height is recorded, and
     * stitchBitmap hands back a copy of it when nothing has been stitched.
     */
    private Bitmap cover;
    /**
     * When false, drawPreview rounds the first tile's offset to a whole pixel; when true the
     * fractional offset is kept.
     */
    private boolean roundOffsets;
    /**
     * Most recent full-width frame with its cuts. cleanBeforeSave and recycle free its bitmap.
     */
    private BitmapCropper lastCropper;
    /**
     * reachedEnd and finished are only stored and read back in this class.
     */
    private boolean reachedEnd;
    private boolean finished;
    /**
     * Rows already drawn into leftStrip and rightStrip. The smaller of the two bounds how far
     * addPreviewImage can cut.
     */
    private int leftPreviewHeight = 0;
    private int rightPreviewHeight = 0;
    /**
     * True while no draw is running. It starts true, and recycle does nothing while it is false.
     */
    private AtomicBoolean drawing = new AtomicBoolean(true);
    /**
     * Colour erased into every padding bitmap for the shorter split side.
     */
    private int fillColor = -1;
    /**
     * Makes stop() call the callback only once.
     */
    private boolean stopped = false;
    /**
     * setThreshold keeps this within 1..40000. It is only stored and returned here.
     */
    private int threshold = 40000;
    /**
     * Downscaled tiles that drawPreview draws top to bottom. Several methods also treat a
     * non-empty list as proof that a frame has been added.
     */
    private final CopyOnWriteArrayList previewBitmaps = new CopyOnWriteArrayList<>();
    /**
     * Tiles that overlap trimming has taken out of previewBitmaps. releaseLists recycles them.
     */
    private final CopyOnWriteArrayList retiredBitmaps = new CopyOnWriteArrayList<>();
    /**
     * Full-resolution row count of each addImage frame, reduced by the next frame's overlap.
     * updateTotalHeight sums these values.
     */
    private final CopyOnWriteArrayList previewHeights = new CopyOnWriteArrayList<>();
    /**
     * Canvas target for stitching, created with 50000 rows. A full-resolution frame drawn past its
     * last row is clipped by Canvas.
     */
    private Bitmap mainBitmap;
    /**
     * Preview-resolution strips for the left and right halves of a split window, drawn
     * independently and joined band by band.
     */
    private Bitmap leftStrip;
    private Bitmap rightStrip;
    private Canvas mainCanvas;
    private Canvas leftStripCanvas;
    private Canvas rightStripCanvas;
    /**
     * saveStart and saveRows give the row range to save. A saveRows of 0 makes getSaveRows run to
     * the end of totalHeight.
     */
    private int saveStart;
    private int saveRows;
    /**
     * Rows stitched so far. In split mode it follows the padded side, or whichever side the branch
     * in addLeftImage or addRightImage picks.
     */
    private int totalHeight;
    /**
     * Full-resolution rows drawn in each half. They are also the y position where that half's next
     * frame goes.
     */
    private int leftTotalHeight;
    private int rightTotalHeight;
    /**
     * Compared with 2 in isSaving; resetState sets it back to 0.
     */
    private int state;
    /**
     * Sum of the heights of the tiles appended so far. In split mode it is also the strip row
     * where addPreviewImage starts its next cut.
     */
    private int previewHeight;
    private boolean recycled;
    /**
     * Only created when debug is on. drawPreview checks the same flag before using it.
     */
    private Paint outlinePaint;
    /**
     * Latest half frames. When the other half's first frame arrives before this side has rows,
     * that frame's method draws this cropper's bitmap at row 0.
     */
    private BitmapCropper lastLeftCropper;
    private BitmapCropper lastRightCropper;
    /**
     * Padding drawn into the preview strips to even out their heights.
     */
    private Bitmap leftPreviewFill;
    private Bitmap rightPreviewFill;
    /**
     * Bottom slices cut off the latest half frames. addNaviBarImage draws both once below the
     * stitched image.
     */
    private Bitmap leftNaviBar;
    private Bitmap rightNaviBar;
    /**
     * Only returned and recycled in this class.
     */
    private Bitmap topBitmap;
    private Bitmap bottomBitmap;
    /**
     * Full-resolution padding drawn into mainBitmap for the shorter half.
     */
    private Bitmap leftFillBitmap;
    private Bitmap rightFillBitmap;
    private boolean leftNaviEnabled;
    private boolean naviBarEnabled;
    private Bitmap naviBarBitmap;
    private boolean rightNaviEnabled;
    private boolean outlineEnabled;
    /**
     * One paint shared by every drawBitmap call in this class.
     */
    private final Paint bitmapPaint;

    /**
     * Allocates the main bitmap and both strips up front at screen width and 50000 rows each, so
     * their memory is held from construction until recycle.
     */
    public BitmapSource(Point screenSize) {
        super();
        this.mainBitmap = Bitmap.createBitmap(screenSize.x, 50000, BitmapConfigs.fullConfig);
        this.leftStrip = Bitmap.createBitmap(screenSize.x, 50000, BitmapConfigs.previewConfig);
        this.rightStrip = Bitmap.createBitmap(screenSize.x, 50000, BitmapConfigs.previewConfig);
        this.mainCanvas = new Canvas(this.mainBitmap);
        this.leftStripCanvas = new Canvas(this.leftStrip);
        this.rightStripCanvas = new Canvas(this.rightStrip);
        this.saveStart = 0;
        this.saveRows = 0;
        this.totalHeight = 0;
        this.leftTotalHeight = 0;
        this.rightTotalHeight = 0;
        this.state = 0;
        this.previewHeight = 0;
        this.recycled = false;
        this.naviBarEnabled = false;
        this.leftNaviEnabled = false;
        this.rightNaviEnabled = false;
        this.outlineEnabled = false;
        this.bitmapPaint = new Paint(3);
        // The outline paint exists only in debug builds. drawPreview checks the same flag before
        // it draws outlines.
        if (AppConfig.debugEnabled) {
            this.outlinePaint = new Paint();
            this.outlinePaint.setStyle(Paint.Style.STROKE);
            this.outlinePaint.setStrokeWidth(5.0F);
            this.outlinePaint.setColor(-16711936);
        }

    }

    /**
     * Example: previewHeights [2400, 1800, 2400] gives totalHeight 6600. With an empty list the
     * cover height is used, or 0 with no valid cover. Split-mode frames never add to
     * previewHeights, so this value only reflects addImage frames or the cover.
     */
    private void updateTotalHeight() {
        if (this.previewHeights != null && !this.previewHeights.isEmpty()) {
            int sum = 0;

            for (int index = 0; index < this.previewHeights.size(); ++index) {
                sum += (Integer) this.previewHeights.get(index);
            }

            this.totalHeight = sum;
        } else {
            this.totalHeight = this.getCoverHeight();
        }

        FensaBexLog.info("BitmapSource", "updateTotalHeight: Total height is updated to " + this.totalHeight);
    }

    /**
     * Cuts, from both strips, the band from previewHeight down to the bottom of the shorter strip,
     * joins the two cuts side by side and appends the result as one tile. Example: previewTop
     * 1000, left strip 1400 rows, right strip 1250 rows gives a band of 250 rows from each strip
     * at the given widths.
     */
    private void addPreviewImage(int leftPreviewWidth, int rightPreviewWidth) {
        FensaBexLog.debug("BitmapSource", "leftPreviewWidth: " + leftPreviewWidth + ", rightPreviewWidth: " + rightPreviewWidth);
        int previewTop = this.getPreviewHeight();
        Bitmap rightPreview = null;
        Bitmap leftPreview;
        // This branch picks the shorter strip, because only rows present in both strips can form a
        // complete band.
        if (this.leftPreviewHeight >= this.rightPreviewHeight) {
            FensaBexLog.debug("BitmapSource", "addPreviewImage: mLeftPreviewTotalHeight >= mRightPreviewTotalHeight");
            if (this.rightPreviewHeight > previewTop) {
                if (leftPreviewWidth > 0) {
                    leftPreview = Bitmap.createBitmap(this.leftStrip, 0, previewTop, leftPreviewWidth, this.rightPreviewHeight - previewTop);
                } else {
                    leftPreview = null;
                }

                if (rightPreviewWidth > 0) {
                    rightPreview = Bitmap.createBitmap(this.rightStrip, 0, previewTop, rightPreviewWidth, this.rightPreviewHeight - previewTop);
                }
            } else {
                leftPreview = null;
            }
        } else {
            FensaBexLog.debug("BitmapSource", "addPreviewImage: mLeftPreviewTotalHeight < mRightPreviewTotalHeight");
            if (this.leftPreviewHeight > previewTop) {
                if (leftPreviewWidth > 0) {
                    leftPreview = Bitmap.createBitmap(this.leftStrip, 0, previewTop, leftPreviewWidth, this.leftPreviewHeight - previewTop);
                } else {
                    leftPreview = null;
                }

                if (rightPreviewWidth > 0) {
                    rightPreview = Bitmap.createBitmap(this.rightStrip, 0, previewTop, rightPreviewWidth, this.leftPreviewHeight - previewTop);
                }
            } else {
                leftPreview = null;
            }
        }

        // A tile is only appended when both halves exist, so a zero width on either side adds
        // nothing even though a strip grew.
        if (leftPreview != null && rightPreview != null) {
            Bitmap stitched = RennebexUtil.concatBitmaps(leftPreview, rightPreview);
            if (stitched != null) {
                FensaBexLog.debug("BitmapSource", "addPreviewImage: stitchBitmap is " + stitched.getWidth() + "x" + stitched.getHeight());
                this.previewBitmaps.add(stitched);
                this.previewHeight += stitched.getHeight();
            }
        }

        // The half cuts are recycled once joined; only the joined tile is kept.
        RennebexUtil.recycleBitmap(leftPreview);
        RennebexUtil.recycleBitmap(rightPreview);
    }

    /**
     * Recycles every tile and retired bitmap, then empties all three lists. previewHeight and
     * totalHeight are left unchanged.
     */
    private void releaseLists() {
        int index;
        if (!this.previewBitmaps.isEmpty()) {
            for (index = 0; index < this.previewBitmaps.size(); ++index) {
                RennebexUtil.recycleBitmap((Bitmap) this.previewBitmaps.get(index));
            }

            this.previewBitmaps.clear();
        }

        if (!this.retiredBitmaps.isEmpty()) {
            for (index = 0; index < this.retiredBitmaps.size(); ++index) {
                RennebexUtil.recycleBitmap((Bitmap) this.retiredBitmaps.get(index));
            }

            this.retiredBitmaps.clear();
        }

        this.previewHeights.clear();
    }

    private int getLeftTotalHeight() {
        return this.leftTotalHeight;
    }

    private int getRightTotalHeight() {
        return this.rightTotalHeight;
    }

    /**
     * Without a callback this does nothing and stopped stays false, so a later call after
     * setCallback can still notify.
     */
    public void stop() {
        if (!this.stopped && this.callback != null) {
            this.stopped = true;
            this.callback.onStop();
        }

    }

    // Two trailing frames that added at most one row each mean scrolling has stalled.
    public boolean isAlmostEnd() {
        FensaBexLog.debug("BitmapSource", "isAlmostEnd: " + Arrays.toString(this.previewHeights.toArray()));
        int size = this.previewHeights.size();
        // More than two entries are needed, so the earliest frames cannot trigger this. Example:
        // [2400, 1, 0] gives true, while [2400, 1] gives false.
        return size > 2 && (Integer) this.previewHeights.get(size - 1) <= 1 && (Integer) this.previewHeights.get(size - 2) <= 1;
    }

    public boolean isLeftNaviEnabled() {
        return this.leftNaviEnabled;
    }

    public boolean isNaviBarEnabled() {
        return this.naviBarEnabled;
    }

    public boolean isReachedEnd() {
        return this.reachedEnd;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isRecycled() {
        return this.recycled;
    }

    public boolean isRightNaviEnabled() {
        return this.rightNaviEnabled;
    }

    public boolean isOutlineEnabled() {
        return this.outlineEnabled;
    }

    /**
     * Runs only while no draw is in progress. Otherwise it returns without setting recycled, and
     * the caller has to call again. Afterwards mainCanvas is null until recreateMainBitmap
     * rebuilds it.
     */
    public void recycle() {
        FensaBexLog.debug("BitmapSource", "recycle." + this.drawing.get());
        if (this.drawing.get()) {
            this.recycled = true;
            if (this.mainCanvas != null) {
                // Each canvas is detached from its bitmap before that bitmap is recycled.
                this.mainCanvas.setBitmap((Bitmap) null);
                this.mainCanvas = null;
            }

            RennebexUtil.recycleBitmap(this.cover);
            this.cover = null;
            RennebexUtil.recycleBitmap(this.naviBarBitmap);
            this.naviBarBitmap = null;
            RennebexUtil.recycleCropperBitmap(this.lastCropper);
            this.lastCropper = null;
            RennebexUtil.recycleBitmap(this.topBitmap);
            this.topBitmap = null;
            RennebexUtil.recycleBitmap(this.bottomBitmap);
            this.bottomBitmap = null;
            RennebexUtil.recycleBitmap(this.mainBitmap);
            this.mainBitmap = null;
            RennebexUtil.recycleCropperBitmap(this.lastLeftCropper);
            this.lastLeftCropper = null;
            RennebexUtil.recycleCropperBitmap(this.lastRightCropper);
            this.lastRightCropper = null;
            if (this.leftStripCanvas != null) {
                this.leftStripCanvas.setBitmap((Bitmap) null);
                this.leftStripCanvas = null;
            }

            RennebexUtil.recycleBitmap(this.leftStrip);
            this.leftStrip = null;
            if (this.rightStripCanvas != null) {
                this.rightStripCanvas.setBitmap((Bitmap) null);
                this.rightStripCanvas = null;
            }

            RennebexUtil.recycleBitmap(this.rightStrip);
            this.rightStrip = null;
            RennebexUtil.recycleBitmap(this.leftPreviewFill);
            this.leftPreviewFill = null;
            RennebexUtil.recycleBitmap(this.rightPreviewFill);
            this.rightPreviewFill = null;
            RennebexUtil.recycleBitmap(this.leftNaviBar);
            this.leftNaviBar = null;
            RennebexUtil.recycleBitmap(this.rightNaviBar);
            this.rightNaviBar = null;
            this.releaseLists();
            FensaBexLog.info("BitmapSource", "recycle: BitmapSource is Recycled.");
        }

    }

    public void resetState() {
        this.state = 0;
    }

    public void setCallback(ScrollListener2 callback) {
        this.callback = callback;
    }

    /**
     * Takes ownership of the bitmap and returns true when accepted. When the scroll is not running
     * or is saving, it recycles the bitmap and returns false. A null or already recycled bitmap
     * returns false and is left untouched.
     */
    public boolean setCover(Bitmap bitmap, int naviBarHeight) {
        FensaBexLog.debug("BitmapSource", "setCover: " + bitmap + ", naviBarHeight: " + naviBarHeight);
        if (bitmap == null || bitmap.isRecycled()) {
            FensaBexLog.warn("BitmapSource", "setCover: Error occurred, bitmap is invalid, bitmap=" + bitmap);
            return false;
        } else if (RenneBexState.inProgress && !RenneBexState.saving) {
            boolean isDebug = SystemPropertiesHelper.getBoolean("persist.sys.vivo_fensabex.capture", false);
            FensaBexLog.debug("BitmapSource", "isDebug:" + isDebug);
            // A debug system property dumps the raw cover to external storage before any other
            // processing.
            if (isDebug) {
                DumpBitmapUtils.dumpBitmap(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/LongScreenshotTest/FullRaw_0_Cover.png", bitmap, true);
            }

            this.cover = bitmap;
            // The nav-bar slice needs a height strictly between 0 and the cover height, and no
            // skip flag for the top activity. It also needs one of these: a phone or foldable
            // screen type 2 with the nav bar shown, a foldable screen type 3, or a tablet. The &&
            // operators bind tighter than ||.
            if (naviBarHeight > 0 && naviBarHeight < bitmap.getHeight() && !SpecialTreatmentManager.getInstance().isSkipFlagEnabled(RenneBexState.topActivity) && ((DeviceUtils.isPhone() || DeviceUtils.isFoldable() && DeviceUtils.getScreenType(RenneBexState.context) == 2) && !RenneBexState.naviBarHidden || DeviceUtils.isFoldable() && DeviceUtils.getScreenType(RenneBexState.context) == 3 || DeviceUtils.isTablet())) {
                // Example: a 2400-row cover with naviBarHeight 120 gives a slice of rows
                // 2280..2399 at full width.
                this.naviBarBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - naviBarHeight, bitmap.getWidth(), naviBarHeight);
                FensaBexLog.info("BitmapSource", "setCover: mNaviBarBitmap height is " + this.naviBarBitmap.getHeight());
            }

            // With no frames recorded yet, this sets totalHeight to the cover height.
            this.updateTotalHeight();
            return true;
        } else {
            FensaBexLog.warn("BitmapSource", "setCover: Scroll shot is not running or is in saving progress, recycle bitmap and return.");
            RennebexUtil.recycleBitmap(bitmap);
            return false;
        }
    }

    public void setRoundOffsets(boolean roundOffsets) {
        this.roundOffsets = roundOffsets;
    }

    /**
     * The old cropper's bitmap is recycled when there are no tiles yet, or when it is not equal to
     * the newest tile. The old cropper is then replaced in either case.
     */
    public void setLastCropper(Bitmap bitmap, int topCut, int bottomCut, int height) {
        FensaBexLog.debug("BitmapSource", "setLastBitmapCropper: bitmap: " + bitmap + ", topCut: " + topCut + ", bottomCut: " + bottomCut + ", height:" + height);
        if (bitmap == null || bitmap.isRecycled()) {
            FensaBexLog.warn("BitmapSource", "setLastBitmapCropper: Error occurred, bitmap is invalid, bitmap=" + bitmap + ".");
            return;
        }

        if (RenneBexState.inProgress && !RenneBexState.saving) {
            if (this.previewBitmaps.isEmpty() || this.lastCropper != null && this.lastCropper.getBitmap() != null && !this.lastCropper.getBitmap().equals(this.previewBitmaps.get(this.previewBitmaps.size() - 1))) {
                if (this.lastCropper != null) {
                    RennebexUtil.recycleBitmap(this.lastCropper.getBitmap());
                }
            }

            // topCut is not used here; only height-independent cuts reach the cropper.
            this.lastCropper = new BitmapCropper(bitmap, topCut, bottomCut);
        } else {
            FensaBexLog.warn("BitmapSource", "setLastBitmapCropper: Scroll shot is not running or is in saving progress, recycle bitmap and return.");
            RennebexUtil.recycleBitmap(bitmap);
        }
    }

    /**
     * The previous bitmap is recycled unless it equals the incoming one. Recycling it in that case
     * would destroy the bitmap being stored.
     */
    public void setLastLeftCropper(Bitmap bitmap, int cropStart, int cropEnd) {
        FensaBexLog.debug("BitmapSource", "setLastLeftBitmapCropper: bitmap: " + bitmap + ", cropStart: " + cropStart + ", cropEnd: " + cropEnd);
        if (bitmap == null || bitmap.isRecycled()) {
            FensaBexLog.warn("BitmapSource", "setLastLeftBitmapCropper: Error occurred, bitmap is invalid, bitmap=" + bitmap + ".");
            return;
        }

        if (RenneBexState.inProgress && !RenneBexState.saving) {
            if (this.lastLeftCropper != null && this.lastLeftCropper.getBitmap() != null && !this.lastLeftCropper.getBitmap().equals(bitmap)) {
                RennebexUtil.recycleBitmap(this.lastLeftCropper.getBitmap());
            }

            this.lastLeftCropper = new BitmapCropper(bitmap, cropStart, cropEnd);
        } else {
            FensaBexLog.warn("BitmapSource", "setLastLeftBitmapCropper: Scroll shot is not running or is in saving progress, recycle bitmap and return.");
            RennebexUtil.recycleBitmap(bitmap);
        }
    }

    /**
     * Works the same way as setLastLeftCropper, for the right half.
     */
    public void setLastRightCropper(Bitmap bitmap, int cropStart, int cropEnd) {
        FensaBexLog.debug("BitmapSource", "setLastRightBitmapCropper: bitmap: " + bitmap + ", cropStart: " + cropStart + ", cropEnd: " + cropEnd);
        if (bitmap == null || bitmap.isRecycled()) {
            FensaBexLog.warn("BitmapSource", "setLastRightBitmapCropper: Error occurred, bitmap is invalid, bitmap=" + bitmap + ".");
            return;
        }

        if (RenneBexState.inProgress && !RenneBexState.saving) {
            if (this.lastRightCropper != null && this.lastRightCropper.getBitmap() != null && !this.lastRightCropper.getBitmap().equals(bitmap)) {
                RennebexUtil.recycleBitmap(this.lastRightCropper.getBitmap());
            }

            this.lastRightCropper = new BitmapCropper(bitmap, cropStart, cropEnd);
        } else {
            FensaBexLog.warn("BitmapSource", "setLastRightBitmapCropper: Scroll shot is not running or is in saving progress, recycle bitmap and return.");
            RennebexUtil.recycleBitmap(bitmap);
        }
    }

    public void setLeftNaviEnabled(boolean enabled) {
        this.leftNaviEnabled = enabled;
    }

    public void setNaviBarEnabled(boolean enabled) {
        this.naviBarEnabled = enabled;
    }

    public void setReachedEnd(boolean reachedEnd) {
        this.reachedEnd = reachedEnd;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setRightNaviEnabled(boolean enabled) {
        this.rightNaviEnabled = enabled;
    }

    /**
     * Example: 0 or 50000 becomes 40000, while 30000 is kept as given.
     */
    public void setThreshold(int threshold) {
        FensaBexLog.debug("BitmapSource", "threshold=" + threshold);
        if (threshold > 0 && threshold <= 40000) {
            this.threshold = threshold;
        } else {
            this.threshold = 40000;
        }

    }

    /**
     * The new main bitmap starts blank. Anything drawn into the previous one is not carried over.
     */
    public void recreateMainBitmap(int width) {
        this.mainBitmap = Bitmap.createBitmap(width, 50000, BitmapConfigs.fullConfig);
        this.mainCanvas = new Canvas(this.mainBitmap);
    }

    public void setOutlineEnabled(boolean enabled) {
        this.outlineEnabled = enabled;
    }

    /**
     * Returns null when getCanvasWidth is 0, totalHeight is 0, or endY does not exceed startY.
     * startY and endY only gate the call; they do not crop the result.
     */
    public Bitmap stitchBitmap(float startY, float endY) {
        if (this.getCanvasWidth() != 0 && this.getTotalHeight() != 0 && !(endY <= startY)) {
            if (this.previewBitmaps != null && !this.previewBitmaps.isEmpty() && this.getTotalHeight() > this.getCoverHeight()) {
                // Hands out the live 50000-row mainBitmap, which this class still owns and will
                // recycle.
                return this.mainBitmap;
            } else if (this.cover != null && !this.cover.isRecycled()) {
                FensaBexLog.info("BitmapSource", "stitchBitmap: Cover is returned.");
                // With no stitched frames beyond the cover, the caller gets its own immutable copy
                // of the cover.
                return this.cover.copy(this.cover.getConfig(), false);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * overlap is the number of rows at the top of the new frame that repeat rows already stitched.
     * Example: height 2400 and bottomCut 1800 give overlap 600.
     */
    public void addImage(Bitmap bitmap, int bottomCut, int height) {
        int overlap = height - bottomCut;
        FensaBexLog.debug("BitmapSource", "addImage: " + bitmap + ", bottomCut: " + bottomCut + ", height: " + height);
        if (bitmap == null || bitmap.isRecycled()) {
            FensaBexLog.error("BitmapSource", "addImage: Error occurred, bitmap is invalid, bitmap=" + bitmap);
            return;
        }

        if (RenneBexState.inProgress && !RenneBexState.saving) {
            int drawTop = 0;
            if (this.previewBitmaps != null && !this.previewBitmaps.isEmpty()) {
                // The first frame goes at row 0. After that the frame overwrites the last overlap
                // rows. Example: totalHeight 4800 with overlap 600 gives drawTop 4200.
                drawTop = this.getTotalHeight() - overlap;
            }

            int bitmapHeight = bitmap.getHeight();
            this.mainCanvas.drawBitmap(bitmap, 0.0F, (float) drawTop, this.bitmapPaint);
            // The cover's nav-bar slice is painted over the bottom of the newly drawn frame.
            if (this.naviBarEnabled && this.naviBarBitmap != null && !this.naviBarBitmap.isRecycled()) {
                this.mainCanvas.drawBitmap(this.naviBarBitmap, 0.0F, (float) (drawTop + bitmapHeight - this.naviBarBitmap.getHeight()), this.bitmapPaint);
            }

            if (this.previewBitmaps != null) {
                int previewWidth;
                // The preview width is fixed at 720 when the preview scale is exactly 1. Otherwise
                // it is the scale times the screen width, so scale 0.5 on a 1080-wide screen gives
                // 540.
                if (RenneBexState.previewScale == 1.0F) {
                    previewWidth = 720;
                } else {
                    previewWidth = Math.round(RenneBexState.previewScale * (float) RenneBexState.screenSize.x);
                }

                Bitmap lowQuality = RennebexUtil.toLowQuality(bitmap, previewWidth, true, true);
                // The nav-bar slice is scaled to the same width and pasted at the bottom of the
                // preview copy, which matches the full-resolution drawing.
                if (this.naviBarEnabled && this.naviBarBitmap != null && !this.naviBarBitmap.isRecycled() && lowQuality != null) {
                    Canvas previewCanvas = new Canvas(lowQuality);
                    Bitmap lowQualityNaviBar = RennebexUtil.toLowQuality(this.naviBarBitmap, previewWidth, true, true);
                    if (lowQualityNaviBar != null) {
                        previewCanvas.drawBitmap(lowQualityNaviBar, 0.0F, (float) (lowQuality.getHeight() - lowQualityNaviBar.getHeight()), this.bitmapPaint);
                        RennebexUtil.recycleBitmap(lowQualityNaviBar);
                    }
                }

                if (lowQuality != null) {
                    int trimmedHeight = 0;
                    int lastHeight = 0;
                    // Trimming needs at least two tiles, so the first tile is never cut.
                    if (overlap > 0 && this.previewBitmaps.size() > 1) {
                        // Cut the overlapping rows off the previous preview tile.
                        int rollbackHeight = previewWidth * overlap / bitmap.getWidth();
                        FensaBexLog.debug("BitmapSource", "rollbackPreviewHeight: " + rollbackHeight);
                        Bitmap lastPreview = (Bitmap) this.previewBitmaps.get(this.previewBitmaps.size() - 1);
                        lastHeight = lastPreview.getHeight();
                        Bitmap trimmedPreview = null;

                        try {
                            // Bitmap.createBitmap throws IllegalArgumentException when the
                            // remaining height is not positive.
                            trimmedPreview = Bitmap.createBitmap(lastPreview, 0, 0, lastPreview.getWidth(), lastPreview.getHeight() - rollbackHeight);
                            RennebexUtil.recycleBitmap(lastPreview);
                        } catch (IllegalArgumentException e) {
                            FensaBexLog.error("BitmapSource", "Error found in addImage: " + e);
                            // On failure the whole last tile moves to the retired list.
                            // trimmedHeight stays 0 while lastHeight is set, so previewHeight
                            // drops the full height of that tile.
                            this.retiredBitmaps.add(this.previewBitmaps.remove(this.previewBitmaps.size() - 1));
                        }

                        if (trimmedPreview != null) {
                            this.previewBitmaps.set(this.previewBitmaps.size() - 1, trimmedPreview);
                            this.retiredBitmaps.add(lastPreview);
                            trimmedHeight = trimmedPreview.getHeight();
                        }

                        FensaBexLog.verbose("BitmapSource", "addImage: lastPreviewBitmapHeight=" + lastHeight + ", currentPreviewBitmap=" + lastHeight);
                    }

                    // The last recorded frame loses the overlapping rows. Example: [2400, 2400]
                    // with overlap 600 becomes [2400, 1800]. Adding 2400 then gives 6600, which
                    // matches drawTop 4200 plus the 2400-row frame.
                    if (overlap > 0 && this.previewHeights.size() > 1) {
                        int lastRows = (Integer) this.previewHeights.get(this.previewHeights.size() - 1);
                        this.previewHeights.set(this.previewHeights.size() - 1, lastRows - overlap);
                    }

                    this.previewBitmaps.add(lowQuality);
                    // Example: last tile 1600 rows trimmed to 1200, new tile 1600 rows, gives a
                    // net gain of 1200.
                    this.previewHeight += -lastHeight + trimmedHeight + lowQuality.getHeight();
                    FensaBexLog.verbose("BitmapSource", "addImage: mPreviewHeight=" + this.previewHeight);
                    // The untrimmed frame height is stored. The next call trims it if that frame
                    // overlaps.
                    this.previewHeights.add(bitmapHeight);
                    this.updateTotalHeight();
                } else {
                    FensaBexLog.error("BitmapSource", "addImage: Error occurred when add image to list, bitmap=" + null + ", list=" + this.previewBitmaps + ".");
                }
            }

        } else {
            FensaBexLog.error("BitmapSource", "addImage: Scroll shot is not running or is in saving progress, recycle bitmap and return.");
            // Rejected frames are recycled here, so the caller must not use the bitmap afterwards.
            RennebexUtil.recycleBitmap(bitmap);
        }
    }

    // An invalid start resets to 0; invalid rows extend to the current height.
    public void updateSaveRange(int start, int rows) {
        // The range is checked against the larger of the stitched height and the cover height.
        int currentHeight = Math.max(this.getTotalHeight(), this.getCoverHeight());
        boolean startInvalid = start < 0;
        // When only one argument is invalid, the other field keeps its previous value, not the
        // value passed in. Example: height 6000, previous saveStart 0, start 100 and rows 7000
        // leave saveStart 0 and set saveRows to 6000.
        boolean rowsInvalid = rows < 0 || start + rows > currentHeight;
        if (startInvalid || rowsInvalid) {
            this.saveStart = startInvalid ? 0 : this.saveStart;
            this.saveRows = rowsInvalid ? currentHeight - this.saveStart : this.saveRows;
            FensaBexLog.debugIfEnabled("BitmapSource", "updateSaveRange: Illegal arguments, start=" + start + ", rows=" + rows + ", totalHeight=" + this.totalHeight + ", currentHeight=" + currentHeight + ", mSaveStart=" + this.saveStart + ", mSaveRows=" + this.saveRows + ".");
        } else {
            this.saveStart = start;
            this.saveRows = rows;
        }

    }

    /**
     * Draws a left-half frame at row leftTotalHeight of mainBitmap and its scaled copy into
     * leftStrip. It then evens out the two halves with the fill colour and cuts a preview tile
     * from the band both strips now cover.
     */
    public void addLeftImage(Bitmap bitmap, ScrollParam param, ScreenWindowParam windowParam) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (RenneBexState.inProgress && !RenneBexState.saving) {
                int drawTop = this.getLeftTotalHeight();
                Bitmap rightContent;
                Bitmap content;
                // When left nav handling is on and the frame is taller than the nav-bar slice, the
                // bottom slice rows are split off into leftNaviBar and the input is recycled. The
                // content drawn excludes those rows.
                if (this.leftNaviEnabled && this.naviBarBitmap != null && !this.naviBarBitmap.isRecycled() && bitmap.getHeight() > this.naviBarBitmap.getHeight()) {
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - this.naviBarBitmap.getHeight());
                    RennebexUtil.recycleBitmap(this.leftNaviBar);
                    this.leftNaviBar = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - this.naviBarBitmap.getHeight(), bitmap.getWidth(), this.naviBarBitmap.getHeight());
                    RennebexUtil.recycleBitmap(bitmap);
                    content = croppedBitmap;
                } else {
                    content = bitmap;
                }

                this.mainCanvas.drawBitmap(content, 0.0F, (float) drawTop, this.bitmapPaint);
                int contentHeight = content.getHeight();
                this.leftTotalHeight += contentHeight;
                // Example: scale 0.5, screen width 2000 and a 1000-wide half give wantedWidth 1000
                // and scaledWidth 500. The other half's preview is then 500 wide.
                int wantedWidth = Math.round(RenneBexState.previewScale * (float) RenneBexState.screenSize.x);
                int scaledWidth = Math.round(RenneBexState.previewScale * (float) content.getWidth());
                Bitmap lowQuality = RennebexUtil.toLowQuality(content, scaledWidth, true, true);
                if (lowQuality != null) {
                    FensaBexLog.debug("BitmapSource", "addLeftImage: wantedWidth: " + wantedWidth + ", " + lowQuality.getWidth());
                    this.leftStripCanvas.drawBitmap(lowQuality, 0.0F, (float) this.leftPreviewHeight, this.bitmapPaint);
                    this.leftPreviewHeight += lowQuality.getHeight();
                    // Pairing starts once the right side has rows or after the first scroll.
                    // Otherwise the right side is seeded from its last cropper.
                    if (this.rightTotalHeight != 0 || param.getScrollCount() > 1) {
                        int fillWidth;
                        int fillHeight;
                        // With right padding on, the right side's gap is filled with the fill
                        // colour from rightTotalHeight down to leftTotalHeight, and all three
                        // heights become equal. Example: left 3000 and right 2600 give a 400-row
                        // fill and heights of 3000.
                        if (this.leftTotalHeight > this.rightTotalHeight) {
                            FensaBexLog.info("BitmapSource", "addLeftImage: mLeftTotalHeight > mRightTotalHeight");
                            if (this.rightNaviEnabled) {
                                RennebexUtil.recycleBitmap(this.rightFillBitmap);
                                fillWidth = RenneBexState.screenSize.x - content.getWidth();
                                fillHeight = this.leftTotalHeight - this.rightTotalHeight;
                                this.rightFillBitmap = Bitmap.createBitmap(fillWidth, fillHeight, BitmapConfigs.fullConfig);
                                this.rightFillBitmap.eraseColor(this.fillColor);
                                this.mainCanvas.drawBitmap(this.rightFillBitmap, (float) content.getWidth(), (float) this.rightTotalHeight, this.bitmapPaint);
                                this.totalHeight = this.rightTotalHeight = this.leftTotalHeight;
                                RennebexUtil.recycleBitmap(this.rightFillBitmap);
                                // The right strip is only padded when the right preview width is
                                // positive and the right strip is the shorter one.
                                if (wantedWidth - lowQuality.getWidth() > 0 && this.leftPreviewHeight - this.rightPreviewHeight > 0) {
                                    fillWidth = wantedWidth - lowQuality.getWidth();
                                    fillHeight = this.leftPreviewHeight - this.rightPreviewHeight;
                                    RennebexUtil.recycleBitmap(this.rightPreviewFill);
                                    this.rightPreviewFill = Bitmap.createBitmap(fillWidth, fillHeight, BitmapConfigs.previewConfig);
                                    this.rightPreviewFill.eraseColor(this.fillColor);
                                    this.rightStripCanvas.drawBitmap(this.rightPreviewFill, 0.0F, (float) this.rightPreviewHeight, this.bitmapPaint);
                                    this.rightPreviewHeight = this.leftPreviewHeight;
                                }
                            } else if (this.rightTotalHeight > this.totalHeight) {
                                this.totalHeight = this.rightTotalHeight;
                            }
                        } else if (this.leftTotalHeight == this.rightTotalHeight) {
                            FensaBexLog.info("BitmapSource", "addLeftImage: mLeftTotalHeight == mRightTotalHeight");
                            this.totalHeight = this.leftTotalHeight;
                        } else {
                            FensaBexLog.info("BitmapSource", "addLeftImage: mLeftTotalHeight < mRightTotalHeight");
                            // With left padding on, the gap below the left content is filled and
                            // the left height jumps to the right height. Without it, totalHeight
                            // follows the shorter left side.
                            if (this.leftNaviEnabled) {
                                RennebexUtil.recycleBitmap(this.leftFillBitmap);
                                fillWidth = content.getWidth();
                                fillHeight = this.rightTotalHeight - this.leftTotalHeight;
                                this.leftFillBitmap = Bitmap.createBitmap(fillWidth, fillHeight, BitmapConfigs.fullConfig);
                                this.leftFillBitmap.eraseColor(this.fillColor);
                                this.mainCanvas.drawBitmap(this.leftFillBitmap, 0.0F, (float) this.leftTotalHeight, this.bitmapPaint);
                                this.totalHeight = this.leftTotalHeight = this.rightTotalHeight;
                                // Any previous left preview fill is recycled even when no new one
                                // is needed.
                                RennebexUtil.recycleBitmap(this.leftPreviewFill);
                                if (this.rightPreviewHeight > this.leftPreviewHeight) {
                                    fillWidth = lowQuality.getWidth();
                                    fillHeight = this.rightPreviewHeight - this.leftPreviewHeight;
                                    this.leftPreviewFill = Bitmap.createBitmap(fillWidth, fillHeight, BitmapConfigs.previewConfig);
                                    this.leftPreviewFill.eraseColor(this.fillColor);
                                    this.leftStripCanvas.drawBitmap(this.leftPreviewFill, 0.0F, (float) this.leftPreviewHeight, this.bitmapPaint);
                                    this.leftPreviewHeight = this.rightPreviewHeight;
                                }
                            } else {
                                this.totalHeight = this.leftTotalHeight;
                            }
                        }
                    } else {
                        FensaBexLog.info("BitmapSource", "mRightTotalHeight=0");
                        // This dereferences lastRightCropper, so setLastRightCropper must have
                        // been called before the first left frame in this case. The right half
                        // goes at splitterX, row 0, with its nav-bar rows removed.
                        if (this.rightNaviEnabled) {
                            if (this.naviBarBitmap != null && !this.naviBarBitmap.isRecycled() && this.lastRightCropper.getBitmap().getHeight() > this.naviBarBitmap.getHeight()) {
                                rightContent = Bitmap.createBitmap(this.lastRightCropper.getBitmap(), 0, 0, this.lastRightCropper.getBitmap().getWidth(), this.lastRightCropper.getBitmap().getHeight() - this.naviBarBitmap.getHeight());
                                this.rightNaviBar = Bitmap.createBitmap(this.lastRightCropper.getBitmap(), 0, this.lastRightCropper.getBitmap().getHeight() - this.naviBarBitmap.getHeight(), this.lastRightCropper.getBitmap().getWidth(), this.naviBarBitmap.getHeight());
                            } else {
                                rightContent = this.lastRightCropper.getBitmap();
                            }

                            this.mainCanvas.drawBitmap(rightContent, (float) windowParam.getSplitterX(), 0.0F, this.bitmapPaint);
                            this.rightTotalHeight = rightContent.getHeight();
                            // The right preview takes whatever width the left tile leaves out of
                            // the full preview width.
                            int rightWidth = wantedWidth - scaledWidth;
                            Bitmap lowQualityRight = RennebexUtil.toLowQuality(rightContent, rightWidth, true, true);
                            if (lowQualityRight != null) {
                                this.rightStripCanvas.drawBitmap(lowQualityRight, 0.0F, 0.0F, this.bitmapPaint);
                                this.rightPreviewHeight = lowQualityRight.getHeight();
                            }
                        }
                    }

                    FensaBexLog.debug("BitmapSource", "addLeftImage, mLeftTotalHeight: " + this.leftTotalHeight + ", mRightTotalHeight: " + this.rightTotalHeight + ", mTotalHeight: " + this.totalHeight);
                    // The left tile's width goes on the left, and the remainder of the full
                    // preview width goes on the right.
                    this.addPreviewImage(lowQuality.getWidth(), wantedWidth - lowQuality.getWidth());
                    FensaBexLog.debug("BitmapSource", "addLeftImage, mLeftPreviewTotalHeight: " + this.leftPreviewHeight + ", mRightPreviewTotalHeight: " + this.rightPreviewHeight + ", totalPreviewHeight: " + this.getPreviewHeight());
                } else {
                    FensaBexLog.error("BitmapSource", "addLeftImage: Error occurred when add image to list, bitmap=" + null + ", list=" + this.previewBitmaps + ".");
                }

            } else {
                FensaBexLog.error("BitmapSource", "addLeftImage: Scroll shot is not running or is in saving progress, recycle bitmap and return.");
                RennebexUtil.recycleBitmap(bitmap);
            }
        } else {
            FensaBexLog.error("BitmapSource", "addLeftImage: Error occurred, bitmap is invalid, bitmap=" + bitmap);
        }
    }

    /**
     * Runs only when both kept slices are valid and the same height. Example: totalHeight 5000 and
     * 120-row slices place both at row 5000 and raise the total to 5120. The preview strips are
     * not advanced; only a joined tile is appended.
     */
    public void addNaviBarImage(ScreenWindowParam windowParam) {
        if (this.leftNaviBar != null && !this.leftNaviBar.isRecycled() && this.rightNaviBar != null && !this.rightNaviBar.isRecycled() && this.leftNaviBar.getHeight() == this.rightNaviBar.getHeight()) {
            int drawTop = this.getTotalHeight();
            this.mainCanvas.drawBitmap(this.leftNaviBar, 0.0F, (float) drawTop, this.bitmapPaint);
            this.mainCanvas.drawBitmap(this.rightNaviBar, (float) windowParam.getSplitterX(), (float) drawTop, this.bitmapPaint);
            this.totalHeight += this.leftNaviBar.getHeight();
            FensaBexLog.debug("BitmapSource", "addNaviBarImage: " + this.totalHeight);
            Bitmap naviBar = RennebexUtil.concatBitmaps(this.leftNaviBar, this.rightNaviBar);
            if (naviBar != null) {
                // The joined slices are scaled to the full preview width so the tile lines up with
                // the split-mode tiles.
                int previewWidth = Math.round(RenneBexState.previewScale * (float) RenneBexState.screenSize.x);
                Bitmap lowQuality = RennebexUtil.toLowQuality(naviBar, previewWidth, true, true);
                if (lowQuality != null && !lowQuality.isRecycled()) {
                    FensaBexLog.debug("BitmapSource", "addNaviBarImage: lowQualityBitmap is " + lowQuality.getWidth() + "x" + lowQuality.getHeight());
                    this.previewBitmaps.add(lowQuality);
                    this.previewHeight += lowQuality.getHeight();
                }
            }
        }

    }

    /**
     * Mirrors addLeftImage for the right half. Frames are drawn at x = splitterX and the padding
     * roles of the two sides are swapped.
     */
    public void addRightImage(Bitmap bitmap, ScrollParam param, ScreenWindowParam windowParam) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (RenneBexState.inProgress && !RenneBexState.saving) {
                int drawTop = this.getRightTotalHeight();
                Bitmap leftContent;
                Bitmap content;
                if (this.rightNaviEnabled && this.naviBarBitmap != null && !this.naviBarBitmap.isRecycled() && bitmap.getHeight() > this.naviBarBitmap.getHeight()) {
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - this.naviBarBitmap.getHeight());
                    RennebexUtil.recycleBitmap(this.rightNaviBar);
                    this.rightNaviBar = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - this.naviBarBitmap.getHeight(), bitmap.getWidth(), this.naviBarBitmap.getHeight());
                    RennebexUtil.recycleBitmap(bitmap);
                    content = croppedBitmap;
                } else {
                    content = bitmap;
                }

                this.mainCanvas.drawBitmap(content, (float) windowParam.getSplitterX(), (float) drawTop, this.bitmapPaint);
                int contentHeight = content.getHeight();
                this.rightTotalHeight += contentHeight;
                int wantedWidth = Math.round(RenneBexState.previewScale * (float) RenneBexState.screenSize.x);
                int scaledWidth = Math.round(RenneBexState.previewScale * (float) content.getWidth());
                Bitmap lowQuality = RennebexUtil.toLowQuality(content, scaledWidth, true, true);
                if (lowQuality != null) {
                    FensaBexLog.debug("BitmapSource", "addRightImage: wantedWidth: " + wantedWidth + ", " + lowQuality.getWidth());
                    this.rightStripCanvas.drawBitmap(lowQuality, 0.0F, (float) this.rightPreviewHeight, this.bitmapPaint);
                    this.rightPreviewHeight += lowQuality.getHeight();
                    // Pairing starts once the left side has rows or after the first scroll.
                    // Otherwise the left side is seeded from lastLeftCropper.
                    if (this.leftTotalHeight != 0 || param.getScrollCount() > 1) {
                        int fillWidth;
                        int fillHeight;
                        if (this.rightTotalHeight > this.leftTotalHeight) {
                            FensaBexLog.info("BitmapSource", "addRightImage: mRightTotalHeight > mLeftTotalHeight");
                            if (this.leftNaviEnabled) {
                                RennebexUtil.recycleBitmap(this.leftFillBitmap);
                                // The left fill width is the screen width minus the right half's
                                // width, drawn at x 0 from leftTotalHeight.
                                fillWidth = RenneBexState.screenSize.x - content.getWidth();
                                fillHeight = this.rightTotalHeight - this.leftTotalHeight;
                                this.leftFillBitmap = Bitmap.createBitmap(fillWidth, fillHeight, BitmapConfigs.fullConfig);
                                this.leftFillBitmap.eraseColor(this.fillColor);
                                this.mainCanvas.drawBitmap(this.leftFillBitmap, 0.0F, (float) this.leftTotalHeight, this.bitmapPaint);
                                this.totalHeight = this.leftTotalHeight = this.rightTotalHeight;
                                RennebexUtil.recycleBitmap(this.leftPreviewFill);
                                if (wantedWidth - lowQuality.getWidth() > 0 && this.rightPreviewHeight - this.leftPreviewHeight > 0) {
                                    fillWidth = wantedWidth - lowQuality.getWidth();
                                    fillHeight = this.rightPreviewHeight - this.leftPreviewHeight;
                                    this.leftPreviewFill = Bitmap.createBitmap(fillWidth, fillHeight, BitmapConfigs.previewConfig);
                                    this.leftPreviewFill.eraseColor(this.fillColor);
                                    this.leftStripCanvas.drawBitmap(this.leftPreviewFill, 0.0F, (float) this.leftPreviewHeight, this.bitmapPaint);
                                    this.leftPreviewHeight = this.rightPreviewHeight;
                                }
                            } else if (this.leftTotalHeight > this.totalHeight) {
                                this.totalHeight = this.leftTotalHeight;
                            }
                        } else if (this.rightTotalHeight == this.leftTotalHeight) {
                            FensaBexLog.info("BitmapSource", "addRightImage: mLeftTotalHeight == mRightTotalHeight");
                            this.totalHeight = this.leftTotalHeight;
                        } else {
                            FensaBexLog.info("BitmapSource", "addRightImage: mRightTotalHeight < mLeftTotalHeight");
                            if (this.rightNaviEnabled) {
                                RennebexUtil.recycleBitmap(this.rightFillBitmap);
                                // The right fill has the right content's width and is drawn at
                                // splitterX from rightTotalHeight.
                                fillWidth = content.getWidth();
                                fillHeight = this.leftTotalHeight - this.rightTotalHeight;
                                this.rightFillBitmap = Bitmap.createBitmap(fillWidth, fillHeight, BitmapConfigs.fullConfig);
                                this.rightFillBitmap.eraseColor(this.fillColor);
                                this.mainCanvas.drawBitmap(this.rightFillBitmap, (float) windowParam.getSplitterX(), (float) this.rightTotalHeight, this.bitmapPaint);
                                this.totalHeight = this.rightTotalHeight = this.leftTotalHeight;
                                RennebexUtil.recycleBitmap(this.rightFillBitmap);
                                if (this.leftPreviewHeight > this.rightPreviewHeight) {
                                    fillWidth = lowQuality.getWidth();
                                    fillHeight = this.leftPreviewHeight - this.rightPreviewHeight;
                                    RennebexUtil.recycleBitmap(this.rightPreviewFill);
                                    this.rightPreviewFill = Bitmap.createBitmap(fillWidth, fillHeight, BitmapConfigs.previewConfig);
                                    this.rightPreviewFill.eraseColor(this.fillColor);
                                    this.rightStripCanvas.drawBitmap(this.rightPreviewFill, 0.0F, (float) this.rightPreviewHeight, this.bitmapPaint);
                                    this.rightPreviewHeight = this.leftPreviewHeight;
                                }
                            } else {
                                this.totalHeight = this.rightTotalHeight;
                            }
                        }
                    } else {
                        FensaBexLog.info("BitmapSource", "addRightImage: mLeftTotalHeight=0");
                        if (this.leftNaviEnabled) {
                            // This dereferences lastLeftCropper, so setLastLeftCropper must have
                            // been called before the first right frame in this case.
                            if (this.naviBarBitmap != null && !this.naviBarBitmap.isRecycled() && this.lastLeftCropper.getBitmap().getHeight() > this.naviBarBitmap.getHeight()) {
                                leftContent = Bitmap.createBitmap(this.lastLeftCropper.getBitmap(), 0, 0, this.lastLeftCropper.getBitmap().getWidth(), this.lastLeftCropper.getBitmap().getHeight() - this.naviBarBitmap.getHeight());
                                this.leftNaviBar = Bitmap.createBitmap(this.lastLeftCropper.getBitmap(), 0, this.lastLeftCropper.getBitmap().getHeight() - this.naviBarBitmap.getHeight(), this.lastLeftCropper.getBitmap().getWidth(), this.naviBarBitmap.getHeight());
                            } else {
                                leftContent = this.lastLeftCropper.getBitmap();
                            }

                            this.mainCanvas.drawBitmap(leftContent, 0.0F, 0.0F, this.bitmapPaint);
                            this.leftTotalHeight = leftContent.getHeight();
                            int leftWidth = wantedWidth - scaledWidth;
                            Bitmap lowQualityLeft = RennebexUtil.toLowQuality(leftContent, leftWidth, true, true);
                            if (lowQualityLeft != null) {
                                this.leftStripCanvas.drawBitmap(lowQualityLeft, 0.0F, 0.0F, this.bitmapPaint);
                                this.leftPreviewHeight = lowQualityLeft.getHeight();
                            }
                        }
                    }

                    FensaBexLog.debug("BitmapSource", "addRightImage, mLeftTotalHeight: " + this.leftTotalHeight + ", mRightTotalHeight: " + this.rightTotalHeight + ", mTotalHeight: " + this.totalHeight);
                    // The arguments are swapped compared with addLeftImage: the left width is the
                    // remainder and the right width is this tile's width.
                    this.addPreviewImage(wantedWidth - lowQuality.getWidth(), lowQuality.getWidth());
                    FensaBexLog.debug("BitmapSource", "addRightImage, mLeftPreviewTotalHeight: " + this.leftPreviewHeight + ", mRightPreviewTotalHeight: " + this.rightPreviewHeight + ", totalPreviewHeight: " + this.getPreviewHeight());
                } else {
                    FensaBexLog.error("BitmapSource", "addRightImage: Error occurred when add image to list, bitmap=" + null + ", list=" + this.previewBitmaps + ".");
                }

            } else {
                FensaBexLog.error("BitmapSource", "addRightImage: Scroll shot is not running or is in saving progress, recycle bitmap and return.");
                RennebexUtil.recycleBitmap(bitmap);
            }
        } else {
            FensaBexLog.error("BitmapSource", "addRightImage: Error occurred, bitmap is invalid, bitmap=" + bitmap + ".");
        }
    }

    public boolean isSaving() {
        return this.state == 2;
    }

    /**
     * Only the cropper's bitmap is recycled. getLastCropper still returns the same cropper object
     * afterwards.
     */
    public void cleanBeforeSave() {
        RennebexUtil.recycleCropperBitmap(this.lastCropper);
        FensaBexLog.info("BitmapSource", "cleanBeforeSave: recycle lastBitmapCropper");
    }

    /**
     * Scales the canvas so the first valid tile fills width, then stacks the tiles downward.
     * Example: width 1080 and tile width 540 give scale 2. A previewTopOffset of 100 becomes 50 in
     * tile units, which draws 100 view pixels down.
     */
    public void drawPreview(Canvas canvas, int width) {
        // Clearing the flag makes recycle do nothing for as long as this method runs.
        this.drawing.set(false);
        if (this.previewBitmaps != null && !this.previewBitmaps.isEmpty()) {
            canvas.save();

            float scale = 0.0F;
            for (int index = 0; index < this.previewBitmaps.size(); ++index) {
                Bitmap bitmap = (Bitmap) this.previewBitmaps.get(index);
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (scale == 0.0F) {
                        scale = (float) width / (float) bitmap.getWidth();
                        canvas.scale(scale, scale);
                    }

                    float offset = 0.0F;
                    if (index == 0) {
                        // Only the first tile carries the top offset, which is divided by scale so
                        // it is measured in view pixels.
                        offset = RenneBexState.previewTopOffset / scale;
                    }

                    if (!this.roundOffsets) {
                        offset = (float) Math.round(offset);
                    }

                    try {
                        canvas.drawBitmap(bitmap, 0.0F, offset, this.bitmapPaint);
                    } catch (Exception e) {
                        FensaBexLog.error("BitmapSource", "drawBitmapError: " + e);
                    }

                    if (AppConfig.debugEnabled) {
                        canvas.drawRect(new RectF(0.0F, offset, (float) bitmap.getWidth(), (float) bitmap.getHeight() + offset), this.outlinePaint);
                    }

                    // Consecutive tiles overlap by one row.
                    canvas.translate(0.0F, (float) bitmap.getHeight() + offset - 1.0F);
                } else {
                    // The first null or recycled tile ends the drawing. Later tiles are skipped,
                    // and the canvas and flag are restored.
                    canvas.restore();
                    this.drawing.set(true);
                    return;
                }
            }

            canvas.restore();
            this.drawing.set(true);
        } else {
            this.drawing.set(true);
        }

    }

    /**
     * Scales the cover to width and shifts it down by previewTopOffset, converted to cover units
     * in the same way as in drawPreview.
     */
    public void drawCover(Canvas canvas, int width) {
        this.drawing.set(false);
        if (this.cover != null && !this.cover.isRecycled()) {
            float scale = (float) width / (float) this.cover.getWidth();
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(this.cover, 0.0F, RenneBexState.previewTopOffset / scale, this.bitmapPaint);
            canvas.restore();
            this.drawing.set(true);
        } else {
            FensaBexLog.error("BitmapSource", "drawCover: Error occurred, CoverBitmap is invalid, CoverBitmap=" + this.cover + ".");
            this.drawing.set(true);
        }

    }

    /**
     * Returns the live list itself, so changes made by callers affect this object.
     */
    public CopyOnWriteArrayList getPreviewBitmaps() {
        return this.previewBitmaps;
    }

    public Bitmap getCover() {
        return this.cover;
    }

    /**
     * Returns 0 when there is no cover or it has been recycled.
     */
    public int getCoverHeight() {
        return this.cover != null && !this.cover.isRecycled() ? this.cover.getHeight() : 0;
    }

    public int getTotalHeight() {
        return this.totalHeight;
    }

    public BitmapCropper getLastCropper() {
        return this.lastCropper;
    }

    public BitmapCropper getLastLeftCropper() {
        return this.lastLeftCropper;
    }

    public BitmapCropper getLastRightCropper() {
        return this.lastRightCropper;
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    public Bitmap getTopBitmap() {
        return this.topBitmap;
    }

    public Bitmap getBottomBitmap() {
        return this.bottomBitmap;
    }

    /**
     * Example: saveRows 0, totalHeight 6000 and saveStart 200 give 5800 rows.
     */
    public int getSaveRows() {
        return this.saveRows == 0 ? this.totalHeight - this.getSaveStart() : this.saveRows;
    }

    public int getSaveStart() {
        return this.saveStart;
    }

    public int getThreshold() {
        return this.threshold;
    }

    /**
     * Returns the screen width when the cover or the first tile is valid, otherwise 0. It sets the
     * drawing flag false during the check and true again on every path.
     */
    public int getCanvasWidth() {
        this.drawing.set(false);
        int width;
        if (this.cover != null && !this.cover.isRecycled()) {
            this.drawing.set(true);
            width = RenneBexState.screenSize.x;
            return width;
        } else if (this.previewBitmaps != null && this.previewBitmaps.size() > 0 && ((Bitmap) this.previewBitmaps.get(0)) != null && !((Bitmap) this.previewBitmaps.get(0)).isRecycled()) {
            this.drawing.set(true);
            width = RenneBexState.screenSize.x;
            return width;
        } else {
            this.drawing.set(true);
            return 0;
        }
    }
}
