/*
 * Draws word stickers: a background frame chosen by style number, then a bitmap or laid-out text
 * inside that frame's content area. The content is scaled from the frame's design size to the
 * rectangle spanned by two corner points. The seven WordFrame entries are built once in init from
 * resources, and getStyle looks them up. drawBitmapItem and drawText both turn the two points into
 * the shared bounds rect and compute per-axis scale factors. They then call drawDrawable for the
 * background and draw the content rotated about the centre between save and restore. measureText
 * works on its own and picks a font size that fits a given box.
 */
package app.editor.history

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.SparseArray
import androidx.core.content.ContextCompat
import app.drawing.model.WordFrame
import com.vivo.smartshot.edit.word.handwriting.HandWritingShowView
import com.vivo.smartshot.editor.bean.WordColor
import com.vivo.smartshot.utils.FensaBexUtil
import color.SizeLimits
import color.TextRenderer
import color.TextStyleUtils

/**
 * 文字及其背景样式的绘制器
 */
class WordRenderer(private val context: Context) {

	private var handwritingCallback: HandWritingShowView? = null
	/**
	 * Keyed by style number 1 to 7; getStyle reads it.
	 */
	private val styles = SparseArray<WordFrame>()
	/**
	 * Scratch rect reused by every draw call, so its contents are only meaningful inside the
	 * current call.
	 */
	private val bounds: RectF = RectF()
	private val fillPaint: Paint = Paint()
	private val bitmapPaint: Paint = Paint() // 绘制bitmap的画笔
	private val textDrawer: TextRenderer // 文字绘制器
	/**
	 * The starting size for measureText is chosen by device class: tablet is checked first, then
	 * foldable, otherwise the third dimension applies.
	 */
	private val baseTextSize = if (FensaBexUtil.isTablet()) {
		context.resources.getDimension(2131166021)
	} else if (FensaBexUtil.isFoldable()) {
		context.resources.getDimension(2131166022)
	} else {
		context.resources.getDimension(2131166020)
	}
	private val defaultStyleA = SizeLimits.maxWidth
	private val defaultStyleB = SizeLimits.minWidth
	/**
	 * Passed to TextRenderer.setText truncated to an int.
	 */
	private val textPadding = context.resources.getDimension(2131165365)

	/**
	 * Result of measureText: the chosen text size plus the final StaticLayout's width, height and
	 * line count.
	 */
	data class LayoutInfo(val textSize: Float, val layoutWidth: Int, val layoutHeight: Int, val lineCount: Int)

	init {
		textDrawer = TextRenderer()
		fillPaint.style = Paint.Style.FILL
		fillPaint.isAntiAlias = true

		// 样式1：无背景图
		styles.put(
			1, WordFrame(
				null,
				loadPixelSize(2131165495),
				loadPixelSize(2131165494),
				0, 0, 0, 0
			)
		)
		styles.put(
			2, WordFrame(
				loadDrawable(2131231664),
				loadPixelSize(2131165514),
				loadPixelSize(2131165510),
				loadPixelSize(2131165511),
				loadPixelSize(2131165513),
				loadPixelSize(2131165512),
				loadPixelSize(2131165509)
			)
		)
		styles.put(
			3, WordFrame(
				loadDrawable(2131231665),
				loadPixelSize(2131165467),
				loadPixelSize(2131165463),
				loadPixelSize(2131165464),
				loadPixelSize(2131165466),
				loadPixelSize(2131165465),
				loadPixelSize(2131165462)
			)
		)
		styles.put(
			4, WordFrame(
				loadDrawable(2131231666),
				loadPixelSize(2131165473),
				loadPixelSize(2131165469),
				loadPixelSize(2131165470),
				loadPixelSize(2131165472),
				loadPixelSize(2131165471),
				loadPixelSize(2131165468)
			)
		)
		styles.put(
			5, WordFrame(
				loadDrawable(2131231667),
				loadPixelSize(2131165505),
				loadPixelSize(2131165501),
				loadPixelSize(2131165502),
				loadPixelSize(2131165504),
				loadPixelSize(2131165503),
				loadPixelSize(2131165500)
			)
		)
		// 样式6和7共用同一组尺寸
		styles.put(
			6, WordFrame(
				loadDrawable(2131231668),
				loadPixelSize(2131165499),
				loadPixelSize(2131165496),
				loadPixelSize(2131165497),
				loadPixelSize(2131165498),
				0, 0
			)
		)
		styles.put(
			7, WordFrame(
				loadDrawable(2131231669),
				loadPixelSize(2131165499),
				loadPixelSize(2131165496),
				loadPixelSize(2131165497),
				loadPixelSize(2131165498),
				0, 0
			)
		)
	}

