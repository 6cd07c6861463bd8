/*
 * Builds an amount label whose first character is drawn as a rounded ticket shape. passIconSpan
 * puts a PassIconSpan over the leading space. The span reserves a square as wide as the text size
 * and paints into it with the text's own paint.
 */
package util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ReplacementSpan

/**
 * The amount preceded by a pass icon: "<icon> 30".
 */
fun passIconSpan(amount: Int): Spannable = SpannableString("  $amount").apply {
    // Only index 0 is replaced; the second space stays as a gap between the icon and the amount.
    setSpan(PassIconSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * Draws a small ticket shape, as high as the text, in the text colour.
 */
class PassIconSpan : ReplacementSpan() {

    /**
     * The width is the text size in pixels. fm is left untouched, so the line height still comes
     * from the text.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        paint.textSize.toInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val size = paint.textSize
        // For a textSize of 40, the shape is 40 wide and 32 high and rests on the baseline y, with
        // a corner radius of 8.
        val rect = RectF(x, y - size * 0.8f, x + size, y.toFloat())
        canvas.drawRoundRect(rect, size / 5, size / 5, paint)
    }
}
