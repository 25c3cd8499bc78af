/*
 * Live preview of a framed text item, drawn either as typed text or, in DIY mode, as handwriting.
 * WordRenderer supplies the frame style for the current frame id; updateLayout centres that frame
 * in the view and stores its corners in startPoint and endPoint, which both draw paths and the
 * cursor offset read. Typed text is drawn at the size refreshTextSize measured for the frame's
 * content area, while handwriting lives in a HandWritingShowView that stops taking input at 250
 * nodes. setFrame, setText and setTypeface remeasure and invalidate once the view has a size;
 * setDirection only recomputes layout.
 */
package com.vivo.smartshot.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.brush.HandWritingManager;
import app.brush.StrokeSnapshot;
import app.drawing.model.WordFrame;
import app.editor.history.WordRenderer;

import color.TextStyleUtils;

import com.vivo.smartshot.edit.word.handwriting.CursorShowView;
import com.vivo.smartshot.edit.word.handwriting.HandWritingShowView;
import com.vivo.smartshot.edit.word.handwriting.HandWritingStorage;
import com.vivo.smartshot.editor.bean.WordColor;
import com.vivo.smartshot.utils.NightModeManager;

import java.util.ArrayList;

/**
 * 实时预览控件。
 */
public final class PreviewTextView extends View {

    private final HandWritingShowView writer;
    private final WordRenderer frameRenderer;
    /**
     * Frame corners in view coordinates, written by updateLayout and read when drawing; they stay
     * at zero until the view has a size.
     */
    private final PointF startPoint;
    private final PointF endPoint;
    private final RectF bounds;
    private CursorShowView cursorView;
    private String text = "";
    private WordColor wordColor;
    private boolean fillColor;
    private Typeface typeface;
    /**
     * Text size from the last refreshTextSize call, passed to WordRenderer.drawText.
     */
    private float textHeight;
    /**
     * Frame style id looked up through WordRenderer.getStyle; starts at 1.
     */
    private int frame = 1;
    private int direction;
    private int align;
    private boolean isDIY;