	private fun loadDrawable(ResId: Int): Drawable? {
		return ContextCompat.getDrawable(context, ResId)
	}

	private fun loadPixelSize(ResId: Int): Int {
		return FensaBexUtil.getDimensionPixelSize2(context, ResId)
	}

	fun drawBitmapItem(
		canvas: Canvas, left: PointF, right: PointF,
		type: Int, is960_720: Boolean, style: Int,
		degree: Float, bitmap: Bitmap?
	) {
		// The corners may come in any order; for example left (100,50) and right (20,80) give
		// bounds (20,50)-(100,80).
		bounds.left = Math.min(left.x, right.x)
		bounds.top = Math.min(left.y, right.y)
		bounds.right = Math.max(left.x, right.x)
		bounds.bottom = Math.max(left.y, right.y)

		val frame = getStyle(style)!!
		// For example, a frame 200 wide drawn into bounds 300 wide gives scaleX 1.5, and the
		// frame's paddings and content size are multiplied by it.
		val scaleX = bounds.width() / frame.width
		val scaleY = bounds.height() / frame.height

		val color = TextStyleUtils.resolveTextColor(type, is960_720)
		val backgroundColor = TextStyleUtils.resolveMargin(style, type, is960_720, color)

		// The background is drawn first; drawDrawable does its own rotation and restores the
		// canvas before returning.
		drawDrawable(canvas, bounds, backgroundColor, style, frame, degree, scaleX, scaleY)

		bitmap?.run {
			val translateX = frame.paddingLeft * scaleX
			val translateY = frame.paddingTop * scaleY

			canvas.save()
			canvas.rotate(degree, bounds.centerX(), bounds.centerY())
			canvas.translate(bounds.left + translateX, bounds.top + translateY)
			// After the translate, the content rect starts at the origin and holds the scaled
			// content size; this overwrites the shared bounds.
			bounds.set(0f, 0f, frame.contentWidth * scaleX, frame.contentHeight * scaleY)
			canvas.drawBitmap(this, null, bounds, bitmapPaint)
			canvas.restore()
		}
	}

	fun drawDrawable(
		canvas: Canvas, bounds: RectF, color: Int, style: Int, frame: WordFrame,
		rotation: Float, scaleX: Float, scaleY: Float) {
		// 样式1没有背景图
		if (style == 1) {
			return
		}
		// The save here and the restore at the end share the same condition, so the canvas save
		// count stays balanced.
		if (rotation != 0f) {
			canvas.save()
			canvas.rotate(rotation, bounds.centerX(), bounds.centerY())
		}
		when (style) {
			// 背景图拉伸铺满整个区域
			2, 3, 4, 5 -> {
				val frameDrawable: Drawable? = frame.drawable
				frameDrawable?.run {
					// A colour of 0 keeps the drawable's own colours; any other colour is applied
					// with SRC_IN, which recolours the drawable's pixels and keeps their alpha.
					if (color == 0) {
						frameDrawable.colorFilter = null
					} else {
						frameDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
					}
					frameDrawable.setBounds(
						bounds.left.toInt(), bounds.top.toInt(),
						bounds.right.toInt(), bounds.bottom.toInt()
					)
					frameDrawable.draw(canvas)
				}
			}
			// 背景图按原始尺寸缩放后绘制在左上角
			6, 7 -> {
				val frameDrawable: Drawable? = frame.drawable
				frameDrawable?.run {
					// Unlike styles 2 to 5, the tint is always set here, whatever the colour
					// value.
					frameDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
					// The size comes from the drawable's intrinsic size times the scale, so
					// intrinsic 40x30 at scale 1.5 gives a 60x45 image anchored at the top-left
					// corner.
					val w = (frameDrawable.intrinsicWidth * scaleX).toInt()
					val h = (frameDrawable.intrinsicHeight * scaleY).toInt()
					val l = bounds.left.toInt()
					val t = bounds.top.toInt()
					frameDrawable.setBounds(l, t, l + w, t + h)
					frameDrawable.draw(canvas)
				}
			}
		}
		if (rotation != 0f) {
			canvas.restore()
		}
	}

