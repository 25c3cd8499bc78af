/*
 * Dims the screen with a translucent black layer, cuts the controller's background bitmap out of
 * it, and lets the user select, drag, rotate, scale and delete the items in
 * CutController.instance.items. Touch events change each item's state and matrix, and onDraw then
 * maps the item's original rect and points through that matrix. The controller list is ordered
 * bottom to top: hit tests scan from the end, and a finished gesture moves its item to the end.
 * CutController.instance must exist before any touch or draw, because only refresh checks it for
 * null.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.smartshot.R;
import com.vivo.smartshot.util.Logs;

public class PatternShotTranslucentView extends View {
    /**
     * Both button bitmaps are decoded once in the constructor and drawn centred on two of the
     * selected item's mapped points.
     */
    Bitmap adjustButton;
    Bitmap deleteButton;
    private Paint maskPaint = new Paint();   // Mask of translucent background
    protected Paint strokePaint = new Paint();
    private int viewWidth;
    private int viewHeight;
    PatternShotItem selectedItem;
    PatternShotItem previousItem; // Item below a deleted one, framed on the next draw
    /**
     * Scratch result of hitsItemBody and hitsRotateHandle, cleared again by ACTION_MOVE once it
     * has been read.
     */
    PatternShotItem touchedItem = null;
    /**
     * Set in the constructor, so it holds the most recently constructed view.
     */
    static PatternShotTranslucentView instance;
    /**
     * When true, onDraw frames selectedItem and draws its buttons.
     */
    protected boolean hasSelection = false;
    /**
     * Recomputed on every draw, so the delete button only works if the buttons were drawn on the
     * last frame.
     */
    boolean showButtons = true;
    /**
     * Gesture chosen by ACTION_MOVE hit tests: 1 move, 2 rotate, 3 after a second finger lifts.
     * ACTION_UP resets it to 0.
     */
    int touchMode = 0;
    /**
     * These values go into item.state. A state of 0 means the item is idle.
     */
    int MODE_MOVE = 1;
    int MODE_ROTATE = 2;
    int MODE_SCALE = 3;
    int MODE_DELETE = 4;
     /**
      * Becomes false when the last scale step was clamped to a limit.
      */
     boolean scaleLimited = true;
     /**
      * Lower limit for an item's currentScale. The upper limit is each item's own maxScale.
      */
     float minScale = 0.15f;
    /**
     * Drag limits set by setViewSize that keep at least 100 px of an item on screen. Until that
     * call runs, all four are 0.
     */
    private float maxLeft;
    private float minRight;
    private float maxTop;
    private float minBottom;
    /**
     * Taken from adjustButton only, and used to centre both buttons.
     */
    int buttonWidth = 0;
    int buttonHeight = 0;
    private Context context;

    public PatternShotTranslucentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        this.context = context;
        adjustButton = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.adjust_button);
        deleteButton = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.delete_button);
        // The delete button is centred with these same dimensions.
        buttonWidth = adjustButton.getWidth();
        buttonHeight = adjustButton.getHeight();
        strokePaint.setColor(0xFF00CCFF);
        strokePaint.setStrokeWidth(3f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setDither(true);
        // With DST_OUT, wherever the bitmap drawn with this paint is opaque, the destination is
        // erased. This clears the dim layer over the background picture.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(
                PorterDuff.Mode.DST_OUT); // Minus the target
        maskPaint.setXfermode(porterDuffXfermode);
    }

    protected void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // Example: a width of 1080 gives maxLeft 980 and minRight 100, so an item's left edge
        // stays at or left of 980 and its right edge at or right of 100.
        this.maxLeft = viewWidth - 100;
        this.minRight = 100;
        this.maxTop = viewHeight - 100;
        this.minBottom = 100;
    }

    protected void setBitmap(PatternShotItem item) {
        this.selectedItem = item;
    }

    //We set this value to decide if draw the rect of bitmap
    protected void setDrawFlag(boolean flag) {
        this.hasSelection = flag;
    }

    protected void refresh() {//Refresh the UI
        // Unlike the other methods here, this one tolerates a missing controller.
        if (CutController.instance != null) {
            CutController.instance.resetLayout();
        }
    }

    //flag:false--hide, flag:true--display

    /**
     * Set Delete button and move button animation
     */
    protected void setViewVisibile(boolean flag) {
        // Any exception is caught and only logged, including one from a null controller or button
        // view.
        try {
            if (flag) {
                CutController.instance.buttonsView.startAnimation(CutController.instance.showAnimation);
                CutController.instance.buttonsView.setVisibility(VISIBLE);
            } else {
                CutController.instance.buttonsView.startAnimation(CutController.instance.hideAnimation);
                CutController.instance.buttonsView.setVisibility(GONE);
            }
        } catch (Exception e) {
            Logs.e("can not find animation resource");
        }
    }

    protected boolean hitsItemBody(MotionEvent event) {
        // The scan runs from the end of the list so the topmost item wins. If nothing is hit,
        // touchedItem is left on the first item.
        for (int i = CutController.instance.items.size() - 1; i >= 0; i--) {
            touchedItem = CutController.instance.items.get(i);
            if (touchedItem.containsPoint(event.getX(), event.getY())) {
                return true;
            }
        }
        return false;
    }

    protected boolean hitsRotateHandle(MotionEvent event) {
        // Same top-down scan as hitsItemBody, but it tests the adjust handle.
        for (int i = CutController.instance.items.size() - 1; i >= 0; i--) {
            touchedItem = CutController.instance.items.get(i);
            if (touchedItem.isOnAdjustButton(event.getX(), event.getY())) {
                return true;
            }
        }
        return false;
    }

    // Dragging an item moves it, the adjust button rotates and scales it,
    // the delete button removes the top item, and a second finger pinch-scales it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With three or more fingers the event is consumed without changing any item, and the
        // buttons are shown again.
        if (event.getPointerCount() > 2) {
            Logs.e("PatternShotTranslucentView", "event.getPointerCount > 2");
            setViewVisibile(true);
            return true;
        }
        // A move above the scroll threshold triggers a relayout, even when there are no items.
        if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() < CutController.instance.scrollThreshold) {
            refresh();
        }
        if (CutController.instance.items == null || CutController.instance.items.size() == 0) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Walk from top to bottom. For a given item, the adjust button beats the delete
                // button, which beats the body.
                for (int i = CutController.instance.items.size() - 1; i >= 0; i--) {
                    selectedItem = CutController.instance.items.get(i);
                    if (selectedItem.isOnAdjustButton(event.getX(), event.getY())) {
                        selectedItem.state = MODE_ROTATE;
                        hasSelection = true;
                        invalidate();
                        setViewVisibile(false);
                        // Touch and last position start equal, and the centre from the current
                        // bounds becomes the rotate and scale pivot.
                        selectedItem.touchX = selectedItem.lastX = event.getX();
                        selectedItem.touchY = selectedItem.lastY = event.getY();
                        selectedItem.centerX = (selectedItem.left + selectedItem.right) / 2;
                        selectedItem.centerY = (selectedItem.top + selectedItem.bottom) / 2;
                        break;
                    } else if (i == CutController.instance.items.size() - 1 && showButtons && selectedItem.isOnDeleteButton(event.getX(), event.getY())) {
                        selectedItem.state = MODE_DELETE;
                        // previousItem makes the next onDraw frame the item that is now on top.
                        if (i >= 1) {
                            previousItem = CutController.instance.items.get(i - 1);
                        } else if (i == 0) {
                            previousItem = null;
                        }
                        // The item is removed at once but stays in selectedItem with MODE_DELETE.
                        // The move branches ignore it, and the pointer cases skip it until
                        // ACTION_UP resets its state.
                        CutController.instance.items.remove(selectedItem);
                        CutController.instance.itemCount--;
                        hasSelection = false;
                        invalidate();
                        if (CutController.instance.items.size() == 0) {
                            this.selectedItem = null;
                            CutController.instance.emptyView.setVisibility(View.VISIBLE);
                            CutController.instance.setButtonsVisible(false);
                        }
                        break;
                    } else if (selectedItem.containsPoint(event.getX(), event.getY())) {
                        selectedItem.state = MODE_MOVE;
                        hasSelection = true;
                        invalidate();
                        setViewVisibile(false);
                        selectedItem.touchX = selectedItem.lastX = event.getX();
                        selectedItem.touchY = selectedItem.lastY = event.getY();
                        selectedItem.centerX = (selectedItem.left + selectedItem.right) / 2;
                        selectedItem.centerY = (selectedItem.top + selectedItem.bottom) / 2;
                        break;
                    } else {
                        hasSelection = false;
                        invalidate();
                        setViewVisibile(false);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedItem == null) {
                    break;
                }
                if (touchMode == 0 && selectedItem.state == 0) {// No mode yet: find the item under the touch
                    // Here the body is tested before the rotate handle, the reverse of
                    // ACTION_DOWN. Setting the last position to the touch makes the first delta
                    // zero.
                    if (hitsItemBody(event)) {//touch the object inside
                        touchMode = 1;
                        selectedItem = touchedItem;
                        selectedItem.lastX = event.getX();
                        selectedItem.lastY = event.getY();
                    } else if (hitsRotateHandle(event)) {//touch the object rotate handle
                        touchMode = 2;
                        selectedItem = touchedItem;
                        selectedItem.lastX = event.getX();
                        selectedItem.lastY = event.getY();
                    }
                    touchedItem = null;
                }
                if (selectedItem.state == MODE_MOVE || 1 == touchMode) {
                    selectedItem.state = MODE_MOVE;
                    selectedItem.touchX = event.getX();
                    selectedItem.touchY = event.getY();
                    float deltaX = selectedItem.touchX - selectedItem.lastX;
                    float deltaY = selectedItem.touchY - selectedItem.lastY;
                    if (!(deltaX == 0 && deltaY == 0)) {
                        // Clamp example: maxLeft 980, left 950, deltaX 50 gives 1000 > 980, so
                        // deltaX becomes 30, left becomes 980 and right grows by 30.
                        if (selectedItem.left + deltaX > maxLeft) {
                            deltaX = maxLeft - selectedItem.left;
                            selectedItem.left = maxLeft;
                            selectedItem.right += deltaX;
                        } else if (selectedItem.right + deltaX < minRight) {
                            deltaX = minRight - selectedItem.right;
                            selectedItem.right = minRight;
                            selectedItem.left += deltaX;
                        } else {
                            selectedItem.left += deltaX;
                            selectedItem.right += deltaX;
                        }
                        if (selectedItem.top + deltaY > maxTop) {
                            deltaY = maxTop - selectedItem.top;
                            selectedItem.top = maxTop;
                            selectedItem.bottom += deltaY;
                        } else if (selectedItem.bottom + deltaY < minBottom) {
                            deltaY = minBottom - selectedItem.bottom;
                            selectedItem.bottom = minBottom;
                            selectedItem.top += deltaY;
                        } else {
                            selectedItem.top += deltaY;
                            selectedItem.bottom += deltaY;
                        }
                        // The matrix is translated by the clamped delta, so the drawn bitmap stays
                        // aligned with left, top, right and bottom.
                        selectedItem.matrix.postTranslate(deltaX, deltaY);
                        hasSelection = true;
                        invalidate();
                        // The pivot follows the item, so a later rotate or pinch turns it about
                        // its new centre.
                        selectedItem.centerX = (selectedItem.left + selectedItem.right) / 2;
                        selectedItem.centerY = (selectedItem.top + selectedItem.bottom) / 2;
                        selectedItem.lastX = selectedItem.touchX;
                        selectedItem.lastY = selectedItem.touchY;
                    }
                } else if (selectedItem.state == MODE_ROTATE || 2 == touchMode) {
                    selectedItem.state = MODE_ROTATE;
                    selectedItem.touchX = event.getX();
                    selectedItem.touchY = event.getY();

                    selectedItem.scale = selectedItem.scaleRatio() ;
                    selectedItem.angle = selectedItem.rotationAngle() ;
                    // The item turns about its stored centre, and the reference point advances
                    // only when there was a rotation.
                    if (selectedItem.angle != 0) {
                        selectedItem.matrix.postRotate((float) selectedItem.angle, selectedItem.centerX, selectedItem.centerY);
                        selectedItem.lastX = event.getX();
                        selectedItem.lastY = event.getY();
                    }
                    // Outside the bounds, postScale(1, 1) leaves the size unchanged.
                    if (!selectedItem.inBounds(event)) {
                        selectedItem.matrix.postScale(1, 1, selectedItem.centerX, selectedItem.centerY);
                    } else if (selectedItem.scale != 1.0) {
                        // Clamp example: currentScale 2, maxScale 2.5 and scale 1.5 give 3 ≥ 2.5,
                        // so scale becomes 1.25 and currentScale becomes 2.5.
                        if (selectedItem.currentScale * selectedItem.scale >= selectedItem.maxScale) {
                            scaleLimited = false;
                            selectedItem.scale = selectedItem.maxScale / selectedItem.currentScale;
                            selectedItem.currentScale = selectedItem.maxScale;
                        } else if (selectedItem.currentScale * selectedItem.scale <= minScale) {
                            scaleLimited = false;
                            selectedItem.scale = minScale / selectedItem.currentScale;
                            selectedItem.currentScale = minScale;
                        } else {
                            scaleLimited = true;
                            selectedItem.currentScale = selectedItem.currentScale * selectedItem.scale;
                        }
                        // The reference point advances only for an unclamped step.
                        if (scaleLimited) {
                            selectedItem.lastX = event.getX();
                            selectedItem.lastY = event.getY();
                        }
                        selectedItem.matrix.postScale((float) selectedItem.scale, (float) selectedItem.scale, selectedItem.centerX, selectedItem.centerY);
                    }
                    hasSelection = true;
                    invalidate();
                } else if (selectedItem.state == MODE_SCALE) {
                    selectedItem.distance = PatternShotItem.spacing(event);
                    // scale
                    selectedItem.scale = Math.sqrt(selectedItem.distance / selectedItem.prevDistance);
                    if (selectedItem.currentScale * selectedItem.scale >= selectedItem.maxScale) {
                        scaleLimited = false;
                        selectedItem.scale = selectedItem.maxScale / selectedItem.currentScale;
                        selectedItem.currentScale = selectedItem.maxScale;
                    } else if (selectedItem.currentScale * selectedItem.scale <= minScale) {
                        scaleLimited = false;
                        selectedItem.scale = minScale / selectedItem.currentScale;
                        selectedItem.currentScale = minScale;
                    } else {
                        scaleLimited = true;
                        selectedItem.currentScale = selectedItem.currentScale * selectedItem.scale;
                    }
                    if (selectedItem.scale != 1.0) {
                        selectedItem.matrix.postScale((float) selectedItem.scale, (float) selectedItem.scale, selectedItem.centerX, selectedItem.centerY);
                    }
                    hasSelection = true;
                    invalidate();
                    // Saving the spacing makes each step relative to the previous event, not to
                    // the pinch start.
                    selectedItem.prevDistance = selectedItem.distance;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectedItem != null) {
                    // A moved or rotated item goes to the end of the list, so it draws on top and
                    // is hit first next time.
                    if (selectedItem.state == MODE_MOVE) {
                        CutController.instance.items.remove(selectedItem);
                        CutController.instance.items.add(selectedItem);
                    } else if (selectedItem.state == MODE_ROTATE) {
                        CutController.instance.items.remove(selectedItem);
                        CutController.instance.items.add(selectedItem);
                        selectedItem.applyMatrix();
                    } else if (selectedItem.state == MODE_DELETE) {
                        CutController.instance.items.remove(selectedItem);
                    }
                    // Resetting the state and touchMode lets the next gesture choose its mode
                    // afresh, and the buttons come back.
                    selectedItem.state = 0;
                }
                touchMode = 0;
                setViewVisibile(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only if the first pointer lies on the selected
                // item.
                if (selectedItem != null && selectedItem.state != MODE_DELETE) {
                    float x = event.getX(0);
                    float y = event.getY(0);
                    if (selectedItem.containsPoint(x, y)) {
                        selectedItem.centerX = (selectedItem.left + selectedItem.right) / 2;
                        selectedItem.centerY = (selectedItem.top + selectedItem.bottom) / 2;
                        selectedItem.state = MODE_SCALE;
                        // 记录当前手指位置为开始位置，mode为伸缩
                        selectedItem.prevDistance = PatternShotItem.spacing(event);
                        // points holds the values mapped on the last onDraw, so these are the
                        // adjust button's position as drawn.
                        selectedItem.startX = selectedItem.points[0];
                        selectedItem.startY = selectedItem.points[1];
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the gesture is committed. touchMode 3 with state
                // 0 matches no move branch, so the remaining finger does nothing until ACTION_UP.
                if (selectedItem != null && selectedItem.state != MODE_DELETE) {
                    CutController.instance.items.remove(selectedItem);
                    CutController.instance.items.add(selectedItem);
                    selectedItem.applyMatrix();
                    selectedItem.state = 0;
                    touchMode = 3;
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without an item list, only the dim layer is drawn.
        if (null == CutController.instance.items) {
            canvas.drawColor(0x99000000);
        } else {
            CutController.instance.layoutItems(CutController.instance.items);
            // The offscreen layer confines the DST_OUT erase to the dim colour. restore then
            // composites the result onto the view.
            canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);

            canvas.drawColor(0x99000000);
            if (CutController.instance.background != null && !CutController.instance.background.isRecycled()) {
                canvas.drawBitmap(CutController.instance.background, 0, 0, maskPaint);
            }
            canvas.restore();
            // Buttons count as shown only when a frame is drawn below, which gates deletion on the
            // next ACTION_DOWN.
            showButtons = false;
            if (hasSelection) {
                showButtons = true;
                canvas.save();
                // The frame is drawn in the bitmap's own coordinates under its matrix, so it
                // follows rotation and scale.
                canvas.concat(selectedItem.matrix);
                // Touch code reads rect and points as mapped here, so they lag gestures until the
                // next draw.
                selectedItem.matrix.mapRect(selectedItem.rect, selectedItem.originalRect);
                selectedItem.matrix.mapPoints(selectedItem.points, selectedItem.originalPoints);
                canvas.drawRect(0, 0, selectedItem.bitmap.getWidth(), selectedItem.bitmap.getHeight(), strokePaint);
                canvas.restore();
                // The buttons are drawn unrotated, centred on mapped points 0–1 (adjust) and 4–5
                // (delete).
                canvas.drawBitmap(adjustButton, selectedItem.points[0] - buttonWidth / 2, selectedItem.points[1] - buttonHeight / 2, strokePaint);
                canvas.drawBitmap(deleteButton, selectedItem.points[4] - buttonWidth / 2, selectedItem.points[5] - buttonHeight / 2, strokePaint);
            } else if (previousItem != null) {
                showButtons = true;
                canvas.save();
                canvas.concat(previousItem.matrix);
                previousItem.matrix.mapRect(previousItem.rect, previousItem.originalRect);
                previousItem.matrix.mapPoints(previousItem.points, previousItem.originalPoints);
                canvas.drawRect(0, 0, previousItem.bitmap.getWidth(), previousItem.bitmap.getHeight(), strokePaint);
                canvas.restore();
                canvas.drawBitmap(adjustButton, previousItem.points[0] - buttonWidth / 2, previousItem.points[1] - buttonHeight / 2, strokePaint);
                canvas.drawBitmap(deleteButton, previousItem.points[4] - buttonWidth / 2, previousItem.points[5] - buttonHeight / 2, strokePaint);
            }
            // The item below a deleted one is framed on a single draw only.
            previousItem = null;
        }
        super.onDraw(canvas);
    }
}
