/*
 * Lays out a block of text to fill a view of given size and paints it on a Canvas, either as rows
 * or as columns placed right to left. setText stores the text and view size, derives padding and
 * alignment, and then calls computeFontSize. computeFontSize splits the text into tokens, wraps
 * them and lowers the font size until the block fits; it leaves the wrapped text in layoutText,
 * the per-line widths in lineWidths and the chosen size in resolvedFontSize. draw reads that state
 * and passes it to drawHorizontalText or drawVerticalText, which paint an outline path, then a
 * shadow pass, a stroke pass and a fill pass in that order, so each later pass covers the earlier
 * ones. Until setText succeeds, layoutText is empty and the glyph passes draw nothing.
 */
package color;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.vivo.smartshot.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextRenderer {
    private Typeface typeface;
    /**
     * Inset on every side of the view. setText sets it to fontSize/8 capped at 6, or to 0 when
     * alignType is 0; both the fit test and the alignment math subtract it.
     */
    private float padding = 0.0F;
    /**
     * Selects how effect sizes are read: when true, line height, letter spacing, stroke, shadow,
     * blur and outline come from the pixel fields (letterSpacingOffset, wordSpacing, strokeWidth,
     * shadowDistance and so on); when false, they are the Scale fields multiplied by the font
     * size. The layout direction comes from horizontal, not from this flag.
     */
    private boolean vertical = false;
    private String text = "";
    /**
     * Text as computeFontSize laid it out, with each CRLF folded to one "\n" and a "\n" inserted
     * at every wrap point; all draw passes walk this string rather than text.
     */
    private String layoutText = "";
    /**
     * 0 places lines against the padding at the start, 1 centres them, 2 places them against the
     * far side; setText maps its align argument onto these three values.
     */
    private int alignment = 1;
    private int fontSize = 120;
    /**
     * Size chosen by computeFontSize. draw, the effect sizes and the gradient height all use it
     * rather than fontSize.
     */
    private int resolvedFontSize = 0;
    private int textColor = Color.WHITE;
    private int fillAlpha = 255;
    private boolean useGradient = false;
    private int strokeColor;
    private int strokeWidth = 0;
    private float strokeScale = 0.0F;
    private int strokeAlpha = 255;
    private int shadowColor = Color.BLACK;
    private int shadowAngle = 0;
    private int shadowDistance = 0;
    private float shadowDistanceScale = 0.0F;
    private float blurRadius = 0.0F;
    private float blurScale = 0.0F;
    private int outlineWidth = 0;
    private float outlineScale = 0.0F;
    private int shadowAlpha = 0;
    /**
     * Built from the first positive blur radius that a shadow pass meets and then reused by later
     * passes whatever the current radius is.
     */
    private BlurMaskFilter blurFilter = null;
    private int outlineColor;
    private boolean outlineEnabled = true;
    private int outlineAlpha = 255;
    private int glowAlpha = 40;
    private int viewWidth;
    private int viewHeight;
    /**
     * True lays the text out in rows that run down the view; false lays it out in columns, with
     * the first column at the right.
     */
    private boolean horizontal = true;
    private float wordSpacing = 0.0F;
    private float letterSpacingScale = 0.0F;
    private float letterSpacingOffset = 0.0F;
    private float lineSpacingScale = 1.0F;
    private boolean fakeBold = false;
    private boolean useStrokePaint = false;
    private boolean underlined = false;
    private int[] gradientColors;
    private float[] gradientPositions;
    /**
     * Extent of the laid-out block. In row layout setText fixes blockWidth and computeFontSize
     * sets blockHeight; in column layout setText fixes blockHeight and computeFontSize sets
     * blockWidth.
     */
    private float blockWidth = 0.0F;
    private float blockHeight = 0.0F;
    private List lines = new ArrayList();
    /**
     * One Float per line of layoutText: the summed token advances minus the trailing letter
     * spacing. Entry i belongs to the text after the i-th "\n", so the list should hold one more
     * entry than layoutText has breaks.
     */
    private List lineWidths = new ArrayList();
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Vertical gradient from 0 to resolvedFontSize. Each fill draw moves it with gradientMatrix so
     * that it spans the current glyph.
     */
    private LinearGradient gradient;
    private Matrix gradientMatrix;

    public TextRenderer() {
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        strokePaint = new Paint();

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
    }

    // Splits the text into tokens, lays them out into lines and shrinks the font until the block fits the view.
    private int computeFontSize() {
        List chars = new ArrayList();
        // The usable area is the view minus padding on both sides; in row layout maxWidth bounds a
        // line and maxHeight bounds the stack of lines, and in column layout the two swap roles.
        float maxWidth = viewWidth - padding * 2.0F;
        float maxHeight = viewHeight - padding * 2.0F;
        float letterSpacing;
        float lineHeight;
        // A local copy is shrunk by the loops below so that this.fontSize keeps the requested size
        // for the next setText.
        int fontSize = this.fontSize;
        if (fontSize > 0) {
            fillPaint.setTextSize((float) fontSize);
        }

        // Same pair of formulas as the draw methods use, so the layout measures spacing exactly as
        // it will be painted; for example, with fontSize 100, lineSpacingScale 1.2 and
        // letterSpacingScale 0.05, lines are 120 apart and tokens 5 apart.
        if (vertical) {
            lineHeight = fontSize + letterSpacingOffset;
            letterSpacing = wordSpacing;
        } else {
            lineHeight = fontSize * lineSpacingScale;
            letterSpacing = fontSize * letterSpacingScale;
        }

        // Two chars become one token when the pair passes containsEmoji but the second alone
        // doesn't. A run of ASCII letters becomes one token, so a word wraps as a whole. Every
        // other char is its own token, and each line break (a CRLF pair counting once) becomes a
        // "\n" token.
        for (int words = 0; words < text.length(); words++) {
            char current = text.charAt(words);
            if (TextLayoutUtils.isSpecialChar(current)) {
                if (TextLayoutUtils.containsEmoji("" + current)) {
                    chars.add(String.valueOf(current));
                } else if (words + 1 < text.length()) {
                    String pair = "" + current + text.charAt(words + 1);
                    if (TextLayoutUtils.containsEmoji(pair) && !TextLayoutUtils.containsEmoji("" + text.charAt(words + 1))) {
                        chars.add(pair);
                        ++words;
                    } else {
                        LogUtils2.log("CustomTextView", "two char is not a emoji");
                        chars.add(String.valueOf(text.charAt(words)));
                    }
                } else {
                    LogUtils2.log("CustomTextView", "delete messyCode!");
                    chars.add(String.valueOf(text.charAt(words)));
                }
            } else if (text.charAt(words) != '\n' && text.charAt(words) != '\r') {
                if (TextLayoutUtils.isAsciiLetter(text.charAt(words))) {
                    StringBuilder currentWord = new StringBuilder(String.valueOf(text.charAt(words)));
                    ++words;

                    while (words < text.length() && TextLayoutUtils.isAsciiLetter(text.charAt(words))) {
                        currentWord.append(text.charAt(words));
                        ++words;
                    }

                    --words;
                    chars.add(currentWord.toString());
                } else {
                    chars.add(String.valueOf(text.charAt(words)));
                }
            } else {
                if (text.charAt(words) == '\r' && words + 1 < text.length() && text.charAt(words + 1) == '\n') {
                    ++words;
                }
                chars.add("\n");
            }
        }

        // Both lists are rebuilt from scratch on every call and again on every shrink step, so a
        // failed size leaves no stale lines behind.
        this.lines.clear();
        this.lineWidths.clear();
        if (horizontal) {
            while (true) {
                // The block starts one font size tall for the first line, and each break adds one
                // lineHeight.
                this.blockHeight = fontSize;
                StringBuilder fullText = new StringBuilder();
                StringBuilder visibleLine = new StringBuilder();
                float lineWidth = 0.0F;
                Iterator iterator = chars.iterator();

                while (iterator.hasNext()) {
                    String token = (String) iterator.next();
                    // Width of a whole token, so an ASCII word is measured as a unit and can only
                    // wrap as a unit.
                    float tokenWidth = TextLayoutUtils.measureTextWidth(fillPaint, token, letterSpacing);

                    if (tokenWidth > maxWidth) {
                        // a single token wider than the view forces a smaller font
                        this.blockHeight = viewHeight + 100;
                        break;
                    }

                    // An explicit break closes the current line, records its width without the
                    // trailing spacing and keeps the "\n" in fullText.
                    if (token.equals("\n") || token.equals("\r")) {
                        this.blockHeight += lineHeight;
                        this.lineWidths.add(lineWidth - letterSpacing);
                        this.lines.add(visibleLine.toString());
                        visibleLine.setLength(0);
                        fullText.append(token);
                        lineWidth = 0.0F;
                    } else if (lineWidth + tokenWidth > maxWidth) {
                        this.blockHeight += lineHeight;
                        this.lineWidths.add(lineWidth - letterSpacing);
                        // The token's spacing is counted straight away, matching the else branch,
                        // so every line carries exactly one trailing letterSpacing that the
                        // recorded width removes.
                        lineWidth = tokenWidth + letterSpacing;
                        this.lines.add(visibleLine.toString());
                        visibleLine = new StringBuilder(token);
                        // The wrap becomes a real "\n" in layoutText, so the draw passes see
                        // automatic and manual breaks the same way.
                        fullText.append("\n");
                        fullText.append(token);
                    } else {
                        lineWidth += tokenWidth + letterSpacing;
                        visibleLine.append(token);
                        fullText.append(token);
                    }
                }

                // Fits: the unfinished last line is recorded, which keeps lineWidths one longer
                // than the number of breaks. Example: view 500×100, padding 6 gives maxHeight 88,
                // so a one-line text requested at 120 is tried at 120, 119 and so on down to 88,
                // where blockHeight 88 passes.
                if (this.blockHeight <= maxHeight) {
                    this.lines.add(visibleLine.toString());
                    this.lineWidths.add(lineWidth - letterSpacing);
                    visibleLine.setLength(0);
                    this.layoutText = fullText.toString();
                    return fontSize;
                }

                // Too large: the size drops by one pixel, the paint and spacing are recomputed for
                // it, and every token is measured again.
                this.lines.clear();
                this.lineWidths.clear();
                --fontSize;
                fillPaint.setTextSize((float) fontSize);
                if (vertical) {
                    lineHeight = fontSize + letterSpacingOffset;
                    letterSpacing = wordSpacing;
                } else {
                    lineHeight = fontSize * lineSpacingScale;
                    letterSpacing = fontSize * letterSpacingScale;
                }

                // Stops at size 0 or below with both lists empty and layoutText left from the
                // previous successful call.
                if (fontSize <= 0) {
                    return fontSize;
                }
            }
        }

        // Column layout uses the same shrink loop as row layout, with a column's length checked
        // against maxHeight and the total width of the columns checked against maxWidth.
        while (true) {
            StringBuilder fullText = new StringBuilder();
            StringBuilder visibleLine = new StringBuilder();
            // The first column is one font size wide and each break adds one lineHeight to the
            // left.
            this.blockWidth = (float) fontSize;
            // characters drawn upright take one font size each along the column
            float uprightWidth = this.blockWidth;
            float lineWidth = 0.0F;
            Iterator iterator = chars.iterator();

            while (iterator.hasNext()) {
                String current = (String) iterator.next();
                float currentWidth;
                // Tokens that are not ASCII letters, digits, symbols or whitespace are drawn
                // upright and take exactly one font size along the column; the rest are drawn
                // rotated and take their measured width, which is how drawVerticalText advances
                // them too.
                if (!TextLayoutUtils.isAsciiLetters(current) && !TextLayoutUtils.hasDigit(current) && !TextLayoutUtils.isSymbolChar(current.charAt(0)) && !Character.isWhitespace(current.charAt(0))) {
                    currentWidth = uprightWidth;
                } else {
                    currentWidth = TextLayoutUtils.measureTextWidth(fillPaint, current, letterSpacing);
                }

                // A single token longer than the column forces a smaller font, since viewWidth +
                // 100 always exceeds maxWidth.
                if (currentWidth > maxHeight) {
                    this.blockWidth = viewWidth + 100;
                    break;
                }

                if (current.equals("\n") || current.equals("\r")) {
                    // Breaks and wraps follow the row rules; lineWidths here holds column lengths,
                    // which drawVerticalText uses to place each column.
                    this.blockWidth += lineHeight;
                    float distance = lineWidth - letterSpacing;
                    this.lineWidths.add(distance);
                    LogUtils2.log("CustomTextView", "distance1: " + distance + " wordSpace: " + letterSpacing);
                    this.lines.add(visibleLine.toString());
                    visibleLine.setLength(0);
                    fullText.append(current);
                    lineWidth = 0.0F;
                } else if (lineWidth + currentWidth > maxHeight) {
                    this.blockWidth += lineHeight;
                    float distance = lineWidth - letterSpacing;
                    this.lineWidths.add(distance);
                    LogUtils2.log("CustomTextView", "distance2: " + distance + " wordSpace: " + letterSpacing);
                    lineWidth = currentWidth + letterSpacing;
                    this.lines.add(visibleLine.toString());
                    visibleLine = new StringBuilder(current);
                    fullText.append("\n");
                    fullText.append(current);
                } else {
                    lineWidth += currentWidth + letterSpacing;
                    visibleLine.append(current);
                    fullText.append(current);
                }
            }

            // Fits when the stacked columns are no wider than the usable width; the last column is
            // recorded as in the row case.
            if (this.blockWidth <= maxWidth) {
                this.lines.add(visibleLine.toString());
                this.lineWidths.add(lineWidth - letterSpacing);
                visibleLine.setLength(0);
                this.layoutText = fullText.toString();
                return fontSize;
            }

            this.lines.clear();
            this.lineWidths.clear();
            --fontSize;
            fillPaint.setTextSize((float) fontSize);
            if (vertical) {
                lineHeight = fontSize + letterSpacingOffset;
                letterSpacing = wordSpacing;
            } else {
                lineHeight = fontSize * lineSpacingScale;
                letterSpacing = fontSize * letterSpacingScale;
            }

            if (fontSize <= 0) {
                return fontSize;
            }
        }
    }

    private void drawHorizontalText(Canvas canvas, String text, Paint paint) {
        // Metrics come from fillPaint even when the italic strokePaint is drawing, so both paints
        // share one baseline.
        Paint.FontMetrics fm = fillPaint.getFontMetrics();
        int usedStrokeColor = strokeColor;
        int usedTextColor = textColor;
        float lineHeight;
        float letterSpacing;
        float shadowOffset;
        float blurRadiusPx;
        float outlineWidthPx;
        float strokeWidthPx;
        // Effect sizes are either fixed pixels or fractions of resolvedFontSize; for example,
        // strokeScale 0.05 at size 120 gives a stroke 6 px wide.
        if (vertical) {
            strokeWidthPx = strokeWidth;
            lineHeight = resolvedFontSize + letterSpacingOffset;
            letterSpacing = wordSpacing;
            shadowOffset = shadowDistance;
            blurRadiusPx = blurRadius;
            outlineWidthPx = outlineWidth;
        } else {
            strokeWidthPx = strokeScale * resolvedFontSize;
            lineHeight = resolvedFontSize * lineSpacingScale;
            letterSpacing = resolvedFontSize * letterSpacingScale;
            shadowOffset = shadowDistanceScale * resolvedFontSize;
            blurRadiusPx = blurScale * resolvedFontSize;
            outlineWidthPx = outlineScale * resolvedFontSize;
        }

        // Advances per UTF-16 char, indexed like layoutText; each pass moves x by widthArr[i] plus
        // letterSpacing.
        float[] widthArr = new float[text.length()];
        paint.getTextWidths(text, widthArr);
        // Only the first line's width is measured here; later lines take their width from
        // lineWidths as each "\n" is reached.
        String[] firstLine = text.split("\n");
        float firstLineWidth = 0.0F;
        if (firstLine.length > 0) {
            firstLineWidth = TextLayoutUtils.measureTextWidth(paint, firstLine[0], letterSpacing);
        }

        float lineStartX;
        float leftAlignedX;
        // lineStartX places the outline path and leftAlignedX places the first glyph. Because
        // setText sets blockWidth to viewWidth minus both paddings in row layout, lineStartX comes
        // out as padding for every alignment: for example, with view 500 and padding 6, blockWidth
        // is 488 and (500 − 488) / 2 = 6.
        if (alignment == 1) {
            lineStartX = (viewWidth - blockWidth) / 2.0F;
            leftAlignedX = (viewWidth - firstLineWidth) / 2.0F;
        } else if (alignment == 0) {
            lineStartX = padding;
            leftAlignedX = padding;
        } else {
            lineStartX = viewWidth - blockWidth - padding;
            leftAlignedX = viewWidth - firstLineWidth - padding;
        }

        // Centres the font's top-to-bottom extent on the first line band. Example: top −100,
        // bottom 30 and size 100 with the band starting at 0 give 0 + 50 + (65 − 30) = 85, so the
        // glyph spans −15 to 115, centred on 50.
        float baseline = (viewHeight - blockHeight) / 2.0F + resolvedFontSize * 0.5F
                + ((fm.bottom - fm.top) / 2.0F - fm.bottom);
        // The outline path is drawn first, beneath every glyph pass, and only when it is enabled
        // and both its colour alpha and outlineAlpha are above zero.
        if (outlineEnabled && Color.alpha(outlineColor) > 0 && outlineAlpha > 0) {
            paint.setColor(TextLayoutUtils.withAlpha(outlineColor, outlineAlpha));
            float topY = (viewHeight - blockHeight) / 2.0F;
            drawPathLayer(canvas, paint, lineStartX, topY, lineHeight);
        }

        // The shadow pass runs only with a positive offset and a visible colour. Each glyph is
        // drawn once, shifted by the offset, before the stroke and fill passes paint over it.
        if (shadowOffset > 0.0F && Color.alpha(shadowColor) > 0 && shadowAlpha > 0) {
            float y = baseline;
            float x = leftAlignedX;
            int lineIndex = 0;

            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    // y advances by resolvedFontSize instead of lineHeight only when lineIndex
                    // already points at the last recorded width.
                    y += lineIndex == lineWidths.size() - 1 ? (float) resolvedFontSize : lineHeight;
                    ++lineIndex;
                    // When the text has more breaks than recorded widths, as after computeFontSize
                    // stopped at size 0, x restarts at 0.
                    if (lineIndex < lineWidths.size()) {
                        float lineWidth = (Float) lineWidths.get(lineIndex);
                        if (alignment == 1) {
                            x = (viewWidth - lineWidth) / 2.0F;
                        } else if (alignment == 0) {
                            x = padding;
                        } else {
                            x = viewWidth - lineWidth - padding;
                        }
                    } else {
                        x = 0.0F;
                    }
                } else {
                    // Emoji get no shadow: they only advance x, using the same single-char and
                    // two-char tests as the tokenizer, and a pair consumes both chars.
                    if (TextLayoutUtils.isSpecialChar(text.charAt(i))) {
                        if (TextLayoutUtils.containsEmoji("" + c)) {
                            x += widthArr[i] + letterSpacing;
                            continue;
                        }

                        if (i + 1 < text.length() && TextLayoutUtils.containsEmoji("" + c + text.charAt(i + 1)) && !TextLayoutUtils.containsEmoji("" + text.charAt(i + 1))) {
                            x = x + widthArr[i] + widthArr[i + 1] + letterSpacing;
                            i++;
                            continue;
                        }
                    }

                    double distance = shadowOffset;
                    // shadowAngle is in degrees, and with canvas y pointing down: at 0° and
                    // distance 10 the shadow sits 10 px right; at 90° it sits 10 px lower.
                    float dx = (float) (Math.cos(Math.toRadians(shadowAngle)) * distance);
                    float dy = (float) (distance * Math.sin(Math.toRadians(shadowAngle)));
                    // Built once and cached; later passes and later draws reuse it.
                    if (blurFilter == null && blurRadiusPx > 0.0F) {
                        blurFilter = new BlurMaskFilter(blurRadiusPx, BlurMaskFilter.Blur.NORMAL);
                    }

                    paint.setMaskFilter(blurFilter);
                    // Shadow alpha is scaled by fillAlpha using integer math, so shadowAlpha 200
                    // with fillAlpha 128 gives 200 × 128 / 255 = 100.
                    paint.setColor(TextLayoutUtils.withAlpha(shadowColor, shadowAlpha * fillAlpha / 255));
                    // An outline width together with blur thickens the shadow by stroking it as
                    // well, with round joins and caps.
                    if (outlineWidthPx > 0.0F && blurRadiusPx > 0.0F) {
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setStrokeWidth(outlineWidthPx);
                    } else {
                        paint.setStyle(Paint.Style.FILL);
                    }

                    if (Character.isLowerCase(text.charAt(i))) {
                        canvas.drawText(String.valueOf(c), x + dx, dy + y, paint);
                    } else {
                        canvas.drawText(String.valueOf(c), x + dx, dy + y, paint);
                    }

                    x += widthArr[i] + letterSpacing;
                }
            }

            // The mask filter must be cleared here, or the blur would carry over to the stroke and
            // fill passes drawn with the same paint.
            paint.setMaskFilter(null);
        }

        // Stroke pass: each glyph is drawn in FILL_AND_STROKE with the stroke colour, under the
        // fill pass that follows, which leaves a rim of stroke colour around the glyph.
        if (strokeWidthPx > 0.0F) {
            float y = baseline;
            float x = leftAlignedX;
            int lineIndex = 0;

            for (int i = 0; i < text.length(); ++i) {
                char c = text.charAt(i);
                if (c == '\n') {
                    y += lineIndex == lineWidths.size() - 1 ? (float) resolvedFontSize : lineHeight;
                    ++lineIndex;
                    if (lineIndex < lineWidths.size()) {
                        float lineWidth = (Float) lineWidths.get(lineIndex);
                        if (alignment == 1) {
                            x = (viewWidth - lineWidth) / 2.0F;
                        } else if (alignment == 0) {
                            x = padding;
                        } else {
                            x = (float) viewWidth - lineWidth - padding;
                        }

                        // Underlines for lines after the first are drawn when their "\n" is
                        // reached, from the new line start across its recorded width, 0.1 font
                        // size below the baseline.
                        if (isUnderlined()) {
                            paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            paint.setStrokeWidth(strokeWidthPx);
                            canvas.drawLine(x, y + (float) resolvedFontSize * 0.1F, x + (Float) lineWidths.get(lineIndex), y + (float) resolvedFontSize * 0.1F, paint);
                        }
                    } else {
                        x = 0.0F;
                    }
                } else {
                    if (TextLayoutUtils.isSpecialChar(text.charAt(i))) {
                        if (TextLayoutUtils.containsEmoji("" + c)) {
                            x += widthArr[i] + letterSpacing;
                            continue;
                        }

                        if (i + 1 < text.length() && TextLayoutUtils.containsEmoji("" + c + text.charAt(i + 1)) && !TextLayoutUtils.containsEmoji("" + text.charAt(i + 1))) {
                            x = x + widthArr[i] + (widthArr[i + 1] + letterSpacing);
                            ++i;
                            continue;
                        }
                    }

                    // Style, width, joins and colour are set again for every glyph because the
                    // underline code above also changes the paint.
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(strokeWidthPx);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setColor(TextLayoutUtils.withAlpha(usedStrokeColor, strokeAlpha));
                    if (Character.isLowerCase(text.charAt(i))) {
                        canvas.drawText(String.valueOf(c), x, y, paint);
                    } else {
                        canvas.drawText(String.valueOf(c), x, y, paint);
                    }

                    // The first line's underline is drawn at the first glyph only when index 0 is
                    // an ordinary char; a leading "\n" or emoji skips it.
                    if (i == 0 && isUnderlined()) {
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setStrokeWidth(strokeWidthPx);
                        float underlineWidth = 0.0F;
                        if (lineWidths.size() > 0) {
                            underlineWidth = (Float) lineWidths.get(0);
                        }

                        canvas.drawLine(x, y + (float) resolvedFontSize * 0.1F, x + underlineWidth, y + (float) resolvedFontSize * 0.1F, paint);
                    }

                    x = x + widthArr[i] + letterSpacing;
                }
            }
        }

        // Fill pass, drawn last so the glyph face covers the shadow and the stroke.
        int lineIndex = 0;
        float y = baseline;
        float x = leftAlignedX;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                y += lineIndex == lineWidths.size() - 1 ? (float) resolvedFontSize : lineHeight;
                lineIndex++;
                if (lineIndex < lineWidths.size()) {
                    float lineWidth = (Float) lineWidths.get(lineIndex);
                    if (alignment == 1) {
                        x = (viewWidth - lineWidth) / 2.0F;
                    } else if (alignment == 0) {
                        x = padding;
                    } else {
                        x = (float) viewWidth - lineWidth - padding;
                    }

                    if (isUnderlined()) {
                        paint.setStrokeWidth((float) resolvedFontSize / 20.0F);
                        canvas.drawLine(x, y + lineHeight * 0.1F, x + (Float) lineWidths.get(lineIndex), y + lineHeight * 0.1F, paint);
                    }
                } else {
                    x = 0.0F;
                }
            } else {
                if (TextLayoutUtils.isSpecialChar(text.charAt(i))) {
                    if (TextLayoutUtils.containsEmoji("" + c)) {
                        // Emoji are drawn with fillPaint whatever paint was passed in, keeping the
                        // colour and shader that fillPaint holds at that moment.
                        canvas.drawText(String.valueOf(c), x, y, fillPaint);
                        x += widthArr[i] + letterSpacing;
                        continue;
                    }

                    if (i + 1 < text.length() && TextLayoutUtils.containsEmoji("" + c + text.charAt(i + 1)) && !TextLayoutUtils.containsEmoji("" + text.charAt(i + 1))) {
                        canvas.drawText("" + c + text.charAt(i + 1), x, y, fillPaint);
                        x = x + widthArr[i] + (widthArr[i + 1] + letterSpacing);
                        i++;
                        continue;
                    }
                }

                // Colour is set for every glyph because the shader and the underline code change
                // the paint between glyphs.
                paint.setColor(TextLayoutUtils.withAlpha(usedTextColor, fillAlpha));
                paint.setStyle(Paint.Style.FILL);
                // The gradient runs from 0 to resolvedFontSize, so moving it to y −
                // resolvedFontSize spreads it from one font size above the baseline down to the
                // baseline of the current line.
                if (useGradient) {
                    gradientMatrix.reset();
                    gradientMatrix.setTranslate(0.0F, y - (float) resolvedFontSize);
                    gradient.setLocalMatrix(gradientMatrix);
                    paint.setShader(gradient);
                }

                if (Character.isLowerCase(text.charAt(i))) {
                    canvas.drawText(String.valueOf(c), x, y, paint);
                } else {
                    canvas.drawText(String.valueOf(c), x, y, paint);
                }

                // The first line's underline is resolvedFontSize/20 thick (6 px at size 120) and
                // is drawn before the shader is cleared.
                if (i == 0 && isUnderlined()) {
                    paint.setStrokeWidth((float) resolvedFontSize / 20.0F);
                    float underlineWidth = 0.0F;
                    if (lineWidths.size() > 0) {
                        underlineWidth = (Float) lineWidths.get(0);
                    }

                    canvas.drawLine(x, y + (float) resolvedFontSize * 0.1F, x + underlineWidth, y + (float) resolvedFontSize * 0.1F, paint);
                }

                // The shader is cleared after each glyph so that the emoji and break handling that
                // follow draw without it.
                paint.setShader(null);
                x = x + widthArr[i] + letterSpacing;
            }
        }

    }

    private void drawVerticalText(Canvas canvas, String text, Paint paint) {
        Paint.FontMetrics fm = fillPaint.getFontMetrics();
        // The text size is truncated to whole pixels and used as the upright advance and the
        // rotation offsets.
        float textSize = (float) ((int) paint.getTextSize());
        int usedStrokeColor = strokeColor;
        int usedTextColor = textColor;
        float lineHeight;
        float letterSpacing;
        float strokeWidthPx;
        float shadowOffset;
        float blurRadiusPx;
        float outlineWidthPx;
        // Same choice between pixel and scaled effect sizes as in drawHorizontalText.
        if (vertical) {
            lineHeight = resolvedFontSize + letterSpacingOffset;
            letterSpacing = wordSpacing;
            strokeWidthPx = strokeWidth;
            shadowOffset = shadowDistance;
            blurRadiusPx = this.blurRadius;
            outlineWidthPx = outlineWidth;
        } else {
            lineHeight = resolvedFontSize * lineSpacingScale;
            letterSpacing = resolvedFontSize * letterSpacingScale;
            strokeWidthPx = strokeScale * resolvedFontSize;
            shadowOffset = shadowDistanceScale * resolvedFontSize;
            blurRadiusPx = blurScale * resolvedFontSize;
            outlineWidthPx = outlineScale * resolvedFontSize;
        }

        // Offset from the top of a glyph cell to its baseline, using the same centring as the row
        // baseline; it is added to each column's start and subtracted to find the column top for
        // underlines.
        float baseY = textSize * 0.5F + ((fm.bottom - fm.top) / 2.0F - fm.bottom);
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);

        float startY;
        float pathTop;
        // Column starts are aligned along y by their recorded length: centred columns begin at
        // (viewHeight − length)/2, the others at the top padding or against the bottom padding.
        if (alignment == 1) {
            float firstLineWidth = 0.0F;
            if (lineWidths.size() > 0) {
                firstLineWidth = (Float) lineWidths.get(0);
            }
            startY = (viewHeight - firstLineWidth) / 2.0F + baseY;
            // setText sets blockHeight to viewHeight minus both paddings in column layout, so
            // pathTop comes out as padding whenever the alignment is 1 or 2.
            pathTop = (viewHeight - blockHeight) / 2.0F;
        } else if (alignment == 0) {
            startY = padding + baseY;
            pathTop = padding;
        } else {
            float firstLineWidth = 0.0F;
            if (lineWidths.size() > 0) {
                firstLineWidth = (Float) lineWidths.get(0);
            }
            startY = (float) viewHeight - firstLineWidth - padding + baseY;
            pathTop = (float) viewHeight - blockHeight - padding;
        }

        // columns run from right to left
        float startX = (float) viewWidth - (viewWidth - blockWidth) / 2.0F - textSize;
        // The outline path is placed at the left edge of the horizontally centred block.
        if (outlineEnabled && Color.alpha(outlineColor) > 0 && outlineAlpha > 0) {
            paint.setColor(TextLayoutUtils.withAlpha(outlineColor, outlineAlpha));
            drawPathLayer(canvas, paint, (viewWidth - blockWidth) / 2.0F, pathTop, lineHeight);
        }

        // Unlike the row shadow, this pass checks only for a positive offset before drawing.
        if (shadowOffset > 0.0F) {
            int lineIndex = 0;
            float currentX = startX;
            float currentY = startY;

            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    // Each break moves one column to the left, by lineHeight, and restarts y at
                    // that column's aligned start.
                    currentX -= lineIndex == lineWidths.size() - 1 ? (float) resolvedFontSize : lineHeight;
                    lineIndex++;
                    if (lineIndex < lineWidths.size()) {
                        float lineWidth = (Float) lineWidths.get(lineIndex);
                        if (alignment == 1) {
                            currentY = (viewHeight - lineWidth) / 2.0F + baseY;
                        } else if (alignment == 0) {
                            currentY = padding + baseY;
                        } else {
                            currentY = (float) viewHeight - lineWidth - padding + baseY;
                        }
                    } else {
                        // When the text has more breaks than recorded lengths, y restarts at 0.
                        currentY = 0.0F;
                    }
                } else {
                    if (TextLayoutUtils.isSpecialChar(text.charAt(i))) {
                        // Emoji keep their place in the column, advancing one text size plus
                        // spacing whether they take one char or two, but cast no shadow.
                        if (TextLayoutUtils.containsEmoji("" + c)) {
                            currentY += textSize + letterSpacing;
                            continue;
                        }

                        if (i + 1 < text.length() && TextLayoutUtils.containsEmoji("" + c + text.charAt(i + 1)) && !TextLayoutUtils.containsEmoji("" + text.charAt(i + 1))) {
                            currentY += textSize + letterSpacing;
                            i++;
                            continue;
                        }
                    }

                    double distance = shadowOffset;
                    float dx = (float) (Math.cos(Math.toRadians(shadowAngle)) * distance);
                    float dy = (float) (distance * Math.sin(Math.toRadians(shadowAngle)));
                    if (blurFilter == null && blurRadiusPx > 0.0F) {
                        blurFilter = new BlurMaskFilter(blurRadiusPx, BlurMaskFilter.Blur.NORMAL);
                    }

                    paint.setMaskFilter(blurFilter);
                    paint.setColor(TextLayoutUtils.withAlpha(shadowColor, shadowAlpha * fillAlpha / 255));
                    if (outlineWidthPx > 0.0F && blurRadiusPx > 0.0F) {
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setStrokeWidth(outlineWidthPx);
                    } else {
                        paint.setStyle(Paint.Style.FILL);
                    }

                    // The same upright test as computeFontSize: upright chars are drawn in place,
                    // and the rest are drawn turned 90 degrees.
                    if (!TextLayoutUtils.isAsciiLetter(text.charAt(i)) && !TextLayoutUtils.hasDigit(String.valueOf(text.charAt(i))) && !TextLayoutUtils.isSymbolChar(text.charAt(i)) && !Character.isWhitespace(text.charAt(i))) {
                        canvas.drawText(String.valueOf(c), currentX + dx, currentY + dy, paint);
                    } else {
                        // Turns the canvas 90 degrees about the centre of the current cell, then
                        // nudges the rotated glyph by 0.2 and −0.25 text size to sit in the
                        // column; save and restore confine the turn to this glyph.
                        canvas.save();
                        canvas.rotate(90.0F, currentX + textSize * 0.5F, currentY - textSize * 0.5F);
                        canvas.translate(textSize * 0.2F, textSize * -0.25F);
                        canvas.drawText(String.valueOf(c), currentX + dx, currentY - dy, paint);
                        canvas.restore();
                    }

                    // Upright chars advance one text size and rotated ones their measured width,
                    // which is what computeFontSize assumed when it checked the column length.
                    currentY += !TextLayoutUtils.isAsciiLetter(text.charAt(i)) && !TextLayoutUtils.hasDigit(String.valueOf(text.charAt(i))) && !TextLayoutUtils.isSymbolChar(text.charAt(i)) && !Character.isWhitespace(text.charAt(i)) ? textSize + letterSpacing : widths[i] + letterSpacing;
                }
            }

            // Cleared so that the blur does not reach the stroke and fill passes.
            paint.setMaskFilter(null);
        }

        if (strokeWidthPx > 0.0F) {
            int lineIndex = 0;
            float currentX = startX;
            float currentY = startY;

            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    currentX -= lineIndex == lineWidths.size() - 1 ? (float) resolvedFontSize : lineHeight;
                    lineIndex++;
                    if (lineIndex < lineWidths.size()) {
                        float lineWidth = (Float) lineWidths.get(lineIndex);
                        if (alignment == 1) {
                            currentY = (viewHeight - lineWidth) / 2.0F + baseY;
                        } else if (alignment == 0) {
                            currentY = padding + baseY;
                        } else {
                            currentY = (float) viewHeight - lineWidth - padding + baseY;
                        }

                        // Column underlines are vertical lines at the column's x, from the column
                        // top (start minus baseY) down its recorded length.
                        if (isUnderlined()) {
                            paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            paint.setStrokeWidth(strokeWidthPx);
                            float leftY = currentY - baseY;
                            canvas.drawLine(currentX, leftY, currentX, leftY + (Float) lineWidths.get(lineIndex), paint);
                        }
                    } else {
                        currentY = 0.0F;
                    }

                    continue;
                }

                if (TextLayoutUtils.isSpecialChar(text.charAt(i))) {
                    if (TextLayoutUtils.containsEmoji("" + c)) {
                        currentY += textSize + letterSpacing;
                        continue;
                    }

                    if (i + 1 < text.length() && TextLayoutUtils.containsEmoji("" + c + text.charAt(i + 1)) && !TextLayoutUtils.containsEmoji("" + text.charAt(i + 1))) {
                        currentY = textSize + letterSpacing + currentY;
                        i++;
                        continue;
                    }
                }

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(strokeWidthPx);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(TextLayoutUtils.withAlpha(usedStrokeColor, strokeAlpha));
                if (!TextLayoutUtils.isAsciiLetter(text.charAt(i)) && !TextLayoutUtils.hasDigit(String.valueOf(text.charAt(i))) && !TextLayoutUtils.isSymbolChar(text.charAt(i)) && !Character.isWhitespace(text.charAt(i))) {
                    canvas.drawText(String.valueOf(c), currentX, currentY, paint);
                } else {
                    canvas.save();
                    canvas.rotate(90.0F, currentX + textSize * 0.5F, currentY - textSize * 0.5F);
                    canvas.translate(textSize * 0.2F, textSize * -0.25F);
                    canvas.drawText(String.valueOf(c), currentX, currentY, paint);
                    canvas.restore();
                }

                // The first column's underline is drawn at index 0 only when that char is not an
                // emoji or a break.
                if (i == 0 && isUnderlined()) {
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(strokeWidthPx);
                    float topY = currentY - baseY;
                    float lineWidth = 0.0F;
                    if (lineWidths.size() > 0) {
                        lineWidth = (Float) lineWidths.get(0);
                    }
                    canvas.drawLine(currentX, topY, currentX, topY + lineWidth, paint);
                }

                currentY += !TextLayoutUtils.isAsciiLetter(text.charAt(i)) && !TextLayoutUtils.hasDigit(String.valueOf(text.charAt(i))) && !TextLayoutUtils.isSymbolChar(text.charAt(i)) && !Character.isWhitespace(text.charAt(i)) ? textSize + letterSpacing : widths[i] + letterSpacing;
            }
        }

        int lineIndex = 0;
        float currentX = startX;
        float currentY = startY;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                currentX -= lineIndex == lineWidths.size() - 1 ? (float) resolvedFontSize : lineHeight;
                lineIndex++;
                if (lineIndex < lineWidths.size()) {
                    float lineWidth = (Float) lineWidths.get(lineIndex);
                    if (alignment == 1) {
                        currentY = (viewHeight - lineWidth) / 2.0F + baseY;
                    } else if (alignment == 0) {
                        currentY = padding + baseY;
                    } else {
                        currentY = (float) viewHeight - lineWidth - padding + baseY;
                    }

                    if (isUnderlined()) {
                        // The shader is not active on the underline, so with a gradient it takes
                        // the last gradient colour at fillAlpha.
                        if (useGradient) {
                            paint.setColor(TextLayoutUtils.withAlpha(gradientColors[gradientColors.length - 1], fillAlpha));
                        }

                        paint.setStrokeWidth((float) resolvedFontSize / 20.0F);
                        float topY = currentY - baseY;
                        canvas.drawLine(currentX, topY, currentX, topY + (Float) lineWidths.get(lineIndex), paint);
                    }
                } else {
                    currentY = 0.0F;
                }

                continue;
            }

            if (TextLayoutUtils.isSpecialChar(text.charAt(i))) {
                if (TextLayoutUtils.containsEmoji("" + c)) {
                    // Emoji are drawn upright with fillPaint, shifted left by a tenth of the text
                    // size.
                    canvas.drawText(String.valueOf(c), currentX - 0.1F * textSize, currentY, fillPaint);
                    currentY += textSize + letterSpacing;
                    continue;
                }

                if (i + 1 < text.length() && TextLayoutUtils.containsEmoji("" + c + text.charAt(i + 1)) && !TextLayoutUtils.containsEmoji("" + text.charAt(i + 1))) {
                    canvas.drawText("" + c + text.charAt(i + 1), currentX - 0.1F * textSize, currentY, fillPaint);
                    currentY += textSize + letterSpacing;
                    i++;
                    continue;
                }
            }

            paint.setColor(TextLayoutUtils.withAlpha(usedTextColor, fillAlpha));
            paint.setStyle(Paint.Style.FILL);
            // The gradient is moved to span from one text size above the current y down to y,
            // before the upright or rotated draw.
            if (!TextLayoutUtils.isAsciiLetter(text.charAt(i)) && !TextLayoutUtils.hasDigit(String.valueOf(text.charAt(i))) && !TextLayoutUtils.isSymbolChar(text.charAt(i)) && !Character.isWhitespace(text.charAt(i))) {
                if (useGradient) {
                    gradientMatrix.reset();
                    gradientMatrix.setTranslate(0.0F, currentY - textSize);
                    gradient.setLocalMatrix(gradientMatrix);
                    paint.setShader(gradient);
                }

                canvas.drawText(String.valueOf(c), currentX, currentY, paint);
            } else {
                canvas.save();
                canvas.rotate(90.0F, currentX + textSize * 0.5F, currentY - textSize * 0.5F);
                canvas.translate(textSize * 0.2F, textSize * -0.25F);
                if (useGradient) {
                    gradientMatrix.reset();
                    gradientMatrix.setTranslate(0.0F, currentY - textSize);
                    gradient.setLocalMatrix(gradientMatrix);
                    paint.setShader(gradient);
                }

                canvas.drawText(String.valueOf(c), currentX, currentY, paint);
                canvas.restore();
            }

            // Cleared before the underline and the next glyph so that neither inherits the shader.
            paint.setShader(null);
            if (i == 0 && isUnderlined()) {
                if (useGradient) {
                    paint.setColor(TextLayoutUtils.withAlpha(gradientColors[gradientColors.length - 1], fillAlpha));
                }

                paint.setStrokeWidth((float) resolvedFontSize / 20.0F);
                float topY = currentY - baseY;
                float lineWidth = 0.0F;
                if (lineWidths.size() > 0) {
                    lineWidth = (Float) lineWidths.get(0);
                }

                canvas.drawLine(currentX, topY, currentX, topY + lineWidth, paint);
            }

            currentY += !TextLayoutUtils.isAsciiLetter(text.charAt(i)) && !TextLayoutUtils.hasDigit(String.valueOf(text.charAt(i))) && !TextLayoutUtils.isSymbolChar(text.charAt(i)) && !Character.isWhitespace(text.charAt(i)) ? textSize + letterSpacing : widths[i] + letterSpacing;
        }
    }

    /**
     * Builds the outline path for the current layout from the line widths, alignment and padding,
     * and draws it with its origin moved to (x, y); save and restore keep the translation from
     * reaching the glyph passes.
     */
    private void drawPathLayer(Canvas canvas, Paint paint, float x, float y, float lineHeight) {
        Path path;
        // Row layout uses createBubblePath with the block width; column layout uses
        // createMirroredBubblePath with the block height.
        if (horizontal) {
            path = TextLayoutUtils.createBubblePath(lineHeight, lineSpacingScale, blockWidth, paint, alignment, lineWidths, padding);
        } else {
            path = TextLayoutUtils.createMirroredBubblePath(lineHeight, lineSpacingScale, blockHeight, paint, alignment, lineWidths, padding);
        }

        canvas.save();
        canvas.translate(x, y);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Synchronized with setText, so a draw never reads layoutText, lineWidths and resolvedFontSize
     * while another thread is replacing them.
     */
    public synchronized void draw(Canvas canvas) {
        Typeface italicTypeface;
        // strokePaint always gets an italic typeface, derived from the set typeface or from the
        // default; fillPaint keeps the set typeface, or its current one when none is set.
        if (typeface != null) {
            fillPaint.setTypeface(typeface);
            italicTypeface = Typeface.create(typeface, Typeface.ITALIC);
            strokePaint.setTypeface(italicTypeface);
        } else {
            italicTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            strokePaint.setTypeface(italicTypeface);
        }

        fillPaint.setFakeBoldText(fakeBold);
        strokePaint.setFakeBoldText(fakeBold);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.FILL);
        // Both paints are reset to the resolved size on every draw, because computeFontSize leaves
        // only fillPaint at that size and the glyph widths are measured from the active paint.
        fillPaint.setTextSize((float) resolvedFontSize);
        strokePaint.setTextSize((float) resolvedFontSize);

        String drawText = layoutText;
        // useStrokePaint chooses the italic paint for shadow, stroke and fill; metrics and emoji
        // still come from fillPaint.
        Paint activePaint = useStrokePaint ? strokePaint : fillPaint;
        if (horizontal) {
            drawHorizontalText(canvas, drawText, activePaint);
        } else {
            drawVerticalText(canvas, drawText, activePaint);
        }
    }

    public boolean isUnderlined() {
        return underlined;
    }

    /**
     * Takes effect only if outlineAlpha and the colour's own alpha are also above zero when
     * drawing.
     */
    public void setOutline(int color, boolean enabled) {
        outlineColor = color;
        outlineEnabled = enabled;
    }

    /**
     * The arrays are stored even when they are rejected; the gradient is built only when both are
     * non-null and have equal length.
     */
    public void setGradient(int[] colors, float[] positions) {
        gradientColors = colors;
        gradientPositions = positions;
        if (colors != null && positions != null && colors.length == positions.length) {
            useGradient = true;
            // The height is read from resolvedFontSize at call time, so this should follow
            // setText; a later change of size does not rebuild it.
            gradient = new LinearGradient(0.0F, 0.0F, 0.0F, resolvedFontSize, colors, positions, Shader.TileMode.CLAMP);
            if (gradientMatrix == null) {
                gradientMatrix = new Matrix();
            }
        } else {
            useGradient = false;
        }

    }

    /**
     * Any solid colour turns the gradient off; setGradient must be called again to bring it back.
     */
    public void setTextColor(int color) {
        textColor = color;
        useGradient = false;
    }

    /**
     * Ignored entirely unless both view sides are positive and fontSize is non-zero; otherwise it
     * recomputes padding, alignment and the full layout under the same lock as draw.
     */
    public synchronized void setText(int fontSize, String text, int viewWidth, int viewHeight, int alignType, boolean horizontal, int align, boolean vertical) {
        if (viewWidth > 0 && viewHeight > 0 && fontSize != 0) {
            this.fontSize = fontSize;
            this.text = text;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.vertical = vertical;
            // Example: fontSize 120 gives 120/8 = 15, which is capped to 6; fontSize 40 gives 5;
            // alignType 0 gives no padding.
            float defaultPadding = alignType == 0 ? 0.0F : (float) fontSize / 8.0f;
            defaultPadding = Math.min(defaultPadding, 6.0F);
            padding = defaultPadding;
            this.horizontal = horizontal;

            // The cross-axis extent is fixed to the usable size; computeFontSize fills in the
            // other one.
            if (horizontal) {
                blockWidth = (float) viewWidth - padding * 2.0F;
            } else {
                blockHeight = (float) viewHeight - padding * 2.0F;
            }

            // align 1 or 4 maps to start (0), 3 or 6 to end (2), and any other value to centre
            // (1).
            if (align != 1 && align != 4) {
                if (align != 3 && align != 6) {
                    alignment = 1;
                } else {
                    alignment = 2;
                }
            } else {
                alignment = 0;
            }

            // Runs the tokenize, wrap and shrink loop; the result can be 0 or below if no size
            // fits.
            resolvedFontSize = computeFontSize();
        }

    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
