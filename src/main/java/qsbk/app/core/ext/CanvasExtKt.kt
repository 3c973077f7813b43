/*
 * Canvas debugging helpers that build anti-aliased paints and draw guide lines, a dot, or text
 * centered vertically or pinned to the top edge. Each draw call makes a new Paint. Default sizes
 * go through getDp, so they follow the system display density rather than any view's.
 */
package qsbk.app.core.ext

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import qsbk.app.core.R
import kotlin.math.abs

/**
 * The default color is looked up through the application context on each call; if R.color.red
 * cannot be found, toColorInt falls back to 0, which is fully transparent.
 */
fun getCommonPaint(style: Paint.Style = Paint.Style.FILL, lineWidth: Float = 1F.getDp(), lineColor: Int = R.color.red.toColorInt()): Paint {
    return Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = style
        this.strokeWidth = lineWidth
        this.color = lineColor
    }
}

fun getLinePaint(lineWidth: Float = 1F.getDp(), lineColor: Int = Color.RED): Paint {
    return Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.STROKE
        this.strokeWidth = lineWidth
        this.color = lineColor
    }
}

/**
 * The defaults are evaluated against this canvas, so with no y given the line crosses the vertical
 * middle, for example y = 400 on an 800-pixel-high canvas.
 */
fun Canvas.drawXLine(y: Float = this.height / 2F, lineWidth: Float = 1F.getDp(), lineColor: Int = Color.BLUE) {
    val paint = getLinePaint(lineWidth, lineColor)
    this.drawLine(0F, y, this.width.toFloat(), y, paint)
}

fun Canvas.drawYLine(x: Float = this.width / 2F, lineWidth: Float = 1F.getDp(), lineColor: Int = Color.BLUE) {
    val paint = getLinePaint(lineWidth, lineColor)
    this.drawLine(x, 0F, x, this.height / 1F, paint)
}

/**
 * 原点辅助线
 */
fun Canvas.draw0Line(lineWidth: Float = 1F.getDp(), lineColor: Int = Color.RED) {
    val paint = getLinePaint(lineWidth, lineColor)
    this.drawLine(0F, 0F, this.width.toFloat(), 0F, paint)
    this.drawLine(0F, 0F, 0F, this.height.toFloat(), paint)
}

/**
 * 中心点辅助线
 */
fun Canvas.drawCenterLine(lineWidth: Float = 1F.getDp(), lineColor: Int = Color.RED) {
    val paint = getLinePaint(lineWidth, lineColor)
    this.drawLine(0F, this.height / 2F, this.width.toFloat(), this.height / 2F, paint)
    this.drawLine(this.width / 2F, 0F, this.width / 2F, this.height / 1F, paint)
}

/**
 *  在 (x, y) 处画点
 */
fun Canvas.drawDot(x: Float, y: Float, lineWidth: Float = 2F.getDp(), lineColor: Int = Color.RED) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.FILL
        this.strokeWidth = lineWidth
        this.color = lineColor
    }
    this.drawPoint(x, y, paint)
}

fun Canvas.drawCenterText(text: String, centerShow: Boolean = false, offsetX: Float = 0F, offsetY: Float = 0F, textSize: Float = 10F.getDp()) {
    val paint = getCommonPaint()
    paint.style = Paint.Style.FILL
    paint.textSize = textSize
    val textWidth = paint.measureText(text)
    val startX = (if (centerShow) this.width / 2F - textWidth / 2F else 0F) - offsetX
    // The baseline is shifted so the glyph box sits centered. With ascent -8 and descent 2, the
    // baseline lands 3 px below the middle. Positive offsets move the text left and up.
    this.drawText(text, startX, this.height / 2F - (paint.ascent() + paint.descent()) / 2F - offsetY, paint)
}

fun Canvas.drawTopText(text: String, centerShow: Boolean = false, textSize: Float = 10F.getDp()) {
    val paint = getCommonPaint()
    paint.style = Paint.Style.FILL
    paint.textSize = textSize
    val textWidth = paint.measureText(text)
    val startX = if (centerShow) this.width / 2F - textWidth / 2F else 0F
    val fontMetrics = paint.fontMetricsInt
    // Using |top| as the baseline puts the tops of the tallest glyphs at y = 0, so the text starts
    // at the canvas top edge.
    this.drawText(text, startX, abs(fontMetrics.top).toFloat(), paint)
}
