/*
 * Static helpers for drawing text bubbles and classifying text. Two path builders turn a list of
 * per-line text widths into one closed, rounded outline: createBubblePath stacks the lines as
 * horizontal rows, and createMirroredBubblePath lays them out as vertical columns. Both use a
 * quarter of the paint's text size as the corner radius and 30 as a fallback extent.
 * measureTextWidth sums per-character widths and calls containsEmoji to decide whether to add
 * letter spacing. The remaining predicates test characters or strings against ASCII, Unicode
 * category or digit rules, and no method keeps state.
 */
package color;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.vivo.smartshot.utils.LogUtils2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextLayoutUtils {

    /**
     * 使用新的透明度实例化颜色。
     * 保留和使用颜色值的RGB信息，透明度使用新的值
     *
     * @param color 原始颜色值
     * @param alpha 新的透明度
     *
     * @return 包含新的alpha的新颜色值
     */
    public static int withAlpha(int color, int alpha) {
        //ARGB具体可以去参考Color.argb方法：
        //红色：color & 0x00ff0000 >> 16
        //绿色：color & 0x0000ff00 >> 8
        //蓝色：color & 0x000000ff
        return Color.argb(alpha, (16711680 & color) >> 16, (65280 & color) >> 8, color & 255);
    }

    /**
     * 创建包裹文字的圆角气泡路径（横排）。
     * @param verticalSpacingBetweenBubbles 行与行之间的垂直间距
     * @param paddingBetweenBubbleAndContent 当前未使用
     * @param bubbleWidth 气泡的最大宽度
     * @param textPaint 文字的画笔
     * @param textAlignment 文字的对齐方式：0起始、1居中、2末尾
     * @param lastBubbleWidth 每一行文字的宽度
     * @param componentShift 气泡相对文字向外扩展的距离
     */
    public static Path createBubblePath(float verticalSpacingBetweenBubbles, float paddingBetweenBubbleAndContent, float bubbleWidth, Paint textPaint, int textAlignment, List<Float> lastBubbleWidth, float componentShift) {
        Path bubblePath = new Path();
        int bubbleCount = lastBubbleWidth.size();
        // An empty width list returns the new, empty path before any list element is read.
        if (bubbleCount == 0) {
            return bubblePath;
        }
        float textSize = textPaint.getTextSize();
        // 30 is the fallback bubble extent, used when a computed edge comes out as zero or the
        // alignment is not 0, 1 or 2.
        float ARROW_WIDTH = 30;
        // A quarter of the text size is the radius of every rounded corner and also the extra
        // reach added past the text end; for textSize 40 it is 10.
        float ARROW_HEIGHT = textSize / 4;
        float arrowWidth = ARROW_WIDTH;
        float arrowHeight = ARROW_HEIGHT;
        //气泡左右边的X坐标，未知的对齐方式使用默认值
        float[] arrowPositions = {0.0f, ARROW_WIDTH};
        //气泡上下边的Y坐标
        float topLineY = -componentShift;
        // The bubble spans from componentShift above the text top to componentShift below
        // textSize, so textSize 40 and shift 8 give -8 to 48.
        float bottomLineY = textSize + componentShift;
        //单行气泡
        if (bubbleCount == 1) {
            // For start alignment the left edge is -componentShift and the right edge is line
            // width + radius + shift; width 100, radius 10 and shift 8 give -8 to 118.
            if (textAlignment == 0) {
                //右边按文字宽度计算，为0时保留默认宽度
                if (lastBubbleWidth.get(bubbleCount - 1) + arrowHeight + componentShift != 0.0f) {
                    arrowWidth = lastBubbleWidth.get(bubbleCount - 1) + arrowHeight + componentShift;
                }
                arrowPositions[0] = topLineY;
                arrowPositions[1] = arrowWidth;
            } else if (textAlignment == 1) {
                //文字进行居中处理了（两侧间隔相等）
                float releaseWidth = (bubbleWidth - lastBubbleWidth.get(bubbleCount - 1)) / 2.0f;
                // With bubbleWidth 300 and line width 100, releaseWidth is 100, so with shift 8
                // and radius 10 the edges land at 92 and 218; the right side also gains the
                // radius.
                arrowPositions[0] = releaseWidth - componentShift;
                arrowPositions[1] = (bubbleWidth - releaseWidth) + componentShift + arrowHeight;
            } else if (textAlignment == 2) {
                // For end alignment the left edge sits shift before the text start and the right
                // edge sits radius + shift past bubbleWidth; width 100 in 300 with shift 8 and
                // radius 10 gives 192 to 318.
                arrowPositions[0] = bubbleWidth - lastBubbleWidth.get(bubbleCount - 1) - componentShift;
                // The two values are equal only when line width plus shift is zero, which would
                // give no width on that side, so the left edge is pulled 30 back instead.
                if (arrowPositions[0] == bubbleWidth) {
                    arrowPositions[0] = bubbleWidth - ARROW_WIDTH;
                }
                arrowPositions[1] = bubbleWidth + componentShift + arrowHeight;
            }
            //圆角起止的X坐标
            float dotStart = arrowPositions[0] + arrowHeight;
            // dotStart and dotEnd sit one radius inside each side, so the straight top and bottom
            // edges stop where the corners begin. The outline then runs clockwise on screen, and
            // each quadTo uses the sharp rectangle corner as its control point.
            float dotEnd = arrowPositions[1] - arrowHeight;
            //从左上角圆角结束处开始
            bubblePath.moveTo(dotStart, topLineY);
            //连接直线到右上角圆角起点
            bubblePath.lineTo(dotEnd, topLineY);
            //第一个前两个数字是控制点的坐标，第二个是结束点的坐标（基于上一个方法的设定）
            bubblePath.quadTo(arrowPositions[1], topLineY, arrowPositions[1], topLineY + arrowHeight);
            //move to next point
            bubblePath.lineTo(arrowPositions[1], bottomLineY - arrowHeight);
            // This is the bottom-right corner, after which the bottom edge runs back toward the
            // left.
            bubblePath.quadTo(arrowPositions[1], bottomLineY, dotEnd, bottomLineY);
            //move to next point
            bubblePath.lineTo(dotStart, bottomLineY);
            // This is the bottom-left corner, followed by the left edge up to where the top-left
            // corner starts.
            bubblePath.quadTo(arrowPositions[0], bottomLineY, arrowPositions[0], bottomLineY - arrowHeight);
            bubblePath.lineTo(arrowPositions[0], topLineY + arrowHeight);
            // The last corner ends exactly at the moveTo point, so close() adds no visible
            // segment.
            bubblePath.quadTo(arrowPositions[0], topLineY, dotStart, topLineY);
        } else {
            //多行气泡：左边的X坐标与上边的Y坐标相同
            float leftLineX = -componentShift;
            // Every row above the last spans the full bubbleWidth, widened by the shift on both
            // sides.
            float rightLineX = bubbleWidth + componentShift;
            int lastIndex = bubbleCount - 1;
            // Only the last row can be shorter, so its width decides whether the outline steps
            // inward near the bottom.
            float lastLineWidth = lastBubbleWidth.get(lastIndex);
            //最后一行气泡的左右X坐标
            float lastLineLeft = 0.0f;
            float lastLineRight = ARROW_WIDTH;
            // A non-positive last width falls through to the else branch, which keeps a full-width
            // last row with its right edge at bubbleWidth.
            if (lastLineWidth > 0.0f) {
                //起始对齐
                if (textAlignment == 0) {
                    // This is the same rule as the single-row start case: width + radius + shift,
                    // with 30 kept only if that sum is zero.
                    float lineEnd = lastBubbleWidth.get(lastIndex) + arrowHeight + componentShift;
                    if (lineEnd != 0.0f) {
                        lastLineRight = lineEnd;
                    }
                    lastLineLeft = leftLineX;
                    //居中对齐
                } else if (textAlignment == 1) {
                    if (lastLineWidth < 0.5f) {
                        //末行宽度过小时使用固定宽度居中
                        lastLineLeft = (bubbleWidth - ARROW_WIDTH) / 2;
                        lastLineRight = ARROW_WIDTH + lastLineLeft;
                    } else {
                        // Otherwise the last row is centred as in the single-row case but without
                        // the extra radius on the right; width 100 in 300 with shift 8 gives 92 to
                        // 208.
                        float leadWidth = (bubbleWidth - lastBubbleWidth.get(lastIndex)) / 2;
                        lastLineRight = bubbleWidth - leadWidth + componentShift;
                        lastLineLeft = leadWidth - componentShift;
                    }
                    //末尾对齐
                } else if (textAlignment == 2) {
                    lastLineLeft = bubbleWidth - lastBubbleWidth.get(lastIndex) - componentShift;
                    // The values are equal only when width plus shift is zero, and then the left
                    // edge moves to 30 before bubbleWidth.
                    if (lastLineLeft == bubbleWidth) {
                        lastLineLeft = bubbleWidth - ARROW_WIDTH;
                    }
                    lastLineRight = rightLineX;
                } else {
                    // Alignments other than 0, 1 and 2 give a full-width last row.
                    lastLineRight = bubbleWidth;
                }
            } else {
                lastLineRight = bubbleWidth;
            }
            // The last row's top is the row pitch times its index, plus the shift; 3 rows, pitch
            // 50 and shift 8 give 108, and with textSize 40 the bottom lands at 148.
            float lastLineTopY = lastIndex * verticalSpacingBetweenBubbles + componentShift;
            float lastLineBottomY = textSize + lastLineTopY;
            // topLeftX and topRightX mark the ends of the straight top edge, one radius in from
            // each side. Because the top y equals leftLineX, topLeftX is also the y where the side
            // edges leave the top corners.
            float topLeftX = leftLineX + arrowHeight;
            float topRightX = rightLineX - arrowHeight;
            // The path starts on the left edge just below the top-left corner, rounds that corner
            // and runs across the top to the top-right corner.
            bubblePath.moveTo(leftLineX, topLeftX);
            bubblePath.quadTo(leftLineX, leftLineX, topLeftX, leftLineX);
            bubblePath.lineTo(topRightX, leftLineX);
            bubblePath.quadTo(rightLineX, leftLineX, rightLineX, topLeftX);
            // With start alignment the left side stays straight. The last row notches in from the
            // right only when at least one radius of free width remains past its end.
            if (textAlignment == 0) {
                if (bubbleWidth - lastLineRight >= arrowHeight) {
                    // This runs down the right edge to the last row's top, rounds inward, goes
                    // left to the last row's end, and then down its right side to the bottom.
                    bubblePath.lineTo(rightLineX, lastLineTopY - arrowHeight);
                    bubblePath.quadTo(rightLineX, lastLineTopY, topRightX, lastLineTopY);
                    bubblePath.lineTo(lastLineRight + arrowHeight, lastLineTopY);
                    bubblePath.quadTo(lastLineRight, lastLineTopY, lastLineRight, lastLineTopY + arrowHeight);
                    bubblePath.lineTo(lastLineRight, lastLineBottomY - arrowHeight);
                    bubblePath.quadTo(lastLineRight, lastLineBottomY, lastLineRight - arrowHeight, lastLineBottomY);
                } else {
                    // When the last row is too wide for a notch, the right edge runs straight down
                    // to the bottom of the last row.
                    bubblePath.lineTo(rightLineX, lastLineBottomY - arrowHeight);
                    bubblePath.quadTo(rightLineX, lastLineBottomY, topRightX, lastLineBottomY);
                }
                // Both branches finish along the bottom to the left edge, and close() then draws
                // the left edge up to the start point.
                bubblePath.lineTo(lastLineLeft + arrowHeight, lastLineBottomY);
                bubblePath.quadTo(lastLineLeft, lastLineBottomY, lastLineLeft, lastLineBottomY - arrowHeight);
            } else if (textAlignment == 1) {
                // With centred alignment the last row is notched from both sides when there is
                // room on the right. The path therefore also climbs the last row's left side and
                // steps back out to the full left edge.
                if (bubbleWidth - lastLineRight >= arrowHeight) {
                    bubblePath.lineTo(rightLineX, lastLineTopY - arrowHeight);
                    bubblePath.quadTo(rightLineX, lastLineTopY, topRightX, lastLineTopY);
                    bubblePath.lineTo(lastLineRight + arrowHeight, lastLineTopY);
                    bubblePath.quadTo(lastLineRight, lastLineTopY, lastLineRight, lastLineTopY + arrowHeight);
                    bubblePath.lineTo(lastLineRight, lastLineBottomY - arrowHeight);
                    bubblePath.quadTo(lastLineRight, lastLineBottomY, lastLineRight - arrowHeight, lastLineBottomY);
                    bubblePath.lineTo(lastLineLeft + arrowHeight, lastLineBottomY);
                    bubblePath.quadTo(lastLineLeft, lastLineBottomY, lastLineLeft, lastLineBottomY - arrowHeight);
                    bubblePath.lineTo(lastLineLeft, lastLineTopY + arrowHeight);
                    bubblePath.quadTo(lastLineLeft, lastLineTopY, lastLineLeft - arrowHeight, lastLineTopY);
                    bubblePath.lineTo(topLeftX, lastLineTopY);
                    // The path ends on the left edge one radius above the last row's top, and
                    // close() finishes the left edge upward.
                    bubblePath.quadTo(leftLineX, lastLineTopY, leftLineX, lastLineTopY - arrowHeight);
                } else {
                    // Without room for a notch, the bottom is a single straight edge across the
                    // full width.
                    bubblePath.lineTo(rightLineX, lastLineBottomY - arrowHeight);
                    bubblePath.quadTo(rightLineX, lastLineBottomY, topRightX, lastLineBottomY);
                    bubblePath.lineTo(topLeftX, lastLineBottomY);
                    bubblePath.quadTo(leftLineX, lastLineBottomY, leftLineX, lastLineBottomY - arrowHeight);
                }
            } else if (textAlignment == 2) {
                // End alignment tests the free width against shift plus radius, unlike the other
                // two alignments. It notches only on the left, because the last row reaches the
                // right edge.
                if (bubbleWidth - lastBubbleWidth.get(lastIndex) >= componentShift + arrowHeight) {
                    bubblePath.lineTo(rightLineX, lastLineBottomY - arrowHeight);
                    bubblePath.quadTo(rightLineX, lastLineBottomY, topRightX, lastLineBottomY);
                    bubblePath.lineTo(lastLineLeft + arrowHeight, lastLineBottomY);
                    bubblePath.quadTo(lastLineLeft, lastLineBottomY, lastLineLeft, lastLineBottomY - arrowHeight);
                    bubblePath.lineTo(lastLineLeft, lastLineTopY + arrowHeight);
                    bubblePath.quadTo(lastLineLeft, lastLineTopY, lastLineLeft - arrowHeight, lastLineTopY);
                    bubblePath.lineTo(topLeftX, lastLineTopY);
                    bubblePath.quadTo(leftLineX, lastLineTopY, leftLineX, lastLineTopY - arrowHeight);
                } else {
                    // Without room for a notch, the bottom of the bubble is a plain rectangle
                    // edge.
                    bubblePath.lineTo(rightLineX, lastLineBottomY - arrowHeight);
                    bubblePath.quadTo(rightLineX, lastLineBottomY, topRightX, lastLineBottomY);
                    bubblePath.lineTo(topLeftX, lastLineBottomY);
                    bubblePath.quadTo(leftLineX, lastLineBottomY, leftLineX, lastLineBottomY - arrowHeight);
                }
            }
        }
        // For a multi-row bubble whose alignment is not 0, 1 or 2, nothing follows the top-right
        // corner, so close() joins that point straight back to the start.
        bubblePath.close();
        return bubblePath;
    }

    /**
     * @return float
     * @description 测量发送内容的宽度。
     * @param paint      绘画的文字
     * @param s          发送的文字
     * @param letterSpacing 字符之间额外累加的间距
     */
    public static float measureTextWidth(Paint paint, String s, float letterSpacing) {
        float result = 0.0f;
        // Null or empty text measures 0 without touching the paint.
        if (s == null || s.length() <= 0) {
            return result;
        }
        int charNum = s.length();
        // The array holds one width per char, so a surrogate pair contributes two entries and both
        // are summed.
        float[] widths = new float[charNum];
        //获取字符串中每个字符的宽度，并保存在float数组中
        paint.getTextWidths(s, widths);
        //计算字符宽度
        for (float width : widths) {
            result += width;
        }
        // Spacing is skipped only for a two-char string that contains a Symbol-Other char while
        // its second char alone does not. One example is a surrogate-pair emoji, whose lone low
        // half matches no such category. For "ab" with spacing 2, one gap of 2 is added.
        if (charNum != 2 || !containsEmoji(s) || containsEmoji("" + s.charAt(1))) {
            //由两个char组成的单个符号不累加字符间距
            result += (float) (charNum - 1) * letterSpacing;
        }
        return result;
    }

    /**
     * 创建竖排（坐标轴互换）的气泡路径
     *
     * @return 竖排气泡的边框
     */
    public static Path createMirroredBubblePath(float bubbleToTextHeight, float bubbleToTextWidth, float limitWidth, Paint paint, int textAlignment, List<Float> lastBubbleWidth, float itemSpacing) {
        Path path = new Path();
        int size = lastBubbleWidth.size();
        // An empty width list returns an empty path.
        if (size == 0) {
            return path;
        }
        float textSize = paint.getTextSize();
        // The corner radius is a quarter of the text size, as in the horizontal builder.
        float arrowHeight = textSize / 4.0f;
        //沿文字方向的起止坐标
        float lineStart = 0.0f;
        float lineEnd = 30.0f;

        // For a single column, x spans the text size widened by itemSpacing on both sides.
        // lineStart and lineEnd along y follow the single-row horizontal rules, with limitWidth as
        // the available length.
        if (size == 1) {
            float rightX = textSize + itemSpacing;
            float leftX = -itemSpacing;
            if (textAlignment == 0) {
                // textSize 40, spacing 8 and length 100 give radius 10 and a y range of -8 to 118.
                float end = lastBubbleWidth.get(size - 1) + arrowHeight + itemSpacing;
                if (end != 0.0f) {
                    lineEnd = end;
                }
                lineStart = leftX;
            } else if (textAlignment == 1) {
                // Length 100 in 300 leaves 100 on each side, so with spacing 8 and radius 10 the y
                // range is 92 to 218.
                float leadWidth = (limitWidth - lastBubbleWidth.get(size - 1)) / 2.0f;
                lineStart = leadWidth - itemSpacing;
                lineEnd = limitWidth - leadWidth + itemSpacing + arrowHeight;
            } else if (textAlignment == 2) {
                lineStart = limitWidth - lastBubbleWidth.get(size - 1) - itemSpacing;
                lineEnd = limitWidth + itemSpacing + arrowHeight;
                // When length plus itemSpacing is 0, lineStart equals limitWidth and is moved
                // back to limitWidth - 30.
                if (lineStart == limitWidth) {
                    lineStart = limitWidth - 30.0f;
                }
            }

            float startCornerY = lineStart + arrowHeight;
            // The outline starts on the right edge one radius below lineStart and runs down, then
            // rounds into the bottom edge; each quadTo uses the sharp corner as its control point.
            path.moveTo(rightX, startCornerY);
            float endCornerY = lineEnd - arrowHeight;
            path.lineTo(rightX, endCornerY);
            float rightCornerX = rightX - arrowHeight;
            path.quadTo(rightX, lineEnd, rightCornerX, lineEnd);
            float leftCornerX = arrowHeight + leftX;
            path.lineTo(leftCornerX, lineEnd);
            path.quadTo(leftX, lineEnd, leftX, endCornerY);
            path.lineTo(leftX, startCornerY);
            // This is the top-left corner, followed by the top edge to the right. The final quadTo
            // ends at the start point, so close() adds nothing visible.
            path.quadTo(leftX, lineStart, leftCornerX, lineStart);
            path.lineTo(rightCornerX, lineStart);
            path.quadTo(rightX, lineStart, rightX, startCornerY);
            //如果是多行
        } else {
            // With several columns the bubble spans y from -itemSpacing to limitWidth +
            // itemSpacing. rightX is (n - 1) pitches plus textSize plus itemSpacing: 3 columns,
            // pitch 50, text 40 and spacing 8 give 148. The last column is the leftmost.
            float topY = -itemSpacing;
            float rightX = (lastBubbleWidth.size() - 1) * bubbleToTextHeight + textSize + itemSpacing;
            float bottomY = limitWidth + itemSpacing;
            int lastIndex = size - 1;
            float lastLineWidth = lastBubbleWidth.get(lastIndex);
            // Only the last column's length can shorten its extent, and a non-positive length
            // keeps the full limitWidth.
            if (lastLineWidth > 0.0f) {
                if (textAlignment == 0) {
                    float end = lastBubbleWidth.get(lastIndex) + arrowHeight + itemSpacing;
                    lineStart = topY;
                    if (end != 0.0f) {
                        lineEnd = end;
                    }
                } else if (textAlignment == 1) {
                    // Lengths in (0, 0.5) get a fixed span of 30 centred in limitWidth.
                    if (lastLineWidth < 0.5f) {
                        lineStart = (limitWidth - 30.0f) / 2.0f;
                        lineEnd = 30.0f + lineStart;
                    } else {
                        // Otherwise the column is centred without the extra radius at the end; 100
                        // in 300 with spacing 8 gives 92 to 208.
                        float leadWidth = (limitWidth - lastBubbleWidth.get(lastIndex)) / 2.0f;
                        lineEnd = limitWidth - leadWidth + itemSpacing;
                        lineStart = leadWidth - itemSpacing;
                    }
                } else if (textAlignment == 2) {
                    lineStart = limitWidth - lastBubbleWidth.get(lastIndex) - itemSpacing;
                    // The values are equal only when length plus spacing is zero, and then the
                    // start is pulled 30 back from limitWidth.
                    if (lineStart == limitWidth) {
                        lineStart = limitWidth - 30.0f;
                    }
                    lineEnd = bottomY;
                } else {
                    // An unknown alignment keeps the full length.
                    lineEnd = limitWidth;
                }
            } else {
                lineEnd = limitWidth;
            }
            float doubleSpacing = itemSpacing * 2.0f;
            //倒数第二列与最后一列的左边X坐标
            float prevColumnX = rightX - (size - 2) * bubbleToTextHeight - textSize - doubleSpacing;
            float lastColumnX = rightX - lastIndex * bubbleToTextHeight - textSize - doubleSpacing;
            float rightCornerX = rightX - arrowHeight;
            // The path starts on the top edge left of the top-right corner, rounds that corner and
            // runs down the right edge to the bottom.
            path.moveTo(rightCornerX, topY);
            float topCornerY = topY + arrowHeight;
            path.quadTo(rightX, topY, rightX, topCornerY);
            float bottomCornerY = bottomY - arrowHeight;
            path.lineTo(rightX, bottomCornerY);
            path.quadTo(rightX, bottomY, rightCornerX, bottomY);
            // With start alignment the last column notches in from the bottom when at least one
            // radius of limitWidth remains past its end.
            if (textAlignment == 0) {
                if (limitWidth - lineEnd >= arrowHeight) {
                    // The bottom edge runs left to the boundary, climbs to the last column's end,
                    // crosses to the last column's left side and goes up.
                    path.lineTo(prevColumnX + arrowHeight, bottomY);
                    path.quadTo(prevColumnX, bottomY, prevColumnX, bottomCornerY);
                    path.lineTo(prevColumnX, lineEnd + arrowHeight);
                    path.quadTo(prevColumnX, lineEnd, prevColumnX - arrowHeight, lineEnd);
                    path.lineTo(lastColumnX + arrowHeight, lineEnd);
                    path.quadTo(lastColumnX, lineEnd, lastColumnX, lineEnd - arrowHeight);
                } else {
                    // When the column is too long for a notch, the bottom edge runs straight to
                    // the left side.
                    path.lineTo(lastColumnX + arrowHeight, bottomY);
                    path.quadTo(lastColumnX, bottomY, lastColumnX, bottomCornerY);
                }
                // lineStart equals topY in this case, so the final corner ends on the top edge and
                // close() runs along it back to the start.
                path.lineTo(lastColumnX, lineStart + arrowHeight);
                path.quadTo(lastColumnX, lineStart, arrowHeight + lastColumnX, lineStart);
            } else if (textAlignment == 1) {
                // With centred alignment the last column is notched at both ends. The path climbs
                // the boundary, crosses to the left side, crosses back at lineStart, and climbs
                // the boundary to the top.
                if (limitWidth - lineEnd >= arrowHeight) {
                    float prevCornerX = prevColumnX + arrowHeight;
                    path.lineTo(prevCornerX, bottomY);
                    path.quadTo(prevColumnX, bottomY, prevColumnX, bottomCornerY);
                    path.lineTo(prevColumnX, lineEnd + arrowHeight);
                    float prevInnerX = prevColumnX - arrowHeight;
                    path.quadTo(prevColumnX, lineEnd, prevInnerX, lineEnd);
                    float lastCornerX = lastColumnX + arrowHeight;
                    path.lineTo(lastCornerX, lineEnd);
                    path.quadTo(lastColumnX, lineEnd, lastColumnX, lineEnd - arrowHeight);
                    path.lineTo(lastColumnX, lineStart + arrowHeight);
                    path.quadTo(lastColumnX, lineStart, lastCornerX, lineStart);
                    path.lineTo(prevInnerX, lineStart);
                    path.quadTo(prevColumnX, lineStart, prevColumnX, lineStart - arrowHeight);
                    path.lineTo(prevColumnX, topCornerY);
                    path.quadTo(prevColumnX, topY, prevCornerX, topY);
                } else {
                    // Otherwise the left side runs straight from bottom to top.
                    float lastCornerX = arrowHeight + lastColumnX;
                    path.lineTo(lastCornerX, bottomY);
                    path.quadTo(lastColumnX, bottomY, lastColumnX, bottomCornerY);
                    path.lineTo(lastColumnX, topCornerY);
                    path.quadTo(lastColumnX, topY, lastCornerX, topY);
                }
            } else if (textAlignment == 2) {
                // End alignment tests the free length against the radius alone. It notches only at
                // the top, because the last column reaches the bottom.
                if (limitWidth - lastBubbleWidth.get(lastIndex) >= arrowHeight) {
                    float lastCornerX = lastColumnX + arrowHeight;
                    path.lineTo(lastCornerX, bottomY);
                    path.quadTo(lastColumnX, bottomY, lastColumnX, bottomCornerY);
                    path.lineTo(lastColumnX, lineStart + arrowHeight);
                    path.quadTo(lastColumnX, lineStart, lastCornerX, lineStart);
                    path.lineTo(prevColumnX - arrowHeight, lineStart);
                    path.quadTo(prevColumnX, lineStart, prevColumnX, lineStart - arrowHeight);
                    path.lineTo(prevColumnX, topCornerY);
                    path.quadTo(prevColumnX, topY, arrowHeight + prevColumnX, topY);
                } else {
                    // Without room for a top notch, the left side climbs only to lineStart, and
                    // close() joins that corner to the start point.
                    float lastCornerX = lastColumnX + arrowHeight;
                    path.lineTo(lastCornerX, bottomY);
                    path.quadTo(lastColumnX, bottomY, lastColumnX, bottomCornerY);
                    path.lineTo(lastColumnX, arrowHeight + lineStart);
                    path.quadTo(lastColumnX, lineStart, lastCornerX, lineStart);
                }
            }
        }
        // For several columns whose alignment is not 0, 1 or 2, the path stops at the bottom-right
        // corner, and close() joins it straight back to the start.
        path.close();
        return path;
    }

    /**
     * 返回char字符是不是ASCII符号。
     */
    static boolean isSymbolChar(char c) {
        if (c == '@') {
            return true;
        }
        // True for @, -, / and the ranges # to &, ( to +, < to >, [ to ` and { to ~. Other ASCII
        // punctuation such as !, ", ', comma, period, colon, semicolon and ? returns false.
        return (c == '-' || c == '/') || ('#' <= c && c <= '&') || (('(' <= c && c <= '+') || (('<' <= c && c <= '>') || (('[' <= c && c <= '`') || ('{' <= c && c <= '~'))));
    }

    /**
     * 返回char字符是不是合法的字符（英语字母）。
     */
    public static boolean isAsciiLetter(char c) {
        // True only for the 52 unaccented Latin letters; digits, accented letters and non-ASCII
        // letters return false.
        return ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'));
    }

    /**
     * 返回char字符串是不是合法的字符串（英文）。
     */
    public static boolean isAsciiLetters(String str) {
        // Null and empty strings return false; otherwise every char must pass the same test as
        // isAsciiLetter.
        if (str != null) {
            if (str.length() == 0) {
                return false;
            }

            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (!(((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')))) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回char字符是不是特殊字符（去掉空白、标点和符号后，既不是字母数字也不是汉字）。
     */
    public static boolean isSpecialChar(char c) {
        try {
            String string = String.valueOf(c);
            // Each alternative is optional, so the regex matches runs of whitespace and replaceAll
            // strips any whitespace from the single-char string.
            string = Pattern.compile("\\s*|\t*|\r*|\n*").matcher(string).replaceAll("");
            // Punctuation, currency and math symbols are removed next, so such a char leaves an
            // empty array and the method returns false.
            string = string.replaceAll("\\p{P}|\\p{Sc}|\\p{Sm}", "");
            string = string.trim();
            char[] chars = string.toCharArray();
            int length = chars.length;

            for (int i = 0; i < length; ++i) {
                char current = chars[i];
                // A remaining char counts as special if it is neither a letter or digit nor inside
                // the CJK ideograph range in the pattern. '©' returns true, while 'a', '5', ','
                // and ' ' return false.
                if (!Character.isLetterOrDigit(current) && !(current + "").matches("[一-龥]+")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // On error the exception is logged and the char is reported as not special.
            LogUtils2.d("CustomTextUtils", "error: " + e);
        }

        return false;
    }

    /**
     * @return boolean
     * @description 确认字符串是否包含数字。
     */
    public static boolean hasDigit(String str) {
        if (str == null) {
            return false;
        }
        // The scan runs from the end, and Character.isDigit also accepts non-ASCII decimal digits.
        // An empty string returns false.
        for (int i = str.length(); --i >= 0; ) {
            if (Character.isDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param str 字符串
     * @return boolean
     * @description 判断字符串是否包含符号类字符（如Emoji表情）。
     */
    public static boolean containsEmoji(String str) {
        if (str == null || str.length() <= 0) {
            return false;
        }
        // The pattern matches any char in Unicode category So (symbol, other), which covers many
        // emoji and also symbols such as © or ™. Because matches() needs the whole string to
        // match, the pattern is wrapped in .*.
        Matcher matcher = Pattern.compile(".*\\p{So}.*").matcher(str);
        return matcher.matches();
    }
}
