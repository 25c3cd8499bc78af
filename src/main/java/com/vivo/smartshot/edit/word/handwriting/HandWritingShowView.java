/*
 * Holds a handwritten text as a chain of StrokeSnapshot nodes behind a sentinel headNode, walked
 * forward with getParent and backward with getChild, and lays it out on a grid of square cells.
 * Each node is a word bitmap, a line break (isVisible) or a locked placeholder that takes a cell
 * but draws nothing. cursorNode marks the node the cursor follows: insertions go right after it
 * and become the new cursor, undo removes it, and refreshCursor turns it into a column and row for
 * the attached CursorShowView. measureWithScale shrinks the cell size until every row fits the
 * height, and the drawing methods render the chain with the same wrapping rule. setSize must
 * supply the view size before layout and cursor placement give meaningful results.
 */
package com.vivo.smartshot.edit.word.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import app.brush.HandWritingManager;
import app.brush.StrokeSnapshot;

import com.vivo.smartshot.R;
import com.vivo.smartshot.edit.BitmapUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class HandWritingShowView implements CursorShowView.OnCursorChangeListener {
    /**
     * The node the cursor sits after; when it equals headNode the cursor is before the first word.
     */
    private StrokeSnapshot cursorNode;
    private CursorShowView cursorView;

    private Paint paint;
    private final Context appContext;

    /**
     * One entry tints each bitmap in that color, two entries draw a vertical gradient; replaced
     * through setColors.
     */
    private int[] colors;
    /**
     * Starting cell edge in pixels before measureWithScale shrinks it to fit the height.
     */
    private int baseWordSize;
    private Paint strokePaint;
    private int strokeColor;
    private boolean showStroke;
    /**
     * Used as the last row's length in the outline when the text ends with a line break.
     */
    private int lineEndMargin;

    /**
     * Zero until setSize; updateMeasure and setVisible skip layout while either is zero.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Result of one layout pass: rows counts from 1, columns is the widest row's cell count,
     * wordSize is the fitted cell edge in pixels, and lastColumn is the column after the final
     * node, 0 when that node is a line break.
     */
    public static class MeasureInfo {
        public int rows;
        public int columns;
        public int wordSize;
        public int lastColumn;

        @Override
        public String toString() {
            return "MeasureInfo{" +
                    "rows=" + rows +
                    ", columns=" + columns +
                    ", wordSize=" + wordSize +
                    ", lastColumn=" + lastColumn +
                    '}';
        }
    }

    /**
     * Sentinel that never holds content; the first real node is headNode.getParent().
     */
    private StrokeSnapshot headNode;

    private int cursorRow;
    /**
     * Wrap width used by refreshCursor, countStrokes, addLine and onCursorChanged; it stays 0
     * until a measure with a known view size has run.
     */
    private int columnsPerRow = 0;

    private final HandWritingManager storageHelper;

    private boolean visible;

    private int wordSize;

    public HandWritingShowView(Context context) {
        visible = false;
        cursorRow = 1;
        showStroke = false;
        appContext = context.getApplicationContext();
        storageHelper = new HandWritingManager(context.getApplicationContext());
        init();
    }

    /**
     * Remeasures before showing so the cursor takes the current cell size; without a cursor view
     * nothing happens, the remeasure included.
     */
    private void moveCursor(int column, int row) {
        LogUtils2.debug("HandWritingShowView", "showCursor: mCursorRow = " + row + "  mCursorColumn = " + column);
        if (cursorView != null) {
            cursorView.setCursorPosition(column, row);
            updateMeasure();
            cursorView.showCursor(wordSize);
        }
    }

    /**
     * Splices node right after cursorNode and moves the cursor onto it. Example: head→A→B with the
     * cursor on A becomes head→A→node→B with the cursor on node. Once countStrokes reaches 250
     * cells the insert is dropped without notice.
     */
    private void insertNode(StrokeSnapshot node) {
        if (countStrokes() >= 250) {
            return;
        }
        StrokeSnapshot parent = cursorNode.getParent();
        cursorNode.setParent(node);
        node.setChild(cursorNode);
        if (parent != null) {
            node.setParent(parent);
            parent.setChild(node);
        }
        //新笔画选中
        cursorNode = node;
    }

    /**
     * Counts grid cells rather than nodes: each word or placeholder takes one cell and a line
     * break adds the cells left empty in its row. Example: with 5 columns per row, three words and
     * a break give 3 + (5 − 3) = 5.
     */
    private int countStrokes() {
        StrokeSnapshot strokeNode = headNode.getParent();
        int column = 0, count = 0;

        while (strokeNode != null) {
            if (strokeNode.isVisible()) {
                count += (columnsPerRow - column);
                column = 0;
            } else {
                column++; count++;
                if (column > columnsPerRow) {
                    column = 1;
                }
            }

            strokeNode = strokeNode.getParent();
        }

        return count;
    }

    /**
     * Skipped while either view dimension is unknown, leaving the previous rows, columns and word
     * size in place.
     */
    private void updateMeasure() {
        if (viewWidth != 0 && viewHeight != 0) {
            MeasureInfo info = measure(viewWidth, viewHeight);
            cursorRow = info.rows;
            columnsPerRow = info.columns;
            wordSize = info.wordSize;
        }

    }

    /**
     * Rows here count from 0, unlike measure's 1-based rows. The first pass records how many cells
     * each row holds, in a map ordered by row; a line break opens a new row of length 0.
     */
    private void drawOutline(Canvas canvas, int width, int height, MeasureInfo info) {
        int wordSize = info.wordSize;
        int margin = wordSize / 3;
        Path path = new Path();
        StrokeSnapshot strokeNode = headNode.getParent();
        int column = 0; int row = 0;
        boolean eol = false;
        HashMap<Integer, Integer> rowLength = new LinkedHashMap<>();

        while (strokeNode != null) {
            if (strokeNode.isVisible()) { //一横为一行，画长度为viewWidth
                eol = true;
                column = 0;
                row++;
                rowLength.put(row, 0);
            } else {
                eol = false;
                column++;
                if (column * wordSize > width) {
                    column = 1; row++;
                }
                rowLength.put(row, column);
            }
            strokeNode = strokeNode.getParent();
        }

        // No nodes at all: only color value 0 is drawn and no outline.
        if (rowLength.isEmpty()) {
            canvas.drawColor(0);
        } else {
            // A single row gets a rounded rectangle exactly as long as its cells; an empty single
            // row draws nothing.
            if (rowLength.size() == 1 && row == 0) {
                Integer length = rowLength.get(0);
                if (length != null && length != 0) {
                    canvas.drawRoundRect(0, 0, length * wordSize, wordSize, margin, margin, strokePaint);
                }
            } else {
                // Otherwise the path runs clockwise from the top-left: full-width top edge, down
                // the right side, back along the bottom and up the left, with every corner rounded
                // by margin, a third of the cell.
                path.moveTo(margin, 0);
                path.lineTo(width - margin, 0);
                path.quadTo(width, 0, width, margin);

                int lastRow = row;
                Integer columnLength = rowLength.get(row);
                float length;
                // After a trailing line break the last row is treated as lineEndMargin long;
                // otherwise it spans its filled cells.
                if (eol) {
                    length = lineEndMargin;
                } else {
                    length = columnLength != null ? columnLength * wordSize : 0;
                }
                int batRow = row + 1;
                int top = wordSize * batRow;

                // With more than two corner radii of room after the last row, the outline steps
                // in: down to the top of the last row, left to the row's end, then down to its
                // bottom. Example: width 400, wordSize 90, margin 30 and two cells give length
                // 180, and 400 − 180 = 220 > 60, so the step is drawn.
                if (width - length > margin * 2) {
                    int bottom = wordSize * lastRow;
                    path.lineTo(width, bottom - margin);
                    path.quadTo(width, bottom, width - margin, bottom);

                    path.lineTo(length + margin, bottom);
                    path.quadTo(length, bottom, length, bottom + margin);

                    path.lineTo(length, top - margin);
                    path.quadTo(length, top, length - margin, top);
                } else {
                    // Too little room for a step, so the right side runs straight down to the
                    // bottom of the last row.
                    path.lineTo(width, top - margin);
                    path.quadTo(width, top, width - margin, top);
                }

                path.lineTo(margin, top);
                path.quadTo(0, top, 0, top - margin);

                path.lineTo(0, margin);
                path.quadTo(0, 0, margin, 0);
                path.close();
                canvas.drawPath(path, strokePaint);
            }
        }
    }

    /**
     * With more than one color the gradient path is used; LinearGradient needs as many colors as
     * the two stop positions, so that array must hold exactly two.
     */
    private void drawBitmaps(Canvas canvas, int width, int height, int[] argb, MeasureInfo info) {
        int wordSize = info.wordSize;
        // The paint is reused across calls, so whichever of shader and color filter the other mode
        // left behind is cleared first.
        if (argb.length > 1) {
            paint.setColorFilter(null);
        } else {
            paint.setShader(null);
            // SRC_IN keeps each bitmap's alpha and replaces its pixels' color with the single
            // color.
            paint.setColorFilter(new PorterDuffColorFilter(argb[0], PorterDuff.Mode.SRC_IN));
        }

        Paint bitmapPaint = paint;
        StrokeSnapshot strokeNode = headNode.getParent();
        int column = 0; int row = 0;

        while (strokeNode != null) {
            if (strokeNode.isVisible()) { //一横为一行，画长度为viewWidth
                column = 0;
                row++;
            } else {
                column++;
                if (column * wordSize > width) { //宽度为canvasWidth，超出时换行
                    column = 1; row++;
                }

                Bitmap bitmap = strokeNode.getBitmap(); //内容
                // Locked nodes and nodes without a bitmap still use up their cell but draw
                // nothing.
                if (!strokeNode.isLocked() && bitmap != null) {
                    // Cell for a 1-based column and 0-based row; e.g. wordSize 90, column 2, row 1
                    // gives (90, 90, 180, 180).
                    Rect rect = new Rect((column - 1) * wordSize, row * wordSize, column * wordSize, (row + 1) * wordSize);
                    if (argb.length > 1) {
                        Shader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        Shader gradientShader = new LinearGradient(0, 0, 0, bitmap.getHeight(), argb, new float[]{0.2f, 0.9f},
                                Shader.TileMode.CLAMP);
                        // The gradient spans the bitmap's height with stops at 20% and 90% and is
                        // masked by the bitmap's alpha.
                        bitmapPaint.setShader(new ComposeShader(bitmapShader, gradientShader, PorterDuff.Mode.SRC_IN));
                        canvas.save();
                        // Drawing in bitmap coordinates on a translated and scaled canvas keeps
                        // the shader aligned with the bitmap while the result fills the cell.
                        canvas.translate(rect.left, rect.top);
                        canvas.scale(rect.width() * 1.0f / bitmap.getWidth(), rect.height() * 1.0f / bitmap.getHeight());
                        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapPaint);
                        canvas.restore();
                    } else {
                        //绘制文字
                        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
                    }
                }
            }
            strokeNode = strokeNode.getParent();
        }
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(80.f);
        colors = new int[1];

        strokePaint = new Paint();
        strokeColor = Color.WHITE;
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);

        // Cursor and head start as the same sentinel, which is how an empty chain looks everywhere
        // else in the class.
        cursorNode = headNode = new StrokeSnapshot();
        baseWordSize = appContext.getResources().getDimensionPixelSize(R.dimen.preview_max_text_size);
        lineEndMargin = appContext.getResources().getDimensionPixelSize(R.dimen.line_end_margin);
    }

    /**
     * Moves the nodes behind snapshot's sentinel onto this view's own head and puts the cursor
     * after the last node. snapshot must hold at least one node, since its first node's setChild
     * is called without a null check.
     */
    public void setHeadHandWriting(StrokeSnapshot snapshot) {
        LogUtils2.info("HandWritingShowView", "setHeadHandWriting: ");

        if (snapshot == null) {
            LogUtils2.debug("HandWritingShowView", "setHeadHandWriting: headHandWriting == null");
            return;
        }
        headNode.setParent(snapshot.getParent());
        snapshot.getParent().setChild(headNode);
        cursorNode = headNode;
        while (cursorNode.getParent() != null) {
            cursorNode = cursorNode.getParent();
        }

        updateMeasure();

        if (visible) {
            refreshCursor();
        }
    }

    /**
     * The inserted break becomes the cursor node, and the loop finds its row, counting the break
     * itself; cursorRow grows by one only when that row lies past the current value.
     */
    public void addLine() { //增加无内容的一行，并移动到该行
        StrokeSnapshot strokeNode = new StrokeSnapshot();
        strokeNode.setVisible(true); //是横线 换行使用
        insertNode(strokeNode);    //插入横线

        strokeNode = headNode.getParent();
        int column = 0; int row = 1;
        while (strokeNode != null && strokeNode != cursorNode.getParent()) {
            if (strokeNode.isVisible()) { //一横为一行，画长度为viewWidth
                column = 0;
                row++;
            } else {
                column++;
                if (column > columnsPerRow) { //宽度为canvasWidth，超出时换行
                    column = 1; row++;
                }
            }
            strokeNode = strokeNode.getParent();
        }

        if (row > cursorRow) {
            cursorRow++;
        }

        refreshCursor();
    }

    /**
     * Inserts a locked placeholder that takes one cell but draws nothing, then remeasures because
     * the extra cell can wrap a row or shrink the cell size.
     */
    public void addNewLine() {
        StrokeSnapshot strokeNode = new StrokeSnapshot();
        strokeNode.setLocked(true);
        insertNode(strokeNode);
        //刷新
        updateMeasure();
        refreshCursor();
    }

    /**
     * Walks from the first node up to and including cursorNode, counting column from 0 and row
     * from 1 and wrapping when column passes columnsPerRow. Example: with 3 columns per row and
     * the cursor on the fourth word, columns go 1, 2, 3, then wrap to column 1 of row 2.
     */
    public void refreshCursor() {
        LogUtils2.debug("HandWritingShowView", "showCursor: ");
        StrokeSnapshot strokeNode = headNode.getParent();
        int column = 0; int row = 1;
        while (strokeNode != null && strokeNode != cursorNode.getParent()) {
            if (strokeNode.isVisible()) { //一横为一行，画长度为viewWidth
                column = 0;
                row++;
            } else {
                column++;
                if (column > columnsPerRow) { //宽度为canvasWidth，超出时换行
                    column = 1; row++;
                }
            }
            strokeNode = strokeNode.getParent();
        }

        moveCursor(column, row);
    }

    @Override
    public void onCursorChanged(int column, int row) {
        // The tapped cell's index in row-major order; e.g. column 2 of row 2 with 4 columns per
        // row gives 6.
        int location = (row - 1) * columnsPerRow + column;
        StrokeSnapshot strokeNode = headNode.getParent();
        int column_i = 0; int row_i = 1;
        while (strokeNode != null) {
            // Checked before the current node is counted, so stopping here leaves the cursor after
            // the previous node.
            if ((row_i - 1) * columnsPerRow + column_i >= location) {
                break;
            }
            if (strokeNode.isVisible()) {
                // A line break on the tapped row left of the tapped column means the tap fell past
                // that row's end, so the cursor stops before the break.
                if(row_i == row && column_i < column)
                {
                    break;
                }
                column_i = 0;
                row_i++;
            } else {
                column_i++;
                if (column_i > columnsPerRow) {
                    column_i = 1; row_i++;
                }
            }
            // Running onto the last node puts the cursor at the end of the text for taps past all
            // content.
            if (strokeNode.getParent() == null) { //到头
                cursorNode = strokeNode;
            }
            strokeNode = strokeNode.getParent();
        }

        LogUtils2.debug("HandWritingShowView", "cursorChange: " + "tempRow = " + row_i
                + "  tempColumn = " + column_i + "   row = " + row + "  column = " + column);
        // strokeNode is null when the walk ran past the last node or the chain is empty, keeping
        // the cursor set in the loop or left unchanged.
        if (strokeNode != null) {
            cursorNode = strokeNode.getChild();
        }
        // A tap below the reached row snaps to that row's end column; min then keeps the cursor
        // within the content actually walked.
        if (row_i < row) {
            column = column_i;
        }
        moveCursor(Math.min(column_i, column), Math.min(row_i, row));
    }

    public void setStrokeColor(boolean drawOutline, int color) {
        strokePaint.setColor(color);
        strokeColor = color;
        showStroke = drawOutline;
    }

    /**
     * Hiding also stops the blink; showing with a known size places the cursor at the end of the
     * text, at lastColumn of the last row.
     */
    public void setVisible(boolean value) {
        visible = value;

        if (cursorView != null) {
            if (visible) {
                cursorView.setVisibility(View.VISIBLE);
            } else {
                cursorView.setVisibility(View.GONE);
                cursorView.stopBlink();
            }

            if (visible && viewWidth != 0 && viewHeight != 0) {
                MeasureInfo info = measure(viewWidth, viewHeight);
                cursorRow = info.rows;
                columnsPerRow = info.columns;
                cursorView.setCursorPosition(info.lastColumn, cursorRow);
                cursorView.showCursor(info.wordSize);
            }
        }
    }

    public void setColors(int[] colorArray) {
    	colors = colorArray;
    }

    /**
     * Deletes stored files for the whole chain before detaching it; refreshCursor then finds no
     * nodes and places the cursor at column 0, row 1.
     */
    public void clear() {
        //clear image cache

        storageHelper.deleteChainFiles(headNode);
        headNode.setParent(null);
        cursorNode = headNode;

        if (cursorView != null) {
            cursorView.stopBlink();
        }
        refreshCursor();
        cursorNode = headNode;
    }

    /**
     * Builds a separate chain in list order behind a fresh sentinel, leaving this view's chain
     * untouched. isWriting entries become line breaks and isVisible entries locked placeholders;
     * the rest are words and are skipped when their path is null or the bitmap cannot be loaded.
     */
    public StrokeSnapshot restoreStrokes(List<HandWritingStorage> list) {
        StrokeSnapshot head = new StrokeSnapshot();
        StrokeSnapshot cur = head;
        for (HandWritingStorage element : list) {
            StrokeSnapshot strokeNode = new StrokeSnapshot();
            strokeNode.setFilePath(element.getPath());
            strokeNode.setVisible(element.isWriting());
            strokeNode.setLocked(element.isVisible());

            if (!element.isWriting() && !element.isVisible()) {
                if (element.getPath() == null) {
                    continue;
                }
                Bitmap bitmap = storageHelper.loadBitmap(element.getPath());
                if (bitmap == null) {
                    continue;
                }
                strokeNode.setBitmap(bitmap);
            }

            strokeNode.setChild(cur);
            cur.setParent(strokeNode);
            cur = strokeNode;
        }

        return head;
    }

    /**
     * Counts every node, line breaks and placeholders included, unlike countStrokes which counts
     * grid cells.
     */
    public int countNodes() {
        StrokeSnapshot strokeNode = headNode.getParent();
        int count = 0;

        while (strokeNode != null) {
            count++;
            strokeNode = strokeNode.getParent();
        }

        return count;
    }

    /**
     * Removes the node under the cursor: its bitmap is recycled, its file deleted, and the cursor
     * moves back to the previous node. Does nothing when the cursor is at the start of the text.
     */
    public void undo() {
        if (cursorNode == headNode) {
            return;
        }

        StrokeSnapshot childNode = cursorNode.getChild();
        StrokeSnapshot parentNode = cursorNode.getParent();

        if (childNode != null) {
            //undo
            Bitmap bitmap = cursorNode.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
            storageHelper.deleteSnapshotFile(cursorNode);
            cursorNode = childNode;
            childNode.setParent(parentNode);
            if (parentNode != null) {
                parentNode.setChild(childNode);
            }
        }

        for (StrokeSnapshot strokeNode = headNode.getParent(); strokeNode != null; strokeNode = strokeNode.getParent()) {
        }

        // Only wordSize is taken from this measure; rows and wrap width are refreshed by
        // moveCursor when a cursor view is attached.
        MeasureInfo info = measure(viewWidth, viewHeight);
        wordSize = info.wordSize;
        refreshCursor();
    }

    /**
     * The canvas's night-mode state is reset first, and the outline is drawn before the bitmaps so
     * the words lie on top of it.
     */
    public void draw(Canvas canvas, int width, int height, MeasureInfo info) {
        NightModeManager.resetNightMode(canvas);
        if (showStroke) {
            drawOutline(canvas, width, height, info);
        }
        drawBitmaps(canvas, width, height, colors, info);
    }

    public HandWritingManager getStorageHelper() {
        return storageHelper;
    }

    public StrokeSnapshot getHeadNode() {
        return headNode;
    }

    /**
     * Scales so the shorter side becomes about 200 px: a 400×600 pad bitmap gets scale 0.5 and
     * becomes 200×300. The node gets a fresh file path before insertion and is saved
     * asynchronously after layout and cursor are updated.
     */
    public void insertWord(Bitmap src) {
        int height = src.getHeight();
        int width = src.getWidth();
        int minLength = Math.min(height, width);
        float scale = 200.0f / minLength; //压缩最小面的长度大约为200像素
        LogUtils2.debug("HandWritingShowView", "insertWord hand writing height = " + height + "  width = " + width);
        long currentTimeMillis = System.currentTimeMillis();
        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(src, scale, false);
        LogUtils2.debug("HandWritingShowView", "resizeBitmapByScale: width = " + scaledBitmap.getWidth()
                + " height = " + scaledBitmap.getHeight() + " cost time = " + (System.currentTimeMillis() - currentTimeMillis));
        StrokeSnapshot strokeNode = new StrokeSnapshot();
        strokeNode.setBitmap(scaledBitmap);
        strokeNode.setFilePath(storageHelper.newFilePath());
        insertNode(strokeNode);

        updateMeasure();
        refreshCursor();

        storageHelper.saveSnapshotAsync(strokeNode);
    }

    public MeasureInfo measure(int width, int height) {
        return measureWithScale(width, height, 1f);
    }

    /**
     * Lays out the chain at the scaled cell size and, whenever a row would pass the height, lowers
     * the size by one pixel and starts over. Example: base 100, width 350 and five words give
     * three cells, then a wrap to row 2; height 200 fits (2 × 100 = 200), while height 150 fails
     * until all five fit one row at size 70. At size 0 no product can pass a non-negative bound,
     * so the loop ends.
     */
    public MeasureInfo measureWithScale(int width, int height, float scale) {
        int wordSize = (int) (baseWordSize * scale);
        int column = 0, row = 1, eitMaxColumns = 0, lastColumn = 0;
        boolean measureSuccess = false;
        while (!measureSuccess) {
            row = 1; column = 0; measureSuccess = true;
            StrokeSnapshot strokeNode = headNode.getParent();
            while (strokeNode != null) {
                if (strokeNode.isVisible()) { //一横为一行，画长度为viewWidth
                    row++;
                    if (row * wordSize > height) {
                        measureSuccess = false; break;
                    }
                    column = 0;
                } else {
                    column++;
                    if (column * wordSize > width) { //宽度为canvasWidth，超出时换行
                        row++;
                        if (row * wordSize > height) {
                            measureSuccess = false; break;
                        }
                        column = 1;
                    }
                    // Not reset between passes, so it keeps the widest row seen in any pass.
                    eitMaxColumns = Math.max(eitMaxColumns, column);
                }
                // Is 0 after a line break, so setVisible puts the cursor at the start of a new
                // row.
                lastColumn = column;
                strokeNode = strokeNode.getParent();
            }

            if (!measureSuccess) {
                wordSize--;
            }
        }
        MeasureInfo info = new MeasureInfo();
        info.rows = row;
        info.columns = eitMaxColumns;
        info.wordSize = wordSize;
        info.lastColumn = lastColumn;
        return info;
    }

    public boolean isEmpty() {
        return headNode.getParent() == null;
    }

    public void setCursorView(CursorShowView view) {
        cursorView = view;
        // Taps on the cursor view come back through onCursorChanged and move cursorNode.
        cursorView.setCursorChangeListener(this);
    }

    /**
     * Stores the size every later layout uses. Here the wrap width takes lastColumn; moveCursor
     * then remeasures and replaces it with the widest row's count when a cursor view is attached.
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        if (visible) {
            if (headNode.getParent() == null) {
                moveCursor(0, 1);
            } else {
                MeasureInfo info = measure(width, height);
                cursorRow = info.rows;
                columnsPerRow = info.lastColumn;
                moveCursor(columnsPerRow, cursorRow);
            }
        }
    }

    /**
     * Scales the base cell size by the bitmap-to-view width ratio so the export keeps on-screen
     * proportions, e.g. a 2000 px bitmap for a 1000 px view doubles the cell size before fitting.
     * Needs setSize to have given a non-zero width.
     */
    public void drawToBitmap(Bitmap bitmap) {
        float scale = bitmap.getWidth() * 1f / viewWidth;
        MeasureInfo measureInfo = measureWithScale(bitmap.getWidth(), bitmap.getHeight(), scale);
        Canvas canvas = new Canvas(bitmap);
        if (showStroke) {
            drawOutline(canvas, bitmap.getWidth(), bitmap.getHeight(), measureInfo);
        }
        drawBitmaps(canvas, bitmap.getWidth(), bitmap.getHeight(), colors, measureInfo);
    }

    /**
     * Draws only the words, tinted in one color and without outline, laid out at the base cell
     * size within the bitmap's own size.
     */
    public void fillBitmap(Bitmap bitmap, int textColor) {
        Canvas canvas = new Canvas(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        MeasureInfo measureInfo = measure(width, height);
        drawBitmaps(canvas, width, height, new int[]{textColor}, measureInfo);
    }

    /**
     * Renders into a new ARGB_4444 bitmap of the given size and returns the path the storage
     * helper saved it to.
     */
    public String saveToFile(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        drawToBitmap(bitmap);
        String filePath = storageHelper.saveBitmap(bitmap);
        return filePath;
    }
}