	fun drawText(
		canvas: Canvas, text: String, left: PointF, right: PointF, color: WordColor,
		is960_720: Boolean, wordTextSizeNum: Float, style: Int,
		rotation: Int, line: Int, degree: Float, typeFace: Typeface?
	) {
		bounds.left = Math.min(left.x, right.x)
		bounds.top = Math.min(left.y, right.y)
		bounds.right = Math.max(left.x, right.x)
		bounds.bottom = Math.max(left.y, right.y)

		val frame = getStyle(style)!!
		val textWidth: Int
		val textHeight: Int
		val scaleX: Float
		val scaleY: Float
		// 方向为12时宽高互换
		if (rotation != 12) {
			textWidth = frame.contentWidth
			textHeight = frame.contentHeight
			scaleX = bounds.width() / frame.width
			scaleY = bounds.height() / frame.height
		} else {
			// For example, a 200x100 frame shown in 100x200 bounds gives scaleX 100/100 = 1 and
			// scaleY 200/200 = 1.
			textWidth = frame.contentHeight
			textHeight = frame.contentWidth
			scaleX = bounds.width() / frame.height
			scaleY = bounds.height() / frame.width
		}

		val colors = TextStyleUtils.resolveTextColors(color, is960_720)
		val bgColor = TextStyleUtils.resolveMargin(style, color.primaryColor, is960_720, colors[0])

		drawDrawable(canvas, bounds, bgColor, style, frame, degree, scaleX, scaleY)

		canvas.save()

		val translateX = frame.paddingLeft * scaleX
		// This value is multiplied by scaleY in the translate below, which matches the scaled
		// paddingLeft.
		val translateY = frame.paddingTop.toFloat()

		canvas.rotate(degree, bounds.centerX(), bounds.centerY())
		canvas.translate(bounds.left + translateX, bounds.top + translateY * scaleY)
		// After this scale the text is laid out in the frame's design units, which is why
		// textWidth and textHeight are passed unscaled.
		canvas.scale(scaleX, scaleY)

		textDrawer.setTypeface(typeFace)
		// Two colours give a gradient and one gives a solid colour; any other count leaves the
		// TextRenderer's earlier colour setting in place.
		if (colors.size == 2) {
			textDrawer.setGradient(colors, color.gradientOffsets)
		} else if (colors.size == 1) {
			textDrawer.setTextColor(colors[0])
		}
		textDrawer.setOutline(color.primaryColor, needsHandwritingStyle(is960_720, style))
		// The size is truncated to an int, and the rotation == 11 flag is passed through as given.
		textDrawer.setText(
			wordTextSizeNum.toInt(), text, textWidth, textHeight,
			textPadding.toInt(), rotation == 11,
			line, true
		)
		textDrawer.draw(canvas)
		canvas.restore()
	}

	fun getStyle(style: Int): WordFrame {
		// Only frames 1 to 7 exist; any other value gets frame 1.
		return styles[style] ?: styles[1]
	}

	// 逐步缩小字号，直到文本高度不超过目标高度
	fun measureText(content: String, w: Int, h: Int, typeface: Typeface?): LayoutInfo {
		val textPaint = TextPaint()
		textPaint.isAntiAlias = true
		textPaint.style = Paint.Style.FILL_AND_STROKE
		textPaint.typeface = typeface

		// The search starts at the device base size and drops by 2 each round. With base 48, if
		// the layout first fits within h at 40, the sizes tried are 48, 46, 44, 42 and 40, and 40
		// is returned.
		textPaint.textSize = baseTextSize
		var textSize: StaticLayout
		while (true) {
			// A new layout is built each round because a StaticLayout keeps the paint metrics it
			// was built with; the width w stays fixed, so only line breaks and height change.
			textSize = StaticLayout.Builder
				.obtain(content, 0, content.length, textPaint, w)
				.setAlignment(Layout.Alignment.ALIGN_NORMAL)
				.build()
			if (textSize.height <= h || textPaint.textSize <= 2f) {
				break
			}
			textSize.width
			textPaint.textSize = textPaint.textSize - 2f
		}
		// Returns the size and metrics of the first layout whose height fits within h, or of the
		// smallest positive size tried.
		return LayoutInfo(textPaint.textSize, textSize.width, textSize.height, textSize.lineCount)
	}

	fun setHandwritingCallback(callback: HandWritingShowView?) {
		handwritingCallback = callback
	}

	/**
	 * Read by drawText to turn on the handwriting outline, only when is960_720 is set and the
	 * style is one of the three listed.
	 */
	fun needsHandwritingStyle(is960_720: Boolean, style: Int): Boolean {
		return is960_720 &&
		(style == 1 || style == 6 || style == 7)
	}
}