    public PreviewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.writer = new HandWritingShowView(getContext());
        this.frameRenderer = new WordRenderer(getContext());
        this.startPoint = new PointF();
        this.endPoint = new PointF();
        this.bounds = new RectF();
        this.wordColor = new WordColor();
        this.typeface = Typeface.DEFAULT;
        // Links the renderer to the handwriting view; the other constructor repeats the same
        // setup.
        frameRenderer.setHandwritingCallback(writer);
        NightModeManager.getInstance().clearViewNightMode(this);
    }

    public PreviewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.writer = new HandWritingShowView(getContext());
        this.frameRenderer = new WordRenderer(getContext());
        this.startPoint = new PointF();
        this.endPoint = new PointF();
        this.bounds = new RectF();
        this.wordColor = new WordColor();
        this.typeface = Typeface.DEFAULT;
        frameRenderer.setHandwritingCallback(writer);
        NightModeManager.getInstance().clearViewNightMode(this);
    }

    /**
     * 更新预览布局
     */
    private void updateLayout(int w, int h) {
        // Before the first layout width and height are 0, so nothing is placed; onSizeChanged
        // calls this again with real sizes.
        if (w <= 0 || h <= 0) return;
        WordFrame style = frameRenderer.getStyle(frame);
        // Centres the frame: in a 1000 x 800 view with a 600 x 400 style, ox = 200, oy = 200, ox2
        // = 800, oy2 = 600.
        float ox = (w - style.getWidth()) / 2F;
        float oy = (h - style.getHeight()) / 2F;
        float ox2 = ox + style.getWidth();
        float oy2 = oy + style.getHeight();
        // Only direction 12 differs: the frame is centred with width and height swapped, so the
        // same example gives ox = 300, oy = 100, ox2 = 700, oy2 = 700. Direction 11 and any other
        // value keep the unswapped box.
        if (direction == 11) {
            startPoint.set(ox, oy);
            endPoint.set(ox2, oy2);
        } else if (direction == 12) {
            // 宽高互换
            ox = (w - style.getHeight()) / 2F;
            oy = (h - style.getWidth()) / 2F;
            ox2 = ox + style.getHeight();
            oy2 = oy + style.getWidth();
            startPoint.set(ox, oy);
            endPoint.set(ox2, oy2);
        } else {
            startPoint.set(ox, oy);
            endPoint.set(ox2, oy2);
        }
        // 更新手写光标位置
        if (cursorView != null) {
            // The cursor sits at the content origin, which is the frame corner moved in by the
            // style's left and top padding.
            cursorView.setOffset(startPoint.x + style.getPaddingLeft(), startPoint.y + style.getPaddingTop());
        }
        // 更新手写绘制区域
        writer.setSize(style.getContentWidth(), style.getContentHeight());
    }

    /**
     * 重新评估字体大小
     */
    private void refreshTextSize() {
        WordFrame style = frameRenderer.getStyle(frame);
        int textWidth = style.getContentWidth();
        int textHeight = style.getContentHeight();
        // Asks WordRenderer for a text size that fits the text into the frame's content width and
        // height with the current typeface, and keeps it for onDraw.
        this.textHeight = frameRenderer.measureText(text, textWidth, textHeight, typeface).getTextSize();
    }

    /**
     * 设置手写打开或关闭
     * @param enable true表示打开，否则关闭
     */
    public final void setHandWriting(boolean enable) {
        writer.setVisible(enable);
    }

    /**
     * 清除控件内容
     */
    public final void clearContent() {
        writer.clear();
        invalidate();
    }

    public final void finishHandWriting() {
        writer.undo();
    }

    /**
     * 绘制手写笔迹
     * @param canvas  {@link Canvas}
     */
    public final void drawHandWriting(Canvas canvas) {
        // Normalises the two corners into a rectangle, so its width and height are never negative.
        bounds.left = Math.min(startPoint.x, endPoint.x);
        bounds.top = Math.min(startPoint.y, endPoint.y);
        bounds.right = Math.max(startPoint.x, endPoint.x);
        bounds.bottom = Math.max(startPoint.y, endPoint.y);
        // 先绘制背景，再绘制内容
        WordFrame style = frameRenderer.getStyle(frame);
        // Scale from style size to the box on screen is 1 when unswapped; with direction 12 and a
        // 600 x 400 style the box is 400 x 600, so scaleX is about 0.67 and scaleY is 1.5.
        float scaleX = bounds.width() / style.getWidth();
        float scaleY = bounds.height() / style.getHeight();
        int[] color = TextStyleUtils.resolveTextColors(wordColor, fillColor);
        int bgColor = TextStyleUtils.resolveMargin(frame, wordColor.getPrimaryColor(), fillColor, wordColor.getPrimaryColor());
        frameRenderer.drawDrawable(canvas, bounds, bgColor, frame, style, 0F, scaleX, scaleY);
        // Padding is scaled with the frame so the handwriting starts at the scaled content origin.
        float deltaX = style.getPaddingLeft() * scaleX;
        float deltaY = style.getPaddingTop() * scaleY;
        // 配置手写内容并绘制手写
        writer.setColors(color);
        writer.setStrokeColor(frameRenderer.needsHandwritingStyle(fillColor, frame), wordColor.getPrimaryColor());
        int textWidth = (int) (style.getContentWidth() * scaleX);
        int textHeight = (int) (style.getContentHeight() * scaleY);
        HandWritingShowView.MeasureInfo info = writer.measure(textWidth, textHeight);
        // save and restore keep the translation from shifting anything drawn on the canvas
        // afterwards.
        canvas.save();
        canvas.translate(startPoint.x + deltaX, startPoint.y + deltaY);
        writer.draw(canvas, textWidth, textHeight, info);
        canvas.restore();
    }

    /**
     * 添加图片
     */
    public final void addImage(Bitmap bitmap) {
        // Input is ignored once the handwriting holds 250 or more nodes; startHandWriting and
        // pauseHandWriting use the same cap.
        if (writer.countNodes() < 250) {
            writer.insertWord(bitmap);
        }
    }

    /**
     * @return true表示手写模式
     */
    public final boolean isDIYMode() {
        return isDIY;
    }

    /**
     * 判断手写是否为空
     */
    public final boolean hasHandWriting() {
        return writer.isEmpty();
    }

    /**
     * @return 对齐方式
     */
    public final int getAlign() {
        return align;
    }

    /**
     * @return 排版方向
     */
    public final int getDirection() {
        return direction;
    }

    /**
     * @return 相框样式
     */
    public final int getFrame() {
        return frame;
    }

    /**
     * 获取手写辅助工具类
     */
    public final HandWritingManager getHandWritingManager() {
        return writer.getStorageHelper();
    }

    /**
     * 获取手写内容头节点
     */
    public final StrokeSnapshot getHeadHandWriting() {
        return writer.getHeadNode();
    }

    /**
     * @return 文本内容
     */
    public final String getText() {
        return text;
    }

    /**
     * @return 字体样式
     */
    public final Typeface getTypeface() {
        return typeface;
    }

    /**
     * 获取当前文本颜色配置
     */
    public final WordColor getWordColor() {
        return wordColor;
    }

    /**
     * 获取当前相框样式
     */
    public final WordFrame getWordFrame() {
        return frameRenderer.getStyle(frame);
    }

    public final void setBackground(Bitmap bitmap) {
        int color = ContextCompat.getColor(getContext(), 2131099739);
        writer.fillBitmap(bitmap, color);
    }

    /**
     * 导出手写数据
     */
    public final String save() {
        WordFrame style = getWordFrame();
        // Exports at twice the frame's content size, for example a 300 x 200 content area is saved
        // as 600 x 400.
        int height = style.getContentHeight() * 2;
        int width = style.getContentWidth() * 2;
        return writer.saveToFile(width, height);
    }

    public final void startHandWriting() {
        if (writer.countNodes() < 250) {
            writer.addLine();
        }
    }

    public final void pauseHandWriting() {
        if (writer.countNodes() < 250) {
            writer.addNewLine();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // isDIY alone picks the path, so text and handwriting are never drawn together.
        if (isDIY) {
            drawHandWriting(canvas);
        } else {
            frameRenderer.drawText(canvas, text, startPoint, endPoint, wordColor, fillColor, textHeight, frame, direction, align, 0F, typeface);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(w, h);
    }

    /**
     * 设置对齐方式
     * @param align  对齐方式
     */
    public final void setAlign(int align) {
        this.align = align;
    }

    /**
     * 设置光标提示组件
     * @param cursorView  {@link CursorShowView}
     */
    public final void setCursorShowView(CursorShowView cursorView) {
        this.cursorView = cursorView;
        this.writer.setCursorView(cursorView);
    }

    /**
     * 设置手写模式
     * @param isDIY  手写模式
     */
    public final void setDIY(boolean isDIY) {
        this.isDIY = isDIY;
    }

    /**
     * 设置DIY数据
     */
    public final void setDIYData(ArrayList<HandWritingStorage> data) {
        // restoreStrokes rebuilds the stroke chain from the stored data, and its result becomes
        // the head node.
        writer.setHeadHandWriting(writer.restoreStrokes(data));
    }

    /**
     * 设置排版方向
     * @param direction 排版方向
     */
    public final void setDirection(int direction) {
        this.direction = direction;
        // Repositions the frame but does not invalidate, so the new layout shows on the next
        // redraw requested elsewhere.
        updateLayout(getWidth(), getHeight());
    }

    /**
     * 设置是否填充
     * @param fillColor 是否填充
     */
    public final void setFillColor(boolean fillColor) {
        // Stored only, like align and word colour; it takes effect on the next draw.
        this.fillColor = fillColor;
    }

    /**
     * 设置相框
     * @param frameStyle 相框样式
     */
    public final void setFrame(int frameStyle) {
        this.frame = frameStyle;
        int width = getWidth();
        int height = getHeight();
        updateLayout(width, height);
        // Text size is remeasured only for non-empty text, and a redraw is requested only once the
        // view has a size.
        if (text.length() > 0) refreshTextSize();
        if (width > 0 && height > 0) invalidate();
    }

    /**
     * 设置并展示文本内容
     * @param text 文本内容
     */
    public final void setText(String text) {
        this.text = text;
        // Unlike setFrame, the text size is remeasured even for empty text.
        refreshTextSize();
        if (getWidth() > 0 && getHeight() > 0) invalidate();
    }

    /**
     * 设置字体
     * @param typeface  {@link Typeface}
     */
    public final void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        refreshTextSize();
        if (getWidth() > 0 && getHeight() > 0) invalidate();
    }

    /**
     * 设置文字颜色配置
     */
    public final void setWordColor(WordColor wordColor) {
        this.wordColor = wordColor;
    }
}
